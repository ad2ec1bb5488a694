// Stand-in for Baidu's Location SDK (no Baidu code).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int code);
}
