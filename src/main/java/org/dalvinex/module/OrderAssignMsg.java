/*
 * Incoming dispatch: every field has only a getter, so values come from the parsed message alone.
 * Fields missing from the JSON read as null or 0.0. cu_phone keeps its underscore because Gson
 * uses field names as JSON keys by default.
 */
package org.dalvinex.module;

/**
 * 平台派单推送
 */
public class OrderAssignMsg extends BaseMsg {
    private String orderId;
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;
    private String startAdd;
    private String endAdd;
    private String nickname;
    private String cu_phone;

    public OrderAssignMsg() {
        super(MsgType.ORDER_ASSIGN);
    }

    public String getOrderId() {
        return orderId;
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

    public String getStartAdd() {
        return startAdd;
    }

    public String getEndAdd() {
        return endAdd;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCu_phone() {
        return cu_phone;
    }
}
