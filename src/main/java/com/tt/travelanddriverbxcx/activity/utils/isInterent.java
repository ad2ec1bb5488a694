/*
 * Reports whether the device has an active network that is connected, and treats a roaming
 * connection as connected.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class isInterent {
    public static boolean hasInternet(Activity activiy) {
        ConnectivityManager cm = (ConnectivityManager) activiy.getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务
        NetworkInfo info = cm.getActiveNetworkInfo();//获取网络的连接情况
        // getActiveNetworkInfo returns null when no network is active, and that case falls through
        // to false.
        if (info != null && info.isConnected()) {
            if (info.isRoaming()) {
                //当前处于漫游，同样视为有网络
               return  true;
            }

            return true;
        }
        return false;

    }
}
