/*
 * Shows the lyric line that matches the play time of the current track. On creation the activity
 * reads the named .lrc asset into the view model and starts the track through the shared player. A
 * looping task then feeds the player's position to the view model every 100 ms until the activity
 * is destroyed.
 */
package com.cylero.rajaapp.presentation.main

import android.os.Handler
import androidx.lifecycle.ViewModelProviders
import com.cylero.rajaapp.R
import com.cylero.rajaapp.databinding.ActivityLyricsBinding
import com.cylero.rajaapp.presentation.base.BaseActivity
import com.cylero.rajaapp.utils.MyMediaPlayer

/**
 * Plays the track of EXTRA_SONG_ID and shows the line of the .lrc asset EXTRA_SONG_LRC that
 * belongs to the current play time.
 */
class LyricsActivity : BaseActivity<ActivityLyricsBinding>() {

    lateinit var model: LyricsViewModel
    private lateinit var myMediaPlayer: MyMediaPlayer
    private val handler = Handler()

    /**
     * Polls the player rather than listening for events, so the line changes within about 100 ms
     * of its time tag.
     */
    private val updater = object : Runnable {
        override fun run() {
            // Before any player exists, this pass shows nothing new but still schedules the next
            // one.
            myMediaPlayer.getPlayer()?.let { model.showLineAt(it.currentPosition) }
            handler.postDelayed(this, 100)
        }
    }

    override fun setViewModel() {
        model = ViewModelProviders.of(this).get(LyricsViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_lyrics

    override fun init() {
        getDataBinding()!!.viewModel = model
        // A missing asset extra makes the !! throw. A missing asset makes open() throw.
        model.load(assets.open(intent.getStringExtra("EXTRA_SONG_LRC")!!).bufferedReader().readLines())
        myMediaPlayer = MyMediaPlayer.getInstance(this)
        // Restarts the track from 0 ms, replacing whatever the shared player had. A missing song
        // extra falls back to resource id 0.
        myMediaPlayer.playResource(3, intent.getIntExtra("EXTRA_SONG_ID", 0), 0)
        handler.post(updater)
    }

    override fun onDestroy() {
        // Without this, the task would keep re-posting itself after the screen is gone.
        handler.removeCallbacks(updater)
        super.onDestroy()
    }
}
