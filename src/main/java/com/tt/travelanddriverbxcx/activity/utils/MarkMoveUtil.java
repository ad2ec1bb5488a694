/*
 * Animates a map marker along a list of points by posting every step up front to a main-thread
 * Handler. Each segment between neighbouring points is split into ten linear steps 100 ms apart,
 * and each step also turns the marker to that segment's heading. The marker and points are set
 * first on the shared instance; move then schedules the run, and calling move again cancels any
 * steps still pending.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 小车平滑移动：在主线程上把 Marker 从第一个点逐步移到最后一个点，并转向行驶方向
 */
public class MarkMoveUtil {
    private static final int STEPS = 10;
    private static final long STEP_TIME = 100;
    private static MarkMoveUtil markMoveUtil;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Marker mMoveMarker;
    private List<LatLng> points;

    public static synchronized MarkMoveUtil getMarkMoveUtil() {
        if (markMoveUtil == null) {
            markMoveUtil = new MarkMoveUtil();
        }
        return markMoveUtil;
    }

    public void setmMoveMarker(Marker marker) {
        this.mMoveMarker = marker;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public void move() {
        if (mMoveMarker == null || points == null || points.size() < 2) {
            return;
        }
        final Marker marker = mMoveMarker;
        // The list is copied, so the caller can change its own list during the animation; the
        // LatLng objects in it are the same ones.
        List<LatLng> path = new ArrayList<LatLng>(points);
        // Clears every pending step on this Handler so that two runs never interleave.
        handler.removeCallbacksAndMessages(null);
        long delay = 0;
        for (int i = 0; i < path.size() - 1; i++) {
            final LatLng from = path.get(i);
            final LatLng to = path.get(i + 1);
            final float rotate = getHeading(from, to);
            for (int s = 1; s <= STEPS; s++) {
                // With 3 points there are 2 segments and 20 steps, the last posted at 1900 ms. s
                // starts at 1, so step 10 lands exactly on the segment's end point.
                final double f = (double) s / STEPS;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        marker.setRotate(rotate);
                        marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                                from.longitude + (to.longitude - from.longitude) * f));
                    }
                }, delay);
                delay += STEP_TIME;
            }
        }
    }

    /**
     * 方向角：正北为 0，顺时针 0~360 度（与 MarkerOptions.rotate(方向) 一致）
     */
    private float getHeading(LatLng from, LatLng to) {
        double dLat = to.latitude - from.latitude;
        // The longitude difference is scaled by cos(latitude) so east-west degrees count as
        // distance. At 60° latitude, equal degree changes north and east give atan2(0.5, 1) ≈
        // 26.6°, not 45°.
        double dLon = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
        double deg = Math.toDegrees(Math.atan2(dLon, dLat));
        return (float) (deg < 0 ? deg + 360 : deg);
    }
}
