/*
 * Defines the integer result codes that handlers receive together with a message, and a lazily
 * built table that maps a code to localized text. setErrorMsg must run with a Context before
 * getErrMsg can return anything other than the empty string. It fills the table once, and later
 * calls do nothing even with another Context, so the messages follow the resources of the first
 * Context passed. getErrMsg turns an unknown code, a table that was never built, or empty text
 * into "", so callers always get a non-null string.
 */
package com.galmera.ghomecore.contants;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galmera.ghomecore.util.ResourceFinder;

public class ErrorCode {

	/**
	 * Zero is the only success value; every failure code below is negative.
	 */
	public static final int ERROR_NO_ERROR = 0; // 无错误
	// 初始化相关的错误
	public static final int ERROR_NO_INIT = -10869540; // 未初始化
	public static final int ERROR_INIT_ERROR = -10869541; // 初始化失败
	public static final int ERROR_INIT_IN_PROGRESS = -10869542; // 初始化进行中
	public static final int ERROR_SHAKEHAND_ERROR = -10869543; // 登陆握手失败
	// 登陆相关的错误
	public static final int ERROR_NO_LOGIN = -10869544; // 未登陆

	/**
	 * The codes are not in numeric order by group: login codes start at -10869500 while the init
	 * codes sit near -10869540. A new code must not reuse an existing value, because a second
	 * SparseArray put with the same key would overwrite the first message.
	 */
	public static final int ERROR_LOGIN_FAILED = -10869500; // 登陆失败
	public static final int ERROR_LOGIN_CANCELED = -10869501; // 登陆取消
	public static final int ERROR_VALIDATE_FAILED = -10869502; // 验证失败

	// Google连接异常
	public static final int ERROR_NO_GOOGLEPLUS = -10869506; // google play服务不可用
	// client sign验证异常
	public static final int ERROR_SIGNATURE_ERROR = -10869545; // client sign验证失败
	public static final int ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR = -10869503; // Billing
																				// Service
																				// Unavailable
																				// on
																				// device

	// gl登陆和支付调用进行中系统异常
	public static final int ERROR_LOGIN_OPERATION_INPROGRESS = -10869504; // 登录操作正在进行中
	public static final int ERROR_PAY_OPERATION_INPROGRESS = -10869505; // 支付操作正在进行中

	// 网络连接异常
	public static final int ERROR_NETWORK_NOT_AVAILABLE = -10869560; // 网络不可用，请检查网络
	public static final int ERROR_NETWORK_RESPONSE_NOT_AVAILABLE = -10869561; // 网络请求返回无效
	public static final int ERROR_NETWORK_ERROR = -10869580; // 网络请求错误

	// 请求product info异常
	public static final int ERROR_QUERY_PRODUCTINFO_FAILED = -10869507; // 查询产品信息失败
	// 请求area info异常
	public static final int ERROR_QUERY_AREAINFO_FAILED = -10869508; // 查询区域信息失败
	// pay异常
	public static final int ERROR_PAY_CANCELED = -10869509; // 充值取消
	public static final int ERROR_PAY_FAILED = -10869510; // 充值失败
	
	/**
	 * These five codes continue the login sequence, from -10869511 up to -10869515.
	 */
	public static final int ERROR_IS_LOGIN=-10869511;
	public static final int ERROR_BIND_CANCEL=-10869512;
	public static final int ERROR_BIND_FAIL=-10869513;
	public static final int ERROR_ACCOUNT_IS_BIND=-10869514;
	public static final int ERROR_LOGOUT_FAIL=-10869515;
	
	public static final int ERROR_OWN_PURCHASE=-10869516;
	/**
	 * 消耗内购商品失败
	 */
	public static final int ERROR_CONSUME_PRODUCT = -10869517;
	
	/**
	 * 该设备不支持内购服务
	 */
	public static final int ERROR_BILLING_UNAVAILABLE = -10869518;

	/**
	 * ERROR_CONSUME_PRODUCT through ERROR_SERVICE_UNAVAILABLE, ERROR_INIT_IN_PROGRESS and
	 * ERROR_NETWORK_ERROR get no entry in setErrorMsg, so getErrMsg returns "" for them.
	 */
	public final static int ERROR_FEATURE_NOT_SUPPORTED = -10869519;
	
    public static final int ERROR_SERVICE_DISCONNECTED = -10869520;

    public static final int ERROR_SERVICE_UNAVAILABLE = -10869521;


	/**
	 * Public and null until setErrorMsg first runs. getErrMsg checks for null, so a lookup before
	 * initialization yields "" rather than throwing.
	 */
	public static SparseArray<String> MAP_ERROR_CODE;
	/**
	 * Builds the table only when it is still null, so repeated calls are cheap and never replace
	 * text that is already loaded.
	 */
	public static void setErrorMsg(Context _context) {
		if (MAP_ERROR_CODE == null) {
			// Starts with capacity zero and grows as entries are put. SparseArray keeps its keys
			// sorted and finds them by binary search, so insertion order does not matter.
			MAP_ERROR_CODE = new SparseArray<String>(0);
			
			// The success text is a fixed literal and not a resource, so it reads the same under
			// every locale.
			MAP_ERROR_CODE.put(ErrorCode.ERROR_NO_ERROR, "Success.");
			
			// Each message is read by resource name through ResourceFinder with the given Context.
			// A code whose text is missing or empty is later reported by getErrMsg as "".
			MAP_ERROR_CODE.put(ErrorCode.ERROR_NO_INIT,ResourceFinder.getString(_context, "gl_not_init"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_INIT_ERROR,ResourceFinder.getString(_context, "gl_init_failed"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_NO_LOGIN,ResourceFinder.getString(_context, "gl_no_login"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_LOGIN_FAILED,ResourceFinder.getString(_context, "gl_login_failed"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_LOGIN_CANCELED,ResourceFinder.getString(_context, "gl_login_canceled"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_VALIDATE_FAILED,ResourceFinder.getString(_context, "gl_validate_token_failed"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_NO_GOOGLEPLUS,ResourceFinder.getString(_context, "gl_googleplus_is_not_available"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_SIGNATURE_ERROR,ResourceFinder.getString(_context, "gl_signature_failed"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR,ResourceFinder.getString(_context, "gl_billing_service_unavailable_on_device"));

			MAP_ERROR_CODE.put(ErrorCode.ERROR_LOGIN_OPERATION_INPROGRESS,ResourceFinder.getString(_context, "gl_login_operation_in_progress"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_PAY_OPERATION_INPROGRESS,ResourceFinder.getString(_context, "gl_payment_operation_in_progress"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE,ResourceFinder.getString(_context, "gl_no_network_connection_available"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_SHAKEHAND_ERROR,ResourceFinder.getString(_context, "gl_shakehand_failed"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_QUERY_PRODUCTINFO_FAILED,ResourceFinder.getString(_context, "gl_query_product_info_failed"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_QUERY_AREAINFO_FAILED,ResourceFinder.getString(_context, "gl_query_area_info_failed"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_PAY_CANCELED,ResourceFinder.getString(_context, "gl_pay_canceled"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_PAY_FAILED,ResourceFinder.getString(_context, "gl_pay_failed"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_NETWORK_RESPONSE_NOT_AVAILABLE,ResourceFinder.getString(_context, "gl_no_response"));
			
			MAP_ERROR_CODE.put(ErrorCode.ERROR_IS_LOGIN,ResourceFinder.getString(_context, "gl_is_login"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_BIND_CANCEL,ResourceFinder.getString(_context, "gl_bind_cancel"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_BIND_FAIL,ResourceFinder.getString(_context, "gl_bind_fail"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_ACCOUNT_IS_BIND,ResourceFinder.getString(_context, "gl_has_bind"));
			MAP_ERROR_CODE.put(ErrorCode.ERROR_LOGOUT_FAIL,ResourceFinder.getString(_context, "gl_logout_fail"));
			// The purchase-ownership code is stored under the resource named gl_reboot_device, so
			// its message comes from that resource and not from one named after the code.
			MAP_ERROR_CODE.put(ErrorCode.ERROR_OWN_PURCHASE,ResourceFinder.getString(_context, "gl_reboot_device"));
		}
	}
	/**
	 * For example, getErrMsg(ERROR_SHAKEHAND_ERROR) returns "" before setErrorMsg has run, and
	 * afterwards returns the gl_shakehand_failed text. Init passes this result as the handler's
	 * message.
	 */
	public static String getErrMsg(int errcode) {
		String errMsg = MAP_ERROR_CODE == null ? null : MAP_ERROR_CODE.get(errcode);
		// TextUtils.isEmpty catches both a null from an unknown key and an empty string, so the
		// result is never null.
		if (TextUtils.isEmpty(errMsg)) {
			return "";
		}
		return errMsg;
	}
}
