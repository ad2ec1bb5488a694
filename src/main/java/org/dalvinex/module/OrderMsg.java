/*
 * Incoming new-order push: all eleven fields have only getters, so values come from the parsed
 * message alone. A field absent from the JSON reads as null, 0.0 or 0, and coordinates then read
 * as 0.0 rather than signalling that they are missing.
 */
package org.dalvinex.module;

/**
 * 新订单推送
 */
public class OrderMsg extends BaseMsg {
    private String orderId;
    private String cu_phone;
    private String nickname;
    private double amount;
    private String startAdd;
    private String endAdd;
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;
    private long time;

    public OrderMsg() {
        super(MsgType.ORDER);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCu_phone() {
        return cu_phone;
    }

    public String getNickname() {
        return nickname;
    }

    public double getAmount() {
        return amount;
    }

    public String getStartAdd() {
        return startAdd;
    }

    public String getEndAdd() {
        return endAdd;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public long getTime() {
        return time;
    }
}
