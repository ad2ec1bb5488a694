// Stand-in for Baidu's Map SDK (no Baidu code): keeps the overlays and the last map status the app set,
// so that what the app drew can be read back (getOverlays, getMapStatus); nothing is rendered.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatusUpdate mapStatus;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        mapStatus = update;
    }

    /** The map has nothing to load, so the callback comes on the next turn of the main thread. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions
                ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    /** The overlays now on the map, oldest first. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** The last status set or animated to, or null. */
    public MapStatusUpdate getMapStatus() {
        return mapStatus;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
    }
}
