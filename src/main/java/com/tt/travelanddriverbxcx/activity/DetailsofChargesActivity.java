/*
 * Shows the fare breakdown of one trip and draws the trip's route on a Baidu map. On creation it
 * posts the order id and user id to fetch the fee details into text views, and it reads trip times
 * and endpoint coordinates from the intent to place start and end markers and to query the
 * recorded track. Track pages arrive at one listener, which collects points across pages and,
 * after the last page, draws a red polyline. When the track is empty or its distance is zero, it
 * runs a driving route search between the endpoints instead, answered in onGetDrivingRouteResult.
 * The marker and polyline options are static, so addMarker and resetMarker act on values shared by
 * every instance.
 */
package com.tt.travelanddriverbxcx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.google.gson.Gson;
import com.tt.travelanddriverbxcx.config.AppConstant;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.Utils.CommonUtil;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomTraceClient;
import com.tt.travelanddriverbxcx.module.HistoryTrackData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**收费明细界面
 */
public class DetailsofChargesActivity extends BasicActivity implements OnGetRoutePlanResultListener{
    /**
     * The markers are static, so they are shared by every instance of this screen and outlive it
     * until replaced; each instance has its own map.
     */
    private TextView tv_titlebarmenu2 ,thefaredetailsitem,tv_detailshichangfei,tv_detailsefchargesshichangfei,
            tv_detaillichengfei,tv_detailsefchargeslichengfei,tv_detailsefchargesfuwufei;//右边文字
    private ImageView iv_titlebarreturn2;//没文字，只有左边图片
    /**
     * Trip length: initMap sets it to end minus start in milliseconds, and the track callback and
     * drawHistoryTrack each cast it to int and divide by 1000 before formatting it.
     */
    private long dura;
    /**
     * Query window in whole seconds, derived in initMap from the intent's millisecond times.
     */
    private long startTime;
    private long endTime;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private static BitmapDescriptor bmStart;
    private static BitmapDescriptor bmEnd;
    private LocationApplication trackApp = null;
    protected OnTrackListener trackListener = null;
    private MapStatusUpdate msUpdate = null;
    /**
     * Collects converted track points across all result pages; replaced by a fresh list before a
     * new query starts.
     */
    private List<LatLng> trackPoints = new ArrayList<LatLng>();
    /**
     * One-based page number of the track query; the callback raises it while more pages remain.
     */
    private int pageIndex = 1;
    private RoutePlanSearch mSearch = null;	// 路线搜索模块
    /**
     * Endpoints for the fallback driving search; they must be set before the track query starts,
     * because its callback may search from them.
     */
    private PlanNode sNode = null;
    private PlanNode eNode = null;
    private static MarkerOptions startMarker = null;
    private static MarkerOptions endMarker = null;
    public static PolylineOptions polyline = null;
    private static MarkerOptions markerOptions = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsofcharges);
        getUserPayDetail();//获取费用明细信息
        initMap();//初始化地图轨迹
        initView();//初始化控件
    }

    private void initMap() {
        //用于获取真实（轨迹）点
        long start_time=getIntent().getLongExtra("start_time",System.currentTimeMillis());
        long end_time =getIntent().getLongExtra("end_time",System.currentTimeMillis());
        // All four coordinate extras must be present as numeric strings; Double.valueOf throws on
        // null or unparsable text.
        double start_poinit_location_real_lat = Double.valueOf(getIntent().getStringExtra("start_poinit_location_real_lat"));
        double start_poinit_location_real_lon = Double.valueOf(getIntent().getStringExtra("start_poinit_location_real_lon"));
        double end_point_location_real_lat = Double.valueOf(getIntent().getStringExtra("end_point_location_real_lat"));
        double end_point_location_real_lon = Double.valueOf(getIntent().getStringExtra("end_point_location_real_lon"));
        //总时间
        dura =end_time-start_time;

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 设置为普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 设置默认缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
        trackApp = (LocationApplication) getApplication();

        // 历史轨迹监听器
        if (trackListener == null) {
            initOnTrackListener();
        }
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        //起点和终点
        final LatLng startLatlng = new LatLng(start_poinit_location_real_lat,start_poinit_location_real_lon);
        final LatLng endLatlng = new LatLng(end_point_location_real_lat,end_point_location_real_lon);
        // Converts the millisecond timestamps to whole seconds for the trace query. The branch
        // applies a one-second inset at each end when the intent's two times differ.
        if(start_time!=end_time) {
            // Example: 10,500 ms and 70,900 ms give 10+1 = 11 and 70-1 = 69 seconds.
            startTime = (start_time / 1000) + 1;
            endTime = (end_time / 1000) - 1;
        }else{
            // Equal times keep the plain second, so the window is not inverted into end before
            // start.
            startTime=start_time/1000;
            endTime= end_time/1000;
        }

        // Endpoint markers show at once; drawHistoryTrack clears them when it draws a real track.
        setMap(startLatlng,R.mipmap.icon_start);
        setMap(endLatlng,R.mipmap.icon_end);

        // The plan nodes are built before the track query below because a track without points
        // triggers a driving search from them.
        sNode = PlanNode.withLocation(startLatlng);
        eNode = PlanNode.withLocation(endLatlng);

        // Fitting the view to both endpoints waits until the map has loaded, then animates over
        // 1000 ms; any failure is only printed.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                //地图加载后缩放到起终点范围
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(startLatlng);
                    builder.include(endLatlng);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()), 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 查询历史轨迹数据
        setHistoryTrackRequest();
    }

    /**
     * 初始化OnTrackListener
     */
    private void initOnTrackListener() {

        // One listener serves every page; it decides between reporting an error, falling back to a
        // driving search, fetching the next page, or drawing.
        trackListener = new OnTrackListener() {

            // 历史轨迹回调
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                // Total number of points across all pages, not just this response.
                int total = response.getTotal();
                // Converts to seconds for display; e.g. 3,725,000 ms becomes 3725 s, formatted as
                // 3725/3600 = 1 hour, 125/60 = 2 minutes, 5 seconds.
                dura = (int) dura/1000;
                String dur = "00分00秒";
                if(dura < 60){
                    dur = dura + "秒";
                }else if(dura < 3600){
                    dur = dura/60+"分钟"+dura%60+"秒";
                }else {
                    dur = dura/3600+"小时"+(dura%3600)/60+"分钟"+(dura%3600)%60+"秒";
                }
                // A nonzero status means the query failed; its message is shown and nothing is
                // drawn.
                if(response.getStatus() != 0){
                    Toast.makeText(getApplication(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                else if(total == 0){
                    // No recorded points: plan a shortest-distance driving route between the
                    // endpoints; the result arrives in onGetDrivingRouteResult.
                    mSearch.drivingSearch(new DrivingRoutePlanOption().from(sNode).to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
                }
                else{
                    List<TrackPoint> points = response.getTrackPoints();
                    if (null != points) {
                        for (TrackPoint trackPoint : points) {
                            // Zero coordinates are skipped; the rest are converted from trace
                            // coordinates to map coordinates before being kept.
                            if (!CommonUtil.isZeroPoint(trackPoint.getLocation().getLatitude(), trackPoint.getLocation().getLongitude())) {
                                trackPoints.add(CommonUtil.convertTrace2Map(trackPoint.getLocation()));
                            }
                        }
                    }
                    // Example with a page size of 100 and total 250: after page 1, 250 > 100 so
                    // page 2 is fetched; after page 2, 250 > 200 so page 3; after page 3, 250 ≤
                    // 300, so the track is drawn.
                    if(total>pageIndex*AppConstant.PAGE_SIZE){
                        queryHistoryTrack(++pageIndex);
                    }else{
                        // Only the last page's response supplies the distance passed on.
                        drawHistoryTrack(trackPoints,response.getDistance());
                    }
                }
            }

            @Override
            public void onDistanceCallback(DistanceResponse response) {
                super.onDistanceCallback(response);
            }

            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
            }


        };
    }
    /**
     * 查询历史轨迹
     */
    private void setHistoryTrackRequest() {
        // A fresh list keeps points from an earlier query out of this one.
        trackPoints = new ArrayList<>();
        CustomTraceClient.getInstance().queryHistoryTrack(startTime,endTime, trackListener, pageIndex);
    }

    /**
     * 查询历史轨迹
     */
    private void queryHistoryTrack(int pageIndex) {
        // Fetches a further page with the same window and listener, so the callback keeps adding
        // to trackPoints.
        CustomTraceClient.getInstance().queryHistoryTrack(startTime,endTime, trackListener, pageIndex);
    }

    /**
     * 显示历史轨迹
     *
     * @param historyTrack 轨迹信息
     */
    private void showHistoryTrack(String historyTrack) {
        // Parses a JSON track reply and draws it only when its status is 0; an absent point list
        // passes an empty list on.
        HistoryTrackData historyTrackData = new Gson().fromJson(historyTrack, HistoryTrackData.class);

        List<LatLng> latLngList = new ArrayList<LatLng>();

        if (historyTrackData != null && historyTrackData.getStatus() == 0) {
            if (historyTrackData.getListPoints() != null) {
                latLngList.addAll(historyTrackData.getListPoints());
            }
            drawHistoryTrack(latLngList, historyTrackData.distance);

        }
    }

    /**
     * Draws a track from collected points, or falls back to a driving search when the distance
     * rounds down to zero.
     */
    private void drawHistoryTrack(List<LatLng> points ,double distance){
        String dis = "0";
        String dur = "00分00秒";
        // Example: 2350.7 truncates to 2350, giving 2350/1000 = 2 kilometres and 2350%1000 = 350
        // metres, "2公里350米".
        if(distance < 1000){
            dis = (int)distance+"米";
        }else{
            dis = (int)distance/1000+"公里"+(int)distance%1000+"米";
        }
        dura = (int) dura/1000;
        if(dura < 60){
            dur = dura + "秒";
        }else if(dura < 3600){
            dur = dura/60+"分钟"+dura%60+"秒";
        }else {
            dur = dura/3600+"小时"+(dura%3600)/60+"分钟"+(dura%3600)%60+"秒";
        }
        // A distance under one metre truncates to 0 and triggers the driving route search instead
        // of drawing the points.
        if((int)distance == 0){
            mSearch.drivingSearch(new DrivingRoutePlanOption().from(sNode).to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
        }else{
            // A single point is doubled so the two-point branch below can still draw a line
            // through it.
            if(points.size()==1){
                points.add(points.get(0));
            }
            if(points ==null || points.size() == 0){
                // No points: post a message through the application's handler and drop the shared
                // overlay options.
                trackApp.getmHandler().obtainMessage(0, "当前查询无轨迹点").sendToTarget();
                resetMarker();
            }else if(points.size() > 1){
                // Clearing removes the endpoint markers from setMap and any route overlay before
                // the track is drawn.
                mBaiduMap.clear();
                LatLng llC = points.get(0);
                LatLng llD = points.get(points.size() - 1);
                // The view is fitted to the first and last track points only, not to every point.
                LatLngBounds bounds = new LatLngBounds.Builder().include(llC).include(llD).build();
                msUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);

                bmStart = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
                bmEnd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
                startMarker = new MarkerOptions().position(points.get(points.size() - 1)).icon(bmStart).zIndex(9).draggable(true);
                endMarker = new MarkerOptions().position(points.get(0)).icon(bmEnd).zIndex(9).draggable(true);

                // Width 10, red, through all points in the order they were collected.
                polyline = new PolylineOptions().width(10).color(Color.RED).points(points);
                addMarker();
                // The reported mileage is the truncated whole number of metres.
                trackApp.getmHandler().obtainMessage(0,"当前轨迹里程为 : "+(int)distance+"米").sendToTarget();
            }
        }
    }

    /**
     * Applies the saved camera update over 2000 ms and adds whichever of the static marker and
     * polyline options are set; null ones are skipped.
     */
    protected void addMarker() {
        if (msUpdate != null) {
            mBaiduMap.animateMapStatus(msUpdate,2000);
        }

        if (startMarker != null) {
            mBaiduMap.addOverlay(startMarker);
        }

        if (endMarker != null) {
            mBaiduMap.addOverlay(endMarker);
        }

        if (polyline != null) {
            mBaiduMap.addOverlay(polyline);
        }
    }

    /**
     * 重置覆盖物
     */
    private void resetMarker() {
        // Nulling the shared options keeps a later addMarker from redrawing an old track.
        startMarker = null;
        endMarker = null;
        polyline = null;
    }

    /**
     * Adds one marker at the point using the given drawable resource as its icon.
     */
    private void setMap(LatLng point, int ico){
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(ico);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    private void initView() {
        //	对标题栏视图进行设置
        iv_titlebarreturn2 = (ImageView) findViewById(R.id.iv_titlebarreturn2);
        tv_titlebarmenu2 = (TextView) findViewById(R.id.tv_titlebarmenu2);
        //给费用明细中的 控件接值
        //总金额
        thefaredetailsitem = (TextView) findViewById(R.id.thefaredetailsitem);
        //时长费、里程费、服务费
        tv_detailshichangfei = (TextView)findViewById(R.id.tv_detailshichangfei);
        tv_detailsefchargesshichangfei = (TextView)findViewById(R.id.tv_detailsefchargesshichangfei);
        tv_detaillichengfei = (TextView)findViewById(R.id.tv_detaillichengfei);
        tv_detailsefchargeslichengfei = (TextView)findViewById(R.id.tv_detailsefchargeslichengfei);
        tv_detailsefchargesfuwufei = (TextView)findViewById(R.id.tv_detailsefchargesfuwufei);

        // The left image closes this screen.
        iv_titlebarreturn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right title text opens the charging rules screen.
        tv_titlebarmenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsofChargesActivity.this,ChargingRuleActivity.class);
                startActivity(intent);
            }
        });
    }
    //查看收费明细
    public void getUserPayDetail(){
      // The order id comes from the intent and the user id from the application's static field;
      // both go into the POST body.
      String order_id =  getIntent().getStringExtra("orderId");
        String uid = LocationApplication.uid;
        Map<String,String> maps = new HashMap<>();
        maps.put("uid",uid);
        maps.put("order_id",order_id);
        VolleyRequestUtil.RequestPost(DetailsofChargesActivity.this,
                            Urls.PATH + Urls.GET_USERPAYDETAIL,"",maps,new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // errorCode 0 means success; every value below is read from
                            // data.tabPay, and the fee parts come from its info object.
                            if(result.getInt("errorCode")==0){
                          // Example: an order_amount of "35.5" shows as "共35.5元".
                          String order_amount = result.getJSONObject("data").getJSONObject("tabPay").getString("order_amount");
                          thefaredetailsitem.setText("共"+order_amount+"元");

                        int minute = result.getJSONObject("data").getJSONObject("tabPay").getJSONObject("info").getInt("minute");
                              tv_detailshichangfei.setText("时长费("+""+minute+"分钟)");
                        String timeCost = result.getJSONObject("data").getJSONObject("tabPay").getJSONObject("info").getString("timeCost");
                              tv_detailsefchargesshichangfei.setText(""+timeCost+"元");

                        String mileKM = result.getJSONObject("data").getJSONObject("tabPay").getJSONObject("info").getString("mileKM");
                              tv_detaillichengfei.setText("里程("+mileKM+"公里)");
                        String mileCost = result.getJSONObject("data").getJSONObject("tabPay").getJSONObject("info").getString("mileCost");
                              tv_detailsefchargeslichengfei.setText(""+mileCost+"元");

                        String nightCost = result.getJSONObject("data").getJSONObject("tabPay").getJSONObject("info").getString("nightCost");
                              tv_detailsefchargesfuwufei.setText(""+nightCost+"元");
                            }else {
                                Toast.makeText(mContext,"费用明细信息获取失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing key or wrong type throws and is only printed, so fields
                            // after it keep their layout text.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        // A failed request only shows a short message; the fee fields stay
                        // unchanged.
                        Toast.makeText(mContext,"请求费用明细信息失败f",Toast.LENGTH_SHORT).show();
                    }
                });
    }
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

        // Only the first returned route is drawn; with none, nothing is added to the map.
        if (result.getRouteLines() != null && result.getRouteLines().size() > 0) {
            //获取路径规划数据,(以返回的第一条数据为例)
            //为DrivingRouteOverlay实例设置数据

            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);

            // The overlay handles clicks on its own step markers.
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            //在地图上绘制DrivingRouteOverlay

            overlay.addToMap();
            // Moves the camera to fit the whole planned route.
            overlay.zoomToSpan();
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
        mSearch.destroy();
    }

    /**
     * Hides the overlay's own start and end icons behind a transparent image, so the markers
     * placed by setMap mark the endpoints; each step node uses up_white.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        //自定义起终点覆盖物图标
        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
        }

        @Override
        public BitmapDescriptor getNodeMarker(){
            return  BitmapDescriptorFactory.fromResource(R.mipmap.up_white);
        }

    }

}
