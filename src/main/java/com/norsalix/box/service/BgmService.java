/*
 * Owns one looping MediaPlayer for the background tune, created and started in onCreate and
 * released in onDestroy. Clients control it only through the single binder returned by onBind. The
 * binder's pause, resume and stop all check the player first, because it may be null.
 */
package com.norsalix.box.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Plays the background music in a loop while BgmManager is bound to it. Playback starts on create;
 * BgmManager then drives it through BgmBinder.
 */
public class BgmService extends Service {
    private MediaPlayer player;

    public class BgmBinder extends Binder {
        public void pause() {
            // The isPlaying checks keep pause and start from running in the wrong state, so
            // repeated calls do nothing.
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }

        public void resume() {
            if (player != null && !player.isPlaying()) {
                player.start();
            }
        }

        /**
         * Pauses and rewinds, so a later resume starts the tune from the beginning.
         */
        public void stop() {
            pause();
            if (player != null) {
                player.seekTo(0);
            }
        }
    }

    /**
     * One binder instance serves every bind.
     */
    private final BgmBinder binder = new BgmBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // MediaPlayer.create returns null when the resource cannot be opened; the player then
        // stays null and every binder call does nothing.
        player = MediaPlayer.create(this, R.raw.bgm);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // Cleared after release, so later binder calls see null instead of touching a released
            // player.
            player = null;
        }
    }
}
