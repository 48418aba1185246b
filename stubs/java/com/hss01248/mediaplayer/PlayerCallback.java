// Stand-in for the media player library's PlayerCallback: told of each step of an AudioPlayerManager's
// playback. The Object argument is the data source being played.
package com.hss01248.mediaplayer;

public interface PlayerCallback {
    void onPreparing(Object source, AudioPlayerManager manager);

    void onPlaying(Object source, AudioPlayerManager manager);

    void onPause(Object source, AudioPlayerManager manager);

    void onStop(Object source, AudioPlayerManager manager);

    void onRelease(Object source, AudioPlayerManager manager);

    void onCompletion(Object source, AudioPlayerManager manager);

    void onProgress(int position, Object source, AudioPlayerManager manager);

    void onSeeking(Object source, AudioPlayerManager manager);

    void onError(String message, Object source, AudioPlayerManager manager);

    void onBufferingUpdate(int percent, AudioPlayerManager manager);

    void onGetMaxDuration(int duration);
}
