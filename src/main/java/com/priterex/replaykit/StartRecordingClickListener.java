/*
 * Click handler that maps the checked radio button of MainActivity's recording-mode group to a
 * quality index and starts a recording with the microphone on, a bit-rate factor of -1.0 and
 * external storage.
 */
package com.priterex.replaykit;

import android.view.View;

import com.galmera.googlesdk.R;

class StartRecordingClickListener implements View.OnClickListener {

    final MainActivity mainActivity;

    StartRecordingClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override public void onClick(View v) {
        int checkedRadioId = MainActivity.getRecordingModeGroup(mainActivity).getCheckedRadioButtonId();
        // -1 when no quality option is selected
        int preferredQuality = -1;
        switch (checkedRadioId) {
            case R.id.ll_vertical_login:
                preferredQuality = 0;
                break;

            case R.id.ll_vertical_login_back:
                preferredQuality = 2;
                break;

            case com.facebook.R.id.media_actions:
                preferredQuality = 1;
                break;
        }
        // For example, ll_vertical_login gives 0, which the handler passes on as 6; no checked
        // button gives -1, passed on as 7.
        ReplayKitHandler.getInstance().startRecording(true, preferredQuality, -1.0f, true);

    }
}
