/*
 * Adds no fields: only the base type and clientId are sent.
 */
package org.dalvinex.module;

/**
 * 心跳消息
 */
public class PingMsg extends BaseMsg {
    public PingMsg() {
        super(MsgType.PING);
    }
}
