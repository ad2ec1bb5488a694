/*
 * Acquires or releases a wake lock that it is given rather than creates. Any broadcast other than
 * screen-off releases it, so the actions the receiver is registered for decide when.
 */
package com.tt.travelanddriverbxcx.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 锁屏时持有唤醒锁，让轨迹继续上传；亮屏或解锁后释放
 */
public class PowerReceiver extends BroadcastReceiver {
    private final PowerManager.WakeLock wakeLock;

    public PowerReceiver(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The isHeld checks stop a repeated screen-off from acquiring twice and stop a release
            // of a lock not held.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
