/*
 * Defines one shared key for keeping a NettyChannel among Netty channel attributes.
 */
package org.dalvinex.module;

import io.netty.util.AttributeKey;

/**
 * 记录Netty Map常量
 */

public class AttributeMapConstant {
    /**
     * valueOf returns the same key for this name on every call.
     */
    public static final AttributeKey<NettyChannel> NETTY_CHANNEL_KEY = AttributeKey.valueOf("netty.channel");

}
