/*
 * Adapts GooglePlayPayImpl to the GHCApi.IGPay payment interface. Each call logs, reports -1 with
 * an empty map to a non-null handler when the impl is absent, and otherwise delegates. pay
 * remembers the product id so that onActivityResult can give it to GrowthyManager when the saved
 * login type is line, before the impl's billing helper handles the same result.
 */
package com.galmera.google.pay;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.linecorp.common.android.growthy.GrowthyManager;

import java.util.HashMap;

public class GooglePlayPay implements GHCApi.IGPay {

    final static String TAG="GHome-GooglePlayPay";
    GooglePlayPayImpl mGooglePlayPay = new GooglePlayPayImpl();
    private String productId;

    public void initial(Activity _activity, GHCApi.ResultHandler _handler)
    {
        Log.debug(TAG, "initial");

        if (mGooglePlayPay==null)
        {
            if (_handler!=null)
                _handler.handleResult(-1, "", new HashMap<String, String>());
            return;
        }

        mGooglePlayPay.initial(_activity, _handler);
    }


    public void afterLoginQuery(Activity _activity, GHCApi.ResultHandler _handler)
    {
        Log.debug(TAG, "afterLoginQuery");

        if (mGooglePlayPay==null)
        {
            if (_handler!=null)
                _handler.handleResult(-1, "", new HashMap<String, String>());
            return;
        }

        mGooglePlayPay.queryInventoryAsync(_activity, _handler);
    }

    public void pay(Activity _activity, String uid, String payOrderNo, String productId, GHCApi.ResultHandler _handler)
    {
        Log.debug(TAG, "pay");
        // Stored before the null check, so onActivityResult always reports the product id of the
        // latest pay attempt.
        this.productId = productId;
        if (mGooglePlayPay==null)
        {
            if (_handler!=null)
                _handler.handleResult(-1, "", new HashMap<String, String>());
            return;
        }

        mGooglePlayPay.payGoogle(_activity, uid, payOrderNo, productId, _handler);
    }

    public String GetValidateDomain()
    {
        return "/pay/googlePayVerify";
    }

    //free the resouce.
    public void destroy(Activity _activity, GHCApi.ResultHandler _handler)
    {
        Log.debug(TAG, "destory");

        if (mGooglePlayPay!=null)
            mGooglePlayPay.destrory(_activity, _handler);
    }

    //用于第三方平台处理onActivityResult//
    public boolean onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data)
    {
        Log.debug(TAG, "onActivityResult>>>productId:"+productId);
        boolean ret = false;
        // A missing LoginType preference yields the empty default, which skips the Growthy report.
        String currentType = SharedPreferencesUtil.getSharedPreferencesValue(_activity, "LoginType", "");
        if(currentType .equals("line")){
            Log.debug(TAG, "onActivityResult>>>GrowthyManager:pay end");
            GrowthyManager.onActivityResult(requestCode, resultCode, data, productId);
        }
        // Returns true only when the impl's helper took the request; with no impl the result is
        // false.
        if (mGooglePlayPay!=null)
            ret=mGooglePlayPay.handleActivityResult(requestCode, resultCode, data);
        return ret;
    }


    public void payPrepare(Activity _activity, GHCApi.ResultHandler _handler)
    {
        // Unlike the other entry points, a null handler or activity throws here instead of being
        // ignored, and a missing impl reports nothing.
        if(_handler == null || _activity == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        if (mGooglePlayPay!=null)
            mGooglePlayPay.queryInventoryAsync(_activity, _handler);
    }

    //group return name.
    public String GetPayType()
    {
        return "GooglePlayPay";
    }

}
