package org.dalvinex.module;

/**
 * 通道属性的值类型（AttributeMapConstant.NETTY_CHANNEL_KEY）
 */
public class NettyChannel {
}
