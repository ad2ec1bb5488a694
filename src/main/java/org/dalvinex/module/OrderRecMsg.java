/*
 * Outgoing acceptance, filled through setters only. orderType stays 0 unless setOrderType runs,
 * which is neither of the two documented values, and the position and timestamp also stay 0 unless
 * set.
 */
package org.dalvinex.module;

/**
 * 司机接单消息；orderType 1 为派单，2 为抢单
 */
public class OrderRecMsg extends BaseMsg {
    private String fromUser;
    private double latitude;
    private double longitude;
    private long timestamp;
    private String orderId;
    private int orderType;

    public OrderRecMsg() {
        super(MsgType.ORDER_RECIVE);
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
