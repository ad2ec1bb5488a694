/*
 * Keeps the whole app's shared session state in static fields: the token and uid restored from the
 * "sp_user" preferences, order and driver values, the request queue and the screen size. onCreate
 * runs before any activity and sets the context, the saved login and the push connection. Other
 * classes read these statics directly. setUserInfo is the single path that changes the saved
 * login, and it keeps the preferences, the static fields, the trace entity name and the push
 * client id in step.
 */
package com.tt.travelanddriverbxcx.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomTraceClient;

import org.dalvinex.PushClient;
import org.dalvinex.module.Constants;

public class LocationApplication extends Application {

	/**
	 * Null until a login has been saved; onCreate reloads it from "sp_user" on every process
	 * start.
	 */
	public static String userToken = null;
	public static String uid = null;
	/**
	 * Application context set in onCreate; getContext returns null if called before that.
	 */
	private static Context mContext;

	public Vibrator mVibrator;
	private TrackHandler mHandler = null;
	public static String orderId;
	public static String linstate;
	public static LatLng driverLocation;
	public static String passengerId;

	public boolean isRegisterPower = false;

	public static String imsi;
	public static String imei;
	public boolean isTraceStarted = false;
	public boolean isGatherStarted = false;

	public static RequestQueue queue;

	@Override
	public void onCreate() {
		super.onCreate();

		// The map SDK has to be initialized before any map or location class is used, so this call
		// comes first.
		SDKInitializer.initialize(this);
		mContext = getApplicationContext();

		SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		userToken = sp.getString("userToken", null);
		uid = sp.getString("uid", null);
		// Gives the push layer the restored uid before PushClient.create opens the connection
		// below.
		Constants.setClientId(uid);

		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// 鹰眼服务定制化
		CustomTraceClient.getInstance().clearTraceStatus();
		mHandler = new TrackHandler();
		// 开启TCP连接管道
		PushClient.create();
		queue = Volley.newRequestQueue(this.getApplicationContext());
	}

	/**
	 * Fills screenWidth and screenHeight in pixels from the display metrics.
	 */
	private void getScreenSize() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Shows msg.obj as a short toast; the sender must put a String in obj, or the cast throws
	 * ClassCastException.
	 */
	static class TrackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
		}
	}

	public static Context getContext() {
		return mContext;
	}

	public static RequestQueue getRequestQueue() {
		return queue;
	}

	public static void setUserInfo(String token, String _uid) {
		SharedPreferences sp = mContext.getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		// commit writes to disk synchronously, so the new values are saved before the static
		// fields change.
		sp.edit().putString("userToken", token).putString("uid", _uid).commit();
		userToken = token;
		uid = _uid;
		// The trace entity name follows the uid, so switching users also switches which entity is
		// tracked.
		CustomTraceClient.getInstance().setEntityName(uid);
		Constants.setClientId(uid);
	}

	public static void setLinstate(String line) {
		linstate = line;
	}

	public static int screenWidth = 0;
	public static int screenHeight = 0;

}
