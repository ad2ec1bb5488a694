/*
 * Holds one string, given in the constructor and never changed, since there is no setter.
 */
package org.dalvinex.module;

/**
 * 回复消息的内容
 */
public class ReplyClientBody {
    private String clientInfo;

    public ReplyClientBody(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }
}
