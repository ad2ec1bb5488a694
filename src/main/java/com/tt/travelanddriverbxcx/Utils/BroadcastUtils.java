/*
 * Wraps two broadcast channels: LocalBroadcastManager bound to the application context for
 * in-process delivery, and system broadcasts through a caller-supplied Context. Register and
 * unregister calls ignore a null receiver, and a receiver must be unregistered on the same channel
 * it was registered on.
 */
package com.tt.travelanddriverbxcx.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tt.travelanddriverbxcx.application.LocationApplication;

public class BroadcastUtils {

    /**
     * 注册广播接收者
     *
     * @param receiver
     * @param filter
     */
    public static void registerLocationReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // A null receiver is skipped silently; the filter itself is not checked.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(LocationApplication.getContext()).registerReceiver(receiver, filter);
        }

    }

    /**
     * 注销广播接受者
     *
     * @param receiver
     */
    public static void unregisterLocationReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(LocationApplication.getContext()).unregisterReceiver(receiver);
        }
    }

    /**
     * 发送广播
     *
     * @param intent
     */
    public static void sendLocationBroadcast(Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered through it, so receivers
        // added with registerReceiver below will not see this intent.
        LocalBroadcastManager.getInstance(LocationApplication.getContext()).sendBroadcast(intent);

    }

    public static void registerReceiver(Context context, IntentFilter filter, BroadcastReceiver receiver) {
        // Registration is tied to the given context; unregisterReceiver must later be called on a
        // context holding this registration.
        if (receiver != null)
            context.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null) context.unregisterReceiver(receiver);

    }

    /**
     * 发送广播
     *
     * @param intent
     */
    public static void sendBroadcast(Context context, Intent intent) {
        // Unlike the register methods, nothing here guards against null arguments.
        context.sendBroadcast(intent);
    }

}
