/*
 * Incoming only: orderId has just a getter, so its value comes from parsing.
 */
package org.dalvinex.module;

/**
 * 订单已被其他司机接走
 */
public class OrderRecEndMsg extends BaseMsg {
    private String orderId;

    public OrderRecEndMsg() {
        super(MsgType.ORDER_RECIVE_END);
    }

    public String getOrderId() {
        return orderId;
    }
}
