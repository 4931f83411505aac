/*
 * Shares plain text through the system share chooser for the GHCApi share interface, then reports
 * a result to the optional handler.
 */
package com.galmera.google.share;

import android.app.Activity;
import android.content.Intent;

import com.galmera.ghomecore.api.GHCApi;

import java.util.HashMap;

public class GooglePlusShare implements GHCApi.IGShare {
    static final String TAG = "GHome-GoogleShare";

    @Override
    public void shareText(Activity activity, String subject, String text, GHCApi.ResultHandler handler) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
        // The handler gets code 0 as soon as the chooser opens, before the user picks a target or
        // the share finishes.
        if (handler != null) {
            handler.handleResult(0, "", new HashMap<String, String>());
        }
    }
}
