/*
 * body is null until setBody runs or parsing fills it, so callers of getBody must handle null.
 */
package org.dalvinex.module;

/**
 * 回复消息
 */
public class ReplyMsg extends BaseMsg {
    private ReplyClientBody body;

    public ReplyMsg() {
        super(MsgType.REPLY);
    }

    public ReplyClientBody getBody() {
        return body;
    }

    public void setBody(ReplyClientBody body) {
        this.body = body;
    }
}
