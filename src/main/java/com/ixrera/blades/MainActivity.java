/*
 * Connects Unity scripts to the GHome SDK singleton. Each public method starts one GHome
 * operation, and its callback sends the result back to the Unity object "GHomePostManager" through
 * UnitySendMessage, either as a plain code or as JSON. The lifecycle overrides pass create,
 * resume, pause, destroy and activity results on to GHome. Pay and GetTicket keep their latest
 * arguments in fields, and the resume handler filters status codes before anything reaches Unity.
 */
package com.ixrera.blades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.google.api.GHome;
import com.galmera.google.api.IGHomeApi;
import com.galmera.google.contants.Constants;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	public static final int EVENT_ACCOUNT_LOGOUT = 1;
	public static final int EVENT_GAME_FORCE_CLOSE = 2;
	public static final int EVENT_ACCOUNT_CHANGED = 3;
	public static final int EVENT_ACCOUNT_LOGOUT_ONLY = 4;
	public static final int EVENT_EXIT_GAME = 5;

	private Activity m_activity;
	private Context m_context;
	/**
	 * Holds "999" until Pay or GetTicket replaces it with a caller-supplied area.
	 */
	private String m_areaId = "999";
	private String m_gameId;
	private String m_ticket;
	private String m_orderId;
	private String m_itemName;
	private String m_money;
	private String m_extend;
	private String m_productId;

	/**
	 * Several callbacks below use the literal "GHomePostManager" instead of this field, so
	 * changing only this field would not redirect them.
	 */
	static String unityMessageReceiver = "GHomePostManager"; //unity 脚本名
	public static void sendUnityMessage(String method, String arg) {
		try {
			UnityPlayer.UnitySendMessage(unityMessageReceiver, method, arg);
			Log.i("MainActivity", String.format("Unity3d %s(%s);", method, arg));
		} catch (UnsatisfiedLinkError ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds {"code","message","data"}, turning a null map into an empty string so the "data" key
	 * is always present. For example, code 0, "ok" and {userid=42} give
	 * {"code":0,"message":"ok","data":{"userid":"42"}}.
	 */
	public static void sendUnityMessage(String method, int code, String msg, Map<String, String> data) {
		JSONObject object = new JSONObject();
		try {
			object.put("code", code);
			object.put("message", msg);
			if(data!=null) object.put("data", new JSONObject(data));
			else  object.put("data", "");
			sendUnityMessage(method, object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
		m_context = this.getApplicationContext();
		// Runs on each creation of the activity; GHome defines what the value selects.
		GHome.getInstance().setCountryHostConfig(1);
	}

	public void Init(String gameId) {
		GHome.getInstance().initialize(this, gameId, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				Log.d("bladesinit ", message);
				// Only the numeric code reaches Unity; the message is only logged.
				UnityPlayer.UnitySendMessage("GHomePostManager", "InitResultCallback",String.valueOf(code));
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MainActivity", "onActivityResult("+requestCode+","+resultCode+","+data);

		// GHome sees the result first. If it consumes it, super is skipped so the Unity activity
		// does not handle it again.
		boolean bHandled = GHome.getInstance().handleActivityResult(requestCode, resultCode, data);
		if (bHandled)
		{
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onDestroy() {
		Log.d("MainActivity", "onDestroy");
		super.onDestroy();
		GHome.getInstance().destrory(this,null);

	}

	public void Login() {
		GHome.getInstance().login(this, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				Log.d("bladeslogin", message);
				// On success, the ticket and user id go to Unity as separate messages before the
				// combined result. A missing key arrives as the text "null" because of
				// String.valueOf.
				if (code == 0) {
					System.out.println("userid="+data.get("userid"));
					System.out.println("ticket received="+(data.get("ticket") != null));
					// These logs default isGuest to false and isBind to true when the key is
					// absent.
					System.out.println("isGuest="+(data.get("isGuest") == null ? false : data.get("isGuest").equals("true")));
					System.out.println("isBind="+(data.get("isBind") == null ? true : data.get("isBind").equals("true")));
					UnityPlayer.UnitySendMessage("GHomePostManager", "GetLoginTicketCallBack",String.valueOf(data.get("ticket")));
					UnityPlayer.UnitySendMessage("GHomePostManager", "GetLoginUserIdCallBack",String.valueOf(data.get("userid")));
				}
				// Sent for every code, failures included, with the whole data map as JSON.
				MainActivity.sendUnityMessage("LoginResultCallBack", code, message, data);
			}
		});

	}

	public void GameEnter() {
		System.out.println("GameEnter");
		// The result of the enter-game command is ignored, as it is for pause, report and exit
		// below.
		GHome.getInstance().doExtend(this, IGHomeApi.EXTEND_COMMAND_ENTER_GAME, null, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				return;
			}
		});

	}

	public void GamePause() {
		System.out.println("GamePause");
		GHome.getInstance().doExtend(this, IGHomeApi.EXTEND_COMMAND_PAUSE_PAGE, null, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				return;
			}
		});
	}

	public void ReportData(String data) {
		System.out.println("ReportData");
		Map<String, String> param = new HashMap<>();
		param.put("ucAction", "loginGameRole");
		// data must not be null, since toString() would throw before GHome is called.
		param.put("data", data.toString());

		GHome.getInstance().doExtend(this, IGHomeApi.EXTEND_COMMAND_UC_SUBMIT_EXTEND_DATA, param, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> result) {
				return;
			}
		});
	}

	public void EscapeGame() {
		GHome.getInstance().doExtend(this, IGHomeApi.EXTEND_COMMAND_EXIT_PAGE, null, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				return;
			}
		});
	}

	public void BindAccount() {
		Log.d("Unity", "MainActivity.BindAccout()");
		GHome.getInstance().bindAccount(this, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				// Both branches show the SDK message; only the JSON message tells Unity whether
				// binding succeeded.
				if(code == 0) {
					//账号绑定信息
					ToastUtil.showMessage(MainActivity.this, message);
				} else {
					ToastUtil.showMessage(MainActivity.this, message);
				}
				MainActivity.sendUnityMessage("GHomeBindAccountCallback", code, message, data);
			}
		});
	}

	public void Logout() {
		GHome.getInstance().logout(this, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {

				Log.d("Logout:",message);
				Log.d("code:",String.valueOf(code));
				UnityPlayer.UnitySendMessage("GHomePostManager", "LogoutResultCallback",String.valueOf(code));

				return;
			}
		});
	}

	public void Pay(String orderId, String areaId, String productId, String extend) {

		// The arguments are stored in fields before the call, so the fields keep the most recent
		// order after it returns.
		m_orderId = orderId;
		m_areaId = areaId;
		m_productId = productId;
		m_extend = extend;
		Log.d("MainActivity", "Pay Invoke: m_orderId: "+m_orderId+", m_areaId: "+m_areaId+", m_productId: "+m_productId+", m_extend: "+m_extend);
		GHome.getInstance().pay(this, m_orderId, m_areaId, m_productId, m_extend, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				Log.d("pay callback",message);
				// Only the code is forwarded; message and data are only logged.
				UnityPlayer.UnitySendMessage("GHomePostManager", "PayResultCallback",String.valueOf(code));
				return;
			}
		});
	}

	public void GetTicket(String gameId, String areaId) {

		m_gameId = gameId;
		m_areaId = areaId;
		GHome.getInstance().getTicket(this, m_gameId, m_areaId, new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				// The callback discards the result, so no ticket from this call reaches Unity.
				return;
			}
		});
	}

	public void showFloatIcon(){
		GHome.getInstance().showFloatIcon(this,true,IGHomeApi.FloatIconPosition.LeftTop);
	}

	public void hideFloatIcon(){
		GHome.getInstance().showFloatIcon(this,false,IGHomeApi.FloatIconPosition.LeftTop);
	}


	public void LoginArea(String areaId){
		GHome.getInstance().loginArea(this,areaId);
	}
	/**
	 * Only code Constants.LINE_BIND_CANCEL is forwarded to Unity. All other codes are ignored.
	 */
	private GHCApi.ResultHandler mResultHandler = new GHCApi.ResultHandler() {
		@Override
		public void handleResult(int code, String message, Map<String, String> data) {
			// Shared by resume and the LINE auth check, so this filter decides what both can send
			// to Unity.
			if (code == Constants.LINE_BIND_CANCEL) {
				UnityPlayer.UnitySendMessage("GHomePostManager", "OnLineBindCancel",String.valueOf(code));
			}
		}
	};

	@Override
	protected void onResume() {
		System.out.println("pat onResume invoke");
		super.onResume();
		// resume registers the handler, and checkLineAuth's result goes through that same handler
		// with null data. As a result, only a LINE_BIND_CANCEL code from either path reaches
		// Unity.
		GHome.getInstance().resume(this, this.mResultHandler);
		GHome.getInstance().checkLineAuth(this, new IGHomeApi.Callback2() {
			@Override
			public void callback(int code, String message, String resultData) {
				if(MainActivity.this.mResultHandler != null) {
					MainActivity.this.mResultHandler.handleResult(code, message, null);
				}

			}
		});
	}

	@Override
	protected void onPause() {
		System.out.println("pat onPause invoke");
		super.onPause();
		GHome.getInstance().pause(this);
	}





	public void GetProductConfig(String productids)
	{
		System.out.println("pat GetProductConfig start");
		// For example, "a,b" gives ids a and b. Spaces are kept, and trailing empty items are
		// dropped, so "a,b," also gives two ids. An empty string still yields one empty id.
		String [] items = productids.split(",");
		ArrayList<String> productlist = new ArrayList<>();
		for(int i=0;i<items.length;i++){
			productlist.add(items[i]);
		}
		GHome.getInstance().getGoogleProductInfo(this, productlist, new IGHomeApi.Callback2() {
			@Override
			public void callback(int code, String message, String value) {
				// Failure or a null value sends an empty string, so Unity always receives this
				// callback.
				if(code == 0 && value!=null) {
					System.out.println("pat getGoogleProductInfo success"+value);

					UnityPlayer.UnitySendMessage("GHomePostManager", "GetProductConfigCallBack",value);
				} else {
					System.out.println("pat getGoogleProductInfo error");
					UnityPlayer.UnitySendMessage("GHomePostManager", "GetProductConfigCallBack","");
				}
			}
		});
	}
}
