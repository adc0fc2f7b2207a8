/*
 * Shows the playlist screen, binds to PlayerService and mirrors its playback position into the
 * time, duration and progress views. init wires the view model, starts the service binding and
 * fills the track list. Once connected, a handler polls the service every second until the service
 * is unbound or the activity is destroyed. Tapping a track or the play button stores the chosen
 * track's artist, song, id and index through TinyDB, requests an interstitial ad and opens
 * DetailActivity with a shared-element transition.
 */
package com.cylero.rajaapp.presentation.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.format.DateUtils
import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.cylero.rajaapp.R
import com.cylero.rajaapp.databinding.ActivityMainBinding
import com.cylero.rajaapp.presentation.base.BaseActivity
import com.cylero.rajaapp.presentation.main.about.AboutFragment
import com.cylero.rajaapp.presentation.main.adapter.PlayListAdapter
import com.cylero.rajaapp.presentation.service.PlayerService
import com.cylero.rajaapp.utils.TinyDB

class MainActivity : BaseActivity<ActivityMainBinding>(), MainNavigator, PlayListAdapter.OnClickListener{


    /**
     * Assigned in setViewModel; init reads it and hands it to the binding, so setViewModel has to
     * run first.
     */
    lateinit var model: MainViewModel
    /**
     * A fresh ad object replaces this on each loadInterstitialAd call.
     */
    private var mAdMobInterstitialAd: InterstitialAd? = null

//    current player sound position and it's duration
    private val mUpdateProgressHandler = object : Handler() {
        // Each message reads the bound service, pushes the values to the views and queues the next
        // message a second later. One sendEmptyMessage in onBind therefore starts a repeating loop
        // that only removeMessages(0) in onUnbind ends. The !! reads rely on messages being queued
        // only after onServiceConnected has set mService.
        override fun handleMessage(msg: Message) {
            val position = mService!!.position
            val duration = mService!!.duration
            onUpdateProgress(position, duration)

            sendEmptyMessageDelayed(0, 1000)
        }
    }

//    service connection
    private val mConnection = object : ServiceConnection {
        // Runs once bindService connects; it takes the service from its local binder and starts
        // the progress loop.
        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder) {
            val binder = service as PlayerService.LocalBinder
            mService = binder.getService()
            mBound = true

            onBind()
        }

        // Stops polling when the service connection is lost.
        override fun onServiceDisconnected(classname: ComponentName) {
            mBound = false

            onUnbind()
        }
    }

    private var mService: PlayerService? = null
    /**
     * True only between connection and unbinding; onDestroy checks it so unbindService runs only
     * for a live binding.
     */
    private var mBound: Boolean = false

    /**
     * formatElapsedTime treats its argument as seconds, so 75 shows as 01:15; the progress bar
     * receives the raw position value.
     */
    private fun onUpdateProgress(position: Int, duration: Int) {
        if (getDataBinding()!!.time != null) {
            getDataBinding()!!.time.text = DateUtils.formatElapsedTime(position.toLong())
        }
        if (getDataBinding()!!.duration != null) {
            getDataBinding()!!.duration.text = DateUtils.formatElapsedTime(duration.toLong())
        }
        if (getDataBinding()!!.progress != null) {
            getDataBinding()!!.progress.progress = position
        }
    }

    override fun onDestroy() {
        if (mBound) {
            unbindService(mConnection)
            mBound = false
        }
        // Unbinding does not call onServiceDisconnected, so the progress loop is stopped here.
        onUnbind()
        super.onDestroy()
    }

    private fun onBind() {
        mUpdateProgressHandler.sendEmptyMessage(0)
    }

    private fun onUnbind() {
        mUpdateProgressHandler.removeMessages(0)
    }

    override fun setViewModel() {
        model = ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    /**
     * The view model and navigator are attached before the list is built, so the binding and the
     * navigator callbacks already exist. BIND_AUTO_CREATE starts the service if it isn't running.
     * The adapter gets model.playlist and this activity as its click listener.
     */
    override fun init() {
        getDataBinding()!!.viewModel = model
        model.setNavigator(this)
        model.initObject()
        bindService(Intent(this, PlayerService::class.java), mConnection, Context.BIND_AUTO_CREATE)
        with(getDataBinding()!!.tracks) {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = PlayListAdapter(model.playlist, this@MainActivity)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Loads a new interstitial and shows it as soon as loading finishes; a load failure shows the
     * error code in a long toast.
     */
    private fun loadInterstitialAd() {
        mAdMobInterstitialAd = InterstitialAd(this)
        mAdMobInterstitialAd!!.adUnitId = getString(R.string.ad_id_interstitial)
        mAdMobInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Toast.makeText(this@MainActivity, "ad fail to load$errorCode",Toast.LENGTH_LONG).show()
            }
            override fun onAdLoaded() {
                super.onAdLoaded()
                if (mAdMobInterstitialAd!!.isLoaded) {
                    mAdMobInterstitialAd!!.show()
                }
            }
        }
        mAdMobInterstitialAd!!.loadAd(AdRequest.Builder().build())
    }


    override fun fabPlayClick() {

    }

    override fun fabClick() {
        loadInterstitialAd()

        // When the stored index is 0, the first playlist entry is written as the current track
        // before the detail screen opens, which needs a non-empty playlist. Any other stored index
        // leaves the earlier saved track in place.
        if (TinyDB(this).getInt("position") == 0) {
            TinyDB(this).putString("artist", model.playlist[0].artist)
            TinyDB(this).putString("song", model.playlist[0].songName)
            TinyDB(this).putInt("songid", model.playlist[0].songID)
            TinyDB(this).putInt("position", 0)
        }

        // Each shared view is paired with its transition name so the detail screen can animate the
        // matching views from this layout.
        ActivityCompat.startActivity(this,
            Intent(this,DetailActivity::class.java),
            ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                androidx.core.util.Pair.create(getDataBinding()!!.cover,ViewCompat.getTransitionName(getDataBinding()!!.cover)),
                androidx.core.util.Pair.create(getDataBinding()!!.title,ViewCompat.getTransitionName(getDataBinding()!!.title)),
                androidx.core.util.Pair.create(getDataBinding()!!.time,ViewCompat.getTransitionName(getDataBinding()!!.time)!!),
                androidx.core.util.Pair.create(getDataBinding()!!.duration,ViewCompat.getTransitionName(getDataBinding()!!.duration)),
                androidx.core.util.Pair.create(getDataBinding()!!.progress,ViewCompat.getTransitionName(getDataBinding()!!.progress)),
                androidx.core.util.Pair.create(getDataBinding()!!.fab,ViewCompat.getTransitionName(getDataBinding()!!.fab))).toBundle())
    }

    /**
     * position indexes model.playlist and must be in range; the track is saved, shown in the title
     * labels and then opened in the detail screen.
     */
    override fun onStartMusic(position: Int) {
        loadInterstitialAd()
        TinyDB(this).putString("artist", model.playlist[position].artist)
        TinyDB(this).putString("song", model.playlist[position].songName)
        TinyDB(this).putInt("songid", model.playlist[position].songID)
        TinyDB(this).putInt("position", position)
        getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_artist).text = model.playlist[position].artist
        getDataBinding()!!.title.findViewById<TextView>(R.id.track_title_song).text = model.playlist[position].songName

        ActivityCompat.startActivity(this,
            Intent(this,DetailActivity::class.java),
            ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                androidx.core.util.Pair.create(getDataBinding()!!.cover,ViewCompat.getTransitionName(getDataBinding()!!.cover)),
                androidx.core.util.Pair.create(getDataBinding()!!.title,ViewCompat.getTransitionName(getDataBinding()!!.title)),
                androidx.core.util.Pair.create(getDataBinding()!!.time,ViewCompat.getTransitionName(getDataBinding()!!.time)!!),
                androidx.core.util.Pair.create(getDataBinding()!!.duration,ViewCompat.getTransitionName(getDataBinding()!!.duration)),
                androidx.core.util.Pair.create(getDataBinding()!!.progress,ViewCompat.getTransitionName(getDataBinding()!!.progress)),
                androidx.core.util.Pair.create(getDataBinding()!!.fab,ViewCompat.getTransitionName(getDataBinding()!!.fab)))
                .toBundle())
    }

    override fun rewindClick() {

    }

    override fun previousClick() {

    }

    override fun nextClick() {

    }

    override fun forwardClick() {

    }

    override fun startLyrics() {

    }

    override fun back() {
    }

    /**
     * Anchors the popup at the options view; each handled item returns true to consume the click.
     */
    override fun showMenu() {
        val popupMenu = PopupMenu(this,getDataBinding()!!.options)
        popupMenu.menuInflater.inflate(R.menu.manu,popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.action_about -> {
                        loadInterstitialAd()
                        startActivity(Intent(this@MainActivity, AboutFragment::class.java))
                        true
                    }
                    R.id.action_share -> {
                        model.shareApp(this@MainActivity)
                        true
                    }
                    R.id.action_rating -> {
                        model.ratingApp(this@MainActivity)
                        true

                    }
                    else -> onMenuItemClick(item)
                }
            }
        })
        popupMenu.show()
    }
}
