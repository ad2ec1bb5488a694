package org.dalvinex.module;

/**
 * Message kinds exchanged over the connection. Renaming or reordering constants changes name() and
 * ordinal(), so both ends must agree on any change.
 */
public enum MsgType {
    /***
     * PING类型
     */
    PING,
    /***
     * ASK类型，用于请求
     */
    ASK,
    /***
     * REPLY类型，用于回复
     */
    REPLY,
    /**
     * Login request type.
     */
    LOGIN,
    /**
     * 推送
     */
    PUSH,
    /**
     * 司机位置
     */
    LOCATION,
    /**
     * Registration request type.
     */
    REGISTER,
    /**
     * HEARTBEAT
     */
    PONG,
    /**
     * 下单
     */
    ORDER,
    /**
     * 派单
     */
    ORDER_RECIVE,
    /**
     * 司机状态变化
     */
    DR_STATUS,
    /**
     * 顾客状态变化
     */
    CU_STATUS,
    /**
     * 订单开始
     */
    ORDER_START,
    /**
     * 订单结束
     */
    ORDER_END,
    /**
     * 取消订单
     */
    ORDER_CANCEL,
    /**
     * 上线
     */
    CU_SUBSCRIBE,
    /**
     * 下线
     */
    DISCONNECT,
    /**
     * 平台派单
     */
    ORDER_ASSIGN,
    /**
     * 派单完成
     */

    ORDER_RECIVE_END,
    /**
     * 用户轨迹
     */
    USER_TRACK;

}
