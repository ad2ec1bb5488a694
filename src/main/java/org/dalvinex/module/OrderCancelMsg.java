/*
 * Incoming only: orderId has just a getter, so its value comes from parsing.
 */
package org.dalvinex.module;

/**
 * 取消订单推送
 */
public class OrderCancelMsg extends BaseMsg {
    private String orderId;

    public OrderCancelMsg() {
        super(MsgType.ORDER_CANCEL);
    }

    public String getOrderId() {
        return orderId;
    }
}
