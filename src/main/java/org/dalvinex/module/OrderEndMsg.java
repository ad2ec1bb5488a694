/*
 * Outgoing trip summary filled through setters. Only startTime and time can be read back;
 * connectUser, orderId, cost and distance have only setters, and unset fields go out as null or 0.
 */
package org.dalvinex.module;

/**
 * 行程结束消息；startTime、time 为毫秒
 */
public class OrderEndMsg extends BaseMsg {
    private String connectUser;
    private String orderId;
    private double cost;
    private double distance;
    private long startTime;
    private long time;

    public OrderEndMsg() {
        super(MsgType.ORDER_END);
    }

    public void setConnectUser(String connectUser) {
        this.connectUser = connectUser;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
