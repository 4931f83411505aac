package com.priterex.replaykit;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.galmera.googlesdk.R;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Demo screen of the recorder: a recording-quality choice and a start button
 * (StartRecordingClickListener). Not the game's com.ixrera.blades.MainActivity, but like it a
 * UnityPlayerActivity, so it is the current activity the recorder works on.
 */
public class MainActivity extends UnityPlayerActivity {

    private RadioGroup recordingModeGroup;

    static RadioGroup getRecordingModeGroup(MainActivity mainActivity) {
        return mainActivity.recordingModeGroup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replaykit_demo_activity);
        recordingModeGroup = (RadioGroup) findViewById(R.id.replaykit_quality_group);
        findViewById(R.id.replaykit_start).setOnClickListener(new StartRecordingClickListener(this));
    }
}
