/*
 * Shows a list of Android accounts in a themed dialog, lets the user mark one, and passes the
 * chosen index to a callback when the confirm view is tapped. The layout, list, style and view ids
 * are all looked up by name at run time through ResourceHelper. The choice lives in the position
 * field, which starts at 0, so confirming without tapping a row reports the first account.
 */
package com.galmera.google.login;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.android.utils.ResourceHelper;

public class PickMailDialog extends Dialog {

    private Account [] accounts;
    private PickMailAdapter adapter;
    private ListView listView;
    private OnClickPickMail onClickPickMail;
    private Context context;
    private int position = 0;

    public PickMailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }



    /**
     * Stores the accounts, callback and context that onCreate reads later; the two-argument
     * constructor leaves all three unset.
     */
    public PickMailDialog(Context context, Account [] accounts, OnClickPickMail onClickPickMail) {
        super(context, ResourceHelper.getId(context, "R.style.GLCustomDialog"));
        this.accounts      = accounts;
        this.onClickPickMail = onClickPickMail;
        this.context = context;
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getId(context, "R.layout.youyun_gameplus_pick_mail_dialog"));

        adapter  = new PickMailAdapter(context , accounts);

        listView = findViewById(ResourceHelper.getId(context, "R.id.youyun_lv_pick_mail"));

        listView .setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap builds a new adapter marked at the tapped index and reattaches it, so
                // the list redraws with that row checked; the index is then kept for the confirm
                // callback.
                adapter = new PickMailAdapter(context , accounts);
                adapter.setChecked(position);
                listView .setAdapter(adapter);
                PickMailDialog.this.position = position;
            }
        });

        TextView tv_cancel      = findViewById(ResourceHelper.getId(context, "R.id.youyun_tv_pick_mail_cancel"));

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickMailDialog.this.cancel();
            }
        });

        TextView tv_confirm     = findViewById(ResourceHelper.getId(context, "R.id.youyun_tv_pick_mail_confirm"));

        // With no callback the confirm view gets no listener and the dialog stays open; confirming
        // never dismisses the dialog, which is handed to the callback instead.
        if(onClickPickMail != null) {
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPickMail.onClick(PickMailDialog.this, view , position);
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
    }

    //定义接口
    public interface OnClickPickMail{
        void onClick(Dialog dialog, View view, int position);
    }

}
