/*
 * Serializes payments for one IGPay. initial stores the activity and creates the
 * PayInternalHandler lock, and GModePayImpl initializes the IGPay. pay takes the lock, and
 * GModePayImpl reports the final result through the lock, which releases it. onActivityResult
 * needs initial to have run first, since it forwards with the stored activity. destrory releases
 * the lock and drops the handler, so a later pay creates a new one.
 */
package com.galmera.ghomecore.pay;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.google.contants.RequestCode;

import java.util.Map;

public class GModePay {

	private static final String TAG = "GHCore-GModePay";

	private GModePayImpl mGModePayImpl = new GModePayImpl();
	private PayInternalHandler mPayHandler = null;
	private GHCApi.IGPay mGPay = null;
	/**
	 * Set only in initial; onActivityResult forwards this activity rather than the one passed to
	 * pay.
	 */
	private Activity context;
	private Map<String, String> mResumeData;

	public GModePay(GHCApi.IGPay gpay) {
		mGPay = gpay;
	}

	public void initial(final Activity context, final GHCApi.ResultHandler handler) {
		Log.debug(TAG, "initial");
		this.context = context;
		if (mPayHandler == null) {
			mPayHandler = new PayInternalHandler();
		}
		mGModePayImpl.initial(context, mGPay, new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String message, Map<String, String> data) {
				Log.debug(TAG, "init code " + code);

				// A null handler is allowed, and the init result is then only logged.
				if (handler != null) {
					handler.handleResult(code, message, data);
				}
			}
		});
	}
	public void afterLoginResumePay(final Activity context, final GHCApi.ResultHandler handler) {
		Log.debug(TAG, "pay");
		// Passes straight to IGPay.afterLoginQuery without the pay lock, so it can run during a
		// pay.
		mGPay.afterLoginQuery(context, handler);
	}
	public void pay(final Activity context, final String traceNo, final String areaId, final String productId, String ext, final GHCApi.ResultHandler handler) {
		Log.debug(TAG, "pay");
		if (mPayHandler == null) {
			mPayHandler = new PayInternalHandler();
		}
		// When busy, canPayStart has already reported ERROR_PAY_OPERATION_INPROGRESS to the handler.
		if (!mPayHandler.canPayStart(handler)) { // another pay in progress
			return;
		}
		mGModePayImpl.pay(context, traceNo, areaId, productId, ext, mGPay, mPayHandler);
	}
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.debug(TAG, "onActivityResult");
        // Only REQUEST_CODE_PLAY_PAY is forwarded, using the context from the last initial call.
        if (requestCode == RequestCode.REQUEST_CODE_PLAY_PAY) {
            return mGPay.onActivityResult(context, requestCode, resultCode, data);
        }
        return false;
    }

	public void destrory(Activity context, GHCApi.ResultHandler handler){
		Log.debug(TAG,"destory");
		// The IGPay is destroyed only when context and handler are both non-null, but the lock
		// reset below always runs.
		if (mGModePayImpl != null && context!= null && handler != null){
			mGModePayImpl.destrory(context,mGPay,handler);
		}

		if(mPayHandler !=null){
			// Clearing the flag first also frees any handler object still held elsewhere, such as
			// a pay callback that has not finished.
			mPayHandler.mAsyncInProgress = false;
			mPayHandler = null;
		}
	}
}
