// Stand-in for Baidu's Map SDK (no Baidu code): there is no native engine to start or stop.
package com.baidu.mapapi;

public class BMapManager {
    public void init() {
    }

    public void destroy() {
    }
}
