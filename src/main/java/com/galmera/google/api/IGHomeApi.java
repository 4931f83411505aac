package com.galmera.google.api;

import android.app.Activity;
import android.content.Intent;

import com.galmera.ghomecore.api.GHCApi;

import java.util.List;
import java.util.Map;

/**
 * GHome SDK Api
 */
public interface IGHomeApi {

	/**
	 * Both submit commands share code 1003, so doExtend cannot tell them apart by value.
	 */
	int EXTEND_COMMAND_SUBMIT_EXTEND_DATA  = 1003;
	int EXTEND_COMMAND_UC_SUBMIT_EXTEND_DATA = 1003;
	int EXTEND_COMMAND_CREATE_NEW_ROLE = 1007;
	int EXTEND_COMMAND_ENTER_GAME = 1008;
	
	/**
	 * Same value as Constants.EXTEND_COMMAND_GUEST_UPGRADE; keep the two equal.
	 */
	int EXTEND_COMMAND_GUEST_UPGRADE = 1009;

	// 360 Extend
	int EXTEND_COMMAND_360_STAT_INIT=1101;
	int EXTEND_COMMAND_360_STAT_STARTLEVEL=1102;
	int EXTEND_COMMAND_360_STAT_FINISHLEVEL=1103;
	int EXTEND_COMMAND_360_STAT_FAILLEVEL=1104;
	int EXTEND_COMMAND_360_STAT_STARTTASK=1105;
	int EXTEND_COMMAND_360_STAT_FINISHTASK=1106;
	int EXTEND_COMMAND_360_STAT_FAILTASK=1107;
	int EXTEND_COMMAND_360_STAT_PAY=1108;
	int EXTEND_COMMAND_360_STAT_BUY=1109;
	int EXTEND_COMMAND_360_STAT_USE=1110;
	int EXTEND_COMMAND_360_STAT_PLAYER=1111;
	int EXTEND_COMMAND_360_STAT_ROLE=1112;
	int EXTEND_COMMAND_360_STAT_EVENT=1113;
	int EXTEND_COMMAND_360_STAT_EVENTBEGIN=1114;
	int EXTEND_COMMAND_360_STAT_EVENTEND=1115;
	int EXTEND_COMMAND_360_STAT_GETCONFPARAM = 1116;


	/**
	 * Codes are grouped by range: 11xx for 360 stats, 12xx for 360 push and 13xx for score upload.
	 */
	int EXTEND_COMMAND_360_PUSH_INIT = 1201;
	int EXTEND_COMMAND_360_PUSH_SETTAGS = 1202;
	int EXTEND_COMMAND_360_PUSH_SETALIAS = 1203;
	int EXTEND_COMMAND_360_PUSH_SETTAGSANDALIAS = 1204;
	int EXTEND_COMMAND_360_PUSH_GETREGISTERID = 1205;
	int EXTEND_COMMAND_360_PUSH_GETAPPID = 1206;

	// 360 Upload Score
	int EXTEND_COMMAND_360_UPLOAD_SCORE = 1301;


	// DuoWan Extend
	public static final int EXTEND_COMMAND_DUOWAN_OPEN_USER_CENTER = 1001;
	public static final int EXTEND_COMMAND_DUOWAN_OPEN_BBS = 1002;

	// 91 Extend
	public static final int EXTEND_COMMAND_91_PAUSE_PAGE = 1004;
	public static final int EXTEND_COMMAND_91_EXIT_PAGE = 1005;

	public static final int EXTEND_COMMAND_SET_MARKET_CODE = 1006;

    /**
     * 1010 follows GUEST_UPGRADE (1009). Reusing a taken code would make the commands
     * indistinguishable.
     */
    int EXTEND_COMMAND_CHECK_ORDER = 1010;

	/**
	 * Same values as the 91 pause and exit commands (1004, 1005), so either name selects the same
	 * command.
	 */
	int EXTEND_COMMAND_PAUSE_PAGE = 1004;
	int EXTEND_COMMAND_EXIT_PAGE = 1005;

    public interface Callback {
		/**
		 * return the callback result
		 * @param errorCode: success or fail. errorCode == 0 means success, else means fail
		 * @param errorMsg: if fail, set the errorMsg to record the reason
		 * @param extData: extra result data
		 */
		void callback(int errorCode, String errorMsg, Map<String, String> extData);
	}

	public interface Callback2 {
		/**
		 * return the callback result
		 * @param errorCode: success or fail. errorCode == 0 means success, else means fail
		 * @param errorMsg: if fail, set the errorMsg to record the reason
		 * @param resultData: string
		 */
		void callback(int errorCode, String errorMsg, String resultData);
	}

	class ScreenOrientation
	{
		/**
		 * 自动模式
		 */
		public static final int Auto = 0;
		/**
		 * 横屏
		 */
		public static final int Landscape = 1;
		/**
		 * 竖屏
		 */
		public static final int Portrait = 2;
	}

	/**
	 * The fixed positions run from 0 to 7. Auto is 999, well outside that range, so it cannot
	 * collide with them.
	 */
	class FloatIconPosition
	{
		public static final int Auto = 999;
		public static final int LeftTop = 0;
		public static final int LeftMiddle = 1;
		public static final int LeftBottom = 2;
		public static final int RightTop = 3;
		public static final int RightMiddle = 4;
		public static final int RightBottom = 5;
		public static final int MiddleTop = 6;
		public static final int MiddleBottom = 7;
	}

	/**
	 * GHome SDK initialize
	 * @param ctx: must be Activity object
	 * @param appID: game's appID
	 * @param callback: async callback.
	 */
	void initialize(Activity ctx, String appID, final Callback callback);

	/**
	 * login the GHome Account
	 * @param ctx: must be Activity object
	 * @param callback: async callback
	 */
	void login(Activity ctx, final Callback callback);

	/**
	 * logout the GHome Account
	 * @param ctx: must be Activity object
	 * @param callback: async callback
	 */
	void logout(Activity ctx, final Callback callback);

	/**
	 * pay
	 * @param ctx: must be Activity object
	 * @param productID: the product id
	 * @param goodName: the name of the product
	 * @param goodDesc: the description of the product
	 * @param amount: the amount to pay
	 * @param currencyCode: the currency code
	 * @param extInfo: extra info
	 * @param callback: async callback
	 */
	void pay(Activity ctx, String productID, String goodName, String goodDesc, String amount, String currencyCode,String extInfo, final Callback callback);
	/**
	 * Shorter pay overload with no currency code or extra info.
	 */
	void pay(Activity ctx, String productID, String productName, String productDesc, String price, final Callback callback);

	void checkOrder(Activity ctx, final Callback callback);

	/**
	 * show the float button
	 * @param ctx: Activity
	 * @param visible: true - visible, false - invisible
	 * @param position: refer to FloatIconPosition
	 */
	void showFloatIcon(Activity ctx, boolean visible, int position);

	/**
	 * return the channel code
	 */
	String getChannelCode();

	/**
	 * switch account
	 */
	void switchAccount(Activity ctx, final Callback callback);
	
	void reorder(Activity ctx, final Callback callback);
	
	/**
	* get game area
	*/
	void getAreaConfig(Activity ctx, final Callback callback);

	/**
	 * Overload taking area and server id; the other overload takes a single url.
	 */
	void loginArea(Activity ctx,String gameArea,String serverId);
	/**
	* get game product config
	*/
	void getProductConfig(Activity ctx, final Callback callback);

	/**
	 * Results arrive through Callback2, so the product info comes back as one string rather than a
	 * map.
	 */
	void getGoogleProductInfo(Activity ctx, List<String> skuList, final Callback2 callback);

	//register tracker
	void setAnalyticsData(Activity ctx, String eventId, String params);

	void setCountryHostConfig(int code);

	void setGameEngine(String engine);

	void setReleaseEnvironment(boolean isRelease);
	void scanQRCode(Activity ctx, String event, final Callback callback);

	/**
	 * do extend
	 * @param ctx: must be Activity object
	 * @param command: command to execute
	 * @param extendData: extend data used by the extend command
	 * @param callback: async callback
	 */
	void doExtend(Activity ctx, int command, Map<String, String> extendData, final Callback callback);

	void onNewIntent(Intent intent);

	void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data);
	void create(Activity ctx);
	void start(Activity ctx);
	/**
	 * The only lifecycle call that reports back, through a GHCApi.ResultHandler.
	 */
	void resume(Activity ctx, final GHCApi.ResultHandler callback);
	void pause(Activity ctx);
	void restart(Activity ctx);
	void stop(Activity ctx);
	void destroy(Activity ctx);
	void getTicket(Activity ctx, String channelId, String gameId, final Callback callback);
	void loginArea(Activity ctx,String url);
}
