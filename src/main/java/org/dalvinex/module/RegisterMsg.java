/*
 * Adds no fields: only the base type and clientId are sent.
 */
package org.dalvinex.module;

/**
 * 注册消息
 */
public class RegisterMsg extends BaseMsg {
    public RegisterMsg() {
        super(MsgType.REGISTER);
    }
}
