/*
 * Runs a background Android service that starts trace collection, polls the current position at
 * each gather interval and forwards each fix both to a push channel and as a local broadcast.
 * onCreate registers the order receiver, builds the listeners and sets the intervals;
 * onStartCommand reads an entity name and calls init, which starts the trace, starts gathering a
 * second later and begins the polling loop. Fixes arrive through either the entity or the track
 * listener, and both feed showRealtimeTrack, which writes shared static state such as pointList
 * and the application's driver location. Broadcasts asking for a user track or an order end
 * trigger paged history queries or a distance query, whose results are broadcast back, while order
 * broadcasts play a notification sound.
 */
package com.tt.travelanddriverbxcx.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.Trace;
import com.baidu.trace.api.analysis.OnAnalysisListener;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.travelanddriverbxcx.Utils.BroadcastUtils;
import com.tt.travelanddriverbxcx.Utils.CommonUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.AppConstant;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomTraceClient;
import com.tt.travelanddriverbxcx.module.CurrentLocation;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dalvinex.PushClient;
import org.dalvinex.module.LocationMsg;
import org.dalvinex.module.MsgType;
import org.dalvinex.module.OrderEndMsg;
import org.dalvinex.module.UserTrackMsg;

public class TrackService extends Service {

    private static final String TAG="MyService";
    // 服务使用的WakeLock
    public static PowerManager.WakeLock wakeLock = null;
    private static boolean isRegister = false;
    // 电源管理器
    protected static PowerManager powerManager = null;
    // 轨迹服务
    protected static Trace trace = null;
    // 轨迹服务监听器
    private OnTrackListener trackListener = null;
    // 是否已开始
    private boolean isStarted=false;
    // 应用
    private LocationApplication trackApp = null;
    private TrackReceiver trackReceiver =new TrackReceiver();
    /**
     * Created in onCreate, registered through BroadcastUtils for both receiver actions, and
     * unregistered in onDestroy.
     */
    private OrderAssignReceiver receiver;
    // track handler
    private TrackUploadHandler mHandler = null;

    private static PolylineOptions polyline = null;
    /**
     * Grows by one LatLng for each fix passed to either showRealtimeTrack overload; being static,
     * it outlives any single service instance.
     */
    private static List<LatLng> pointList = new ArrayList<LatLng>();
    // 轨迹服务类型
    private int traceType = 2;
    // 开启轨迹服务状态
    private boolean isTraceStarted = false;
    // 采集周期（单位 : 秒）
    private int gatherInterval = 3;
    // 打包周期（单位 : 秒）
    private int packInterval = 20;
    // 实体监听器
    private OnEntityListener entityListener = null;
    /**
     * In seconds, not milliseconds: OrderAssignReceiver divides the message's millisecond values
     * by 1000 before storing them here, and the history and driving-behaviour queries read them.
     */
    public static long startTime;
    public static long endTime;

    protected static boolean isTraceStart = false;// true 轨迹服务开启
    //语音播放
    private MediaPlayer player;

    /**
     * Only overwritten when the start intent has an extras bundle; a start without extras keeps
     * the previous value.
     */
    private String entityName;
    private Intent serviceIntent = null;
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service can be restarted by the system with a null intent, so the extras are
        // read only when present.
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                entityName = intent.getStringExtra("entityName");
            }
        }
        // init runs on every start command, so repeated starts issue startTrace and startGather
        // again and restart the polling loop.
        init();
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // Unregisters the order receiver and removes the pending poll, so no further
        // getCurrentLocation calls are queued after destruction.
        super.onDestroy();
        //取消注册广播
        BroadcastUtils.unregisterLocationReceiver(receiver);
        stopRealTimeLoc();
    }

    @Override
    public void onCreate() {
        System.out.println("TrackService onCreate");
        trackApp = (LocationApplication) getApplication();

        // initListener must run before onStartCommand reaches init, because startTrace and
        // startGather are handed traceListener; powerManager must likewise be set before the start
        // callback can call registerPowerReceiver.
        receiver = new OrderAssignReceiver();
        IntentFilter myIntentFilter = new IntentFilter(AppConstant.SERVICE_RECEIVER);
        myIntentFilter.addAction(AppConstant.ORDER_RECEIVERINFO);
        BroadcastUtils.registerLocationReceiver(receiver,myIntentFilter);

        initListener();
        setInterval();
        powerManager = (PowerManager) trackApp.getSystemService(Context.POWER_SERVICE);
        mHandler = new TrackUploadHandler(this);
        super.onCreate();
    }

    /**
     * 使用百度鹰眼进行轨迹管理
     * 1.开始轨迹服务
     * 2.开始采集定位信息
     * 3.获取实时定位信息
     */
    private void init(){
        // The start result arrives asynchronously in onStartTraceCallback; nothing here waits for
        // it.
        CustomTraceClient.getInstance().startTrace(new Trace(AppConstant.SERVICE_ID, LocationApplication.uid), traceListener);
        // The Handler binds to the calling thread's looper; onStartCommand runs on the main
        // thread, so gathering starts there one second later, on a fixed delay rather than after
        // the start callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomTraceClient.getInstance().startGather(traceListener);
            }
        },1000);
        // Polling begins at once, in parallel with the trace start and before gathering is
        // requested.
        startRealTimeLoc(gatherInterval);
    }

    /**
     * 监听服务
     * traceListener：监听轨迹服务（上传管理）
     * entityListener：监听实体信息（实时定位管理）
     * trackListener：监听轨迹信息（轨迹查询管理）
     */
    private void initListener() {
        // Each listener is built only once, so calling this again keeps the existing instances.
        if (null == traceListener) {
            initOnTraceListener();
        }

        if (null == entityListener) {
            initOnEntityListener();
        }

        if (null == trackListener) {
            initOnTrackListener();
        }
    }

    /**
     * 监听轨迹信息（轨迹查询管理）
     */
    private List<LatLng> trackPoints = new ArrayList<LatLng>();
    /**
     * One-based page of the current history query; pages hold AppConstant.PAGE_SIZE points each.
     */
    private int pageIndex = 1; // 返回结果查询页：第一页
    private void initOnTrackListener(){
        trackListener = new OnTrackListener(){
            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
                // Only status 0 is handled; any other status is dropped without feedback.
                int status = response.getStatus();
                if (0 == status) {
                    LatestPoint point = response.getLatestPoint();
                    // A missing or zero point sets the client's show-real flag and returns before
                    // any location state changes.
                    if (null == point || CommonUtil.isZeroPoint(point.getLocation().getLatitude(),
                            point.getLocation().getLongitude())) {
                        CustomTraceClient.getInstance().setShowRealFlg(true);
                        return;
                    }

                    LatLng currentLatLng = CommonUtil.convertTrace2Map(point.getLocation());
                    // A failed conversion also leaves CurrentLocation untouched.
                    if (null == currentLatLng) {
                        return;
                    }
                    // locTime is taken as the point reports it, while the entity path converts its
                    // time string with toTimeStamp.
                    CurrentLocation.locTime = point.getLocTime();
                    CurrentLocation.latitude = currentLatLng.latitude;
                    CurrentLocation.longitude = currentLatLng.longitude;

                    // Sends this fix through the same upload-and-broadcast path the entity
                    // listener uses.
                    showRealtimeTrack(point);

                }
            }
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                int total = response.getTotal();
                // A non-zero status shows the server message and ends the query; no further pages
                // are requested.
                if (0 != response.getStatus()) {
                    Toast.makeText(TrackService.this.getApplication(), response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    if (0 == total) {
                        Toast.makeText(TrackService.this.getApplication(), "未查询到轨迹", Toast.LENGTH_SHORT).show();

                    } else {
                        List<TrackPoint> points = response.getTrackPoints();
                        if (null != points) {
                            for (TrackPoint trackPoint : points) {

                                // Zero points are skipped; the others are converted and appended
                                // to trackPoints, which collects points across all pages of one
                                // query.
                                if(!CommonUtil.isZeroPoint(trackPoint.getLocation().getLatitude(),trackPoint.getLocation().getLongitude())){
                                    trackPoints.add(CommonUtil.convertTrace2Map(trackPoint.getLocation()));
                                }
                            }
                        }
                        // Pages chain until the total is covered; with a PAGE_SIZE of 100 and a
                        // total of 250, page 1 asks for page 2 (250 > 100), page 2 asks for page 3
                        // (250 > 200), and page 3 stops (250 ≤ 300) and broadcasts. The
                        // pre-increment updates the field before the call.
                        if (total > pageIndex * AppConstant.PAGE_SIZE) {
                            queryHistoryTrack(++pageIndex);
                        }else {
                            // The final broadcast carries every accumulated point as JSON, typed
                            // USER_TRACK with an empty UserTrackMsg, plus the distance from the
                            // last page's response.
                            Intent intent = new Intent(AppConstant.MAPNAC_RECEIVER);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("type", MsgType.USER_TRACK);
                            intent.putExtras(bundle);
                            intent.putExtra("baseMsg", new Gson().toJson(new UserTrackMsg()));
                            intent.putExtra("track",new Gson().toJson(trackPoints));
                            intent.putExtra("distance",response.getDistance());
                            BroadcastUtils.sendLocationBroadcast(intent);
                        }

                    }
                }
            }
            @Override
            public void onDistanceCallback(DistanceResponse response) {
                super.onDistanceCallback(response);
                // The result of queryHistoryDistance goes back to MAPNAC_RECEIVER listeners as an
                // ORDER_END message with an empty OrderEndMsg and the distance.
                Intent intent = new Intent(AppConstant.MAPNAC_RECEIVER);
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", MsgType.ORDER_END);
                intent.putExtras(bundle);
                intent.putExtra("baseMsg", new Gson().toJson(new OrderEndMsg()));
                intent.putExtra("distance",response.getDistance());
                BroadcastUtils.sendLocationBroadcast(intent);
            }
        };
    }
    /**
     * 监听轨迹服务（上传管理）
     */
    private void initOnTraceListener() {
        traceListener = new OnTraceListener() {
            @Override
            public void onStartTraceCallback(int errorNo, String message) {
                // Treated as started when errorNo is 0 or at least 10003; the flag is then set on
                // the application, persisted through the client, and the power receiver is
                // registered.
                if(errorNo==0||10003<=errorNo){
                    trackApp.isTraceStarted = true;
                    CustomTraceClient.getInstance().updateSpTraceStatus(true);
                    registerPowerReceiver();
                }
            }
            @Override
            public void onStopTraceCallback(int errorNo, String message) {
                // Only 0 or 11004 counts as stopped; both application flags and the stored status
                // are cleared and the power receiver is unregistered.
                if(errorNo==0||11004==errorNo) {
                    trackApp.isTraceStarted = false;
                    trackApp.isGatherStarted = false;
                    CustomTraceClient.getInstance().clearTraceStatus();
                    unregisterPowerReceiver();
                }
            }
            @Override
            public void onStartGatherCallback(int errorNo, String message) {

                // Only 0 or 12003 marks gathering as started.
                if(errorNo==0||12003==errorNo){
                    trackApp.isGatherStarted = true;
                    CustomTraceClient.getInstance().updateSpGatherStatus(true);
                }
            }
            @Override
            public void onStopGatherCallback(int errorNo, String message) {
                // Only 0 or 13003 marks gathering as stopped.
                if(errorNo==0||13003==errorNo){
                    trackApp.isGatherStarted = false;
                    CustomTraceClient.getInstance().updateSpGatherStatus(false);
                }
            }

            @Override
            public void onPushCallback(byte messageNo, PushMessage message) {
            }
        };
    }
    public void startMonitorService(){
        // Started on the application context; the intent is kept in serviceIntent.
        serviceIntent = new Intent(trackApp, MonitorService.class);
        trackApp.startService(serviceIntent);
    }

    private void registerPowerReceiver() {
        // Guarded by the application-level isRegisterPower flag, so repeated start callbacks
        // register the receiver once; the wake lock and receiver are created lazily and reused
        // afterwards.
        if (!trackApp.isRegisterPower) {
            if (null == wakeLock) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
            }
            if (null == powerReceiver) {
                powerReceiver = new PowerReceiver(wakeLock);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on the application context, which is also where unregisterPowerReceiver
            // removes it.
            trackApp.registerReceiver(powerReceiver, filter);
            trackApp.isRegisterPower = true;
        }
    }


    private void unregisterPowerReceiver() {
        // The flag is reset even when powerReceiver is null, so a later start can register again.
        if (trackApp.isRegisterPower) {
            if (null != powerReceiver) {
                trackApp.unregisterReceiver(powerReceiver);
            }
            trackApp.isRegisterPower = false;
        }
    }


    private PowerReceiver powerReceiver = null;

    private void onStartTrace() {
        Toast.makeText(getApplicationContext(), "正在开启轨迹服务，请稍候", Toast.LENGTH_LONG).show();
        isStarted = true;
    }

    /**
     * Stays null until initOnTraceListener runs from onCreate.
     */
    private OnTraceListener traceListener =null;
    /**
     * 监听实体信息（实时定位管理）
     */
    private void initOnEntityListener() {
        entityListener = new OnEntityListener() {

            @Override
            public void onReceiveLocation(TraceLocation location) {
                // Fixes with a non-zero status or zero coordinates are dropped before any state
                // changes.
                if (0 != location.getStatus()
                        || CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                    return;
                }

                LatLng currentLatLng = CommonUtil.convertTraceLocation2Map(location);
                if (null == currentLatLng) {
                    return;
                }

                // toTimeStamp turns the location's time string into a seconds value;
                // showRealtimeTrack multiplies the same conversion by 1000 for the upload.
                CurrentLocation.locTime = CommonUtil.toTimeStamp(location.getTime());
                CurrentLocation.latitude = currentLatLng.latitude;
                CurrentLocation.longitude = currentLatLng.longitude;
                showRealtimeTrack(location);
            }

        };
    }

    protected void showRealtimeTrack(LatestPoint point){
        // Converts the point, appends it to pointList, uploads a LocationMsg tagged with the
        // application's passenger and order ids, broadcasts the same message locally, and finally
        // publishes the position as driverLocation.
        LatLng latLng = CommonUtil.convertTrace2Map(point.getLocation());
        pointList.add(latLng);
        //更新位置信息至服务端
        LocationMsg lmsg = new LocationMsg();
        lmsg.setConnectUser(LocationApplication.passengerId);
        lmsg.setOrderId(LocationApplication.orderId);
        lmsg.setLatitude(latLng.latitude);
        lmsg.setLongitude(latLng.longitude);
        lmsg.setDirection(point.getDirection());
        lmsg.setSpeed((float) point.getSpeed());
        // locTime is in seconds and the message wants milliseconds; for example 12 s becomes 12000
        // ms, and the 1000L keeps the product in long arithmetic.
        lmsg.setTimestamp(point.getLocTime() * 1000L);
        System.out.println("locationSend LocationMsg ====== " + new Gson().toJson(lmsg));
        PushClient.locationSend(lmsg);
        //广播位置信息
        Intent intent = new Intent(AppConstant.MAPNAC_RECEIVER);
        Bundle bundle = new Bundle();
        // The type extra lets receivers pick the message class before parsing baseMsg.
        bundle.putSerializable("type", lmsg.getType());
        intent.putExtras(bundle);
        intent.putExtra("baseMsg", new Gson().toJson(lmsg));
        BroadcastUtils.sendLocationBroadcast(intent);
        LocationApplication.driverLocation = latLng;
    }

    /*
    * 展示实时定位位置
    * */
    protected void showRealtimeTrack(TraceLocation location) {

        // Same steps as the LatestPoint overload; only direction, speed and time are read from a
        // TraceLocation instead.
        LatLng latLng = CommonUtil.convertTraceLocation2Map(location);
        pointList.add(latLng);
        //更新位置信息至服务端
        LocationMsg lmsg = new LocationMsg();
        lmsg.setConnectUser(LocationApplication.passengerId);
        lmsg.setOrderId(LocationApplication.orderId);
        lmsg.setLatitude(latLng.latitude);
        lmsg.setLongitude(latLng.longitude);
        lmsg.setDirection(location.getDirection());
        lmsg.setSpeed(location.getSpeed());
        // Converted to seconds first, then to milliseconds, matching the other overload.
        lmsg.setTimestamp(CommonUtil.toTimeStamp(location.getTime()) * 1000L);
        System.out.println("locationSend LocationMsg ====== " + new Gson().toJson(lmsg));
        PushClient.locationSend(lmsg);
        //广播位置信息
        Intent intent = new Intent(AppConstant.MAPNAC_RECEIVER);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", lmsg.getType());
        intent.putExtras(bundle);
        intent.putExtra("baseMsg", new Gson().toJson(lmsg));
        BroadcastUtils.sendLocationBroadcast(intent);
        LocationApplication.driverLocation = latLng;
    }

    /**
     * 设置采集和打包周期
     */
    private void setInterval() {
        // Runs once from onCreate with 3 s gathering and 20 s packing; changing the fields later
        // has no effect unless this is called again.
        CustomTraceClient.getInstance().setInterval(gatherInterval, packInterval);
    }

    /**
     * 开启客户端定时器，按给定间隔（秒）获取一次实时位置
     * @param gatherInterval
     */
    private RealTimeHandler realTimeHandler = new RealTimeHandler();
    /**
     * The loop currently scheduled, or null when none is running; each runnable keeps the interval
     * it was created with.
     */
    private RealTimeLocRunnable realTimeLocRunnable = null;
    /**
     * Each call stops the loop started earlier before it stores and posts the new runnable.
     */
    public void startRealTimeLoc(int gatherInterval) {
        stopRealTimeLoc();
        realTimeLocRunnable = new RealTimeLocRunnable(gatherInterval);
        // Posted with no delay, so the first location request happens immediately.
        realTimeHandler.post(realTimeLocRunnable);
    }

    public void stopRealTimeLoc() {
        if (null != realTimeHandler && null != realTimeLocRunnable) {
            // Removing the pending post ends the loop, since each run schedules its own successor;
            // nulling the field makes the next start create a fresh runnable.
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
            realTimeLocRunnable = null;
        }
    }

    private HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest();
    /**
     * Resets the page to 1 and empties trackPoints before asking for page 1, so a new query never
     * mixes with points from an earlier one.
     */
    private void setHistoryTrackRequest() {
        // 从第一页开始查询历史轨迹
        pageIndex = 1;
        trackPoints.clear();
        CustomTraceClient.getInstance().queryHistoryTrack(startTime, endTime, trackListener, pageIndex);
    }

    /**
     * The parameter shadows the field; the caller passes the already-incremented field.
     */
    private void queryHistoryTrack(int pageIndex) {
        // 查询历史轨迹
        CustomTraceClient.getInstance().queryHistoryTrack(startTime, endTime, trackListener, pageIndex);
    }

    private void queryHistoryDistance(long startTime,long endTime) {
        // Times arrive in seconds and are multiplied by 1000 for Date, so 60 becomes Date(60000);
        // the pattern's hh is a 12-hour clock. The text is posted to the application's handler
        // with what 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss");
        trackApp.getmHandler().obtainMessage(0,
                "开始时间 : " + formatter.format(new Date(startTime * 1000)) +
                        "结束时间 : " + formatter.format(new Date(endTime * 1000))
        ).sendToTarget();
        // 查询历史里程
        CustomTraceClient.getInstance().queryTraceDistance(startTime, endTime, trackListener);
    }

    private OnAnalysisListener mAnalysisListener = null;

    /**
     * 查询驾驶行为
     */
    private void queryDrivingBehavior() {
        CustomTraceClient.getInstance().queryDrivingBehavior(startTime, endTime, mAnalysisListener);
    }


    /**
     * track handler
     * 根据消息类型更新轨迹服务开启状态
     */
    static class TrackUploadHandler extends Handler{
        /**
         * A weak reference lets the service be collected while messages are still queued for this
         * handler.
         */
        WeakReference<TrackService> trackUpload ;
        TrackUploadHandler(TrackService trackService){
            trackUpload = new WeakReference<TrackService>(trackService);
        }
        @Override
        public void handleMessage(Message msg){
            TrackService tu = trackUpload.get();
            // 0, 10008, 10009 and 10006 mark the trace as started; 1 and 10004 mark it stopped;
            // any other code changes nothing.
            switch (msg.what){
                case 0:
                case 10008:
                case 10009:
                case 10006:
                    tu.isTraceStarted   = true ;
                    break;
                case 1:
                case 10004:
                    tu.isTraceStarted = false ;
                    break ;
                default:
                    break;
            }
        }
    }

    /**
     * Each run asks the client for the current location, whose results reach entityListener or
     * trackListener, then reposts itself after interval seconds; an interval of 3 gives a 3000 ms
     * delay.
     */
    class RealTimeLocRunnable implements Runnable {
        private int interval = 0;
        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }
        @Override
        public void run() {
            CustomTraceClient.getInstance().getCurrentLocation(entityListener, trackListener);
            realTimeHandler.postDelayed(this, interval * 1000);
        }
    }

    static class RealTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * 订单分配接收
     */
    private class OrderAssignReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on these actions must carry a "type" extra holding a MsgType,
            // because the switch dispatches on it.
            Bundle bundles = intent.getExtras();
            MsgType type = (MsgType) bundles.get("type");
            String msg = intent.getStringExtra("baseMsg");
            switch (type) {
                case ORDER:
                    // A new order plays pre_order.mp3, and only when it arrives on the
                    // ORDER_RECEIVERINFO action.
                    if (AppConstant.ORDER_RECEIVERINFO.equals(intent.getAction())) {
                        Toast.makeText(context,"有新的订单推送",Toast.LENGTH_SHORT).show();
                        playMusic(true);
                    }
                    break;
                case ORDER_ASSIGN://订单分配
                    if (AppConstant.ORDER_RECEIVERINFO.equals(intent.getAction())) {

                        // An assignment plays neworder.mp3 without a toast.
                        playMusic(false);
                    }
                    break;
                case USER_TRACK:
                    // Track and end requests are handled only on the SERVICE_RECEIVER action with
                    // a non-zero FromMap extra.
                    if (AppConstant.SERVICE_RECEIVER.equals(intent.getAction()) && intent.getIntExtra("FromMap",0)!=0) {
                        UserTrackMsg userTrackMsg =  new Gson().fromJson(msg,new TypeToken<UserTrackMsg>(){}.getType());
                        // Milliseconds become seconds by integer division, so 1,500,999 ms becomes
                        // 1500 s; setHistoryTrackRequest then reads these static fields.
                        startTime = userTrackMsg.getStartTime()/1000;endTime = userTrackMsg.getTime()/1000;
                        setHistoryTrackRequest();
                    }
                    break;
                case ORDER_END:
                    if (AppConstant.SERVICE_RECEIVER.equals(intent.getAction()) && intent.getIntExtra("FromMap",0)!=0) {
                        OrderEndMsg orderEndMsg =  new Gson().fromJson(msg,new TypeToken<OrderEndMsg>(){}.getType());
                        // The range is passed directly in seconds; the result comes back through
                        // onDistanceCallback.
                        queryHistoryDistance(orderEndMsg.getStartTime()/1000,orderEndMsg.getTime()/1000);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 播放语音
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Shared by all players; each player is released once its sound finishes.
            mp.release();
        }
    };
    private void playMusic(final boolean isPre){
        // A separate thread keeps the asset open and the synchronous prepare off the thread
        // running the receiver.
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Each call has its own player, so two sounds in quick succession do not share one.
                final MediaPlayer player = new MediaPlayer();
                try{
                    AssetManager assetManager = getAssets();
                    AssetFileDescriptor afd = null;
                    if(isPre){
                        afd = assetManager.openFd("pre_order.mp3");
                    }else{
                        afd = assetManager.openFd("neworder.mp3");
                    }

                    player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                    // setDataSource has already taken the descriptor's range, so the asset
                    // descriptor is closed right away.
                    afd.close();
                    player.setOnCompletionListener(completionListener);
                    // Plays on the notification stream, so it follows the notification volume.
                    player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    player.prepare();
                    player.start();

                }catch (Exception e){
                    e.printStackTrace();
                    // On any failure the player is released here, because the completion listener
                    // will never run for it.
                    player.release();
                }
            }
        }).start();
    }
    class LocationEntity{
        BDLocation location;
        long time;
    }
}
