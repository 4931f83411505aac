package com.galmera.google.login;

import android.accounts.Account;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmera.android.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 摘要：
 * 用于选择gmail账号
 */

public class PickMailAdapter extends BaseAdapter {
    /**
     * Lets the user choose one account. checkedStates keeps a checked flag per position; exactly
     * one is true after setChecked with an index in range.
     */
    private Account[] accounts;
    private Context context;
    private Map<Integer, Boolean> checkedStates;

    /**
     * accounts must be non-null, since setChecked(0) reads its length. The first account
     * starts checked.
     */
    public PickMailAdapter(Context context, Account[] accounts) {
        this.accounts = accounts;
        this.context = context;
        setChecked(0);
    }

    /**
     * Rebuilds the map for every position. An index outside 0..count-1 leaves all rows unchecked.
     * No redraw is triggered here.
     */
    public void setChecked(int index) {
        checkedStates = new HashMap<Integer, Boolean>();
        for (int i = 0; i < getCount(); i++) {
            if (index == i) {
                checkedStates.put(i, true);
            } else
                checkedStates.put(i, false);

        }
    }

    @Override
    public int getCount() {
        return accounts.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated on every call. checkedStates.get(position) is unboxed, so every
     * position must be covered by the last setChecked.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(
                ResourceHelper.getId(context, "R.layout.youyun_gameplus_pick_mail_adapter"), null,
                true);
        CheckBox check = (CheckBox) view.findViewById(ResourceHelper.getId(context,
                "R.id.youyun_cb_mail"));
        TextView nickName = (TextView) view.findViewById(ResourceHelper.getId(context,
                "R.id.youyun_tv_mail"));
        check.setChecked(checkedStates.get(position));
        nickName.setText(accounts[position].name);
        return view;
    }

    @SuppressWarnings("unused")
    private class ViewHolder {
        CheckBox pickMailCb;
        TextView pickMailTv;
    }
}
