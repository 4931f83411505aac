package com.priterex.replaykit.interfaces;

/**
 * Recording events as ReplayKitHandler passes them on to its listener (by default the game).
 */
public interface IReplayKitListener {
    void onRecordingStarted();

    void onRecordingStopped(String videoPath);

    void onRecordingFailed(String error);
}
