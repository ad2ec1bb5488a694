// Stand-in for Baidu's Map SDK (no Baidu code): one thing put on a BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {
    private final BaiduMap map;
    private final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.overlays.remove(this);
    }

    /** The options the overlay was added with. */
    public OverlayOptions getOptions() {
        return options;
    }
}
