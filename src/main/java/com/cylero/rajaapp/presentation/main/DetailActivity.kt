/*
 * Shows the now-playing screen for one track and drives playback through the shared MyMediaPlayer
 * instance, while also binding to PlayerService, which play and pause go through. init reads the
 * titles from TinyDB and the duration from the launching intent, starts the song stored under
 * "songid", and calls play on the service once the shared-element enter transition ends. Each time
 * the player reports it is prepared, startUpdater polls it every 50 ms to move the circular bar
 * and elapsed time, and when a track ends it picks a random playlist song. Next, previous and play
 * move through model.playlist using the index stored in TinyDB under "position", and next,
 * previous, play and lyrics each request an interstitial ad.
 */
package com.cylero.rajaapp.presentation.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.transition.Transition
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cylero.rajaapp.R
import com.cylero.rajaapp.databinding.ContentDetailBinding
import com.cylero.rajaapp.interfaces.MediaPlayerPreparedListener
import com.cylero.rajaapp.presentation.base.BaseActivity
import com.cylero.rajaapp.presentation.customView.CoverView
import com.cylero.rajaapp.presentation.customView.TransitionAdapter
import com.cylero.rajaapp.presentation.service.PlayerService
import com.cylero.rajaapp.utils.MyMediaPlayer
import com.cylero.rajaapp.utils.TinyDB
import java.util.Random
import java.util.concurrent.TimeUnit
import me.tankery.lib.circularseekbar.CircularSeekBar

class DetailActivity : BaseActivity<ContentDetailBinding>(), MainNavigator {

    /**
     * Null until onServiceConnected runs; play and pause dereference it with !!, so they throw
     * NullPointerException if called before the binding completes.
     */
    private var mService: PlayerService? = null
    /**
     * True only between onServiceConnected and either onServiceDisconnected or the unbind in
     * onDestroy; onDestroy checks it so unbindService runs only after a connection.
     */
    private var mBound = false
    /**
     * Assigned in init from MyMediaPlayer.getInstance before startMusic, which needs it; every
     * later player call goes through it.
     */
    lateinit var myMediaPlayer: MyMediaPlayer
    lateinit var model: MainViewModel

    /**
     * Each message 0 posts another message 0 a second later, so once onBind starts it the loop
     * runs until onUnbind removes the pending message.
     */
    private val mUpdateProgressHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Repeat (update) after each 1s
            sendEmptyMessageDelayed(0, 1000)
        }
    }

    private fun onBind() {
        mUpdateProgressHandler.sendEmptyMessage(0)
    }

    private fun onUnbind() {
        mUpdateProgressHandler.removeMessages(0)
    }


    /**
     * Ties the service connection to the message loop above: connecting stores the binder's
     * service and starts the loop, disconnecting stops it.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast succeeds only when the binder is a PlayerService.LocalBinder; any other
            // binder throws ClassCastException here.
            val binder = service as PlayerService.LocalBinder
            mService = binder.service
            mBound = true
            onBind()
        }

        override fun onServiceDisconnected(classname: ComponentName) {
            mBound = false
            onUnbind()
        }
    }

    /**
     * Starts at 1 and is raised only by nextClick and previousClick, never lowered, so after the
     * first skip fabPlayClick replays the stored position whenever no random pick is set.
     */
    var pressCount = 1


    override fun setViewModel() {
        model = ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    override fun init() {
        getDataBinding()!!.viewModel = model
        model.setNavigator(this)
        model.initObject()
        // Binding is asynchronous: mService stays null until mConnection.onServiceConnected runs
        // later on the main thread.
        val intent = Intent(this, PlayerService::class.java)
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // This text from the launching intent is temporary; the prepared listener registered in
        // startMusic overwrites it with the player's own duration.
        getDataBinding()!!.duration.text = this.intent.getStringExtra("EXTRA_DURATION")
        getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist)
            .setText(TinyDB(this).getString("artist"))
        getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song)
            .setText(TinyDB(this).getString("song"))
        // The toolbar title copies the artist text set just above, so this line must run after it.
        getDataBinding()!!.activityMainTextTitle.text =
            getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist).text
        // Must be assigned before startMusic, which calls playResource on it.
        myMediaPlayer = MyMediaPlayer.getInstance(this)
        startMusic()
        // Finishing is left to the cover: onBackPressed stops it, and when it reports the
        // animation stopped the activity finishes with its return transition.
        getDataBinding()!!.cover.setCallbacks(object : CoverView.Callbacks {
            override fun onStopAnimation() {
                supportFinishAfterTransition()
            }
        })

        // At the end of the shared-element enter transition the service is told to play and the
        // cover animation starts; mService must be connected by then or play throws.
        window.sharedElementEnterTransition.addListener(object : TransitionAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                play()
                getDataBinding()!!.cover.start()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.content_detail
    }

    override fun showMenu() {

    }

    /**
     * Delegates to the bound service and requires onServiceConnected to have run.
     */
    fun play() {
        mService!!.play()
    }

    fun pause() {
        mService!!.pause()
    }

    /**
     * Replaced by a new instance on every loadInterstitialAd call.
     */
    private var mAdMobInterstitialAd: InterstitialAd? = null

    /**
     * Set only by the random pick after a track ends; a pick of 0 looks the same to fabPlayClick
     * as no pick at all.
     */
    private var currentSongIndex = 0

    /*** Polls the player every 50 ms to update the progress and time views ***/
    private fun startUpdater(btnPlay: FloatingActionButton,
                             btnPause: FloatingActionButton, id: Int) {
        // The handler is kept on MyMediaPlayer rather than this activity, and stopUpdater nulls
        // it, so each new start creates one when needed.
        if (MyMediaPlayer.handler == null) {
            MyMediaPlayer.handler = Handler()
        }

        /*** The task is kept in MyMediaPlayer so stopUpdater can remove it ***/
        MyMediaPlayer.task = object : Runnable {
            // While myMediaPlayer.isPlaying(2) holds, a pass sets the bar's max to the duration
            // and its progress to the position, both in milliseconds, writes the elapsed time and
            // reposts itself after 50 ms; for 754000 ms that is 12 minutes and 754 - 720 = 34
            // seconds, giving "12:34". Once the player stops, a stop within 1000 ms of the end
            // (199500 of 200000 leaves 500) starts a random song, any other stop resets the bar,
            // and both call stopUpdater.
            override fun run() {

                /*** Check if the player is playing ***/
                if (myMediaPlayer.isPlaying(id)) {

                    // Set max duration
                    getDataBinding()!!.progress.max = myMediaPlayer.getPlayer()!!.duration.toFloat()

                    // Get current position
                    val currPos: Int = myMediaPlayer.getPlayer()!!.currentPosition

                    // Map from milliseconds to minute and second
                    val time = String.format(
                        "%d:%d", TimeUnit.MILLISECONDS.toMinutes(currPos.toLong()),
                        TimeUnit.MILLISECONDS.toSeconds(currPos.toLong()) - TimeUnit.MINUTES
                            .toSeconds(
                                TimeUnit.MILLISECONDS
                                    .toMinutes(currPos.toLong())
                            )
                    )

                    // Update elapsed time
                    getDataBinding()!!.time.text = time

                    // Update progress to progress bar
                    getDataBinding()!!.progress.progress = currPos.toFloat()

                    // Repeat handler at 50 ms
                    MyMediaPlayer.handler?.postDelayed(this, 50)
                } else {
                    // The track counts as finished when the player stopped within its last second,
                    // as a finished player may report a position a little short of its duration.
                    // Any other stop (a pause, or a seek back) takes the else branch and resets
                    // the bar instead.
                    if (myMediaPlayer.getPlayer()!!.duration - myMediaPlayer.getPlayer()!!.currentPosition < 1000) {
                        // Track finished: play a random song from the playlist
                        stopUpdater()
                        // nextInt picks an index from 0 to size - 1; an empty playlist makes it throw
                        // IllegalArgumentException.
                        currentSongIndex = Random().nextInt(model.playlist.size)
                        // stopUpdater ran just before, so handler and task are null; the prepared
                        // listener that previousnextSong registers starts a fresh updater for the
                        // new song.
                        previousnextSong(currentSongIndex)
                        // Storing the random index makes next and previous step from the song now
                        // playing and makes startLyrics open its lyrics.
                        TinyDB(this@DetailActivity).putInt("position", currentSongIndex)
                        // The titles come from the same index, which may be the song that just
                        // ended, since the pick does not exclude it.
                        getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist).setText(model.playlist[currentSongIndex].artist)
                        getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song).setText(model.playlist[currentSongIndex].songName)
                    } else {
                        // Set mediaplayer max position
                        getDataBinding()!!.progress.max = myMediaPlayer.getPlayer()!!.duration.toFloat()

                        // Reset progress to 0
                        getDataBinding()!!.progress.progress = 0f

                        // Stop updater
                        stopUpdater()
                    }


                }
            }
        }
        // Call Runnable
        MyMediaPlayer.handler?.postDelayed(MyMediaPlayer.task, 50)
    }

    /**
     * Polling stops here so no later pass sees the paused player and resets the bar to 0; the
     * bar's value is what startMusic passes to playResource when play is pressed again.
     */
    override fun fabClick() {
        getDataBinding()!!.fabPlay.visibility = View.VISIBLE
        getDataBinding()!!.fab.visibility = View.GONE
        stopUpdater()
        myMediaPlayer.pauseResource()
    }

    /**
     * Routes the view model's back action through the overridden onBackPressed.
     */
    override fun back() {
        onBackPressed()
    }


    /**
     * Removes any pending pass of the task and clears both statics so startUpdater builds a new
     * handler next time; with nothing running, the null-checked handler makes this do nothing.
     */
    private fun stopUpdater() {
        MyMediaPlayer.handler?.removeCallbacks(MyMediaPlayer.task, null)
        MyMediaPlayer.handler = null
        MyMediaPlayer.task = null
    }



    /**
     * super is not called, so back does not finish the activity here; the cover callback set in
     * init does that once the cover reports its animation stopped.
     */
    override fun onBackPressed() {
        stopUpdater()
        myMediaPlayer.pauseResource()
        getDataBinding()!!.cover.stop()
    }


    override fun onDestroy() {
        // Unbinding does not call onServiceDisconnected, so the progress loop is stopped here.
        if (mBound) {
            unbindService(mConnection)
            mBound = false
        }
        // Runs whether or not the service ever connected, removing any pending message of the
        // one-second loop.
        onUnbind()
        super.onDestroy()
    }

    override fun fabPlayClick() {
        loadInterstitialAd()
        getDataBinding()!!.fabPlay.visibility = View.GONE
        getDataBinding()!!.fab.visibility = View.VISIBLE
        // currentSongIndex is set away from 0 only by the random pick after a track ends. At 0 the
        // stored position and pressCount decide the song.
        if (currentSongIndex != 0) {
            // Restarts the randomly picked song from the beginning, since previousnextSong always
            // starts at position 0.
            previousnextSong(currentSongIndex)
        } else {
            if (pressCount > 1) {
                // After next or previous, the stored position is the current song.
                previousnextSong(TinyDB(this).getInt("position"))
                getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist)
                    .setText(model.playlist[TinyDB(this).getInt("position")].artist)
                getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song)
                    .setText(model.playlist[TinyDB(this).getInt("position")].songName)
            } else {
                // Before any skip, this replays the "songid" track, passing the bar's current
                // progress in milliseconds where previousnextSong passes 0.
                startMusic()
            }
        }
    }


    /**
     * Plays the track stored under "songid" rather than a playlist entry, hands the player the
     * views to update, and registers the prepared listener that starts polling and shows the total
     * duration.
     */
    private fun startMusic() {
        val i = TinyDB(this).getInt("songid")
        myMediaPlayer.playResource(
            2, i, getDataBinding()!!.progress.progress.toInt()
        )
        myMediaPlayer.setViews(getDataBinding()!!.fab, getDataBinding()!!.fab, getDataBinding()!!.progress, getDataBinding()!!.time, getDataBinding()!!.duration)
        myMediaPlayer.setMediaPlayerPrepared(object : MediaPlayerPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                // Polling starts only once the player is prepared, so the first pass reads a known
                // duration.
                startUpdater(getDataBinding()!!.fab, getDataBinding()!!.fab, 2)

                // Set duration to text view
                val durationTotal: Int = mp.duration
                // Same minute and second split as the updater: 200000 ms gives 3 minutes and 200 -
                // 180 = 20 seconds, shown as "3:20".
                getDataBinding()!!.duration.text = String.format(
                    "%d:%d",
                    TimeUnit.MILLISECONDS.toMinutes(durationTotal.toLong()),
                    TimeUnit.MILLISECONDS.toSeconds(durationTotal.toLong()) - TimeUnit.MINUTES
                        .toSeconds(
                            TimeUnit.MILLISECONDS
                                .toMinutes(durationTotal.toLong())
                        )
                )
            }
        })

        // Let the user seek the track with the progress bar
        getDataBinding()!!.progress
            .setOnSeekBarChangeListener(CircleSeekBarListener())


    }

    /**
     * position must lie in 0 until model.playlist.size or the lookup throws
     * IndexOutOfBoundsException; playback starts at 0 and the same prepared listener as in
     * startMusic is registered, so every song change restarts polling.
     */
    fun previousnextSong(position: Int) {
        myMediaPlayer.playResource(
            2,
            model.playlist[position].songID, 0
        )
        myMediaPlayer.setViews(getDataBinding()!!.fab, getDataBinding()!!.fab, getDataBinding()!!.progress, getDataBinding()!!.time, getDataBinding()!!.duration)
        myMediaPlayer.setMediaPlayerPrepared(object : MediaPlayerPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                startUpdater(getDataBinding()!!.fab, getDataBinding()!!.fab, 2)

                // Set duration to text view
                val durationTotal: Int = mp.duration
                getDataBinding()!!.duration.text = String.format(
                    "%d:%d",
                    TimeUnit.MILLISECONDS.toMinutes(durationTotal.toLong()),
                    TimeUnit.MILLISECONDS.toSeconds(durationTotal.toLong()) - TimeUnit.MINUTES
                        .toSeconds(
                            TimeUnit.MILLISECONDS
                                .toMinutes(durationTotal.toLong())
                        )
                )
            }
        })

        // Let the user seek the track with the progress bar
        getDataBinding()!!.progress
            .setOnSeekBarChangeListener(CircleSeekBarListener())

    }


    /**
     * The stored "position" is read before it is written, so the titles use the old position + 1
     * and the write must stay last; with five songs, position 2 plays index 3 and stores 3, and
     * position 4 plays index 0.
     */
    override fun nextClick() {
        loadInterstitialAd()

        if (TinyDB(this).getInt("position") == model.playlist.size - 1) {
            previousnextSong(0)
            getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist).text = model.playlist[0].artist
            getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song).text =
                model.playlist[0].songName
            getDataBinding()!!.activityMainTextTitle.text = model.playlist[0].artist
            TinyDB(this).putInt("position", 0)
        } else {
            // This wraps to the first song whenever the next index would run past the last one,
            // instead of taking a modulo.
            if ((TinyDB(this).getInt("position") + 1) > model.playlist.size - 1) {
                // This catches a stored position past the last index, such as 7 with five songs,
                // which the equality test above misses; with an empty playlist both tests lead to
                // playlist[0], which throws.
                previousnextSong(0)
                getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist).text = model.playlist[0].artist
                getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song).text =
                    model.playlist[0].songName
                getDataBinding()!!.activityMainTextTitle.text = model.playlist[0].artist
                TinyDB(this).putInt("position", 0)
            } else {
                previousnextSong(TinyDB(this).getInt("position") + 1)
                getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist).text =
                    model.playlist[TinyDB(this).getInt("position") + 1].artist
                getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song).text =
                    model.playlist[TinyDB(this).getInt("position") + 1].songName
                getDataBinding()!!.activityMainTextTitle.text =
                    model.playlist[TinyDB(this).getInt("position") + 1].artist
                TinyDB(this).putInt(
                    "position",
                    TinyDB(this).getInt("position") + 1
                )
            }


        }

        // pressCount counts the presses, each of which moves one song; above 1, fabPlayClick plays
        // the stored song.
        ++pressCount
    }

    /**
     * Jumps 5000 ms ahead, so 12000 becomes 17000; nothing happens before a player exists.
     */
    override fun forwardClick() {
        if (myMediaPlayer.getPlayer() != null) {
            myMediaPlayer.getPlayer()!!.seekTo(myMediaPlayer.getPlayer()!!.currentPosition + 5000)
        }
    }

    /**
     * Jumps 5000 ms back, so 12000 becomes 7000; within the first 5 seconds the target is below 0
     * and is passed to seekTo as is.
     */
    override fun rewindClick() {
        if (myMediaPlayer.getPlayer() != null) {
            myMediaPlayer.getPlayer()!!.seekTo(myMediaPlayer.getPlayer()!!.currentPosition - 5000)
        }
    }

    /**
     * With five songs, a stored position of 0 or below wraps to index 4 and 3 moves to 2; as in
     * nextClick, the write comes last because the lines before it read the old position.
     */
    override fun previousClick() {
        loadInterstitialAd()
        if (TinyDB(this).getInt("position") <= 0) {
            // Wrap around to the last song of the playlist
            previousnextSong(model.playlist.size - 1)
            getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist).text =
                model.playlist[model.playlist.size - 1].artist
            getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song).text =
                model.playlist[model.playlist.size - 1].songName
            getDataBinding()!!.activityMainTextTitle.text =
                model.playlist[model.playlist.size - 1].artist
            TinyDB(this).putInt("position", model.playlist.size - 1)
        } else {
            previousnextSong(TinyDB(this).getInt("position") - 1)
            getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist).text =
                model.playlist[TinyDB(this).getInt("position") - 1].artist
            getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song).text =
                model.playlist[TinyDB(this).getInt("position") - 1].songName
            getDataBinding()!!.activityMainTextTitle.text =
                model.playlist[TinyDB(this).getInt("position") - 1].artist
            TinyDB(this).putInt("position", TinyDB(this).getInt("position") - 1)
        }


        // This shares the press counter with nextClick.
        ++pressCount
    }

    /**
     * region MOBILE ADS
     */
    private fun loadInterstitialAd() {
        // Each call creates a fresh ad object and request; play, next, previous and lyrics all
        // call this, so each of those presses can show an ad.
        mAdMobInterstitialAd = InterstitialAd(this)
        mAdMobInterstitialAd!!.adUnitId = getString(R.string.ad_id_interstitial)
        mAdMobInterstitialAd!!.adListener = object : AdListener() {
            // A failed load only shows the numeric error code in a long toast; no retry is made.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Toast.makeText(
                    this@DetailActivity,
                    "ad fail to load$errorCode",
                    Toast.LENGTH_LONG
                )
                    .show()
            }

            // The ad is shown as soon as it loads rather than kept for a later moment.
            override fun onAdLoaded() {
                super.onAdLoaded()
                if (mAdMobInterstitialAd!!.isLoaded) {
                    mAdMobInterstitialAd!!.show()
                }
            }
        }
        val adRequest = AdRequest.Builder().build()
        mAdMobInterstitialAd!!.loadAd(adRequest)
    }

    /**
     * Pauses and stops polling before leaving, then passes the lyrics and song id of the stored
     * "position" to LyricsActivity; the song is chosen by that index, not by the "songid" that
     * startMusic plays.
     */
    override fun startLyrics() {
        myMediaPlayer.pauseResource()
        stopUpdater()
        loadInterstitialAd()
        Log.i(
            "positionMedia",
            "" + model.playlist[TinyDB(this).getInt("position")].songID
        )
        val intent = Intent(this, LyricsActivity::class.java)
        intent.putExtra(
            "EXTRA_SONG_LRC", model.playlist[TinyDB(this).getInt("position")].songLrc
        )
        intent.putExtra(
            "EXTRA_SONG_ID", model.playlist[TinyDB(this).getInt("position")].songID
        )
        startActivity(intent)
    }

    /**
     * Seeks only for user drags while id 2 is playing, the same id that playResource and
     * startUpdater use; progress is in milliseconds because startUpdater sets the bar's max to the
     * player's duration.
     */
    inner class CircleSeekBarListener : CircularSeekBar.OnCircularSeekBarChangeListener {

        override fun onProgressChanged(
            circularSeekBar: CircularSeekBar?,
            progress: Float,
            fromUser: Boolean
        ) {
            /*** Seek the player only when the user moved the bar while a track is playing ***/
            if (fromUser) {
                if (myMediaPlayer.getPlayer() != null) {
                    if (myMediaPlayer.isPlaying(2)) {
                        myMediaPlayer.getPlayer()!!.seekTo(progress.toInt())
                    }
                }
            }
        }

        /**
         * Drag start and end need no action, since seeking happens on each progress change.
         */
        override fun onStartTrackingTouch(seekBar: CircularSeekBar?) {}
        override fun onStopTrackingTouch(seekBar: CircularSeekBar?) {}
    }


}
