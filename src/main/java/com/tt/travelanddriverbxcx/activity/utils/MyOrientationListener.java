/*
 * Holds a context and one OnOrientationListener, which setOnOrientationListener replaces; the
 * interface reports a single float angle.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.content.Context;

/**
 * 方向监听：保存方向变化回调（MapNavActivity.initLocation 创建，未启动传感器）
 */
public class MyOrientationListener {
    private final Context context;
    private OnOrientationListener onOrientationListener;

    public MyOrientationListener(Context context) {
        this.context = context;
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
