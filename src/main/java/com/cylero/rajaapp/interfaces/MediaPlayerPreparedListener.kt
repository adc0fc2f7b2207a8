/*
 * Callback run with the media player once its track is prepared.
 */
package com.cylero.rajaapp.interfaces

import android.media.MediaPlayer

interface MediaPlayerPreparedListener {
    fun onPrepared(mp: MediaPlayer)
}
