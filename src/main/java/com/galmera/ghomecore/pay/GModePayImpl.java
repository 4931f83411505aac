/*
 * Runs one payment as a chain of callbacks: gpay.payPrepare, then a secure POST to Domain.HOST
 * plus /pay/payprepare that fills a PayPrepareResponse, then gpay.pay with the returned order id.
 * Each step starts only after the one before it returns code 0. A non-zero code at any step goes
 * to the PayInternalHandler, which releases the pay lock and notifies the caller. initial caches a
 * successful IGPay init in mInitGModePay, and destrory clears that flag.
 */
package com.galmera.ghomecore.pay;

import android.app.Activity;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;

import java.util.HashMap;
import java.util.Map;

public class GModePayImpl {

	private static final String TAG = "GHCore-GModePayImpl";

	/**
	 * True only after gpay.initial reported code 0; destrory sets it back to false.
	 */
	private boolean mInitGModePay = false;

	private String payOrderId = "";

	public void initial(Activity activity, GHCApi.IGPay gpay, final GHCApi.ResultHandler handler) {
		Log.debug(TAG, "initial");

		// After a successful init, repeat calls report code 0 with an empty map and never call
		// gpay.initial again.
		if (mInitGModePay) {
			if (handler != null) {
				handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
			}
			return;
		}

		gpay.initial(activity, new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String message, Map<String, String> data) {
				Log.debug(TAG, "initial handResult,code = "+code);
				if (0 == code) {
					mInitGModePay = true;
				}
				if (handler != null) {
					handler.handleResult(code, message, data);
				}
			}
		});
	}

	public void destrory(final Activity context, GHCApi.IGPay gpay, final GHCApi.ResultHandler handler){
		Log.debug(TAG, "destrory");
		mInitGModePay = false;
		// With no IGPay there is nothing to destroy, so success is reported directly.
		if(gpay != null){
			gpay.destroy(context, handler);
		}else {
			if (handler != null) {
				handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
			}
		}
	}
	
	public void pay(final Activity context, String traceNo,  final String areaId, final String productId,
                    String ext, final GHCApi.IGPay gpay, final PayInternalHandler handler) {
		Log.debug(TAG, "pay");

		// The pay type scopes the sequence counter; for example, a pay type X uses the preference
		// key PayCore_X_seq.
		final String prefKey = "PayCore_" + gpay.GetPayType();

		Environment.getValue("appId", "0");
		Environment.getValue("mid", "");

		final GHCApi.ResultHandler MyVerifyHandler = new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String message, Map<String, String> data) {
				Log.debug(TAG, "MyVerifyHandler," + code + " " + message + " " + data);

				// Failures pass through with their own data, while success is reported as code 0
				// with its standard message and a new empty map.
				if (code != 0) {
					if (handler != null) {
						handler.handleResult(code, message, data);
					}
				} else {
					handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
				}
			}
		};

		// PostSecurity is given this object, and MyPayPrepareHandler reads the order id from it
		// only on code 0.
		final PayPrepareResponse prepare = new PayPrepareResponse();

		final GHCApi.ResultHandler MyPayPrepareHandler = new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String message, Map<String, String> data) {
				Log.debug(TAG, code + " " + message + " " + data);

				if (code != 0) {
					// request error
					Log.debug(TAG, "pay prepare code " + code + "," + message);
					if (handler != null) {
						// The server's error message is kept, but the response data is replaced by
						// an empty map.
						handler.handleResult(code, message, new HashMap<String, String>());
					}
				} else {
					// payOrderId is a field, so it holds the order id of the latest successful
					// prepare across calls.
					payOrderId = prepare.getOrderId();
					Log.debug(TAG, payOrderId);
					// An exception from gpay.pay is reported as ERROR_PAY_OPERATION_INPROGRESS, so the pay lock is
					// still released.
					try {
						gpay.pay(context, areaId, payOrderId, productId, MyVerifyHandler);
					} catch (Exception e) {
						e.printStackTrace();
						if (handler != null) {
							handler.handleResult(ErrorCode.ERROR_PAY_OPERATION_INPROGRESS, ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_OPERATION_INPROGRESS), new HashMap<String, String>());
						}
					}
				}
			}
		};

		// A missing counter reads as "0", so the first pay stores 1; a stored "4" becomes 5. The
		// counter rises before payPrepare, even when the pay later fails, and a non-numeric stored
		// value makes parseInt throw NumberFormatException.
		int SeqNo = Integer.parseInt(SharedPreferencesUtil.getSharedPreferencesValue(context, prefKey + "_seq", "0")) + 1;
		SharedPreferencesUtil.setSharedPreferences(context, prefKey + "_seq", "" + SeqNo);

		gpay.payPrepare(context, new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String message, Map<String, String> data) {
				if (code != 0) {
					if (handler != null) {
						handler.handleResult(code, message, data);
					}
				} else {
					// Concatenating with "" turns a null device id into the text "null".
					String deviceid = "" + SystemInfo.getDeviceIdAndroidId(context);
					Log.info(TAG, "deviceid = " + deviceid);

					Map<String,String> map = new HashMap<>();
					map.put("productId", productId);
					map.put("deviceid", deviceid);
					map.put("areaId",areaId);
					map.put("traceNo",traceNo);
					map.put("ext",ext);

					// traceNo and ext are sent as given, and null values are allowed in the
					// HashMap.
					GHomeRequest.PostSecurity(context, Domain.HOST + "/pay/payprepare", map, prepare, MyPayPrepareHandler);
				}
			}
		});
	}

}
