/*
 * Stand-in for the QQ sign-in SDK (a sign-in service that cannot be had here). It signs in one
 * stand-in QQ account per device: its openid is made once and kept in the device's preferences.
 * login completes on the main thread with {ret 0, openid, access_token}; logout ends the session.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final SharedPreferences prefs;
	private String accessToken;

	private Tencent(Context context) {
		this.prefs = context.getApplicationContext().getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
	}

	/**
	 * This stub ignores appId, which the SDK uses to identify the app.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		String openid = prefs.getString("openid", null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openid).commit();
		}
		accessToken = UUID.randomUUID().toString().replace("-", "");
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openid);
			response.put("access_token", accessToken);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		accessToken = null;
	}

	/**
	 * Empty in this stub, since login already answered; in the SDK this call hands the QQ screen's
	 * result to the listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
