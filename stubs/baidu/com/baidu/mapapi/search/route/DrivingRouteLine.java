// Stand-in for Baidu's Map SDK search (no Baidu code).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public class DrivingRouteLine extends RouteLine {
    DrivingRouteLine(List<LatLng> points, int distance) {
        super(points, distance);
    }
}
