/*
 * Each subclass constructor fixes type, and clientId is copied from Constants when the object is
 * built.
 */
package org.dalvinex.module;

/**
 * 推送消息基类，以 Gson JSON 收发：type 为消息类型（按名称），clientId 为发送方ID
 */
public class BaseMsg {
    private MsgType type;
    /**
     * A message built before Constants.setClientId carries null, and a later setClientId does not
     * change it.
     */
    private String clientId = Constants.getClientId();

    public BaseMsg() {
    }

    protected BaseMsg(MsgType type) {
        this.type = type;
    }

    public MsgType getType() {
        return type;
    }

    public void setType(MsgType type) {
        this.type = type;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
