/*
 * Builds a two-button message dialog whose style, layout and views are looked up by name at
 * runtime. Callers set texts and click listeners on CustomDialog.Builder and then call create().
 * create() inflates the layout, hides each text view whose string is empty, hooks the listeners
 * and returns the dialog without showing it. The dialog ignores back presses and outside touches,
 * so it closes only when a button listener dismisses or cancels it. A delayed task on the main
 * thread later gives a background view the content view's laid-out size.
 */
package com.galmera.google;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.google.utils.ResourceFinder;

public class CustomDialog extends Dialog {

    private static final String TAG = "CustomDialog";

    /**
     * The theme id goes straight to Dialog; the builder passes the GLCustomDialog style resolved
     * by name.
     */
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: at
        // density 1.5, 15 dp gives 22.5 + 0.5 = 23.0, so 23 px; at density 2.0, 16 dp gives 32.5,
        // so 32 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Texts left null or empty hide their views, and listeners left null leave their buttons
     * without click handling.
     */
    public static class Builder {
        private Context context;

        private String title;
        private String descript;
        private String leftString;
        private String rightString;
        private DialogOnClickListener leftOnClickListener;
        private DialogOnClickListener rightOnClickListener;
        private CustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new dialog and stores it in the dialog field, which the button
         * listeners hand to the callbacks; the caller still has to call show().
         */
        public CustomDialog create() {
            dialog = new CustomDialog(context, ResourceHelper.getId(context, "R.style.GLCustomDialog"));
            Log.d(TAG, "style = " + ResourceHelper.getId(context, "R.style.GLCustomDialog"));
            dialog.setContentView(ResourceHelper.getId(context, "R.layout.g_ghome_custom_dialog"));
            // With both flags off, neither the back key nor a touch outside closes the dialog, so
            // a button listener has to do it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            // 设置标题
            TextView dialog_title = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_title"));
            if (!TextUtils.isEmpty(title)) {
                dialog_title.setText(title);
                dialog_title.setVisibility(View.VISIBLE);
            } else {
                dialog_title.setVisibility(View.GONE);
            }

            // 设置描述
            TextView dialog_descript = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_descript"));
            if (!TextUtils.isEmpty(descript)) {
                dialog_descript.setText(descript);
                dialog_descript.setVisibility(View.VISIBLE);
            } else {
                dialog_descript.setVisibility(View.GONE);
            }

            // 设置左按钮
            TextView dialog_left = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_left"));
            View dialog_lineView = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_line"));
            // The divider between the buttons is hidden whenever either label is empty, so it
            // shows only when both buttons are shown.
            if (!TextUtils.isEmpty(leftString)) {
                dialog_left.setText(leftString);
                dialog_left.setVisibility(View.VISIBLE);
            } else {
                dialog_left.setVisibility(View.GONE);
                dialog_lineView.setVisibility(View.GONE);
            }

            // 设置右按钮
            TextView dialog_right = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_right"));
            if (!TextUtils.isEmpty(rightString)) {
                dialog_right.setText(rightString);
                dialog_right.setVisibility(View.VISIBLE);
            } else {
                dialog_right.setVisibility(View.GONE);
                dialog_lineView.setVisibility(View.GONE);
            }

            // 设置左按钮监听
            if (leftOnClickListener != null) {
                // The callback receives the dialog itself so it can dismiss or cancel it; the
                // builder never closes the dialog on a click by itself.
                dialog_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leftOnClickListener.onClick(dialog, v);
                    }
                });
            }

            // 设置右按钮监听
            if (rightOnClickListener != null) {
                dialog_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightOnClickListener.onClick(dialog, v);
                    }
                });
            }

            // 设置 dialog 内容的宽高
            final View dialogView = dialog.findViewById(ResourceFinder.getId(context, "view_custom_dialog"));
            // Reading the content view's size waits 64 ms on the main looper, because a view
            // reports 0 width and height until it has been laid out; the background view then gets
            // exactly that width and height.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(dialogView.getWidth(), dialogView.getHeight());
                    dialog.findViewById(ResourceFinder.getId(context, "view_custom_dialog_bg")).setLayoutParams(layoutParams);
                }
            }, 64);

            return dialog;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescript(String descript) {
            this.descript = descript;
            return this;
        }

        public Builder setLeftString(String leftString) {
            this.leftString = leftString;
            return this;
        }

        public Builder setRightString(String rightString) {
            this.rightString = rightString;
            return this;
        }

        public Builder setLeftOnClickListener(DialogOnClickListener onClickListener) {
            this.leftOnClickListener = onClickListener;
            return this;
        }

        public Builder setRightOnClickListener(DialogOnClickListener onClickListener) {
            this.rightOnClickListener = onClickListener;
            return this;
        }
    }

    /**
     * Click callback for the dialog's buttons, given the dialog and the clicked view.
     */
    public interface DialogOnClickListener {
        void onClick(Dialog dialog, View view);
    }


}
