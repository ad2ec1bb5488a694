// Stand-in for Baidu's Yingyan track SDK (no Baidu code): a real-time position. getStatus() is 0 when it holds a position;
// getTime() is the local time of the fix as "yyyy-MM-dd HH:mm:ss" (default time zone).
package com.baidu.trace.model;

public class TraceLocation {
    private int status;
    private double latitude;
    private double longitude;
    private float speed;
    private float direction;
    private String time;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Degrees clockwise from north. */
    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
