// Stand-in for Baidu's Map SDK (no Baidu code): what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
