/*
 * Runs Google Play in-app billing through an IabHelper. initial sets the helper up once, payGoogle
 * launches a purchase, and queryInventoryAsync picks up purchases already owned; every purchase is
 * posted to the server validation path and consumed only after it is accepted. The helper and the
 * initGooglePay flag are shared by all methods: initial creates the helper, and it is cleared
 * again when setup fails or by destrory, during which purchase and query calls report -1. A
 * purchase result arrives only after the host forwards its activity result to
 * handleActivityResult, and the final outcome reaches the caller's handler from the consume
 * listener.
 */
package com.galmera.google.pay;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.pay.PayValidateRspInfo;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.google.contants.RequestCode;
import com.galmera.google.utils.ResourceFinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GooglePlayPayImpl {

	 private static final String TAG = "GHome-GooglePlayPayImpl";
	 public static final String prefix = "PayCore_GooglePlay";
	 IabHelper mHelper;
	 /**
	  * Set only after a successful setup and cleared by destrory; while true, initial reports 0 at
	  * once and builds no second helper.
	  */
	 boolean initGooglePay = false;
	 
	 public void initial(Activity _activity, final GHCApi.ResultHandler _handler)
	 {
		Log.debug(TAG, "initial");
		final HashMap<String, String> _result = new HashMap<String, String>();

		if (initGooglePay) {
			if (_handler!=null)
				_handler.handleResult(0, "", _result);

			return;
		}

		Log.debug(TAG, "Creating IAB helper.");
		// The base64 public key is read from the string resource of this name and handed to
		// IabHelper along with the activity.
		String _base64EncodedPublicKey = ResourceFinder.getString(_activity, "gl_google_pay_key");
		Log.debug(TAG,"start>>>"+_base64EncodedPublicKey+"<<<end");
		mHelper = new IabHelper(_activity, _base64EncodedPublicKey);
		 
		 
		Log.debug(TAG, "Starting setup.");

		 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.debug(TAG, "Setup finished.");

					// With no handler the callback returns before anything else, so on that path a
					// failed setup leaves mHelper set and a successful one leaves initGooglePay
					// false.
					if (_handler==null)
						return ;
					
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						mHelper = null;
						Log.debug(TAG, "IabHelper code = "+ result.getResponse() + "," +result.getMessage());
						// Response 3 is mapped to the SDK code ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR and its message. Any
						// other failure passes the IAB response code through.
						if(result.getResponse() == 3){
							_handler.handleResult(ErrorCode.ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR), _result);
						}else{
							_handler.handleResult(result.getResponse(), "Problem setting up in-app billing: " + result.getMessage(),
									_result);
						}

						return ;
					}
					
					// mHelper can be null here if destrory ran while setup was still pending; the
					// caller then gets -1.
					if (mHelper == null) {
						// not initial
						_handler.handleResult(-1, "", _result);
						return;
					}
					
					initGooglePay = true;

					// Success passes the IAB response and message through with an empty map.
					_handler.handleResult(result.getResponse(), result.getMessage(), _result);
				}
			 });
		    
	 }
	 
	 public void queryInventoryAsync(final Activity context, final GHCApi.ResultHandler _handler)
	 {
		 Log.debug(TAG, "queryInventoryAsync");
	     if (mHelper == null) {
	    	 //not initial
	    	 if (_handler!=null)
	    		 _handler.handleResult(-1, "", new HashMap<String, String>());
	    	 return;
	     }
	     
	     IabHelper.QueryInventoryFinishedListener myQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	                Log.debug(TAG, "Query inventory finished.");

		            // A failed query reports the IAB response code and the result text, and no
		            // purchase is validated.
		            if (result.isFailure()) {
		            	if (_handler!=null)
		            		_handler.handleResult(result.getResponse(), "Failed to query inventory: " + result,
		            			new HashMap<String, String>());
		                return;
		            }else {
		            	Log.debug(TAG, "Query inventory was successful.");

		            	List<Purchase> purchases = inventory.getAllPurchases();
						// Each owned purchase is validated and consumed on its own, so the handler
						// may be called once per purchase from the consume listener, and never for
						// a purchase whose validation fails.
						for(final Purchase _p : purchases ){
							Log.debug(TAG, "QueryItem:"+_p.toString());

							HashMap<String, String> _result = new HashMap<>();

								_result.put("orderId", _p.getOrderId());
								_result.put("inAppPurchaseData", _p.getOriginalJson());
								_result.put("inAppDataSignature", _p.getSignature());

								// The post goes to Domain.HOST plus the validation path and
								// carries the Play order id, the purchase JSON and its signature.
								GHomeRequest.PostSecurity(context, Domain.HOST + GetValidateDomain() , _result,
										new PayValidateRspInfo(), new GHCApi.ResultHandler() {
											@Override
											public void handleResult(int code, String resultString, Map<String, String> resultHashMap) {
												Log.debug(TAG, "148 produce verify error code = " + code + ",message="
														+ resultString);

												// Code 0 and these two server codes all allow
												// consumption; any other code is only logged, with
												// no consume and no handler call.
												if (code == 0||code == -10310514||code == -10310520) {
													try {
														mHelper.consumeAsync(_p,
																getConsumeFinishedListener(_handler));
													} catch (IabHelper.IabAsyncInProgressException e) {
														e.printStackTrace();
													}
												}
												else
												{
													Log.error(TAG, "produce verify error code = " + code + ",message="
															+ resultString);
												}
											}
										});
						}
						Log.debug(TAG, "Initial inventory query finished; enabling main UI.");
						
						// With no owned purchases the handler gets code 0 and an empty map at
						// once; otherwise only the per-purchase consume listeners report.
						if (purchases.isEmpty()) {
							if (_handler!=null)
								_handler.handleResult(0, "", new HashMap<String, String>());
						}
					}
				}
			};

	     try {
			// If a helper operation is already running, the exception is printed and the handler
			// is never called.
			mHelper.queryInventoryAsync(myQueryInventoryFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	 }
	 
	 public void payGoogle(final Activity _context, final String uid, final String payOrderNo, String productId,
						   final GHCApi.ResultHandler _handler)
	 {
		 Log.debug(TAG, "payGoogle:"+payOrderNo);
		 
		 final HashMap<String, String> _result = new HashMap<String, String>();

		 if (mHelper == null) {
		    	 if (_handler!=null)
		    		 _handler.handleResult(-1, "mHelper null", _result);
		    	 return;
		 }

		 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			 public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				 Log.debug(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
				 
				 if (result.isFailure()) {
					 // Handle error
					 _handler.handleResult(result.getResponse(), result.getMessage(), _result);
					 return;
				 }

				 // The purchase JSON and signature go to payConsume, with payOrderNo in its uid
				 // slot and the JSON in its orderId slot.
				 if (purchase != null)
				 {
					 _result.put("orderId", payOrderNo);
					 _result.put("inAppPurchaseData", purchase.getOriginalJson());
					 _result.put("inAppDataSignature", purchase.getSignature());

					 try {
						 // A JSONException while the purchase is rebuilt is printed, and the
						 // handler is not called.
						 payConsume(_context, payOrderNo, purchase.getOriginalJson(), purchase.getSignature(), _handler);
					 }catch (JSONException e){
						 e.printStackTrace();
					 }

				 }else{
					 // A successful result without a purchase still reports code 0, with the
					 // message "purchase is null" and an empty map.
					 _handler.handleResult(0, "purchase is null", _result);
				 }
			 }
		 };

		 try {
			 // REQUEST_CODE_PLAY_PAY is the request code. The result must reach handleActivityResult for this
			 // listener to fire. payOrderNo is passed as the extra data.
			 mHelper.launchPurchaseFlow(_context, productId, RequestCode.REQUEST_CODE_PLAY_PAY,
				 mPurchaseFinishedListener, payOrderNo);
		 } catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}

	 }

	public void payConsume(final Activity activity
			, final String uid, final String orderId, final String signature, final GHCApi.ResultHandler _handler) throws JSONException {

		Log.debug(TAG, "payConsume");
		// Rebuilds the purchase as an inapp item from the JSON held in orderId and from the
		// signature, so it can be consumed once validation passes.
		final Purchase purchase = new Purchase("inapp", orderId, signature);
		HashMap<String, String> result = new HashMap<>();
		// Here orderId carries the uid argument, which payGoogle fills with payOrderNo, whereas
		// queryInventoryAsync sends the Play order id under the same key.
		result.put("orderId", uid);
		result.put("inAppPurchaseData", orderId);
		result.put("inAppDataSignature", signature);

		GHomeRequest.PostSecurity(activity, Domain.HOST + GetValidateDomain() , result, new PayValidateRspInfo(),new GHCApi.ResultHandler() {

			@Override
			public void handleResult(int code, String resultString, Map<String, String> resultHashMap) {

				Log.error(TAG, "263 produce verify error code = " + code + ",message="
						+ resultString);

				// Same acceptance rule as in queryInventoryAsync: 0 and the two listed codes lead
				// to consumption, and any other code is only logged.
				if (code == 0||code == -10310514||code == -10310520) {
					try {
						mHelper.consumeAsync(purchase,
								getConsumeFinishedListener(_handler));
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}else {
					Log.error(TAG, "produce verify error code = " + code + ",message="
							+ resultString);
				}
			}
		});

	}

	 public void destrory(Activity _context, final GHCApi.ResultHandler _handler)
	 {
		Log.debug(TAG, "destrory");
		if (mHelper!=null)
		{
			// Clearing both the flag and the helper makes the next initial build and set up a
			// fresh helper, and purchase and query calls made in between report -1.
			initGooglePay = false;
			try {
				// If dispose throws because an operation is running, the exception is printed and
				// the helper is still dropped.
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
	 }
			
	 public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
			{
				// Without a helper the result is left unhandled, and false tells the caller so.
				if (mHelper!=null)
					return mHelper.handleActivityResult(requestCode, resultCode, data);
				
				return false;
			}

	 private IabHelper.OnConsumeFinishedListener getConsumeFinishedListener(final GHCApi.ResultHandler _handler)
	 {
		// Copies the consumed purchase's fields into a map under capitalised keys, with time and
		// state as decimal strings, then reports the consume response and message; for a null
		// purchase the map is empty.
		return new IabHelper.OnConsumeFinishedListener() {
			
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {

				Log.debug(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				HashMap<String, String> resultMap = new HashMap<String, String>();
				
				if (purchase!=null)
				{
					resultMap.put("ItemType", purchase.getItemType());
					resultMap.put("OrderId", purchase.getOrderId());
					resultMap.put("PackageName", purchase.getPackageName());
					resultMap.put("Sku", purchase.getSku());
					resultMap.put("PurchaseTime", purchase.getPurchaseTime()+"");
					resultMap.put("PurchaseState", purchase.getPurchaseState()+"");
					resultMap.put("DeveloperPayload", purchase.getDeveloperPayload());
					resultMap.put("Token", purchase.getToken());
					resultMap.put("OriginalJson", purchase.getOriginalJson());
					resultMap.put("Signature", purchase.getSignature());
				}
				
				if (_handler != null)
					_handler.handleResult(result.getResponse(), result.getMessage(), resultMap);
			}
		};
	  }

	public String GetValidateDomain()
	{
		return "/pay/googlePayVerify";
	}
	
}
