/*
 * Singleton that records mono 16-bit PCM at 44100 Hz into a new file while a popup shows one of
 * ten level images chosen from the live amplitude, and that plays audio from a local file, a path
 * on the resource server, or a raw resource. mWaveRecorder is non-null only while a recording is
 * active, and stopRecordAndRetFile ends it; the recorder's STOP state then dismisses the popup.
 * Each playback call first stops and releases the previous AudioPlayerManager, so only one managed
 * player is active at a time.
 */
package com.renbevia.studyspace.controller;

import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.view.View;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.AbsAudioPlayerCallBack;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.view.RecordAudioPopWindow;
import com.renbevia.studyspace.zconst.Config;
import com.github.squti.androidwaverecorder.RecorderState;
import com.github.squti.androidwaverecorder.WaveRecorder;
import com.hss01248.mediaplayer.AudioPlayerManager;

import java.io.File;
import java.util.UUID;

public class AudioController {
    private static AudioController sInstance;
    private RecordAudioPopWindow mRecordAudioPopWindow;
    private AudioPlayerManager mAudioPlayerManager;

    private WaveRecorder mWaveRecorder;
    private File mRecordFile;
    /**
     * One tenth of the span from AM_MIN to AM_MAX: (32767 - 1) / 10 = 3276.6, so ten equal bands
     * cover 1 to 32767.
     */
    private static final float FLOAT_INTERVAL = 3276.6f;
    private static final int AM_MIN = 1;
    private static final int AM_MAX = 32767;

    private AudioController() {
    }

    public static AudioController get() {
        if (sInstance == null) {
            sInstance = new AudioController();
        }
        return sInstance;
    }

    public void startRecording(View parent) {
        // A recording still going ends first; its recorder's STOP closes its popup.
        stopRecordAndRetFile();
        mRecordAudioPopWindow = new RecordAudioPopWindow(parent);
        mRecordAudioPopWindow.show();

        // A random UUID in the name keeps each recording from overwriting an earlier one in the
        // chat-audio area.
        mRecordFile = new File(App.get().getMyDir(),
                FileStorage.buildChatAudioPath(UUID.randomUUID() + "_audio.amr"));

        mWaveRecorder = new WaveRecorder(mRecordFile.getAbsolutePath());
        mWaveRecorder.getWaveConfig().setSampleRate(44100);
        mWaveRecorder.getWaveConfig().setChannels(AudioFormat.CHANNEL_IN_MONO);
        mWaveRecorder.getWaveConfig().setAudioEncoding(AudioFormat.ENCODING_PCM_16BIT);
        mWaveRecorder.startRecording();


        // Map the amplitude onto one of ten level images
        mWaveRecorder.setOnAmplitudeListener(amplitude -> {

            // Band k covers amplitudes above 1 + 3276.6 * (k - 1) up to 1 + 3276.6 * k. For
            // example, 5000 is above 3277.6 and at most 6554.2, so it shows voice_am_2. Values of
            // 1 or less fall into band 1, and values above 32767 fall into band 10.
            if (amplitude <= AM_MIN || (amplitude > AM_MIN && amplitude <= AM_MIN + FLOAT_INTERVAL)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_1);
            } else if (amplitude > AM_MIN + FLOAT_INTERVAL && (amplitude > AM_MIN + FLOAT_INTERVAL && amplitude <= AM_MIN + FLOAT_INTERVAL * 2)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_2);
            } else if (amplitude > AM_MIN + FLOAT_INTERVAL * 2 && (amplitude > AM_MIN + FLOAT_INTERVAL * 2 && amplitude <= AM_MIN + FLOAT_INTERVAL * 3)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_3);
            } else if (amplitude > AM_MIN + FLOAT_INTERVAL * 3 && (amplitude > AM_MIN + FLOAT_INTERVAL * 3 && amplitude <= AM_MIN + FLOAT_INTERVAL * 4)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_4);
            } else if (amplitude > AM_MIN + FLOAT_INTERVAL * 4 && (amplitude > AM_MIN + FLOAT_INTERVAL * 4 && amplitude <= AM_MIN + FLOAT_INTERVAL * 5)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_5);
            } else if (amplitude > AM_MIN + FLOAT_INTERVAL * 5 && (amplitude > AM_MIN + FLOAT_INTERVAL * 5 && amplitude <= AM_MIN + FLOAT_INTERVAL * 6)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_6);
            } else if (amplitude > AM_MIN + FLOAT_INTERVAL * 6 && (amplitude > AM_MIN + FLOAT_INTERVAL * 6 && amplitude <= AM_MIN + FLOAT_INTERVAL * 7)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_7);
            } else if (amplitude > AM_MIN + FLOAT_INTERVAL * 7 && (amplitude > AM_MIN + FLOAT_INTERVAL * 7 && amplitude <= AM_MIN + FLOAT_INTERVAL * 8)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_8);
            } else if (amplitude > AM_MIN + FLOAT_INTERVAL * 8 && (amplitude > AM_MIN + FLOAT_INTERVAL * 8 && amplitude <= AM_MIN + FLOAT_INTERVAL * 9)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_9);
            } else if (amplitude > AM_MAX || (amplitude > AM_MIN + FLOAT_INTERVAL * 9 && amplitude <= AM_MAX)) {
                mRecordAudioPopWindow.setAM(R.mipmap.voice_am_10);
            }

            // The listener's return type needs a value, and null serves as that value; it carries
            // no meaning.
            return null;
        });

        mWaveRecorder.setOnStateChangeListener(state -> {
            if (state == RecorderState.STOP) {
                mRecordAudioPopWindow.dismiss();
            }
            return null;
        });
    }

    /**
     * Needs startRecording to have run first; before that mRecordAudioPopWindow is null.
     */
    public void dismissPopWindow() {
        mRecordAudioPopWindow.dismiss();
    }

    public void setNotifyText(String txt, int color) {
        // Does nothing before the first recording, when no popup exists yet.
        if (mRecordAudioPopWindow == null) return;
        mRecordAudioPopWindow.setNotify(txt, color);
    }

    /**
     * Returns null when nothing is recording. Otherwise it stops the recorder and clears it, so a
     * second call returns null, and it returns the file; mRecordFile keeps pointing to that file
     * afterwards.
     */
    public File stopRecordAndRetFile() {
        if (mWaveRecorder == null) return null;
        mWaveRecorder.stopRecording();
        mWaveRecorder = null;
        return mRecordFile;
    }

    public void playAudio(File audio, AbsAudioPlayerCallBack callBack) {
        // Only one managed player plays at a time, so the previous one is stopped and released
        // before a new one is set up.
        stopPlayingAudio();

        mAudioPlayerManager = AudioPlayerManager.get(App.get());
        mAudioPlayerManager.setDataSource(audio.getAbsolutePath());
        mAudioPlayerManager.setCallback(callBack);
        mAudioPlayerManager.start();
    }

    public void playResUriAudio(String remoteUri, AbsAudioPlayerCallBack callBack) {
        stopPlayingAudio();

        mAudioPlayerManager = AudioPlayerManager.get(App.get());
        // remoteUri is appended to the server base exactly as given, so any separator between the
        // two must already be in one of them.
        mAudioPlayerManager.setDataSource(Config.getResServer() + remoteUri);
        mAudioPlayerManager.setCallback(callBack);
        try {
            // A failure to start is logged and swallowed, and the caller gets no error back.
            mAudioPlayerManager.start();
        } catch (Throwable e) {
            LogUtil.E(e);
        }
    }

    /**
     * Returns whether a player has ever been created. The field is never cleared, so after the
     * first playback this returns true on every later call and stops and releases that manager
     * again.
     */
    public boolean stopPlayingAudio() {
        if (mAudioPlayerManager == null) return false;
        mAudioPlayerManager.stop();
        mAudioPlayerManager.releaseEveryThing();
        return true;
    }

    public void playRawAudio(int resId) {
        // Each call makes its own MediaPlayer, which stopPlayingAudio does not track. That player
        // is released when playback completes, or straight away if start throws.
        MediaPlayer mediaPlayer = MediaPlayer.create(App.get(), resId);
        mediaPlayer.setOnCompletionListener(mp ->
                mediaPlayer.release()
        );

        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            LogUtil.E(e);
            mediaPlayer.release();
        }
    }
}
