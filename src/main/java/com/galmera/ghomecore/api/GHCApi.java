/*
 * Exposes the SDK's static entry points for init, catalogue queries, login, payment and sharing,
 * along with the callback and plug-in interfaces the game supplies. Most entry points reject a
 * null Activity or handler by throwing on the caller's thread, then move the work onto the UI
 * thread with runOnUiThread. There they check Config.initOK() and either delegate to MyGHomeCore,
 * Config.mLoginFacade or Config.mModePay, or let Config.noInit report the init state through the
 * handler. Server host selection also happens here, by writing the shared Domain.HOST field that
 * the request code reads.
 */
package com.galmera.ghomecore.api;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.MyGHomeCore;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;

import java.util.Map;

public class GHCApi {
    final static String TAG = "GHCApi";

    /**
     * Read here only by my_pay's log line.
     */
    public static boolean mPayServiceRun;	// 支付服务状态
 
    /**
     * A single callback shape for every asynchronous result. The config code treats code 0 as
     * success and passes ErrorCode.getErrMsg(0) as its message, while the share fallback uses -1.
     */
    public interface ResultHandler {
        void handleResult(int code, String msg ,Map<String,String> features);
    }

    /**
     * Optional share plug-in; when none was given to my_initial, my_shareContent answers with code
     * -1.
     */
    public interface IGShare{
        void shareText(Activity activity, String text, String title, ResultHandler resultHandler);
    }

    /**
     * 登陆相关接口
     *
     */
    public interface ILogin {
        String getLoginType();
        void initial(final Activity activity,ResultHandler resultHandler);
        void login(final Activity activity,boolean isAutoLogin,ResultHandler resultHandler) ;
        boolean isSupportAutoLogin();
    	void logout(final Activity activity,ResultHandler resultHandler);
    	void destrory(final Activity activity,ResultHandler resultHandler);
    	
    	void onResume();
    	void onPause();
        void setExtendParam(String key, String value);
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Payment plug-in passed to my_initial. Config.init wraps it in a GModePay, and the pay entry
     * points here talk to that wrapper rather than to this interface directly.
     */
    public interface IGPay {
        /**
         * 支付类型
         */
        public String GetPayType();
        public String GetValidateDomain();
        public void initial(final Activity activity,ResultHandler resultHandler);
        public void payPrepare(final Activity activity,ResultHandler resultHandler);
        public void pay(final Activity activity, String receiveUid, String receiveAid, String orderPrice, ResultHandler resultHandler);
        public void afterLoginQuery(final Activity activity,ResultHandler resultHandler);
        public void destroy(final Activity activity,ResultHandler resultHandler);
        public boolean onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data);
    }


    /**
     * Maps 0, 1 and 2 to the three fixed hosts; any other value leaves Domain.HOST as it was.
     * Because my_setReleaseEnvironment(false) overwrites HOST, call this method first when using
     * both, or the test host is replaced.
     */
    public static void my_setCountryHost(int iDomainServer){
        if ( iDomainServer == 0){
            Domain.HOST = "https://nation.gamehost.example";
        }else if (iDomainServer == 1){
            Domain.HOST = "https://abroad.gamehost.example";
        }else if (iDomainServer == 2){
            Domain.HOST = "https://abroadtw.gamehost.example";
        }
    }
    /**
     * 设置测试环境 或 正式环境
     * @param isRelease  true 正式环境 false 测试环境
     */
    public static void my_setReleaseEnvironment(boolean isRelease ){
        // With true, the current host, whatever my_setCountryHost chose, is kept; with false, it
        // is replaced by the fixed test address.
        Domain.HOST = isRelease  ? Domain.HOST : "https://203.0.113.18";
    }

    /***************************** SDK初始化 - 调用与参数说明 *******************************/
    /**
     * 初始化SDK
     *
     */
    public static void my_initial(  final Activity context,
                                    final String appId,
                                    final String appVersion,
                                    final ILogin loginInst ,
                                    final IGPay payInst,
                                    final IGShare shareInst,
                                    final ResultHandler resultHandler  ){

        // Config.init runs on the UI thread: immediately if this is called from the UI thread,
        // otherwise posted, so calls posted afterwards from the same thread run after it. No
        // argument is checked here. Init reports through resultHandler and skips its work when it
        // already ran or is running.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG,"callInUIThread, setConfig");
                Config.init(context, appId, appVersion,loginInst,payInst,shareInst,resultHandler);
            }
        });
    }

    /***************************** SDK初始化 - 调用与参数说明 -结束 *******************************/


	/*++++++++++++++++ 增加 查询功能 之 接口 +++++++++++++++++*/
    /**
     * 查询游戏支持的商品列表
     * @param context
     * @param resultHandler 返回商品列表
     */
    public static void my_queryProductInfo(final Activity context,
                                                   final GHCApi.ResultHandler resultHandler){

        // The null check throws synchronously on the calling thread, before anything is posted, so
        // a bad call fails at the call site rather than on the UI thread.
        if( context==null || resultHandler==null){
            throw new IllegalArgumentException( "Parameter is null.");
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, queryProductInfo");
                // Checked inside the Runnable, so it sees the state at the moment the UI thread
                // runs it, which is after an earlier my_initial posted from the same thread.
                if (Config.initOK()) {
                    MyGHomeCore.queryProductInfo( context,resultHandler );
                } else {
                    // Reports ERROR_NO_INIT, ERROR_INIT_IN_PROGRESS or ERROR_INIT_ERROR through
                    // the handler, depending on Config.initStat.
                    Config.noInit(resultHandler);
                }

            }
        });
    }

    /**
     * 查询游戏支持的分区列表
     * @param context
     * @param resultHandler 返回分区列表
     */
    public static void my_queryAreaInfo(final Activity context,
                                        final GHCApi.ResultHandler resultHandler){

        if( context==null || resultHandler==null){
            throw new IllegalArgumentException( "Parameter is null.");
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, queryAreaInfo");
                if (Config.initOK()) {
                    // Same gating as the product query; only the request path differs.
                    MyGHomeCore.queryAreaInfo( context,resultHandler );
                } else {
                    Config.noInit(resultHandler);
                }
            }
        });
    }

	/*++++++++++++++++ 增加 查询功能 之 接口 - 结束 +++++++++++++++++*/
	
	
	/***************************** login - 调用与参数说明 *******************************/

    /**
     * 用户登录
     * @param context
     * @param resultHandler 登录结果回调
     */
    public static void my_login(final Activity context, final boolean isAutoLogin,final boolean isOnlyLogin, final ResultHandler resultHandler){

        if( context==null || resultHandler==null){
            throw new IllegalArgumentException( "Parameter is null.");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG,"callInUIThread, login");
                if (Config.initOK()) {
                    // Both flags are passed through unchanged to Config.mLoginFacade, which is
                    // created when Config loads, so no null check is made here.
                    Config.mLoginFacade.login(context, isAutoLogin, isOnlyLogin, resultHandler);
                } else {
                    Config.noInit(resultHandler);
                }
            }
        });

    }

	/**
	 * 用户分区登录（角色选择）
	 * @param context
     * @param AreaId
	 * @param resultHandler 登录结果回调
	 */
	public static void my_loginArea(final Activity context, final String AreaId, final ResultHandler resultHandler){

        if( context==null || resultHandler==null){
            throw new IllegalArgumentException( "Parameter is null.");
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, loginArea");
                if (Config.initOK()) {
                    // AreaId is forwarded without a null check; only context and handler are
                    // validated.
                    Config.mLoginFacade.loginArea(context, AreaId, resultHandler);
                } else {
                    Config.noInit(resultHandler);
                }
            }
        });
    }
	
	/**
	 * 注销
	 * @param context
	 * @param resultHandler 
	 */
	public static void my_logout(final Activity context, final ResultHandler resultHandler){
		
		if( context==null || resultHandler==null){
			throw new IllegalArgumentException( "Parameter is null.");
		}
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, logout");
                if (Config.initOK()) {
                    Config.mLoginFacade.logout(context,resultHandler);
                } else {
                    Config.noInit(resultHandler);
                }
            }
        });
	}

	/***************************** login - 调用与参数说明 -结束 *******************************/


	/******************************* pay - 方案1说明 调用与参数说明****************************/
	
	/**
	 * 支付
	 * @param context
	 * @param areaId    分区Id
	 * @param productId 商品Id
	 * @param gamedata  游戏自定义数据
     * @param resultHandler  支付结果回调
     */
	public static void my_pay( final Activity context,String authno , String areaId , String productId , String gamedata , final ResultHandler resultHandler){
		
        if( context==null ||resultHandler==null ){
			throw new IllegalArgumentException( "Parameter is null.");
		}
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mPayServiceRun is only logged; the payment goes ahead whatever its value.
                Log.debug(TAG, "callInUIThread, pay service run =" + mPayServiceRun);
                if (Config.initOK()) {
                    // authno and the other strings are passed as given, with no validation, to the
                    // Config.mModePay wrapper that Config.init created.
                    Config.mModePay.pay(context, authno , areaId, productId, gamedata, resultHandler);
                } else {
                    Config.noInit(resultHandler);
                }
            }
        });
	}
	
	/**
     * 销毁充值界面
     * @param context
     * @param resultHandler
     */
	public static void my_destrory(final Activity context ,final GHCApi.ResultHandler resultHandler){
	    context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, destrory");
                // Does nothing while Config.mModePay is still null, that is, before Config.init
                // has created it, and in that case no result is sent to the handler.
                if (context != null && Config.mModePay != null) {
                    Config.mModePay.destrory(context, resultHandler);
                }
            }
        });
	}
	
	/**
	 * Unlike the other entry points, this runs directly on the caller's thread and returns
	 * GModePay's boolean as is.
	 */
	public static boolean my_handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(TAG, "handleActivityResult");
		return Config.mModePay.onActivityResult(requestCode, resultCode, data);
	}
	
	/******************************* pay - 方案1说明 调用与参数说明 - 结束****************************/


    /**
     * 分享文本内容（由分享实现处理）
     *
     * @param text :分享的内容
     * @param url  :分享的链接
     */
    public static void my_shareContent(final Activity context, final String text, final String url, final ResultHandler resultHandler){
        // Only context is required here. resultHandler may be null, and in that case a missing
        // share plug-in produces no response.
        if( context==null ){
            throw new IllegalArgumentException( "Parameter is null.");
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG,"callInUIThread, shareContent");

                if(Config.shareInst != null){
                    // url fills shareText's third parameter, which IGShare names title.
                    Config.shareInst.shareText(context,text,url,resultHandler);
                } else if (resultHandler != null){
                    // No share plug-in was given to my_initial, so the caller gets -1 with
                    // "error.".
                    resultHandler.handleResult(-1,"error." , null);
                }

            }
        });
    }

    /**
     * 系统分享：只分享文本内容
     *
     * @param text :分享的内容
     * @param title:分享窗口的标题
     */
    public static void my_shareBroadcast(final Activity context, final String text, final String title){
        // Needs no init or plug-in: it opens the system chooser for a plain-text ACTION_SEND, with
        // title as the chooser heading.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG,"callInUIThread, shareBroadcast");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                context.startActivity(Intent.createChooser(intent, title));
            }
        });
    }


}
