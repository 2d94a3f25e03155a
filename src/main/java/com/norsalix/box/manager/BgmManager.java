/*
 * Plays background music through a bound BgmService while holding audio focus. play binds the
 * service the first time focus is granted and resumes it on later calls. The focus listener pauses
 * on any loss and, on a gain, resumes only when playEnabled and the BGM_ENABLE preference are both
 * true. AdManager sets playEnabled while an ad is on screen and clears it on dismissal.
 */
package com.norsalix.box.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;

import com.norsalix.box.service.BgmService;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.PrefsStore;

public class BgmManager {

    private final AudioManager audioManager;
    private BgmService.BgmBinder bgmService;
    private boolean playEnabled;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is kept from here on; until it arrives, pause, stop and resume calls are
            // skipped.
            bgmService = (BgmService.BgmBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Both checks must hold; playEnabled alone does not restart music if
                    // BGM_ENABLE is off.
                    if (playEnabled && PrefsStore.getBoolean("BGM_ENABLE")) {
                        play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    pause();
                    break;
            }
        }
    };
    private static volatile BgmManager instance;

    private BgmManager() {
        // Uses the application context, so ActivityTracker must have its application set before
        // the first getInstance.
        audioManager = (AudioManager) ActivityTracker.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true only when the system grants the abandon request; stop and release ignore the
     * result.
     */
    private boolean abandonFocus() {
        if (focusListener != null) {
            final int result = audioManager.abandonAudioFocus(focusListener);
            return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
        }
        return false;
    }

    public static BgmManager getInstance() {
        if (instance == null) {
            synchronized (BgmManager.class) {
                if (instance == null) {
                    instance = new BgmManager();
                }
            }
        }
        return instance;
    }

    public void pause() {
        if (bgmService != null) {
            bgmService.pause();
        }
    }

    public void play() {
        // Nothing happens while the app is in the background or when focus is denied; a bind
        // request goes out only while no binder has arrived, and later plays resume the bound
        // service.
        if (ActivityTracker.isAppForeground()) {
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (bgmService == null) {
                    Intent intent = new Intent(ActivityTracker.getApplication(), BgmService.class);
                    ActivityTracker.getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    bgmService.resume();
                }
            }
        }
    }

    public void stop() {
        if (bgmService != null) {
            bgmService.stop();
        }
        abandonFocus();
    }

    public void release() {
        abandonFocus();
    }

    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }



}
