/*
 * Gives an empty body for every PlayerCallback method, so a caller can subclass it and override
 * only the player events it cares about. Any event left unoverridden is received and ignored. It
 * keeps no state and never acts on the AudioPlayerManager passed in.
 */
package com.renbevia.studyspace.listener;

import com.hss01248.mediaplayer.AudioPlayerManager;
import com.hss01248.mediaplayer.PlayerCallback;

public class AbsAudioPlayerCallBack implements PlayerCallback {
    @Override
    public void onPreparing(Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onPlaying(Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onPause(Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onStop(Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onRelease(Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onCompletion(Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onProgress(int i, Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onSeeking(Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onError(String s, Object o, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onBufferingUpdate(int i, AudioPlayerManager audioPlayerManager) {

    }

    @Override
    public void onGetMaxDuration(int i) {

    }
}
