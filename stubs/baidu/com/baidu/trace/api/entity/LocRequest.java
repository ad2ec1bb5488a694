// Stand-in for Baidu's Yingyan track SDK (no Baidu code): asks for the device's real-time position.
package com.baidu.trace.api.entity;

public class LocRequest {
    private final long serviceId;

    public LocRequest(long serviceId) {
        this.serviceId = serviceId;
    }
}
