/*
 * Outgoing driver status: both fields have only setters and stay 0 unless set before sending.
 */
package org.dalvinex.module;

/**
 * 司机状态消息
 */
public class DrstatusMsg extends BaseMsg {
    private int status;
    private int onOffStatus;

    public DrstatusMsg() {
        super(MsgType.DR_STATUS);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOnOffStatus(int onOffStatus) {
        this.onOffStatus = onOffStatus;
    }
}
