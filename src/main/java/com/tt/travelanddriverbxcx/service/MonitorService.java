/*
 * Service that only runs when started: onBind returns null, so binding clients receive no binder.
 */
package com.tt.travelanddriverbxcx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护服务（TrackService.startMonitorService 启动）
 */
public class MonitorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
