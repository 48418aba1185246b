// Stand-in for the media player library's AudioPlayerManager: plays a file path or URL with
// android.media.MediaPlayer (prepareAsync, then start) and reports each step to its PlayerCallback.
package com.hss01248.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlayerManager {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private String mSource;
    private PlayerCallback mCallback;

    private AudioPlayerManager() {
    }

    public static AudioPlayerManager get(Context context) {
        return new AudioPlayerManager();
    }

    public void setDataSource(String pathOrUrl) {
        mSource = pathOrUrl;
    }

    public void setCallback(PlayerCallback callback) {
        mCallback = callback;
    }

    public void start() {
        mPlayer.setOnPreparedListener(mp -> {
            mCallback.onGetMaxDuration(mp.getDuration());
            mp.start();
            mCallback.onPlaying(mSource, this);
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mCallback.onBufferingUpdate(percent, this));
        mPlayer.setOnCompletionListener(mp -> mCallback.onCompletion(mSource, this));
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mCallback.onError("MediaPlayer error " + what + "/" + extra, mSource, this);
            return true;
        });
        try {
            mPlayer.setDataSource(mSource);
        } catch (Exception e) {
            mCallback.onError(String.valueOf(e.getMessage()), mSource, this);
            return;
        }
        mCallback.onPreparing(mSource, this);
        mPlayer.prepareAsync();
    }

    public void stop() {
        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            return;
        }
        mCallback.onStop(mSource, this);
    }

    public void releaseEveryThing() {
        mPlayer.release();
        mCallback.onRelease(mSource, this);
    }
}
