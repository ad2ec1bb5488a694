// Stand-in for Baidu's Map SDK (no Baidu code): a marker overlay that can be moved and turned.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private float rotate;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
        position = options.getPosition();
        rotate = options.getRotate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
