// Stand-in for Baidu's Map SDK search (no Baidu code): a planned route, its points from start to end.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {
    private final List<LatLng> points;
    private final int distance;

    protected RouteLine(List<LatLng> points, int distance) {
        this.points = points;
        this.distance = distance;
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
