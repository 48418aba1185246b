// Stand-in for WaveRecorder's RecorderState: what the recorder is doing.
package com.github.squti.androidwaverecorder;

public enum RecorderState {
    RECORDING, STOP
}
