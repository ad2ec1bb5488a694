/*
 * Wraps one LBSTraceClient for the app's driving trace: it starts trace and gathering, sets
 * intervals, and queries live position, latest point, distance, driving behavior and paged
 * history. Distance, behavior, history and latest-point requests all take their tag from getTag,
 * one shared increasing counter. The trace and gather flags in the track_conf preferences are
 * written by updateSpTraceStatus and updateSpGatherStatus and removed by clearTraceStatus.
 * getCurrentLocation reads them to choose between the latest uploaded point and a real-time
 * location. Outside code reaches the class only through getInstance, since the constructor is
 * private.
 */
package com.tt.travelanddriverbxcx.lance_review.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.analysis.DrivingBehaviorRequest;
import com.baidu.trace.api.analysis.OnAnalysisListener;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SortType;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TransportMode;
import com.tt.travelanddriverbxcx.Utils.NetUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.AppConstant;

public class CustomTraceClient {
    private LBSTraceClient client = null;
    /**
     * The next value getTag hands out, starting at 1 and shared by every request built in this
     * class.
     */
    public static int tag = 1;  //请求标识
    /**
     * Built once with just the service id and reused by every real-time query in
     * getCurrentLocation's fallback branch.
     */
    private LocRequest locRequest = new LocRequest(AppConstant.SERVICE_ID);
    /**
     * When true, the next getCurrentLocation call skips the latest-point path and queries the
     * real-time location, then resets this to false.
     */
    private boolean showRealFlg = false;    //是否展示真实轨迹
    /**
     * Replaced by LocationApplication.uid in the constructor; getCurrentLocation and
     * queryTraceDistance use it, while the other queries read LocationApplication.uid directly.
     */
    private String entityName = "myTrace";  //设备标识
    public SharedPreferences trackConf = null;
    /**
     * Driving correction settings that initProcessOption fills once; queryHistoryTrack and the
     * one-argument queryLatestPoint share them.
     */
    private ProcessOption processOption = new ProcessOption();
    private Context appContext = LocationApplication.getContext();

    /**
     * Runs once, when SingleHolder is first loaded, and captures the uid at that moment; a later
     * change to LocationApplication.uid reaches entityName only through setEntityName.
     */
    private CustomTraceClient() {
        client = new LBSTraceClient(appContext);
        entityName = LocationApplication.uid;
        trackConf = appContext.getSharedPreferences("track_conf", Context.MODE_PRIVATE);
        initProcessOption();
    }

    private void initProcessOption() {
        processOption.setTransportMode(TransportMode.driving);
        processOption.setRadiusThreshold(AppConstant.DEFAULT_RADIUS_THRESHOLD);
        processOption.setNeedDenoise(true);
        processOption.setNeedVacuate(true);
        processOption.setNeedMapMatch(true);
    }
    //单例获取
    public static CustomTraceClient getInstance() {
        return SingleHolder.mSingleInstance;
    }

    /***
     * 开始采集轨迹
     * @param traceListener
     */
    public void startTrace(Trace trace, OnTraceListener traceListener) {
        client.startTrace(trace, traceListener);
    }

    public void startGather(OnTraceListener traceListener) {
        client.startGather(traceListener);
    }


    /**
     * 设置位置采集和打包周期
     * @param gatherInterval
     * @param traceinterval
     */
    public void setInterval(int gatherInterval, int traceinterval) {
        client.setInterval(gatherInterval, traceinterval);
    }

    /**
     * 获取实时位置信息
     * @param request
     * @param entityListener
     */
    public void queryRealTimeLoc(LocRequest request, OnEntityListener entityListener) {
        client.queryRealTimeLoc(request, entityListener);
    }

    /**
     * 获取上一点的位置，未在采集时获取实时位置
     */
    public void getCurrentLocation(OnEntityListener entityListener, OnTrackListener trackListener) {
        // Asks for the latest uploaded point only when the network is up, both stored flags are
        // true (a missing key counts as false) and no real-time view was requested; that result
        // goes to trackListener. Otherwise the real-time location goes to entityListener, so
        // callers must pass both listeners.
        if (NetUtil.isNetworkAvailable(appContext) && trackConf.contains("is_trace_started") && trackConf.contains("is_gather_started") &&
                trackConf.getBoolean("is_trace_started",false) && trackConf.getBoolean("is_gather_started",false) && !showRealFlg) {
            LatestPointRequest request = new LatestPointRequest(getTag(),AppConstant.SERVICE_ID,entityName);
            // A fresh option with only denoising and the radius threshold, so the shared
            // processOption is not touched here.
            ProcessOption mprocessOption = new ProcessOption();
            mprocessOption.setNeedDenoise(true);
            mprocessOption.setRadiusThreshold(AppConstant.DEFAULT_RADIUS_THRESHOLD);
            request.setProcessOption(mprocessOption);
            client.queryLatestPoint(request,trackListener);
        } else {
            // Clearing the flag here makes a setShowRealFlg(true) request last for a single call.
            showRealFlg = false;
            client.queryRealTimeLoc(locRequest, entityListener);
        }
    }

    /***
     * 计算轨迹里程
     * @param startTime
     * @param endTime
     * @param trackListener
     */
    public void queryTraceDistance(long startTime, long endTime, OnTrackListener trackListener) {
        DistanceRequest request = new DistanceRequest();
        initRequest(request);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        request.setEntityName(entityName);
        request.setSupplementMode(SupplementMode.driving);
        // A new ProcessOption, so none of the settings from initProcessOption apply to the
        // distance query.
        ProcessOption processOption = new ProcessOption();
        request.setProcessed(true);
        request.setProcessOption(processOption);
        client.queryDistance(request, trackListener);
    }

    public void queryLatestPoint(ProcessOption option,OnTrackListener trackListener) {
        LatestPointRequest request = new LatestPointRequest(getTag(),AppConstant.SERVICE_ID, LocationApplication.uid);
        // Sets the threshold on the caller's own option object; through the one-argument overload
        // this writes to the shared processOption.
        option.setRadiusThreshold(AppConstant.DEFAULT_RADIUS_THRESHOLD);
        request.setProcessOption(option);
        client.queryLatestPoint(request,trackListener);
    }

    public void queryLatestPoint(OnTrackListener trackListener) {
        queryLatestPoint(processOption,trackListener);
    }

    /***
     * 查询行车状态
     * @param startTime
     * @param endTime
     * @param mAnalysisListener
     */
    public void queryDrivingBehavior(long startTime, long endTime, OnAnalysisListener mAnalysisListener) {
        DrivingBehaviorRequest request = new DrivingBehaviorRequest();
        initRequest(request);
        request.setEntityName(LocationApplication.uid);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        client.queryDrivingBehavior(request, mAnalysisListener);
    }


    /**
     * Fetches one page, newest points first, in bd09ll coordinates with the shared correction
     * settings; page goes to setPageIndex as given, and the page size is AppConstant.PAGE_SIZE.
     */
    public void queryHistoryTrack(long startTime, long endTime, OnTrackListener trackListener, int page) {
        HistoryTrackRequest request = new HistoryTrackRequest();
        initRequest(request);
        request.setSortType(SortType.desc);
        request.setCoordTypeOutput(CoordType.bd09ll);
        // 设置纠偏
        request.setProcessed(true);
        request.setProcessOption(processOption);
        request.setEntityName(LocationApplication.uid);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        request.setPageIndex(page);
        request.setPageSize(AppConstant.PAGE_SIZE);
        client.queryHistoryTrack(request, trackListener);
    }


    /**
     * Holder-class singleton: the JVM creates mSingleInstance on the first getInstance call, and
     * class initialization runs that creation once even across threads.
     */
    private static class SingleHolder {
        private static final CustomTraceClient mSingleInstance = new CustomTraceClient();
    }

    public boolean isShowRealFlg() {
        return showRealFlg;
    }

    public void setShowRealFlg(boolean showRealFlg) {
        this.showRealFlg = showRealFlg;
    }

    /**
     * Synchronized on the class so concurrent callers get distinct values; it returns the current
     * counter and then increments it, e.g. 1, then 2.
     */
    public synchronized static int getTag() {
        return tag++;
    }

    public void initRequest(BaseRequest request) {
        request.setTag(getTag());
        request.setServiceId(AppConstant.SERVICE_ID);
    }

    public void clearTraceStatus() {
        // Writes only if at least one flag exists; afterwards getCurrentLocation treats both as
        // false and takes the real-time branch.
        if(trackConf.contains("is_trace_started") || trackConf.contains("is_gather_started")) {
            SharedPreferences.Editor editor = trackConf.edit();
            editor.remove("is_trace_started");
            editor.remove("is_gather_started");
            editor.apply();
        }
    }

    /***
     * 更新本地保存
     * @param flag
     */
    public void updateSpTraceStatus(boolean flag) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getCurrentLocation call already sees the new value.
        SharedPreferences.Editor editor = trackConf.edit();
        editor.putBoolean("is_trace_started", flag);
        editor.apply();
    }

    /***
     * 更新本地保存
     * @param flag
     */
    public void updateSpGatherStatus(boolean flag) {
        SharedPreferences.Editor editor = trackConf.edit();
        editor.putBoolean("is_gather_started", flag);
        editor.apply();
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

}
