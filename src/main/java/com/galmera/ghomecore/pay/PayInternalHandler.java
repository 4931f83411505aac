/*
 * A single-flight lock for payments. canPayStart claims the lock and remembers the caller's
 * handler, or, when a pay is already in progress, reports ERROR_PAY_OPERATION_INPROGRESS with null
 * data. handleResult releases the lock before forwarding, so the caller's handler may start the
 * next pay at once.
 */
package com.galmera.ghomecore.pay;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;

import java.util.Map;

public class PayInternalHandler {

	static final String TAG = "GHCore-PayInternalHandler";

	/**
	 * Replaced on each successful canPayStart, so it always points to the latest pay's caller.
	 */
	GHCApi.ResultHandler myHandler = null;

	public boolean mAsyncInProgress = false;

	public boolean canPayStart(GHCApi.ResultHandler handler) {
		Log.debug(TAG, "canPayStart");

		if (payStartAsync(handler)) {
			// pay started.
		} else {
			if (handler != null) {
				handler.handleResult(ErrorCode.ERROR_PAY_OPERATION_INPROGRESS, ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_OPERATION_INPROGRESS), null);
			}
			return false;
		}
		return true;
	}

	public void handleResult(int code, String message, Map<String, String> data) {
		payEndAsync();
		if (myHandler != null) {
			myHandler.handleResult(code, message, data);
		}
	}

	boolean payStartAsync(GHCApi.ResultHandler myHandler) {
		Log.debug(TAG, "payStartAsync");
		// The check and set are not synchronized, so concurrent starts need calls on a single
		// thread.
		if (mAsyncInProgress) {
			return false;
		}

		this.myHandler = myHandler;
		mAsyncInProgress = true;
		return true;
	}

	void payEndAsync() {
		Log.debug(TAG, "payEndAsync");

		mAsyncInProgress = false;
	}

}
