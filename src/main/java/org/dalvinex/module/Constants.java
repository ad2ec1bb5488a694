/*
 * Static holder with no locking; it is null until setClientId runs, and reads return the last
 * value set.
 */
package org.dalvinex.module;

/**
 * 推送客户端常量：当前登录司机的客户端ID（LocationApplication 设置，新消息的 clientId 取它）
 */
public class Constants {
    private static String clientId;

    public static void setClientId(String id) {
        clientId = id;
    }

    public static String getClientId() {
        return clientId;
    }
}
