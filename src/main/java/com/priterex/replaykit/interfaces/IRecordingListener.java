package com.priterex.replaykit.interfaces;

/**
 * Events of one recording session, sent by ScreenRecorderFragment to ReplayKitHandler.
 */
public interface IRecordingListener {
    void onRecordingStarted();

    void onRecordingStopped(String videoPath);

    void onRecordingFailed(String error);
}
