/*
 * Keeps one TCP connection to the AppConstant host and port and sends messages over it as UTF-8
 * JSON strings, each framed with a 4-byte length prefix. start() replaces the event loop group and
 * Bootstrap, then posts a connect attempt to a background HandlerThread that blocks until the
 * connect finishes. The result is posted to startNettyCallBack: on success it sends the register
 * message and drains the pending queue, and on failure it posts another attempt. Every outgoing
 * message goes through addMsg into noSendQueue. A message is written immediately only when the
 * channel is open and a drain has finished; otherwise it waits for the next successful connect.
 */
package org.dalvinex;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.AppConstant;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Queue;

import org.dalvinex.module.BaseMsg;
import org.dalvinex.module.RegisterMsg;

/**
 * NETTY TCP 客户端引导器 实现一个NETTY客户端
 */
public class NettyClientBootstrap {

    private final static EventExecutorGroup group = new DefaultEventExecutorGroup(20);
    /**
     * Assigned only on the connect thread after a successful connect, and read by senders and
     * isOpen(). After a close it still points at the old channel, so isOpen() reports that
     * channel's state.
     */
    public SocketChannel socketChannel;
    private Bootstrap mBootstrap;
    /**
     * Replaced on each start() and shut down by exit().
     */
    private EventLoopGroup loopGroup;
    /**
     * Holds the handler of the latest channel, so exit() can set its exit flag before closing and
     * stop the reconnect in channelInactive.
     */
    private NettyClientHandler nettyClientHandler;

    private Context context;

    /**
     * Created on the first start() and reused afterwards, so connect attempts run one at a time on
     * this thread.
     */
    private HandlerThread startNettyThread;
    private Handler startNettyHandler;
    private Handler mHandler;

    /**
     * Values of msg.what posted to startNettyCallBack by the connect thread.
     */
    private final int NETTY_START_SUCCESS = 0;
    private final int NETTY_START_FAILED = 1;
    private int port = AppConstant.TCP_port;
    private String host = AppConstant.TCP_ip;
    private static Gson gson = new Gson();
    /**
     * FIFO, so messages go out in the order they were added. ArrayDeque rejects null, so add(null)
     * throws NullPointerException.
     */
    private Queue<BaseMsg> noSendQueue = new ArrayDeque<>(0);
    /**
     * Starts false, so addMsg only queues until the first popAllMsg after a successful connect. It
     * becomes true after that and stays true.
     */
    private boolean isQueueIdle = false;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the constructor must run on
     * a thread that has one, and the callback runs on that thread.
     */
    public NettyClientBootstrap() {
        /**
         * 启动获取链接状态的回调Handler
         */
        startNettyCallBack = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Register goes first so the server sees it before any queued message.
                    case NETTY_START_SUCCESS: {
                        //发送注册用户信息
                        sendRegisterMsg();
                        popAllMsg();
                    }
                    break;
                    case NETTY_START_FAILED: {
                        // Posts another connect attempt immediately, so retries repeat with no
                        // delay until one succeeds.
                        startNettyHandler.sendEmptyMessage(0);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Called by PushClient.start() and by NettyClientHandler.channelInactive() to reconnect.
     */
    public synchronized void startNetty() throws InterruptedException {
        start();
    }

    private void sendRegisterMsg() {
        RegisterMsg registerMsg = new RegisterMsg();
        registerMsg.setClientId(LocationApplication.uid);
        socketChannel.writeAndFlush(gson.toJson(registerMsg));
    }

    /**
     * Netty 启动方法
     *
     * @throws InterruptedException
     */
    private synchronized void start() throws InterruptedException {
        if (loopGroup != null) {
            // Shutting down the previous group releases its threads before a new group is built.
            loopGroup.shutdownGracefully();
        }
        EventLoopGroup group = loopGroup = new NioEventLoopGroup();
        mBootstrap = new Bootstrap();
        mBootstrap.channel(NioSocketChannel.class);
        mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        mBootstrap.group(group);
        mBootstrap.remoteAddress(host, port);
        mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {
                // Fires a reader-idle event after 20 s without reads and a writer-idle event after
                // 10 s without writes; all-idle is disabled (0).
                socketChannel.pipeline().addLast(new IdleStateHandler(20, 10, 0));//20秒未读、10秒未写时会回调Handler的userEventTriggered()方法
                // The length field is at offset 0, is 4 bytes long, has no adjustment, and is
                // stripped. For example, 00 00 00 05 followed by "hello" reaches the next handler
                // as "hello".
                socketChannel.pipeline().addLast("frameDecoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                // Prepends the 4-byte payload length on writes, matching the decoder above.
                socketChannel.pipeline().addLast("frameEncoder", new LengthFieldPrepender(4));
                socketChannel.pipeline().addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
                socketChannel.pipeline().addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
                // A new handler is created per channel, and the field is updated so exit() reaches
                // the current one.
                nettyClientHandler = new NettyClientHandler();
                socketChannel.pipeline().addLast(nettyClientHandler);
            }
        });

        // The handler reads mBootstrap when each message is handled, so later starts reuse it with
        // the newest bootstrap.
        if (startNettyThread == null) {
            startNettyThread = new HandlerThread("start_netty");
            startNettyThread.start();
            startNettyHandler = new Handler(startNettyThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    boolean isSuccess = false;
                    try {
                        // sync() blocks this thread and rethrows the cause of a failed connect, so
                        // failures usually reach the catch below.
                        ChannelFuture future = mBootstrap.connect(new InetSocketAddress(host, port)).sync();
                        if (future.isSuccess()) {
                            socketChannel = (SocketChannel) future.channel();
                            Log.d("TCP Log", "connect server  成功---------");
                            isSuccess = true;
                        } else {
                            Log.d("TCP Log", "connect server  失败---------");
                        }
                    } catch (Exception e) {
                        Log.d("TCP Log", "无法连接----------------");
                    }

                    // The result is posted back, so registering and draining run on the callback
                    // thread rather than here.
                    if (isSuccess) {
                        startNettyCallBack.sendEmptyMessage(NETTY_START_SUCCESS);
                    } else {
                        startNettyCallBack.sendEmptyMessage(NETTY_START_FAILED);
                    }
                }
            };
        }
        // Each start() posts exactly one connect attempt.
        startNettyHandler.sendEmptyMessage(0);
    }

    /**
     * Does not set the handler's exit flag, so the resulting channelInactive starts a reconnect.
     */
    public void closeChannel() {
        if (socketChannel != null) {
            socketChannel.close();
        }
    }

    public void exit() {
        if (nettyClientHandler != null) {
            // The flag is set before the close so the channelInactive that follows does not
            // reconnect.
            nettyClientHandler.setExitFlag(true);
        }

        if (socketChannel != null) {
            socketChannel.close();
        }
        if (loopGroup != null) {
            loopGroup.shutdownGracefully();
        }
        // Unsent messages are dropped.
        noSendQueue.clear();//清空消息队列信息
    }

    /**
     * Returns false before the first successful connect.
     */
    public boolean isOpen() {
        if (socketChannel != null)
            return socketChannel.isOpen();
        return false;
    }

    public void drstatusSend(BaseMsg baseMsg) {
        addMsg(baseMsg);
    }

    public void orderStartSend(BaseMsg baseMsg) {
        addMsg(baseMsg);
    }

    public void orderRecSend(BaseMsg baseMsg) {
        addMsg(baseMsg);
    }

    public void orderEndSend(BaseMsg baseMsg) {
        addMsg(baseMsg);
    }

    /**
     * Enqueues the message and returns false whatever happens to the send.
     */
    public boolean historySend(BaseMsg baseMsg) {
        addMsg(baseMsg);
        return false;
    }

    public boolean locationSend(BaseMsg baseMsg) {
        addMsg(baseMsg);
        return false;
    }

    public boolean registerSend(BaseMsg baseMsg) {
        addMsg(baseMsg);
        return false;
    }

    /**
     * Synchronized with popAllMsg, so a direct drain never overlaps another drain and queue order
     * is kept.
     */
    private synchronized void addMsg(BaseMsg baseMsg) {
        noSendQueue.add(baseMsg);
        if (isOpen() && isQueueIdle) {
            popAllMsg();
        }
    }

    private synchronized BaseMsg popMsg() {
        return noSendQueue.poll();
    }

    /**
     * writeAndFlush is asynchronous, so returning means each message was handed to the channel,
     * not delivered.
     */
    private synchronized void popAllMsg() {
        // Cleared during the loop and set afterwards, which allows addMsg to drain directly from
        // then on.
        isQueueIdle = false;
        for (BaseMsg msg = popMsg(); msg != null; msg = popMsg()) {
            socketChannel.writeAndFlush(gson.toJson(msg));
        }
        isQueueIdle = true;
    }

    private Handler startNettyCallBack;

}
