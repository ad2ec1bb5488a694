/*
 * Base class for Volley callbacks that checks each successful response for a forced logout or a
 * refreshed session token before passing it to the subclass's onMySuccess, and sends failures to
 * onMyError. The context-only constructor builds a JSON listener, a string listener and an error
 * listener and stores them in static fields, so all instances share those fields and the last one
 * built overwrites them. A response with errorCode 999 clears the stored login, opens
 * LoginActivity, stops the push connection and finishes every tracked activity, and the subclass
 * is not called.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tt.travelanddriverbxcx.activity.LoginActivity;
import com.tt.travelanddriverbxcx.application.LocationApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.dalvinex.PushClient;

/**
 * volley通用接口回调类
 * 
 */
public abstract class VolleyListenerInterface {

	/**
	 * Used for the toast, the login Intent, startActivity and the logininfo preferences.
	 */
	public Context mContext;
	/**
	 * These are static, so every constructor call or factory call overwrites what earlier
	 * instances stored; listener objects that were already returned keep working because they are
	 * separate objects.
	 */
	public static Response.Listener<JSONObject> mListener;
	public static Response.Listener<String> mListener2;
	public static Response.ErrorListener mErrorListener;
	
	/**
	 * Stores listeners made by the caller as they are, which bypasses the logout and token
	 * handling, so onMySuccess and onMyError run only through the factory methods.
	 */
	public VolleyListenerInterface(Context context, Response.Listener<JSONObject> listener,Response.Listener<String> listener2,
			Response.ErrorListener errorListener) {
		this.mContext = context;
		this.mErrorListener = errorListener;
		this.mListener = listener;
		this.mListener2 = listener2;
	}

	/**
	 * Calls the three factory methods only to fill the static fields; their order does not matter
	 * because each one writes a different field.
	 */
	public VolleyListenerInterface(Context context) {
		this.mContext = context;
		responseListener();
		errorListener();
		stringListener();
	}

	public abstract void onMySuccess(JSONObject jsonObject);

	/**
	 * Creates a fresh listener on every call and also replaces mListener with it.
	 */
	public Response.Listener<JSONObject> responseListener() {
		mListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Any exception here, such as a missing errorCode, is only printed, and onMySuccess
				// still runs afterwards.
				try {
					// 判断当前activity和登录activity是否一致，避免陷入死循环
					if (response.getInt("errorCode") == 999
							&& AppManager.getAppManager().currentActivity() != null
							&& AppManager.getAppManager().currentActivity().getClass() != LoginActivity.class) {
						// errorCode 999 logs the user out, unless LoginActivity is already the
						// current screen or no screen is open (the logout is under way), so the
						// login screen does not reopen itself.
						Toast.makeText(mContext, "用户认证失败", Toast.LENGTH_SHORT)
								.show();
						Log.e("用户认证失败","---"+LocationApplication.uid);
						Log.e("用户认证失败local","---"+LocationApplication.uid);
						
						// 跳转到登录页面
						Intent loginIntent = new Intent(mContext,
								LoginActivity.class);
						// Session values are blanked before LoginActivity starts, then the push
						// connection is closed and the tracked activities are finished; the return
						// skips onMySuccess.
						LocationApplication.setUserInfo("", "");
						LocationApplication.imei = "";
						LocationApplication.imsi = "";
						mContext.startActivity(loginIntent);
						// 断开长连接
						PushClient.exit();
						// 关闭所有activity
						AppManager.getAppManager().finishAllActivity();
						return;
					} else {
						// The token is refreshed only when a local token exists and the response
						// carries one; a JSON null comes back from getString as the text "null"
						// and is skipped. Example: local "abc" with response "xyz" updates memory
						// and the logininfo preferences, while equal values change nothing.
						if (LocationApplication.userToken == null
								||  response.getString("mobileToken") == null || "null".equals( response
										.getString("mobileToken"))) {

						} else {
							// 更新token
							if (!LocationApplication.userToken.equals(response
									.getString("mobileToken"))) {
								
								Log.e("token更新",
										"------------------"
												+ "--" + LocationApplication.uid);
								
								LocationApplication.setUserInfo(
										response.getString("mobileToken"),
										LocationApplication.uid);

								// Only the token is saved here, whereas the string listener also
								// saves uid, imei and imsi.
								SharedPreferences info=mContext.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
								info.edit().putString("mobileToken", response.getString("mobileToken"))
								.commit();
								Log.e("token更新",
										"------------------"
												+ "--"
												+ LocationApplication.uid);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				onMySuccess(response);
			}
		};
		return mListener;
	}

	public Response.Listener<String> stringListener() {
		mListener2 = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// A body that isn't JSON throws here, and the catch below only prints the
					// error, so neither the logout path nor onMySuccess runs.
					JSONObject jsonObject = new JSONObject(response);
					// 判断当前activity和登录activity是否一致，避免陷入死循环
					if (jsonObject.getInt("errorCode") == 999
							&& AppManager.getAppManager().currentActivity() != null
							&& AppManager.getAppManager().currentActivity().getClass() != LoginActivity.class) {
						Toast.makeText(mContext, "用户认证失败", Toast.LENGTH_SHORT)
								.show();
						// 跳转到登录页面
						Intent loginIntent = new Intent(mContext,
								LoginActivity.class);
						LocationApplication.setUserInfo("", "");
						LocationApplication.imei = "";
						LocationApplication.imsi = "";
						mContext.startActivity(loginIntent);
						// 断开长连接
						PushClient.exit();
						// 关闭所有activity
						AppManager.getAppManager().finishAllActivity();
						return;
					} else {
						// isNull treats a missing key and a JSON null alike, so the getString
						// calls below are not reached without a token.
						if (LocationApplication.userToken == null
								||  jsonObject.isNull("mobileToken") || "null".equals( jsonObject
										.getString("mobileToken"))) {
						} else {
							// 更新token
							if (!LocationApplication.userToken.equals(jsonObject
									.getString("mobileToken"))) {
								LocationApplication.setUserInfo(
										jsonObject.getString("mobileToken"),
										LocationApplication.uid);
								// Saves the new token together with the current uid, imei and
								// imsi, so all four stay consistent in the logininfo file.
								SharedPreferences info=mContext.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
								info.edit().putString("mobileToken", jsonObject.getString("mobileToken"))
								.putString("uid",LocationApplication.uid)
								.putString("imei", LocationApplication.imei)
								.putString("imsi", LocationApplication.imsi).commit();
								Log.e("token更新",
										"------------------"
												+ LocationApplication.uid);
							}
						}
					}
					// Sits inside the try, so it is skipped when the body is not JSON or has no
					// errorCode.
					onMySuccess(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		return mListener2;
	}

	/**
	 * Failures get no session checks; the VolleyError goes unchanged to onMyError.
	 */
	public Response.ErrorListener errorListener() {
		mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onMyError(error);
			}
		};
		return mErrorListener;
	}

	public abstract void onMyError(VolleyError error);

}
