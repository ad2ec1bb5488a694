/*
 * Parsed reply of a history track query: status and points are read through getters, while
 * distance is a public field read directly.
 */
package com.tt.travelanddriverbxcx.module;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 历史轨迹（Gson）：status 0 为成功，distance 为里程，listPoints 为轨迹点
 */
public class HistoryTrackData {
    private int status;
    public double distance;
    private List<LatLng> listPoints;

    public int getStatus() {
        return status;
    }

    public List<LatLng> getListPoints() {
        return listPoints;
    }
}
