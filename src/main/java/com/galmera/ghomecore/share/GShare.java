/*
 * Placeholder share hooks for an activity: initial, onActivityResult and destrory each only write
 * a debug log, and onActivityResult always returns false, so it never reports a request code as
 * handled.
 */
package com.galmera.ghomecore.share;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;

/**
 * Share
 *
 */
public class GShare {

    private static String TAG = "GHCore-Share";

    public GShare() {
    }

    public void initial(Activity activity, GHCApi.ResultHandler innerResultHandler) {
        Log.debug(TAG, "initial");
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "onActivityResult");
        return false;
    }

    public void destrory(Activity activity, GHCApi.ResultHandler innerResultHandler) {
        Log.debug(TAG, "destory");
    }
}
