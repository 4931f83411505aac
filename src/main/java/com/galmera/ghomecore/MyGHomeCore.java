/*
 * Sends two catalogue queries, the product list and the area list, as POST requests through
 * GHomeRequest, which hands the server response to the caller's ResultHandler. Both methods build
 * the same three headers: the app id and version that Config.init stored in Environment, plus the
 * GAMEPLUS_CHANNEL manifest entry. They differ only in the path appended to Domain.HOST.
 */
package com.galmera.ghomecore;

import android.app.Activity;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.util.GHomeRequest;

import java.util.HashMap;
import java.util.Map;

public class MyGHomeCore {
	public static final String TAG = "GHCore-MyGHomeCore";

	public static void queryProductInfo(Activity activity, final GHCApi.ResultHandler handler)
	{
		Log.debug(TAG,"queryProductInfo");

		Map<String,String> header=new HashMap<String, String>() ;
		header.put("X-APP-ID", Environment.getValue( GlConstants.CONFIG_APPID,"") );
		header.put("X-APP-VERSION", Environment.getValue( GlConstants.CONFIG_APPVERSION,"") );
		header.put("X-Channel", ManifestUtil.getMetaData(activity, "GAMEPLUS_CHANNEL"));

		// Domain.HOST is read on every call, so a later host switch through GHCApi applies to the
		// next request.
		String url = Domain.HOST+"/fh/basic/getProductList";
		GHomeRequest.Post(activity,url,header,handler);
	}

	public static void queryAreaInfo(Activity activity, final GHCApi.ResultHandler handler)
	{
		Log.debug(TAG,"queryAreaInfo");

		Map<String,String> header=new HashMap<String, String>() ;
		header.put("X-APP-ID", Environment.getValue( GlConstants.CONFIG_APPID,"") );
		header.put("X-APP-VERSION", Environment.getValue( GlConstants.CONFIG_APPVERSION,"") );
		header.put("X-Channel", ManifestUtil.getMetaData(activity, "GAMEPLUS_CHANNEL"));

		String url = Domain.HOST+"/fh/basic/getarealist";
		GHomeRequest.Post(activity,url,header,handler);
	}
}
