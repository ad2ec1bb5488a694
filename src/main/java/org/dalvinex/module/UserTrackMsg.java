/*
 * Incoming query: both times have only getters and read 0 when the JSON lacks them.
 */
package org.dalvinex.module;

/**
 * 用户轨迹查询消息；startTime、time 为毫秒
 */
public class UserTrackMsg extends BaseMsg {
    private long startTime;
    private long time;

    public UserTrackMsg() {
        super(MsgType.USER_TRACK);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTime() {
        return time;
    }
}
