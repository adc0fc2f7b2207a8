/*
 * Backs the main screen: its click handlers pass straight to the navigator, and the playlist is
 * loaded through the use case into an observable list that the UI binds to. A progress value is
 * exposed as LiveData. The navigator must be set before any handler runs, because each one
 * dereferences it with !!.
 */
package com.cylero.rajaapp.presentation.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.databinding.ObservableArrayList
import androidx.lifecycle.MutableLiveData

import com.cylero.rajaapp.R
import com.cylero.rajaapp.data.entities.PlayList
import com.cylero.rajaapp.domain.useCases.GetMusicUseCase
import com.cylero.rajaapp.presentation.base.BaseViewModel

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainViewModel : BaseViewModel<MainNavigator>() {

    var list: ArrayList<String>? = null
    private val useCase =  GetMusicUseCase()
    val playlist = ObservableArrayList<PlayList>()
    val selected = MutableLiveData<Float>()

    fun onFabClick() {
        navigator!!.fabClick()
    }

    fun onFabPlayClick() {
        navigator!!.fabPlayClick()
    }

    fun onBack() {
        navigator!!.back()
    }

    fun onNextClick() {
        navigator!!.nextClick()
    }

    fun onForwardClick() {
        navigator!!.forwardClick()
    }

    fun onRewindClick() {
        navigator!!.rewindClick()
    }

    fun onPreviousClick() {
        navigator!!.previousClick()
    }

    fun onShowMenu() {
        navigator!!.showMenu()
    }

    /**
     * Runs the use case on the IO scheduler and delivers the result on the main thread, so the
     * bound playlist is only changed on the UI thread.
     */
    fun initObject() {
        useCase.execute().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleObject(it)
            }
    }

    /**
     * On success the list is cleared before adding, so repeated loads replace the rows rather than
     * append to them. On failure only the message is logged and the current rows stay as they
     * were.
     */
    private fun handleObject(result: GetMusicUseCase.Result) {
        if (result is GetMusicUseCase.Result.Success) {
            playlist.clear()
            Log.d("ERRORNOTIF",result.musicList.toString())
            playlist.addAll(result.musicList)
        } else if (result is GetMusicUseCase.Result.Failure) {
            Log.d("ERRORNOTIF",result.throwable.message.toString())
        }
    }

    /**
     * Uses setValue, which LiveData only allows on the main thread. A new value replaces the
     * previous one for observers.
     */
    fun selectProgress(item: Float) {
        selected.value = item
    }

    fun shareApp(mContext: Context) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // Asks the system to open the target in its own document or task, separate from this
        // app's.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name))
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.cylero.rajaapp")
        // Wrapping the intent in a chooser makes the user pick the receiving app each time,
        // instead of using a saved default.
        mContext.startActivity(Intent.createChooser(sendIntent, "Share link!"))
    }

    fun ratingApp(mContext: Context) {
        // Uses a market-scheme URI, so the link is handled by an installed store app rather than a
        // browser.
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.cylero.rajaapp")
        )
        mContext.startActivity(intent)
    }

    fun onStartLyrics() {
        navigator!!.startLyrics()
    }


}
