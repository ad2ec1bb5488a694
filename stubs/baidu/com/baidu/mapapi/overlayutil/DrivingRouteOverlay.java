// Stand-in for Baidu's map overlay helpers (overlayutil; no Baidu code): a driving route as its line, a
// node marker where each step of it begins, and start and terminal markers, with the icons the subclass
// chooses (null by default).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public BitmapDescriptor getNodeMarker() {
        return null;
    }

    @Override
    List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (route == null) {
            return options;
        }
        List<LatLng> points = route.getPoints();
        options.add(new PolylineOptions().points(points));
        for (int i = 0; i < points.size() - 1; i++) {
            options.add(new MarkerOptions().position(points.get(i)).icon(getNodeMarker()));
        }
        options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
        options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
        return options;
    }
}
