/*
 * Location message filled through setters before sending. Position, direction and speed can be
 * read back, while connectUser, orderId and timestamp have only setters; timestamp stays 0 unless
 * set.
 */
package org.dalvinex.module;

/**
 * 位置消息；cdType 2 为司机自己的位置，其他为乘客位置
 */
public class LocationMsg extends BaseMsg {
    private String connectUser;
    private String orderId;
    private double latitude;
    private double longitude;
    private double direction;
    private double speed;
    private long timestamp;
    /**
     * There is no setter, so every message built here keeps 2 unless parsed JSON carries another
     * value.
     */
    private int cdType = 2;

    public LocationMsg() {
        super(MsgType.LOCATION);
    }

    public void setConnectUser(String connectUser) {
        this.connectUser = connectUser;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCdType() {
        return cdType;
    }
}
