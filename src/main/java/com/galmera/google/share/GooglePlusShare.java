package com.galmera.google.share;

import android.app.Activity;

import com.galmera.ghomecore.api.GHCApi;

/**
 * Implements GHCApi.IGShare so callers can reach it through that interface.
 */
public class GooglePlusShare implements GHCApi.IGShare {
    static final String TAG = "GHome-GoogleShare";

    @Override
    public void shareText(Activity activity, String subject, String text, GHCApi.ResultHandler handler) {
    }
}
