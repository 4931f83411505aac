/*
 * Adapts the LINE SDK to the GHCApi.ILogin interface used by the other login types. initial must
 * run first: it hands the activity to the SDK, builds the configuration, initializes the SDK and,
 * on success, asks GHome to check the existing LINE authorization. login signs no one in, while
 * logout signs out through the SDK's AuthManager. Activity results and pause and resume calls are
 * forwarded to the SDK so that its own screens can complete. The configuration field is rebuilt on
 * each call to initial.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.google.api.GHome;
import com.galmera.google.api.IGHomeApi;
import com.galmera.google.contants.Constants;
import com.galmera.google.utils.ResourceFinder;
import com.galmera.google.utils.Util;
import com.linecorp.trident.android.TridentNative;
import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.DebugLevel;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.TridentConfiguration;
import com.linecorp.trident.android.binding.TridentLanguage;
import com.linecorp.trident.android.binding.TridentSDK;

import java.util.HashMap;

public class LineLogin implements GHCApi.ILogin {
	
    private static String TAG = 	"LineLogin";

	/**
	 * Name of the manifest meta-data entry whose string value selects the SDK phase.
	 */
	private static final String META_DATA_KEY_TRIDENT_SDK_PHASE = "com.linecorp.trident.sdk.Phase";
	private TridentConfiguration configuration;
	
    @Override
    public void initial(final Activity context, final GHCApi.ResultHandler handler) {
        Log.d(TAG, "initial");
        TridentSDK.setActivity(context);

        try {
            // A false return or an exception while loading the native modules is only logged, and
            // initialization goes on either way.
            if (TridentNative.loadNativeModules() == false) {
                Log.e(TAG, "Failed to load native lib and modules!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The app id comes from a string resource named line_app_id, which ResourceFinder looks up
        // by name.
        configuration =
                new TridentConfiguration(ResourceFinder.getString(context, "line_app_id"));
        try {
            // Util.convertToPhase turns the meta-data string into a Phase. If the package lookup
            // throws NameNotFoundException, the phase, debug level, language and storage settings
            // are all skipped, and initialize still runs with only the app id set.
            Phase phase = Util.convertToPhase(context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(META_DATA_KEY_TRIDENT_SDK_PHASE));
            configuration.setApplicationPhase(phase);
            configuration.setDebugLevel(DebugLevel.DebugLevelDebug);
            configuration.setUILanguage(TridentLanguage.TridentEnglish);
            configuration.setAllowAndroidInternalStorage(false);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "e.getMessage() = " + e.getMessage());
        }

        // On success, the handler can be called twice: with 0 right after checkLineAuth starts,
        // and again from checkLineAuth with its own code and null extras. On failure it is called
        // with ERROR_INIT_ERROR.
        TridentSDK.getInstance().initialize(configuration,
                new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                    @Override
                    public void onCallback(Boolean success, com.linecorp.trident.android.binding.Error error) {
                        Log.d(LineLogin.TAG, "init...");
                        if (success)
                        {
                            Log.d(TAG, "init success");
                            GHome.getInstance().checkLineAuth(context, new IGHomeApi.Callback2() {
                                @Override
                                public void callback(int errorCode, String errorMsg, String ext) {

                                    if(handler!=null){
                                        handler.handleResult(errorCode,errorMsg,null);
                                    }else{
                                        Log.d(TAG,"checkLineAuth  >>aBoolean handler=null");
                                    }
                                }
                            });

                            if (handler != null) {
                                handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
                            }
                        }else{//初始化失败
                            // error is read here without a null check, so the SDK must pass a
                            // non-null error whenever success is false.
                            Log.e("init failed",error.getCode()+"---"+error.getMessage());
                            if (handler != null) {
                                handler.handleResult(ErrorCode.ERROR_INIT_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_INIT_ERROR), new HashMap<String, String>());
                            }
                        }
                    }
                });
    }

    /**
     * Nothing is released on destroy, so the SDK stays initialized.
     */
    @Override
    public void destrory(Activity context, GHCApi.ResultHandler handler) {

    }

    @Override
    public void login(final Activity context, boolean isGuestUpgrade,final GHCApi.ResultHandler handler) {
        Log.d(TAG, "login start");
        // No sign-in happens here. The caller gets GHOME_LINE_LOGIN with "line login" and handles
        // the LINE flow itself.
        if(handler!=null) {
            handler.handleResult(Constants.GHOME_LINE_LOGIN, "line login", null);
        }
    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler callback) {
        Log.d(TAG, "signOut");
        // Sign-out is reported as success with code 0 as soon as the call returns; AuthManager
        // gives no result that is checked here.
        AuthManager.getInstance().signOut();

        if (callback != null)
            callback.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
    }

    @Override
    public String getLoginType() {
        return "line";
    }

    @Override
    public boolean isSupportAutoLogin() {
        // Unlike the guest and Google login types, this type reports no auto-login support.
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every activity result is passed on so the SDK can handle results from the screens it
        // starts; this class inspects none of them.
        TridentSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        TridentSDK.onResume();
    }

    @Override
    public void onPause() {
        TridentSDK.onPause();
    }

    @Override
    public void setExtendParam(String key, String value) {

    }
}
