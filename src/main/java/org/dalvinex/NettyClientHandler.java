/*
 * Last handler in the pipeline. It receives each decoded frame as a JSON string, reads its type
 * through BaseMsg, and then replies on the same channel, broadcasts to the UI, or re-enqueues
 * through PushClient. On writer idle it sends a ping, limited to one per 30 s. When the channel
 * goes inactive, it reconnects through the shared bootstrap held by PushClient unless exitFlag was
 * set by NettyClientBootstrap.exit().
 */
package org.dalvinex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.tt.travelanddriverbxcx.Utils.BroadcastUtils;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.AppConstant;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import java.util.Date;

import org.dalvinex.module.BaseMsg;
import org.dalvinex.module.DrstatusMsg;
import org.dalvinex.module.LocationMsg;
import org.dalvinex.module.MsgType;
import org.dalvinex.module.OrderAssignMsg;
import org.dalvinex.module.OrderRecMsg;
import org.dalvinex.module.PingMsg;
import org.dalvinex.module.RegisterMsg;
import org.dalvinex.module.ReplyClientBody;
import org.dalvinex.module.ReplyMsg;

/**
 * SimpleChannelInboundHandler 会在接收到数据后会自动release掉数据占用的Bytebuffer资源。并且继承该类需要指定数据格式。
 */
public class NettyClientHandler extends SimpleChannelInboundHandler<String> {
    private boolean exitFlag = false;
    private static Gson gson = new Gson();
    /**
     * Starts at 0, so the first writer-idle event always sends a ping.
     */
    private long lastPingTime = 0;
    /**
     * In milliseconds. A ping at 10 s resets the 10 s writer-idle timer, and events follow at 20,
     * 30 and 40 s. At 40 s the gap of 30000 is not greater than the interval, so the next ping
     * goes out at 50 s.
     */
    public static final int MIN_PING_INTERVAL = 30 * 1000;

    public boolean isExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(boolean exitFlag) {
        this.exitFlag = exitFlag;
    }

    /**
     * 心跳监听
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Only writer-idle events are acted on. Reader-idle events and other user events are
        // neither handled nor passed on.
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            switch (e.state()) {
                case WRITER_IDLE:
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - lastPingTime) > MIN_PING_INTERVAL) {
                        lastPingTime = System.currentTimeMillis();
                        PingMsg pingMsg = new PingMsg();
                        pingMsg.setClientId(LocationApplication.uid);//心跳中添加客户端的用户ID
                        ctx.writeAndFlush(gson.toJson(pingMsg));
                    }
                    break;
            }
        }
    }


    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        Channel incoming = ctx.channel();
        Log.d("TCP Log", "SimpleChatClient  channelActive :" + incoming.remoteAddress() + "在线  " + incoming.id());
        // Passes the event to the next handler after logging.
        ctx.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Log.d(getClass().getSimpleName(), "------------channelInactive");
        // Uses whatever bootstrap PushClient holds, so PushClient.create() must have run.
        // startNetty() shuts down the current loop group and connects again.
        if (!isExitFlag()) {
            // 如果要求不退出，则仍然连接网络TCP
            NettyClientBootstrap bootstrap = PushClient.getBootstrap();
            // 重新连接
            bootstrap.startNetty();
        }
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The superclass passes the exception on to the next handler.
        super.exceptionCaught(ctx, cause);
        Log.e("TCP Log", "出现异常了。。。。。。。。。。。。。。" + cause.toString());
        cause.printStackTrace();
    }


    /**
     * 服务器有消息通知过来 在此方法获取数据，进行操作
     *
     * @param channelHandlerContext
     * @param json
     * @throws Exception
     */
    @Override
    protected void messageReceived(ChannelHandlerContext channelHandlerContext, String json) throws Exception {
        Log.e("TCP Log", "messageReceived msg  ----------" + json);
        // Parsed as BaseMsg only to read the type; several cases parse the same JSON again into
        // their own class.
        BaseMsg baseMsg = gson.fromJson(json, BaseMsg.class);
        switch (baseMsg.getType()) {
            case ASK:
                // Answers a server ASK with a fixed client-info body.
                ReplyClientBody clientBody = new ReplyClientBody("client info **** !!!");
                ReplyMsg replyMsg = new ReplyMsg();
                replyMsg.setBody(clientBody);
                channelHandlerContext.writeAndFlush(gson.toJson(replyMsg));
                break;
            case DR_STATUS:
                // Echoes the server's message back after setting this client's id, status 0 and
                // onOffStatus 1.
                DrstatusMsg reMsg = gson.fromJson(json, DrstatusMsg.class);
                //接收服务器消息后，可以根据type的类型来区分不同的业务
                reMsg.setClientId(LocationApplication.uid);
                reMsg.setStatus(0);
                reMsg.setOnOffStatus(1);
                // 回传司机当前状态
                channelHandlerContext.writeAndFlush(gson.toJson(reMsg));
                break;
            // ORDER, ORDER_RECIVE_END and ORDER_CANCEL are only forwarded to the UI.
            case ORDER:
                dealIntent(json);
                Log.d("TCP Log", "ORDER msg: " + json);
                break;
            case ORDER_RECIVE_END:
                dealIntent(json);
                Log.d("TCP Log", "ORDER_RECIVE_END msg: " + json);
                break;
            case ORDER_CANCEL:
                dealIntent(json);
                Log.d("TCP Log", "ORDER_CANCEL msg: " + json);
                break;
            case ORDER_ASSIGN:
                OrderAssignMsg assignMsg = gson.fromJson(json, OrderAssignMsg.class);
                // Builds an ORDER_RECIVE acknowledgement from the assignment: fromUser is the
                // assigning clientId, the coordinates are the start point, and the timestamp is
                // now. It is written straight to the channel, bypassing the bootstrap's queue, and
                // then the original JSON goes to the UI.
                OrderRecMsg orderRecMsg = new OrderRecMsg();
                orderRecMsg.setClientId(LocationApplication.uid);
                orderRecMsg.setFromUser(assignMsg.getClientId());
                orderRecMsg.setLatitude(assignMsg.getStartLatitude());
                orderRecMsg.setLongitude(assignMsg.getStartLongitude());
                orderRecMsg.setTimestamp(new Date().getTime());
                orderRecMsg.setOrderId(assignMsg.getOrderId());
                orderRecMsg.setType(MsgType.ORDER_RECIVE);
                Log.d("TCP Log", "receive ORDER from server----------" + gson.toJson(orderRecMsg));
                channelHandlerContext.writeAndFlush(gson.toJson(orderRecMsg));
                dealIntent(json);
                break;
            case REPLY:
                ReplyMsg receivedReply = gson.fromJson(json, ReplyMsg.class);
                ReplyClientBody receivedBody = receivedReply.getBody();
                Log.d("TCP Log", "receive client msg: " + receivedBody.getClientInfo());
                break;

            case LOCATION:
                LocationMsg  lmsg= gson.fromJson(json, LocationMsg.class);
                Log.d("TCP Log", "接收到乘客上报地理位置 : " + json);


                // Location updates use the MAPNAC_RECEIVER action instead of ORDER_RECEIVERINFO.
                // The extra carries the message serialized again, not the raw frame.
                Intent intent = new Intent(AppConstant.MAPNAC_RECEIVER);
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", lmsg.getType());
                intent.putExtras(bundle);
                intent.putExtra("baseMsg", new Gson().toJson(lmsg));
                BroadcastUtils.sendLocationBroadcast(intent);
                break;


            case REGISTER:
                //发送客户端注册信息
                RegisterMsg registerMsg = new RegisterMsg();
                // PushClient.registerSend fills in the client id and queues the message like any
                // other send.
                PushClient.registerSend(registerMsg);
                break;
            // PONG replies need no action.
            case PONG:
                break;
            default:
                Log.d("TCP Log", "default.........." + baseMsg.getType() + ";" + json);
                break;
        }
        ReferenceCountUtil.release(baseMsg);//手动释放 调用release()方法；
    }

    //发送到Activity中更新UI信息
    private void dealIntent(String json) {
        Log.e(getClass().getSimpleName(), json);
        // The JSON is parsed again only to put the type into the bundle. The raw string travels
        // under "baseMsg" for the receiver to parse.
        BaseMsg baseMsg = gson.fromJson(json, BaseMsg.class);
        Intent intent = new Intent(AppConstant.ORDER_RECEIVERINFO);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", baseMsg.getType());
        intent.putExtras(bundle);
        intent.putExtra("baseMsg", json);
        BroadcastUtils.sendLocationBroadcast(intent);
    }
}
