// Stand-in for WaveRecorder: records from the microphone with android.media.AudioRecord into a WAV
// file (44-byte header + PCM) at the given path. Listeners are Kotlin functions, called on the main
// looper: the amplitude (peak of each read) while recording, and each state change.
package com.github.squti.androidwaverecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class WaveRecorder {
    private final String mFilePath;
    private final WaveConfig mWaveConfig = new WaveConfig();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Function1<Integer, Unit> mOnAmplitudeListener;
    private Function1<RecorderState, Unit> mOnStateChangeListener;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean mRecording;

    public WaveRecorder(String filePath) {
        mFilePath = filePath;
    }

    public WaveConfig getWaveConfig() {
        return mWaveConfig;
    }

    public void setOnAmplitudeListener(Function1<Integer, Unit> listener) {
        mOnAmplitudeListener = listener;
    }

    public void setOnStateChangeListener(Function1<RecorderState, Unit> listener) {
        mOnStateChangeListener = listener;
    }

    public void startRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(mWaveConfig.getSampleRate(),
                mWaveConfig.getChannels(), mWaveConfig.getAudioEncoding());
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mWaveConfig.getSampleRate(),
                mWaveConfig.getChannels(), mWaveConfig.getAudioEncoding(), bufferSize);
        mAudioRecord.startRecording();
        mRecording = true;
        mThread = new Thread(() -> writeAudio(bufferSize), "WaveRecorder");
        mThread.start();
        notifyState(RecorderState.RECORDING);
    }

    public void stopRecording() {
        mRecording = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        notifyState(RecorderState.STOP);
    }

    private void writeAudio(int bufferSize) {
        boolean pcm16 = mWaveConfig.getAudioEncoding() == AudioFormat.ENCODING_PCM_16BIT;
        int channels = mWaveConfig.getChannels() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bytesPerSecond = mWaveConfig.getSampleRate() * channels * (pcm16 ? 2 : 1);
        byte[] buffer = new byte[bufferSize];
        long start = System.currentTimeMillis();
        long total = 0;
        try (RandomAccessFile file = new RandomAccessFile(mFilePath, "rw")) {
            file.setLength(0);
            file.write(new byte[44]);
            while (mRecording) {
                int read = mAudioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                file.write(buffer, 0, read);
                total += read;
                int amplitude = 0;
                for (int i = 0; pcm16 && i + 1 < read; i += 2) {
                    amplitude = Math.max(amplitude, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
                }
                for (int i = 0; !pcm16 && i < read; i++) {
                    amplitude = Math.max(amplitude, Math.abs((buffer[i] & 0xff) - 128) << 8);
                }
                int peak = amplitude;
                mMainHandler.post(() -> {
                    if (mOnAmplitudeListener != null) {
                        mOnAmplitudeListener.invoke(peak);
                    }
                });
                // read() blocks until the audio is there; where it doesn't, keep to real time.
                long ahead = total * 1000 / bytesPerSecond - (System.currentTimeMillis() - start);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            file.seek(0);
            file.write(header(channels, pcm16 ? 16 : 8, (int) total));
        } catch (IOException | InterruptedException e) {
            Log.e("WaveRecorder", "recording to " + mFilePath + " failed", e);
        }
    }

    private byte[] header(int channels, int bits, int dataSize) {
        int sampleRate = mWaveConfig.getSampleRate();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * bits / 8)
                .putShort((short) (channels * bits / 8)).putShort((short) bits)
                .put("data".getBytes()).putInt(dataSize);
        return header.array();
    }

    private void notifyState(RecorderState state) {
        mMainHandler.post(() -> {
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.invoke(state);
            }
        });
    }
}
