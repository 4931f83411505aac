package com.priterex.replaykit;

import com.priterex.replaykit.interfaces.IReplayKitListener;
import com.unity3d.player.UnityPlayer;

/**
 * Default listener of ReplayKitHandler: forwards each event to the game object "ReplayKitManager"
 * through UnityPlayer.UnitySendMessage, as OnRecordingStarted (empty argument),
 * OnRecordingStopped (the video path) and OnRecordingFailed (the error message).
 */
public class UnityReplayKitListener implements IReplayKitListener {

    private static final String UNITY_OBJECT = "ReplayKitManager";

    @Override
    public void onRecordingStarted() {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnRecordingStarted", "");
    }

    @Override
    public void onRecordingStopped(String videoPath) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnRecordingStopped", videoPath);
    }

    @Override
    public void onRecordingFailed(String error) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnRecordingFailed", error);
    }
}
