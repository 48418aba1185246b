// Stand-in for WaveRecorder's WaveConfig: sample rate, channel mask and PCM encoding to record with.
package com.github.squti.androidwaverecorder;

import android.media.AudioFormat;

public class WaveConfig {
    private int mSampleRate = 16000;
    private int mChannels = AudioFormat.CHANNEL_IN_MONO;
    private int mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public void setChannels(int channels) {
        mChannels = channels;
    }

    public int getAudioEncoding() {
        return mAudioEncoding;
    }

    public void setAudioEncoding(int audioEncoding) {
        mAudioEncoding = audioEncoding;
    }
}
