package com.cylero.rajaapp.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.view.View
import com.cylero.rajaapp.interfaces.MediaPlayerPreparedListener

/**
 * The app's one media player. A track is started under an id, which screens check with isPlaying(id).
 */
class MyMediaPlayer private constructor(private val context: Context) {

    companion object {
        // The player screen's progress updater: one handler and one task for the whole app.
        var handler: Handler? = null
        var task: Runnable? = null

        private var instance: MyMediaPlayer? = null

        @JvmStatic
        fun getInstance(context: Context): MyMediaPlayer =
            instance ?: MyMediaPlayer(context.applicationContext).also { instance = it }
    }

    private var player: MediaPlayer? = null
    /**
     * 0 until a track is played.
     */
    private var playingId = 0
    private var preparedListener: MediaPlayerPreparedListener? = null
    private var views: List<View> = emptyList()

    /**
     * Prepares the raw track asynchronously, replacing the one before; once prepared it seeks to
     * offset (ms), starts, and tells the listener set by setMediaPlayerPrepared.
     */
    fun playResource(id: Int, resId: Int, offset: Int) {
        // The old player is released before the new one is made, so only one exists at a time.
        player?.release()
        // The id changes at once but playback starts only after preparing, so isPlaying(id) stays
        // false until then.
        playingId = id
        player = MediaPlayer().apply {
            setDataSource(context, Uri.parse("android.resource://${context.packageName}/$resId"))
            // The offset is applied before start, so playback begins there.
            setOnPreparedListener { mp ->
                mp.seekTo(offset)
                mp.start()
                preparedListener?.onPrepared(mp)
            }
            prepareAsync()
        }
    }

    fun setMediaPlayerPrepared(listener: MediaPlayerPreparedListener) {
        preparedListener = listener
    }

    fun setViews(vararg views: View) {
        this.views = views.toList()
    }

    /**
     * True only for the id of the latest playResource call while its player plays; a paused track
     * reads false.
     */
    fun isPlaying(id: Int): Boolean = id == playingId && player?.isPlaying == true

    fun getPlayer(): MediaPlayer? = player

    fun pauseResource() {
        // Does nothing with no player or when it is not playing.
        player?.takeIf { it.isPlaying }?.pause()
    }
}
