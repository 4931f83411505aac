/*
 * Shows a non-cancelable Android alert with one to three buttons and reports the tapped button by
 * sending a Unity message to the target set in Init. A null or empty negative or neutral text
 * leaves that button out. If building or showing the dialog throws, the neutral callback is
 * reported when a neutral text was given, and the negative callback otherwise.
 */
package com.draviren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NativeDialog {

    protected static NativeDialog _instance;

    public static NativeDialog instance() {
        if (_instance == null)
            _instance = new NativeDialog();
        return _instance;
    }

    /**
     * Target object and callback method names; all stay null until Init runs.
     */
    protected String _sendMessageTarget = null;
    protected String _positiveClickCallbackName = null;
    protected String _negativeClickCallbackName = null;
    protected String _neutralClickCallbackName = null;

    public void Init(String sendMessageTarget, String positiveClickCallbackName, String negativeClickCallbackName, String neutralClickCallbackName) {
        _sendMessageTarget = sendMessageTarget;
        _positiveClickCallbackName = positiveClickCallbackName;
        _negativeClickCallbackName = negativeClickCallbackName;
        _neutralClickCallbackName = neutralClickCallbackName;
    }

    public void ShowDialogOneButton(String title, String message, String positiveText)
    {
        // Null negative and neutral texts leave out those two buttons.
        ShowDialogThreeButton(title, message, positiveText, null, null);
    }

    public void ShowDialogTwoButton(String title, String message, String positiveText, String negativeText)
    {
        ShowDialogThreeButton(title, message, positiveText, negativeText, null);
    }

    public void ShowDialogThreeButton(String title, String message, String positiveText, String negativeText, String neutralText)
    {
        try {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
            builder.setMessage(message)
                    .setTitle(title)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            UnitySendMessage(_positiveClickCallbackName, "");
                        }
                    })
                    .setCancelable(false);
            if(negativeText != null && !negativeText.isEmpty()) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UnitySendMessage(_negativeClickCallbackName, "");
                    }
                });
            }
            if(neutralText != null && !neutralText.isEmpty()) {
                builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UnitySendMessage(_neutralClickCallbackName, "");
                    }
                });
            }
            builder.show();
        } catch (Exception ex) {
            Log.e("NativeDialog", ex.getMessage());
            // For example, a one-button or two-button dialog that fails reports the negative
            // callback, even when no negative button was requested.
            if(neutralText != null && !neutralText.isEmpty()) {
                UnitySendMessage(_neutralClickCallbackName, "");
            } else {
                UnitySendMessage(_negativeClickCallbackName, "");
            }
        }
    }

    protected void UnitySendMessage(final String method, final String parameters) {
        // Posted to the activity's UI thread, or run at once if the caller is already on it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(_sendMessageTarget, method, parameters);
            }
        });
    }
}
