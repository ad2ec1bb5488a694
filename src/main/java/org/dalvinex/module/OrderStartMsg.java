/*
 * Outgoing trip start with setters only; time stays 0 and the strings stay null unless set before
 * sending.
 */
package org.dalvinex.module;

/**
 * 行程开始消息
 */
public class OrderStartMsg extends BaseMsg {
    private String orderId;
    private String connectUser;
    private long time;

    public OrderStartMsg() {
        super(MsgType.ORDER_START);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setConnectUser(String connectUser) {
        this.connectUser = connectUser;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
