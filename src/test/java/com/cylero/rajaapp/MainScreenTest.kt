/*
 * Robolectric tests of the splash screen, the main list, the mini player, the menu and about
 * screen, and a failed playlist reload. Most tests start the app through AppHost.launch, which
 * registers track lengths, binds PlayerService, passes the splash and waits for the playlist. They
 * drive the screens by clicking bound views and advancing the main looper by set amounts. They
 * then check the visible texts, the intents started and the values stored in TinyDB.
 */
package com.cylero.rajaapp

import android.content.Intent
import com.cylero.rajaapp.AppHost.Companion.idle
import com.cylero.rajaapp.AppHost.Companion.texts
import com.cylero.rajaapp.data.entities.PlayList
import com.cylero.rajaapp.domain.repository.IPlayListRepository
import com.cylero.rajaapp.domain.useCases.GetMusicUseCase
import com.cylero.rajaapp.presentation.main.DetailActivity
import com.cylero.rajaapp.presentation.main.MainActivity
import com.cylero.rajaapp.presentation.main.MainViewModel
import com.cylero.rajaapp.presentation.main.about.AboutFragment
import com.cylero.rajaapp.presentation.splash.SplashActivity
import com.cylero.rajaapp.utils.MyMediaPlayer
import com.cylero.rajaapp.utils.TinyDB
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun splashStepsItsProgressThenOpensMain() {
        App.nexaRegular // set by App.onCreate, or this throws
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(100)
        // The bar climbs 5 per 100 ms of looper time.
        assertEquals(5, splash.getDataBinding()!!.rcProgressBar.progress)
        idle(2000) // 100 at 2000 ms, then back to 0
        assertEquals(0, splash.getDataBinding()!!.rcProgressBar.progress)
        // 100 + 2000 + 2900 = 5000 ms in total, the point at which the splash opens the main
        // screen.
        idle(2900)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun leavingTheSplashEarlyOpensNothingAndEndsItsProgress() {
        // The splash is left at 1000 ms, well before its 5000 ms hand-off.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        idle(1000)
        splash.onBackPressed()
        controller.pause().stop().destroy()
        // The value is read after destruction, so any later tick would change it.
        val progress = splash.getDataBinding()!!.rcProgressBar.progress
        // The extra 5000 ms carries the clock past the original hand-off time.
        idle(5000)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(progress, splash.getDataBinding()!!.rcProgressBar.progress)
    }

    @Test
    fun mainShowsTheTwentyTracks() {
        // launch returns only once the playlist is loaded, so the count is already final.
        val tracks = AppHost.launch().getDataBinding()!!.tracks
        assertEquals(20, tracks.adapter!!.itemCount)
        // Each row shows its texts in this order, and the duration is given as minutes and
        // seconds.
        assertEquals(listOf("Raja Music", "لمــــعلم ", "3:52"), texts(tracks.findViewHolderForAdapterPosition(0)!!.itemView))
    }

    @Test
    fun rowClickStoresTheTrackAndOpensThePlayer() {
        val main = AppHost.launch()
        // The third row (position 2) is clicked.
        main.getDataBinding()!!.tracks.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val db = TinyDB(main)
        assertEquals(2, db.getInt("position"))
        assertEquals(R.raw.kalbi, db.getInt("songid"))
        // Leading and trailing spaces in the stored strings are kept as they are.
        assertEquals(listOf(" l 9ALBIPRIVE l", "Raja Music"), listOf(db.getString("artist"), db.getString("song")))
        assertEquals(listOf(" l 9ALBIPRIVE l", "Raja Music"), texts(main.getDataBinding()!!.title))
        assertEquals(DetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun fabOpensThePlayerOnTheFirstTrackWhenNoneIsStoredAndItsAdFailsWithAToast() {
        val main = AppHost.launch()
        // Nothing has been stored yet, so the fab must pick the first track.
        main.getDataBinding()!!.fab.performClick()
        assertEquals(R.raw.lem3alem, TinyDB(main).getInt("songid"))
        assertEquals(DetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The ad failure reaches the toast only after the looper runs.
        idle()
        assertEquals("ad fail to load3", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun miniPlayerFollowsTheServiceEverySecondUntilClosed() {
        // Only the host setup runs, so MainActivity starts without the splash.
        AppHost.prepare()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val player = MyMediaPlayer.getInstance(main)
        // A 3 s track plays for 2000 ms before the pause.
        player.playResource(2, R.raw.hyat, 0)
        idle(2000)
        player.pauseResource()
        // This extra second lets the once-a-second update read the paused position.
        idle(1000)
        val binding = main.getDataBinding()!!
        // Time, duration and progress are all in whole seconds, following PlayerService.
        assertEquals(listOf("00:02", "00:03", 2), listOf(binding.time.text, binding.duration.text, binding.progress.progress))
        // After destruction the updates must stop, so 2000 ms more play leaves the time unchanged.
        controller.pause().stop().destroy()
        player.getPlayer()!!.start()
        idle(2000)
        assertEquals("00:02", binding.time.text)
    }

    @Test
    fun menuOpensAboutSharesAndRates() {
        val main = AppHost.launch()
        main.getDataBinding()!!.options.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Clicks the item through the popup's own listener and returns whatever activity it
        // started.
        val open = { id: Int ->
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
            shadowOf(main).nextStartedActivity
        }
        // The about screen is started as an activity.
        assertEquals(AboutFragment::class.java.name, open(R.id.action_about).component!!.className)
        // Sharing goes through a chooser, which carries the send intent as EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, open(R.id.action_share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        assertEquals("market://details?id=com.cylero.rajaapp", open(R.id.action_rating).dataString)
    }

    @Test
    fun aboutOpensTheLinkSendsMailAndGoesBack() {
        // Built directly, without the main screen.
        val about = Robolectric.buildActivity(AboutFragment::class.java).setup().get()
        val binding = about.getDataBinding()!!
        binding.facebook.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).nextStartedActivity.action)
        binding.mail.performClick()
        // Mail also goes through a chooser.
        val mail = shadowOf(about).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "message/rfc822"), listOf(mail.action, mail.type))
        binding.back.performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun aFailedLoadLeavesThePlaylistAsItWas() {
        // The view model runs on its own, with no screen, and loads through its real use case.
        val model = MainViewModel()
        model.initObject()
        AppHost.await { model.playlist.size == 20 }
        val failing = object : IPlayListRepository {
            override fun getMusicList() = Observable.error<MutableList<PlayList>>(IOException("offline"))
        }
        // Reflection replaces the private use case with one over a repository that always errors.
        // The use case turns that error into Failure.
        MainViewModel::class.java.getDeclaredField("useCase").apply { isAccessible = true }.set(model, GetMusicUseCase(failing))
        model.initObject()
        // The failure is seen only through this log tag carrying the exception message.
        AppHost.await { ShadowLog.getLogsForTag("ERRORNOTIF").any { it.msg == "offline" } }
        // The list from the first load must stay untouched.
        assertEquals(20, model.playlist.size)
    }
}
