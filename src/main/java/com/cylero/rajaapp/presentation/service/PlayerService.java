/*
 * Bound service that gives screens in the same process direct access to the app's single player.
 * Clients bind, take the service from LocalBinder, then call play, pause and the second-based
 * readers. Each call looks up the player again, because each new track replaces the player object.
 */
package com.cylero.rajaapp.presentation.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.cylero.rajaapp.utils.MyMediaPlayer;

/**
 * Bound service over the app's player: screens play and pause through it and read its position
 * and duration, both in seconds.
 */
public class PlayerService extends Service {

    /**
     * Hands back the service object itself, so this binder works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Re-fetched on each call, since MyMediaPlayer swaps in a new player for every track.
     */
    private MediaPlayer player() {
        return MyMediaPlayer.getInstance(this).getPlayer();
    }

    public void play() {
        MediaPlayer player = player();
        // Before any track has been loaded this does nothing.
        if (player != null) player.start();
    }

    public void pause() {
        MyMediaPlayer.getInstance(this).pauseResource();
    }

    public int getPosition() {
        MediaPlayer player = player();
        // Integer division truncates, so 3999 ms reads as 3 s.
        return player == null ? 0 : player.getCurrentPosition() / 1000;
    }

    public int getDuration() {
        MediaPlayer player = player();
        return player == null ? 0 : player.getDuration() / 1000;
    }
}
