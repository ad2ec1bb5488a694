/*
 * Runs the splash screen's startup chain. onCreate binds AppUpdateService; once connected, it asks
 * for storage permission if needed and starts an update check. Every update outcome (cancel,
 * error, no update) continues to mayRequestPhoneState. That step asks for phone-state permission
 * on M and above, reads IMEI/IMSI when granted, and then checks GPS, offering the location
 * settings if GPS is off. processGo ends the chain: without a cached userToken it opens
 * LoginActivity after one second; otherwise it restores saved login data and opens
 * NewIndentActivity.
 */
package com.tt.travelanddriverbxcx.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.Utils.CommonUtil;
import com.tt.travelanddriverbxcx.activity.utils.DefaultDialog;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.service.AppUpdateService;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BasicActivity implements AppUpdateService.UpdateCallback {

    /**
     * Request code matched in onActivityResult when the user returns from the system location
     * settings.
     */
    private static final int REQUEST_GPS = 10010;

    /**
     * onRequestPermissionsResult checks REQUEST_WRITE_EXTERNAL_STORAGE first; any other code,
     * including this one, goes to the phone-state branch.
     */
    private static final int REQUEST_READ_STATE = 0;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    private AppUpdateService.AppUpdateServiceBinder appUpdateServiceBinder;
    private Timer timer;

    private TimerTask timerTask;

    /**
     * Kept as a field so IMEI and IMSI can be read later, after phone-state permission is granted.
     */
    private TelephonyManager telephonyManager;

    // handler处理key
    private enum handler_key {

        /**
         * Its ordinal, 0, is the what value of processGo's delayed message.
         */
        SUCCESS,
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from location settings continues startup whatever the user chose there; GPS is
        // not checked again.
        if(requestCode == REQUEST_GPS) {
            processGo();
        }
    }

    // 跳转到登陆页面
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what indexes handler_key.values(), so only SUCCESS's ordinal may be sent here.
            handler_key key = handler_key.values()[msg.what];
            switch (key){
                case SUCCESS:
                {
                    // 进入登录页面
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing the splash keeps the back button from returning to it from the
                    // login screen.
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate and setContentView, so the splash is
        // laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // 获取IMEI号，IMSI号
        this.telephonyManager = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);

        // The whole startup chain begins when this binding connects, in onServiceConnected.
        Intent appUpdateServiceIntent = new Intent(this, AppUpdateService.class);
        bindService(appUpdateServiceIntent, appUpdateConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The binder reference is dropped and the service unbound here, matching the bindService
        // call in onCreate.
        appUpdateServiceBinder = null;
        unbindService(appUpdateConnection);

        super.onDestroy();
    }

    @Override
    public void cancel() {
        mayRequestPhoneState();
    }

    @Override
    public void error(String message) {
        mayRequestPhoneState();
    }

    @Override
    public void onNoUpdate() {
        mayRequestPhoneState();
    }

    private ServiceConnection appUpdateConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appUpdateServiceBinder = (AppUpdateService.AppUpdateServiceBinder)service;
            appUpdateServiceBinder.setCallback(WelcomeActivity.this);
            // Storage is requested only on M or above and only when both write and read are
            // denied; if either is granted, checkUpdate runs at once.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(WelcomeActivity.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(WelcomeActivity.this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                appUpdateServiceBinder.checkUpdate();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Returns true only when GPS is already on. Otherwise it shows a dialog that can't be
     * dismissed by touching outside and returns false. The dialog's Cancel button calls processGo
     * directly; its open button launches location settings, and the result reaches
     * onActivityResult.
     */
    private boolean checkGps() {
        if(CommonUtil.isGpsOPen(this)) {
            return true;
        } else {
            final DefaultDialog dialog = new DefaultDialog.Builder(this)
                    .setRightBtnName("开启")
                    .setLeftBtnName("取消")
                    .setTitle("开启Gps")
                    .setMessage("为了更准确的提供位置信息，请开起Gps")
                    .setCancelableTouchOutside(false)
                    .newDefaultDialog();
            dialog.setLeftBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    processGo();
                }
            });
            dialog.setRightBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到系统的设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_GPS);
                }
            });
            dialog.show();
        }

        return false;
    }

    public void processGo() {
        // 缓存中没有Token（没有登录过）
        if(TextUtils.isEmpty(LocationApplication.userToken)){
            // 设置一个handler跳转登录页面
            handler.sendEmptyMessageDelayed(handler_key.SUCCESS.ordinal(), 1*1000);
        }else {
            // The logged-in path restores mobileToken, uid, imei and imsi from the "logininfo"
            // preferences into LocationApplication; missing keys come back as null.
            SharedPreferences logininfo = this.getSharedPreferences("logininfo",MODE_PRIVATE);
            String mobileToken = logininfo.getString("mobileToken",null);
            String uid = logininfo.getString("uid",null);
            LocationApplication.imei = logininfo.getString("imei", null);
            LocationApplication.imsi = logininfo.getString("imsi",null);
            LocationApplication.setUserInfo(mobileToken, uid);
            Intent intent = new Intent(this, NewIndentActivity.class);
            // The from extra is 0 on this launch path.
            intent.putExtra("from", 0);
            startActivity(intent);
            finish();
        }
    }



    @Override
    public void onBackPressed() {
        // Removes any pending delayed SUCCESS message, so LoginActivity isn't launched after the
        // user has backed out of the splash.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void mayRequestPhoneState() {
        // Below M there is no runtime permission step, so the GPS check follows directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(checkGps()) {
                processGo();
            }
            return ;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            if(checkGps()) {
                processGo();
            }
        } else {
            // The answer arrives in onRequestPermissionsResult with request code 0.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_STATE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Both storage permissions were requested, so both results must be granted; if either
            // is denied, the activity finishes instead of checking for updates.
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                appUpdateServiceBinder.checkUpdate();
            } else {
                finish();
            }
        } else {
            // IMEI and IMSI are read only when phone-state permission is granted; a denial still
            // continues to the GPS check, leaving those fields as they were.
            if (requestCode == REQUEST_READ_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationApplication.imei = telephonyManager.getDeviceId();
                LocationApplication.imsi = telephonyManager.getSubscriberId();
            }
            if(checkGps()) {
                processGo();
            }

        }
    }
}
