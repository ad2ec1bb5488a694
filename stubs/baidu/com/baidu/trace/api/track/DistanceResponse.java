// Stand-in for Baidu's Yingyan track SDK (no Baidu code).
package com.baidu.trace.api.track;

public class DistanceResponse {
    private final double distance;

    public DistanceResponse(double distance) {
        this.distance = distance;
    }

    /** Metres. */
    public double getDistance() {
        return distance;
    }
}
