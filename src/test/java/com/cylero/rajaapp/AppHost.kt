package com.cylero.rajaapp

import android.app.Activity
import android.content.ComponentName
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylero.rajaapp.presentation.main.MainActivity
import com.cylero.rajaapp.presentation.service.PlayerService
import java.io.BufferedInputStream
import java.util.concurrent.TimeUnit
import javax.sound.sampled.AudioSystem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Robolectric is the app's host here. `start` launches the app from the manifest's launcher, lets
 * the splash pass and prints the main screen. The host does what Android would: it plays no audio,
 * so each raw track is registered with ShadowMediaPlayer under its real length (read by the JDK's
 * audio reader), and it binds PlayerService for the screens that ask for it.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        val main = launch()
        // Rows are bound only once scrolled into view, so each row below is scrolled to and laid
        // out before it is read.
        val tracks = main.getDataBinding()!!.tracks
        println("${main.title} | ${texts(main.getDataBinding()!!.title)} | ${texts(main.getDataBinding()!!.root).takeLast(2)}")
        for (i in 0 until tracks.adapter!!.itemCount) {
            tracks.scrollToPosition(i)
            idle()
            println("${i + 1}. ${texts(tracks.findViewHolderForAdapterPosition(i)!!.itemView).joinToString(" | ")}")
        }
    }

    companion object {
        /**
         * Runs main-looper tasks due within ms of simulated time, moving the clock forward.
         */
        fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

        /**
         * The same URI form MyMediaPlayer plays, so media info registered under it matches the
         * track.
         */
        fun uri(id: Int): Uri = Uri.parse("android.resource://${RuntimeEnvironment.getApplication().packageName}/$id")

        fun prepare() {
            val app = RuntimeEnvironment.getApplication()
            // Every raw resource must be a file the JDK audio reader can parse, or this throws.
            for (field in R.raw::class.java.fields) {
                val id = field.getInt(null)
                val format = AudioSystem.getAudioFileFormat(BufferedInputStream(app.resources.openRawResource(id)))
                // Frames over frames per second: 176400 · 1000 / 44100 = 4000 ms.
                val ms = (format.frameLength * 1000 / format.format.frameRate).toInt()
                // The track lasts ms, and preparing takes 0 ms of simulated time.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri(id)), ShadowMediaPlayer.MediaInfo(ms, 0))
            }
            // This one service instance answers every bindService call for PlayerService.
            val binder = Robolectric.setupService(PlayerService::class.java).onBind(null)
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), binder)
            // As on Android, unbinding does not call the connection's onServiceDisconnected.
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        }

        /** Starts the manifest's launcher activity, lets the 5 s splash pass, returns the main screen once it has its playlist. */
        fun launch(): MainActivity {
            // Runs before any screen exists, so track lengths and the service binding are ready
            // when screens ask.
            prepare()
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(intent.component!!.className) as Class<Activity>
            val splash = Robolectric.buildActivity(launcher, intent).setup().get()
            // 5000 ms is the splash's length; after it the splash has started the main screen.
            idle(5000)
            // Built from the intent the splash started, as Android would launch it.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            // The playlist loads on Rx's io thread and arrives through the main looper.
            await { main.model.playlist.isNotEmpty() }
            return main
        }

        fun await(done: () -> Boolean) {
            // Up to 500 tries 10 ms apart, about 5 s of real time, since Rx's io thread runs on
            // the real clock.
            for (i in 0 until 500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(10)
            }
            throw AssertionError("timed out")
        }

        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
