/*
 * Static access point to one shared NettyClientBootstrap, used by app code and by
 * NettyClientHandler for reconnects. create() must run before any other method. Every method reads
 * the stored instance without a null check, so calling one first throws NullPointerException. Each
 * send method delegates to the bootstrap's queue, and registerSend stamps the client id first.
 */
package org.dalvinex;

import android.util.Log;

import com.tt.travelanddriverbxcx.application.LocationApplication;

import org.dalvinex.module.BaseMsg;

public class PushClient {
    private static NettyClientBootstrap bootstrap ;

    public static NettyClientBootstrap getBootstrap() {
        return bootstrap;
    }

    public static void setBootstrap(NettyClientBootstrap bootstrap) {
        PushClient.bootstrap = bootstrap;
    }

    /**
     * Calling create() again replaces the instance, and later calls go to the new one.
     */
    public static void create() {
        NettyClientBootstrap bootstrap = new NettyClientBootstrap();
        setBootstrap(bootstrap);
    }

    public static void start() {
        NettyClientBootstrap bootstrap = getBootstrap();
        // startNetty() returns after posting the connect attempt, so a failed connect is not
        // reported here. An interrupt is only printed.
        try {
            bootstrap.startNetty();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setBootstrap(bootstrap);
    }

    /**
     * Only closes the channel. The exit flag stays false, so the handler reconnects, unlike
     * exit(), which stops reconnecting and drops queued messages.
     */
    public static void close() {
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.closeChannel();
        setBootstrap(bootstrap);
        Log.e("PushClient", "-------------close");
    }

    public static void exit() {
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.exit();
        Log.e("PushClient", "-------------exit");
    }

    /**
     * Returns false until the first connect succeeds.
     */
    public static boolean isOpen() {
        NettyClientBootstrap bootstrap = getBootstrap();
        return bootstrap.isOpen();
    }

    public static void drstatusSend(BaseMsg baseMsg) {
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.drstatusSend(baseMsg);
    }

    public static boolean locationSend(BaseMsg baseMsg) {
        NettyClientBootstrap bootstrap = getBootstrap();
        // Returns the bootstrap's result, which is false for every message.
        return bootstrap.locationSend(baseMsg);
    }

    public static void orderRecSend(BaseMsg baseMsg) {
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.orderRecSend(baseMsg);
    }

    public static void historySend(BaseMsg baseMsg) {
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.historySend(baseMsg);
    }

    public static void registerSend(BaseMsg baseMsg) {
        // Only this sender sets clientId, taken from LocationApplication.uid, before queueing, so
        // callers can pass an empty RegisterMsg.
        baseMsg.setClientId(LocationApplication.uid);
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.registerSend(baseMsg);
    }

    public static void orderStartSend(BaseMsg baseMsg) {
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.orderStartSend(baseMsg);
    }

    public static void orderEndSend(BaseMsg baseMsg) {
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.orderEndSend(baseMsg);
    }
}
