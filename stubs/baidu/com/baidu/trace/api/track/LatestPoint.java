// Stand-in for Baidu's Yingyan track SDK (no Baidu code): a stored point with its time (seconds), speed and direction.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class LatestPoint extends TrackPoint {
    private final long locTime;
    private final float speed;
    private final float direction;

    public LatestPoint(LatLng location, long locTime, float speed, float direction) {
        super(location);
        this.locTime = locTime;
        this.speed = speed;
        this.direction = direction;
    }

    /** Seconds since the epoch. */
    public long getLocTime() {
        return locTime;
    }

    public float getSpeed() {
        return speed;
    }

    /** Degrees clockwise from north. */
    public float getDirection() {
        return direction;
    }
}
