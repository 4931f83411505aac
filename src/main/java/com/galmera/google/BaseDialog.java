package com.galmera.google;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's own dialogs, shown with the theme given by the caller.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
