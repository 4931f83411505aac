/*
 * Base for login tasks: the constructor runs on the caller's thread, then doInBackground runs the
 * subclass's fetchToken through fetchNameFromProfileServer. Any IOException, JSONException or
 * RuntimeException is caught there and passed to onError, so the task never fails with those.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.galmera.android.utils.environment.Environment;
import com.galmera.ghomecore.login.Login;

import java.io.IOException;

import org.json.JSONException;

/**
 * Background login task: records the account id, shows a progress dialog
 * and fetches a token in the background.
 */
public abstract class AbstractLoginTask extends
		AsyncTask<Void, Void, Void> {
	private static final String TAG = "GHome-AbstractLoginTask";
	
	protected Activity mActivity;
	protected String mEmail, mScope;

	AbstractLoginTask(Activity activity, String email, String scope) {
		this.mActivity = activity;
		this.mScope = scope;
		this.mEmail = email;

        // Stored under key "mid" before any background work, so it is set even when the token
        // fetch later fails.
        Environment.setValue("mid", email);

		Login.showProgressDialog(mActivity);
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG, "doInBackground");
		try {
			fetchNameFromProfileServer();
		} catch (IOException ex) {
			onError("Following Error occured, please try again. " + ex.getMessage(), ex);
		} catch (JSONException e) {
			Log.w(TAG, "Bad response: " + e.getMessage());
			onError("Bad response: " + e.getMessage(), e);
		} catch(RuntimeException e) {
			Log.w(TAG, "RuntimeException: " + e.getMessage());
			onError("RuntimeException: " + e.getMessage(), e);
		}
		// The result type is Void, so subclasses learn of errors only by overriding onError.
		return null;
	}

	protected void onError(String msg, Exception e) {
		Log.i(TAG, "onError: " + e);

		// The three calls in doInBackground always pass an exception; this guards other callers.
		if (e != null) {
			Log.e(TAG, "Exception: ", e);
		}
	}

	/**
	 * Get an authentication token.
	 */
	protected abstract String fetchToken();

	/**
	 * Fetches the token.
	 */
	private void fetchNameFromProfileServer() throws IOException, JSONException {
		Log.d(TAG, "fetchNameFromProfileServer");
		fetchToken();
	}
}
