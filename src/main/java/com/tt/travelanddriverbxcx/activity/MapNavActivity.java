/*
 * Shows the driver's current order on a Baidu map and walks it through two stages: heading to the
 * pickup point (state 2) and carrying the passenger (state 3). Driver and passenger positions
 * arrive as broadcasts handled by DriverReceiver. Each driver fix is stored, may start a
 * driving-route search whose callback redraws the route and records its distance, and is appended
 * to pointList so the car marker can be animated. In state 2 the bottom button posts a trip-start
 * request through travelStar. On success it switches to state 3 and resets the map; on error
 * 105/106 it re-reads the position from the trace client and tries again. In state 3 the button
 * broadcasts an ORDER_END message, and the ORDER_END broadcast that comes back supplies the
 * distance that travelEnd posts to the server before pushing an end message and closing. The
 * navigate button starts Baidu turn-by-turn guidance only after the navigation engine is
 * initialised and the last planned route is at least 100 metres long.
 */
package com.tt.travelanddriverbxcx.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviCommonModuleController;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.base.BaiduNaviSDKLoader;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TraceLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.Utils.BroadcastUtils;
import com.tt.travelanddriverbxcx.Utils.CommonUtil;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.DefaultDialog;
import com.tt.travelanddriverbxcx.activity.utils.MarkMoveUtil;
import com.tt.travelanddriverbxcx.activity.utils.MyOrientationListener;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.baidumap.BNDemoGuideActivity;
import com.tt.travelanddriverbxcx.config.AppConstant;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomTraceClient;
import com.tt.travelanddriverbxcx.module.CurrentLocation;
import com.tt.travelanddriverbxcx.module.OrderBean;
import com.tt.travelanddriverbxcx.view.AlertDialogConfirm;
import com.tt.travelanddriverbxcx.view.AlertDialogUserDifine;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.dalvinex.PushClient;
import org.dalvinex.module.DrstatusMsg;
import org.dalvinex.module.LocationMsg;
import org.dalvinex.module.MsgType;
import org.dalvinex.module.OrderCancelMsg;
import org.dalvinex.module.OrderEndMsg;
import org.dalvinex.module.OrderStartMsg;

public class MapNavActivity extends BasicActivity {
    /*导航用*/
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	/**
	 * Folder name created under the external storage root by initDirs and passed with that root to
	 * the navigation engine's init call.
	 */
	private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
	String authinfo = null;
	private String mSDCardPath = null;
	// 是否在出车界面启动导航
	private boolean isStartClick = false;
	/**
	 * Static list shared across instances: onCreate adds this activity, onDestroy clears the whole
	 * list, and DemoRoutePlanListener scans it for a class name ending in BNDemoGuideActivity so
	 * it does not open a second guide screen.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Permissions that must all be granted before initNavi will start the navigation engine on
	 * Android M and above.
	 */
	private static final String[] authBaseArr = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION };
	/**
	 * Phone-state permission requested at most once, on the first navigate press that finds it
	 * missing.
	 */
	private static final String[] authComArr = { Manifest.permission.READ_PHONE_STATE };
	/**
	 * Only this request code is acted on in onRequestPermissionsResult; the result for the
	 * phone-state request is not examined there.
	 */
	private static final int authBaseRequestCode = 1;
	private static final int authComRequestCode = 2;
	/**
	 * Set only by the engine's initSuccess callback; until then routeplanToNavi shows a toast and
	 * returns.
	 */
	private boolean hasInitSuccess = false;
	/**
	 * Once true, a navigate press without the phone-state permission shows a toast and then
	 * continues to route planning instead of asking again.
	 */
	private boolean hasRequestComAuth = false;
	private String startAddr, endAddr;
	private Context context;
	/**
	 * Stage of the trip: 2 means driving to the pickup, 3 means the passenger is aboard. initData
	 * derives it from the order status, and the bottom button, route end point, markers and
	 * terminal icon all branch on it.
	 */
	private int state;
	private LatLng startPoint, endPoint;
	private long startTime;
	private Marker marker;
	private int count = 0;
	private int FLLOW = 0;
	//计算距离
	private int distance=0;
	/**
	 * 显示乘客位置Marker
	 */
	private Overlay passengerOl;

	/*百度定位相关*/
	private Button btn_navigate, btn_mapnavsend;
	private BaiduMap mBaiduMap = null;
	private MapView mMapView;
	/**
	 * Handed to the navigation engine at init; it handles no message types.
	 */
	private Handler ttsHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			default:
				break;
			}
		}
	};
	/**
	 * The driver's latest position, written by DriverReceiver for cdType 2 fixes and by
	 * MyLocationListener. routeplanToNavi uses it as the start node. A non-zero distance only
	 * comes from a search that DriverReceiver started after storing a point here.
	 */
	private LatLng mLastLocationData;
	/**
	 * 当前的位置信息，包括经纬度、详细地址
	 */
	private String mCurrentLocation;
	private LocationClient mLocationClient;
	private BNRoutePlanNode.CoordinateType coTyp = null;
	/**
	 * Marker on the map for the driver's car; drawCarTrack creates it lazily and travelStar drops
	 * it so it is rebuilt after the trip starts.
	 */
	private BitmapDescriptor mIconLocation;
	private MyOrientationListener myOrientationListener;
	private float mCurrentX;
	private MyLocationListener mLocationListener;
	private boolean isFirst = true;
	private LatLng mDestLocationData = null;
	private TextView tvOrigin, tvDestination, iv_textname, tv_textdianhuaitem,
			tv_lianxikehu;
	private CustomTitleBar customTitleBar;
	private DriverReceiver receiver;
	private OrderBean currOrder;
	private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {
		@Override
		public void playEnd() {
		}

		@Override
		public void playStart() {
		}
	};
	private BMapManager mBMapMan;
	private LocationApplication trackApp = null;
	//画点
	private PolylineOptions polyline = null;
	//轨迹线的点的集合
	private List<LatLng> pointList = new ArrayList<LatLng>();
	private RoutePlanSearch searchForCar;
	//路线overlay的管理器
	private OverlayManager routeOverlay = null;
	// 画线的时候是否定位到轨迹线的第一点，车辆移动时，每一趟路的第一次重定位的时候，定位到该点
	private int firstFlg = 0;
	private Dialog dialog;
	/**
	 * Progress dialog created on the first 105/106 start failure and reused on later ones.
	 */
	private Dialog travelStartFailDialog;
	/**
	 * Trip start time in milliseconds, first taken from the order and replaced by the time sent in
	 * a successful start request; sendOrderEndMsg copies it into the end message.
	 */
	private Long startStamp;
	// start priopoint end time为long型数据，为毫秒数
	/**
	 * 接收司机的位置信息和轨迹信息
	 */
	private OrderAssignReceiver orderAssignReceiver;

	@Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
		// Registered before anything else so the guide-launch check can see this activity.
		activityList.add(this);
		super.onCreate(savedInstanceState);
		trackApp = (LocationApplication) getApplication();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map manager is initialised before the layout holding the MapView is inflated.
		mBMapMan = new BMapManager();
		//如果使用地图sdk，请初始化地图Activity
		mBMapMan.init();
		setContentView(R.layout.activity_mapnav);
		context = this;
		// initView must run before initData, because initData writes order fields into these views
		// and dealMap uses the map and the send button.
		initView();
		// The navigation engine is initialised only when the storage folder is usable; otherwise
		// hasInitSuccess stays false and navigation is refused.
		if (initDirs()) {
			initNavi();
		}
		//注册订单监听
		 orderAssignReceiver = new OrderAssignReceiver();
		// Separate receiver for order-cancellation broadcasts; both receivers are unregistered in
		// onDestroy.
		BroadcastUtils.registerLocationReceiver(orderAssignReceiver, new IntentFilter(AppConstant.ORDER_RECEIVERINFO));
		receiver = new DriverReceiver();
		IntentFilter intentFilter = new IntentFilter(
				AppConstant.MAPNAC_RECEIVER);
		BroadcastUtils.registerLocationReceiver(receiver, intentFilter);
		// Reads the order from the launching intent and draws the first markers; it must follow
		// view setup.
		initData();
	}

	/**
	 * 创建导航SDK所需的SD卡目录
	 */
	private boolean  initDirs() {
		// Returns false when external storage is not mounted or when creating the folder throws;
		// an existing folder counts as success.
		boolean  initSuccess = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
					return initSuccess;
				}
			}
			initSuccess = true;
		}
		return initSuccess;
	}

	/**
	 * True only when every permission in authBaseArr is granted to this package.
	 */
	private boolean hasBasePhoneAuth() {
		PackageManager pm = this.getPackageManager();
		for (String auth : authBaseArr) {
			if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when every permission in authComArr is granted to this package.
	 */
	private boolean hasCompletePhoneAuth() {
		PackageManager pm = this.getPackageManager();
		for (String auth : authComArr) {
			if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * On Android M and above with base permissions missing, this requests them and returns;
	 * onRequestPermissionsResult calls it again once they are granted. In the init callbacks, an
	 * auth status of 0 is treated as a passed key check, and initSuccess sets hasInitSuccess
	 * before applying the navigation settings.
	 */
	private void initNavi() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasBasePhoneAuth()) {
				this.requestPermissions(authBaseArr, authBaseRequestCode);
				return;
			}
		}

		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
							Toast.makeText(context, "key校验失败", Toast.LENGTH_SHORT).show();
						}

					}

					public void initSuccess() {
						hasInitSuccess = true;
						initSetting();
					}

					public void initStart() {
						Toast.makeText(MapNavActivity.this, "百度导航引擎初始化开始", Toast.LENGTH_SHORT).show();
					}

					public void initFailed() {
						Toast.makeText(MapNavActivity.this, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
					}
				}, null, ttsHandler, ttsPlayStateListener);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// hasBasePhoneAuth is re-checked rather than grantResults, so a partial grant does not
		// restart initialisation.
		if (requestCode == authBaseRequestCode && hasBasePhoneAuth()) {
			initNavi();
		}
	}

	/**
	 * Runs only from the engine's initSuccess callback, so the settings apply to an engine that is
	 * already initialised. The numeric arguments are the SDK's option codes.
	 */
	private void initSetting() {
		BNaviSettingManager.setDayNightMode(2);
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		BNaviSettingManager.setVoiceMode(1);
		BNaviSettingManager.setPowerSaveMode(2);
		BNaviSettingManager.setRealRoadCondition(1);
		Bundle bundle = new Bundle();
// 必填，设置appid
		bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
		BNaviSettingManager.setNaviSdkParam(bundle);
	}

	/**
	 * Returns null when external storage is not mounted, which makes initDirs fail.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * Forward-geocodes an address with the platform Geocoder using the China locale and takes the
	 * first match. It returns null for null input, no match, or any exception such as a network
	 * error.
	 */
	public LatLng getGeoPointBystr(String strAddress) {
		LatLng point = null;
		if (strAddress != null) {

			Geocoder coder = new Geocoder(this, Locale.CHINA);
			List<Address> addressList = null;
			try {
				addressList = coder.getFromLocationName(strAddress, 1);
				if (!addressList.isEmpty()) {
					Address address_temp = addressList.get(0);
					double Latitude = address_temp.getLatitude();
					double Longitude = address_temp.getLongitude();
					point = new LatLng(Latitude, Longitude);
					System.out.println("经度：" + Latitude);
					System.out.println("纬度：" + Longitude);

				} else {
					System.out.print("addressList为空");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return point;
	}

	/**
	 * 驾车到目的地导航
	 */
	private void routeplanToNavi(boolean enhance) {

		BNRoutePlanNode sNode = null;
		BNRoutePlanNode eNode = null;

		// BD09LL matches the bd09ll coordinates used for the location client and the map points.
		coTyp = BNRoutePlanNode.CoordinateType.BD09LL;

		if (!hasInitSuccess) {
			Toast.makeText(MapNavActivity.this, "当前GPS信号不稳定,请稍后重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		// 权限申请
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 保证导航功能完备
			if (!hasCompletePhoneAuth()) {
				// The first press requests the permission and stops here; the user must press
				// navigate again after answering.
				if (!hasRequestComAuth) {
					hasRequestComAuth = true;
					this.requestPermissions(authComArr, authComRequestCode);
					return;
				} else {
					Toast.makeText(MapNavActivity.this, "没有完备的权限!", Toast.LENGTH_SHORT).show();
				}
			}

		}
		if(distance<100){
			Toast.makeText(MapNavActivity.this,"导航距离太近",Toast.LENGTH_SHORT).show();
		}else {
			sNode = new BNRoutePlanNode(mLastLocationData.longitude, mLastLocationData.latitude, "", null, coTyp);
			// In state 2 the guidance target is the pickup point; in any other state it is the
			// order's destination.
			if (state == 2) {
				eNode = new BNRoutePlanNode(startPoint.longitude, startPoint.latitude, startAddr, null, coTyp);
			} else {
				eNode = new BNRoutePlanNode(endPoint.longitude, endPoint.latitude, endAddr, null, coTyp);
			}
			if (sNode != null && eNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				// Starts route calculation for the two nodes; DemoRoutePlanListener opens the
				// guide screen when it succeeds.
				BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
			}

		}

	}

	/**
	 * 坐标转换
	 *
	 * @param bdLocation 百度坐标类
	 * @return 返回结果：高德坐标和地址描述
	 */
	private BDLocation bd2gcj(BDLocation bdLocation) {

		// Delegates to the location SDK's static converter with the bd09ll-to-gcj02 conversion
		// name and returns the converted copy.
		BDLocation originLocation = LocationClient.getBDLocationInCoorType(bdLocation,
				"bd09ll2gcj");
		return originLocation;
	}

	// ---------------------------Activity生命周期----------------------------
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Cleared each time the screen returns to the foreground, for example after coming back
		// from guidance.
		isStartClick = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Adds a marker with the given drawable at a position and returns its overlay so callers such
	 * as the passenger marker can remove it later.
	 */
	private Overlay setMap(LatLng con, int ico) {
		Overlay ol = null;
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(ico);
		OverlayOptions option = new MarkerOptions().position(con).icon(bitmap);
		ol = mBaiduMap.addOverlay(option);
		return ol;

	}

	/**
	 * 初始化订单 数据
	 */
	@SuppressWarnings("deprecation")
	private void initData() {
		// The order is read from the "unfinished_order" parcel extra. Its coordinate strings go
		// through Double.parseDouble, which throws NumberFormatException for non-numeric text.
		Intent intent = getIntent();
		if (intent != null) {
			currOrder = intent
					.getParcelableExtra("unfinished_order");
			iv_textname.setText(currOrder.getNickName());
			tv_textdianhuaitem.setText(currOrder.getUserName());
			tvOrigin.setText(currOrder.getStartPoint());
			tvDestination.setText(currOrder.getEndPoint());
		}
		CustomTraceClient.getInstance().setShowRealFlg(true);
		LocationApplication app = (LocationApplication) getApplicationContext();
		startPoint = new LatLng(Double.parseDouble(currOrder
				.getStartPointLocationLat()), Double.parseDouble(currOrder
				.getStartPointLocationLon()));
		endPoint = new LatLng(Double.parseDouble(currOrder
				.getEndPointLocationLat()), Double.parseDouble(currOrder
				.getEndPointLocationLon()));
		// Order and passenger IDs are published in static fields of LocationApplication; travelEnd
		// clears them when the trip is settled.
		LocationApplication.orderId = currOrder.getOrderId();
		LocationApplication.passengerId = currOrder.getPassengerId();

		startAddr = currOrder.getStartPoint();
		endAddr = currOrder.getEndPoint();

		// Status -1 becomes state 2, and any other status is kept, so an order with status 3 opens
		// directly in the passenger-aboard stage.
		state = currOrder.getOrderStatus() == -1 ? 2 : currOrder
				.getOrderStatus();
		startStamp = currOrder.getStartTime();
		searchForCar = RoutePlanSearch.newInstance();
		// Route-search callback: only driving results are handled; the other route types are
		// ignored.
		searchForCar.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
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
				// Any failed or null result shows a toast and returns.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(MapNavActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					//起终点或途经点地址有岐义
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Takes the first route line, stores its length for the navigation guard,
					// removes the previous route overlay, and draws the new one with its
					// marker-click listener.
					if (result.getRouteLines().size() > 0) {
						RouteLine route = result.getRouteLines().get(0);
						distance = route.getDistance();
						//构建自定义routeoverlay并添加到地图
						if (routeOverlay != null) {
							routeOverlay.removeFromMap();
						}
						MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
						routeOverlay = overlay;
						mBaiduMap.setOnMarkerClickListener(overlay);
						overlay.setData(result.getRouteLines().get(0));
						overlay.addToMap();
						// Only the first result after startup or after a trip start moves the
						// camera. In state 2 it fits both pickup and destination; otherwise it
						// fits the drawn route.
						if (firstFlg == 0) {
							if (state == 2) {
								//地图缩放到合适级别
								LatLngBounds.Builder builder = new LatLngBounds.Builder();
								builder.include(startPoint);
								builder.include(endPoint);
								mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
							} else {
								//地图缩放到合适级别
								overlay.zoomToSpan();
							}
							firstFlg++;
						}
					}
				}
			}

			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

			}
		});
		dealMap();
	}

	/**
	 * Clears every overlay, including the route and car marker, then sets the button caption and
	 * static pin for the current state. In state 2 the destination pin is drawn; in state 3 the
	 * start pin is drawn; any other state gets only the "arrived, send bill" caption.
	 */
	private void dealMap() {
		mBaiduMap.clear();
		if (state == 2) {
			btn_mapnavsend.setText("确认乘客上车");
			setMap(endPoint, R.mipmap.icon_end);
		} else {
			btn_mapnavsend.setText("到达目的地,发送账单");
		}
		if (state == 3) {
			setMap(startPoint, R.mipmap.icon_start);
		}
	}

	@Override
	protected void onStop() {
		// 关闭定位图层
		super.onStop();
		// Turns the map's my-location layer off while the screen is hidden.
		mBaiduMap.setMyLocationEnabled(false);
	}

	/**
	 * Asks the trace service for its latest denoised point. The result goes to
	 * mLatestPointListener, which falls back to a real-time query when needed. Both paths store
	 * the point in CurrentLocation and call travelStar again.
	 */
	private void getLatestPostion() {
		ProcessOption processOption = new ProcessOption();
		processOption.setNeedDenoise(true);
		CustomTraceClient.getInstance().queryLatestPoint(processOption, mLatestPointListener);
	}

    /*
     * 获取最新位置
     *
     */
	private OnTrackListener mLatestPointListener = new OnTrackListener() {
		@Override
		public void onLatestPointCallback(LatestPointResponse response) {
			super.onLatestPointCallback(response);
			LatestPoint point = response.getLatestPoint();
			// A missing point or a 0,0 point is treated as no fix, and the real-time location
			// query is used instead.
			if (point == null
					|| CommonUtil.isZeroPoint(point.getLocation().getLatitude(), point.getLocation().getLongitude())) {
				// 如果没有获取到最新点，则采用查询实时位置接口
				CustomTraceClient.getInstance().queryRealTimeLoc(new LocRequest(AppConstant.SERVICE_ID), mEntityListener);
			} else {
				// Trace coordinates are converted to map coordinates and stored in the static
				// CurrentLocation fields that travelStar reads.
				LatLng latLng = CommonUtil.convertTrace2Map(point.getLocation());
				CurrentLocation.locTime = point.getLocTime();
				CurrentLocation.latitude = latLng.latitude;
				CurrentLocation.longitude = latLng.longitude;
				travelStar();
			}
		}
	};
	/**
	 * Reached only through the fallback above, which runs only after the 105/106 branch of
	 * travelStar has created travelStartFailDialog.
	 */
	private OnEntityListener mEntityListener = new OnEntityListener() {

		@Override
		public void onReceiveLocation(TraceLocation location) {
			super.onReceiveLocation(location);
			// A non-zero status or a 0,0 point aborts the retry. isTravelStarFailedFirst stays
			// true, so the next 105/106 reply goes straight to the retry dialog.
			boolean isDistanceError = location.getStatus() != 0 || CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude());
			if (isDistanceError) {
				//无法获取当前位置
				travelStartFailDialog.dismiss();

				Toast.makeText(MapNavActivity.this, "当前网络状态较差，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			LatLng latLng = CommonUtil.convertTraceLocation2Map(location);
			if(latLng==null){
				travelStartFailDialog.dismiss();
				Toast.makeText(MapNavActivity.this,"当前网络状态较差，请稍后重试",Toast.LENGTH_SHORT).show();
			}else{
				// The trace location's time is converted to a timestamp before being stored,
				// matching the seconds value that travelStar multiplies by 1000.
				CurrentLocation.locTime = CommonUtil.toTimeStamp(location.getTime());
				CurrentLocation.latitude = latLng.latitude;
				CurrentLocation.longitude = latLng.longitude;
				travelStar();
			}
		}
	};

	/**
	 * 确认乘客上车
	 */
	private boolean isTravelStarFailedFirst=false;
	/**
	 * Posts the trip start using the last stored fix. locTime is in seconds and is scaled to
	 * milliseconds, so a locTime of 1500 is sent as 1500000. The request keys are sent exactly as
	 * written.
	 */
	public void travelStar() {
		String order_id = currOrder.getOrderId();
		final Long startTime = CurrentLocation.locTime*1000L;
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("orderId", order_id);
		maps.put("start_poinit_location_real_lon", String.valueOf(CurrentLocation.longitude));
		maps.put("start_poinit_location_real_lat", String.valueOf(CurrentLocation.latitude));
		maps.put("start_time", String.valueOf(startTime));

		VolleyRequestUtil.RequestPost(MapNavActivity.this,
				Urls.PATH + Urls.TRAVElSTAR, "", maps,
				new VolleyListenerInterface(MapNavActivity.this) {
					@Override
					public void onMySuccess(JSONObject result) {
						try {
							if (result.getInt("errorCode") == 0) {
								isTravelStarFailedFirst = false;
								if (travelStartFailDialog != null && travelStartFailDialog.isShowing()) {
									travelStartFailDialog.dismiss();
								}
								// The time that was actually sent becomes the trip start, and it
								// is pushed to the passenger in the start message.
								startStamp = startTime;
								Toast.makeText(mContext, "确认乘客上车成功",
										Toast.LENGTH_SHORT).show();
								OrderStartMsg start = new OrderStartMsg();
								start.setClientId(LocationApplication.uid);
								start.setOrderId(currOrder.getOrderId());
								start.setConnectUser(currOrder.getPassengerId());
								start.setTime(startStamp);
								PushClient.orderStartSend(start);

								btn_mapnavsend.setText("到达目的地,发送账单");
								// Moves to the passenger-aboard stage. firstFlg is reset so the
								// next route result refits the camera. The track and all overlays
								// are cleared, and the car marker reference is dropped so
								// drawCarTrack adds a new one on the next fix.
								state = 3;
								firstFlg = 0;
								pointList.clear();
								mBaiduMap.clear();
								marker = null;
								dealMap();
								if (passengerOl != null) {
									passengerOl.remove();
									passengerOl = null;
								}
							} else if (result.getInt("errorCode") == 105||result.getInt("errorCode")==106) {
								if(!isTravelStarFailedFirst){
									isTravelStarFailedFirst = true;
									if(travelStartFailDialog==null){
										travelStartFailDialog = ProgressDialog.show(MapNavActivity.this, "上车请求发送中", "请稍后！", true, false);
									}else{
										travelStartFailDialog.show();
									}
									getLatestPostion();
								}else{
									isTravelStarFailedFirst = false;
									travelStartFailDialog.dismiss();
									final DefaultDialog dialog = new DefaultDialog.Builder(MapNavActivity.this)
											.setLeftBtnName("取消")
											.setRightBtnName("重试")
											.setTitle("开起行程失败")
											.setMessage("由于GPS信号问题，开启行程失败，是否重新开始行程").newDefaultDialog();
									dialog.setLeftBtnListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});
									dialog.setRightBtnListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											travelStar();
											dialog.cancel();
										}
									});
									dialog.show();
								}
							}else {
								// Any other error code shows the server's message text; a JSON
								// error is only printed.
								Toast.makeText(mContext, result.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(mContext, "司机确认乘客上车失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 到达目的地确认结算
	 *
	 */
	private long endTime = -1;
	/**
	 * The parameter and the local endTime shadow the fields of the same names. The distance sent
	 * is the caller's, and the end time is freshly computed from CurrentLocation in milliseconds.
	 */
	public void travelEnd(final int distance) {
		String order_id = currOrder.getOrderId();
		final long endTime = CurrentLocation.locTime * 1000L;
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("orderId", order_id);
		maps.put("end_poinit_location_real_lon",
				String.valueOf(CurrentLocation.longitude));
		maps.put("end_poinit_location_real_lat",
				String.valueOf(CurrentLocation.latitude));
		maps.put("end_time", String.valueOf(endTime));
		maps.put("total_distance", distance+"");

		VolleyRequestUtil.RequestPost(MapNavActivity.this,
				Urls.PATH + Urls.TRAVElEND, "", maps,
				new VolleyListenerInterface(MapNavActivity.this) {
					@Override
					public void onMySuccess(JSONObject result) {
						try {
							if (result.getInt("errorCode") == 0) {
								// On success the shared order IDs are cleared and a driver-status
								// message is pushed before the end message is built.
								LocationApplication.orderId = "";
								LocationApplication.passengerId = "";
								// 设置为空闲待单状态通知服务器
								DrstatusMsg drstatusMesg = new DrstatusMsg();
								drstatusMesg.setStatus(3);
								PushClient.drstatusSend(drstatusMesg);
								// Throws when the response has no data member; that JSONException
								// is caught below and no end message is sent.
								result.get("data");

								OrderEndMsg orderEndMsg = new OrderEndMsg();
								orderEndMsg.setClientId(LocationApplication.uid);
								orderEndMsg.setConnectUser(currOrder.getPassengerId());
								orderEndMsg.setOrderId(currOrder.getOrderId());
								//从tabPay中获取订单总计价
								orderEndMsg.setCost(Double.valueOf(result.getJSONObject("data").getJSONObject("tabPay").getString("order_amount")));
								//从info中获取总里程
								orderEndMsg.setDistance(Double.valueOf(result.getJSONObject("data").getJSONObject("tabPay").getJSONObject("info").getString(
										"mileKM")));
								//订单开始时间
								orderEndMsg.setStartTime(Long.valueOf(result.getJSONObject("data").getJSONObject("orderInfo").getString("start_time")));
								//订单结束时间
								orderEndMsg.setTime(endTime);
								PushClient.orderEndSend(orderEndMsg);
								// The completion dialog's button finishes this activity.
								new AlertDialogUserDifine(MapNavActivity.this).builder().setTitle("")
										.setPositiveButton("", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MapNavActivity.this.finish();
									}
								}).show();
							} else {
								Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(mContext, "司机确认结算订单失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		tvOrigin = (TextView) findViewById(R.id.tv_textoriginitem);
		tvDestination = (TextView) findViewById(R.id.tv_textdestinationitem);
		iv_textname = (TextView) findViewById(R.id.iv_textname);
		tv_textdianhuaitem = (TextView) findViewById(R.id.tv_textdianhuaitem);
		tv_lianxikehu = (TextView) findViewById(R.id.tv_lianxikehu);
		iv_textname = (TextView) findViewById(R.id.iv_textname);
		customTitleBar = (CustomTitleBar) findViewById(R.id.ct);
		btn_mapnavsend = (Button) findViewById(R.id.btn_mapnavsend);
		mMapView = (MapView) findViewById(R.id.mMapView);
		btn_navigate = (Button) findViewById(R.id.btn_navigate);

		mBaiduMap = mMapView.getMap();

		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);

		// The MapView child at index 1 is hidden only when it is an image or zoom control; any
		// other child type is left visible.
		View child = mMapView.getChildAt(1);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.5f);//设置默认放大级别
		mBaiduMap.setMapStatus(msu);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}

		/**
		 * 标题栏事件监听
		 */
		customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {

			@Override
			public void onLeftClick() {
				MapNavActivity.this.finish();
			}

			@Override
			public void onRightClick() {

			}
		});
		/**
		 * 联系客户
		 */
		tv_lianxikehu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dials only when the order's user-name field is non-empty; that field is used as
				// the phone number.
				if (!TextUtils.isEmpty(currOrder.getUserName())) {
					call(currOrder.getUserName());
				}
			}
		});
		/**
		 * 开始导航
		 */

		btn_navigate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// run is called directly, so route planning executes synchronously on the main
				// thread.
				new MutliThread().run();
			}
		});

		/**
		 * 确认乘客上车或者确认到达目的地并发送账单
		 */

		btn_mapnavsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// State 2 confirms boarding and calls travelStar; state 3 confirms arrival and
				// starts the end flow through sendOrderEndMsg. Any other state ignores the press.
				if (state == 2) {
					final DefaultDialog dialog = new DefaultDialog.Builder(MapNavActivity.this).setTitle("上车确认提示")
							.setMessage("上车确认，检查安全带，确认安全后，缓慢起步！").setLeftBtnName("取消").setRightBtnName("确认").newDefaultDialog();
					dialog.setRightBtnListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							travelStar();
							isStartClick = true;
							dialog.dissMiss();
						}
					});
					dialog.setLeftBtnListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dissMiss();
						}
					});
					dialog.show();
				} else if (state == 3) {
					final DefaultDialog dialog = new DefaultDialog.Builder(MapNavActivity.this).setTitle("到达确认提示")
							.setMessage("到达目的地，确认结束当前行程！").setLeftBtnName("取消").setRightBtnName("确认").newDefaultDialog();
					dialog.setRightBtnListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendOrderEndMsg();
							dialog.dissMiss();
						}
					});
					dialog.setLeftBtnListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dissMiss();
						}
					});
					dialog.show();
				}

			}

		});

		// Swaps the button background on press and release. Returning false lets the click
		// listener still receive the tap.
		btn_mapnavsend.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_mapnavsend.setBackgroundResource(R.drawable.btn_commitbg);
					break;
				case MotionEvent.ACTION_UP:
					btn_mapnavsend.setBackgroundResource(R.drawable.uploading);
					break;
				}
				return false;
			}
		});

		/**
		 * 对话框初始化,并进行显示
		 */
		RelativeLayout mRlLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.alertdialog_loadtingdata, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MapNavActivity.this.finish();
			}
		});
		dialog.show();
		dialog.getWindow().setContentView(mRlLoading);

	}

	/**
	 * Packs the start and end times into an ORDER_END message and broadcasts it to the service
	 * receiver with FromMap set to 1. A later ORDER_END broadcast handled by DriverReceiver
	 * carries the distance used for travelEnd.
	 */
	private void sendOrderEndMsg() {
		OrderEndMsg msg = new OrderEndMsg();
		msg.setStartTime(startStamp);
		// The end time is captured once. A resend after a zero-distance reply reuses it, so a
		// first send at locTime 2000 keeps 2000000 even if the location updates.
		if (endTime == -1) {
			endTime = CurrentLocation.locTime * 1000L;
		}
		msg.setTime(endTime);

		Intent intentB = new Intent(AppConstant.SERVICE_RECEIVER);
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", MsgType.ORDER_END);
		intentB.putExtras(bundle);
		String baseMsg = new Gson().toJson(msg);
		intentB.putExtra("baseMsg", baseMsg);
		intentB.putExtra("FromMap", 1);
		BroadcastUtils.sendLocationBroadcast(intentB);
	}

	private void call(String userName) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 初始化定位
	 */

	private void initLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(this);
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		int span = 1000;
		option.setScanSpan(span);
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
		mLocationClient.setLocOption(option);
		myOrientationListener = new MyOrientationListener(context);
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

					@Override
					public void onOrientationChanged(float x) {
						mCurrentX = x;
					}
				});

	}

	/**
	 * Polyline options are built only for 2 to 10000 points; outside that range the previous
	 * options are kept.
	 */
	private void drawRealtimePoint() {
		if (pointList.size() >= 2 && pointList.size() <= 10000) {
			// 添加路线（轨迹）
			polyline = new PolylineOptions().width(10)
					.color(Color.RED).points(pointList);
		}
		addMarker();
	}

	protected void addMarker() {
		if (polyline != null) {
		}

	}

	/**
	 * Dropping the polyline options leaves addMarker with nothing to draw.
	 */
	private void resetMarker() {
		polyline = null;
	}

	/**
	 * On the first call the car marker is created at the fix, rotated by its direction. After that
	 * it is animated between the last two entries of pointList. Two points 3 m apart stop here
	 * without moving the marker; 5 m or more starts the move.
	 */
	private void drawCarTrack(TraceLocation locationPoint) {
		List<LatLng> points = new ArrayList<>();
		if(marker==null){
			// 添加大头针
			double latitude = locationPoint.getLatitude();
			double longitude = locationPoint.getLongitude();

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.car_ico);
			OverlayOptions option = new MarkerOptions().position(new LatLng(latitude, longitude)).rotate(locationPoint.getDirection()).icon(bitmap);
			marker = (Marker) mBaiduMap.addOverlay(option);
		}
		if (pointList.size() >= 2) {
			LatLng sl = pointList.get(pointList.size()-2);
			LatLng el = pointList.get(pointList.size()-1);
			if(CommonUtil.getDistance(sl.latitude,sl.longitude,el.latitude,el.longitude)<5){
				return;
			}
			points.add(sl);
			points.add(el);
			MarkMoveUtil.getMarkMoveUtil().setmMoveMarker(marker);
			MarkMoveUtil.getMarkMoveUtil().setPoints(points);
			MarkMoveUtil.getMarkMoveUtil().move();
		}
	}

	private void drawHistoryTrack(List<LatLng> points, double distance) {
		// A single point is duplicated so a one-point track still has two ends.
		if (points.size() == 1) {
			points.add(points.get(0));
		}
		if (points == null || points.size() == 0) {
			Toast.makeText(this, "当前查询无轨迹点", Toast.LENGTH_SHORT).show();
			resetMarker();
		} else if (points.size() > 1) {
			mBaiduMap.clear();
			setMap(startPoint, R.mipmap.icon_start);
			LatLng llC = points.get(0);
			LatLng llD = points.get(points.size() - 1);
			LatLngBounds bounds = new LatLngBounds.Builder().include(llC).include(llD).build();
			polyline = new PolylineOptions().width(10)
					.color(Color.RED).points(points);
			addMarker();
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown order: route search first, then the shared activity list, the navigation
		// module, the map resources, and finally both receivers before calling super.
		if (searchForCar != null) {
			searchForCar.destroy();
		}
		activityList.clear();
		BNaviCommonModuleController.getInstance().unregisterCallbackInterface(1);

		if (BaiduNaviManager.isNaviInited()) {

			try {
				// The navigation module is destroyed reflectively through the SDK's own class
				// loader; the method name is looked up exactly as written.
				Class class_BNModuleMgr = BaiduNaviSDKLoader.getSDKClassLoader().loadClass(
						"com.baidu.navisdk.BNaviModuleManager");
				Method method_destory = class_BNModuleMgr.getMethod("destory");
				method_destory.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		//在activity执行onDestroy时，必须释放所有图层资源
		mBMapMan.destroy();
		mBaiduMap.clear();
		mMapView.onDestroy();
		BroadcastUtils.unregisterLocationReceiver(receiver);
		BroadcastUtils.unregisterLocationReceiver(orderAssignReceiver);
		super.onDestroy();
	}

	/**
	 * The recovery flag belongs to this receiver instance, so the zero-distance resend happens at
	 * most once per activity.
	 */
	class DriverReceiver extends BroadcastReceiver {
		private boolean distanceErrorRecoveryFlag = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			MsgType type = (MsgType) b.get("type");
			String msg = intent.getStringExtra("baseMsg");
			switch (type) {
				case LOCATION:
					LocationMsg locationMsg = new Gson().fromJson(msg, new TypeToken<LocationMsg>() {
					}.getType());
					LatLng point = new LatLng(locationMsg.getLatitude(), locationMsg.getLongitude());
					// Fixes with cdType 2 move the driver's car and route; any other cdType
					// replaces the passenger marker, which is drawn only while heading to the
					// pickup.
					if (locationMsg.getCdType() == 2) {
						// The first driver fix closes the loading dialog shown by initView.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						mLastLocationData = point;
						PlanNode stNode = PlanNode.withLocation(point);
						PlanNode enNode = null;
						if (state == 2) {
							enNode = PlanNode.withLocation(startPoint);
						} else {
							enNode = PlanNode.withLocation(endPoint);
						}
						// 打印轨迹的时候优化性能(新增点与最后一个点的距离超过10米才进行轨迹重画)
						boolean isToDraw = true;
						if (pointList.size() > 0) {
							LatLng lastPoint = pointList.get(pointList.size() - 1);
							double distance = CommonUtil.getDistance(lastPoint.latitude, lastPoint.longitude, point.latitude, point.longitude);
							isToDraw = distance < 10 ? false : true;
						}
						if (isToDraw || firstFlg == 0) {
							//绘制路线图
							searchForCar.drivingSearch((new DrivingRoutePlanOption())
									.from(stNode)
									.to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
						}
						// The point is appended after the distance check, so the comparison always
						// uses the previous fix.
						pointList.add(point);
						TraceLocation cpLocation = new TraceLocation();
						cpLocation.setLongitude(locationMsg.getLongitude());
						cpLocation.setLatitude(locationMsg.getLatitude());
						cpLocation.setSpeed((float) locationMsg.getSpeed());
						cpLocation.setDirection((float) (locationMsg.getDirection()));
						drawCarTrack(cpLocation);

					} else {
						if (passengerOl != null) {
							passengerOl.remove();
							passengerOl = null;
						}
						if (state == 2) {
							passengerOl = setMap(point, R.mipmap.ico_person_location);
						}
					}
					break;
				case USER_TRACK:
					String json = intent.getStringExtra("track");
					double distance = intent.getDoubleExtra("distance", 0);
					List<LatLng> list = null;
					// Track JSON is decoded into points only when it is present and non-empty and
					// the distance extra is non-zero.
					if (json != null && !json.isEmpty() && distance != 0) {
						list = new Gson().fromJson(json, new TypeToken<ArrayList<LatLng>>() {
						}.getType());
					}
					break;
				case ORDER_END:
					double result = intent.getDoubleExtra("distance", 0);
					// A zero distance on the first reply triggers one resend of the end message.
					// Any later reply, even zero, is settled through travelEnd with the distance
					// truncated to an int, for example 3520.7 becomes 3520.
					if (0 == result && !distanceErrorRecoveryFlag) {
						distanceErrorRecoveryFlag = true;
						sendOrderEndMsg();
						Log.e("ORDER_END_DISTANCE", "DISTANCE_GET_ERROR");
					} else {
						travelEnd((int) result);
					}
					break;
				default:
					break;
			}

		}
	}
	/**
	 * Route overlay whose start icon is the null_trans drawable and whose end icon is the start
	 * pin in state 2 and the end pin otherwise, matching the route's target.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay{
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (state == 2) {
				return BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
			} else {
				return BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
			}
		}
		@Override
		public BitmapDescriptor getNodeMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.up_white);
		}
	}
	/**
	 * 监听回调方法
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 此处在北京纬度为39,经度为116
			mLastLocationData = new LatLng(location.getLatitude(), location.getLongitude());

			float zoomLevel=mBaiduMap.getMaxZoomLevel();
			MyLocationData data = new MyLocationData.Builder()
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mCurrentX)
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(
					new LatLng(location.getLongitude(), location.getLatitude()),
					zoomLevel-2);
			mBaiduMap.setMyLocationData(data);
			// 更新定位数据
			if(isFirst){
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate msu2 = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(msu2);
				isFirst = false;
				mCurrentLocation = location.getAddrStr();
			}

		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {

		}
	}
	/**
	 * A Runnable wrapper whose run plans navigation; it is invoked directly by the navigate
	 * button.
	 */
	public class MutliThread implements Runnable {

		@Override
		public void run() {
			routeplanToNavi(true);
		}

	}

	/**
	 * Keeps the start node so it can be passed to the guide activity under ROUTE_PLAN_NODE.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// If a guide activity is already recorded in activityList, nothing is launched.
			for (Activity ac : activityList) {

				if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

					return;
				}
			}
			Toast.makeText(MapNavActivity.this, "算路成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(MapNavActivity.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);


		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(MapNavActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 订单接收广播 的实现
	 */
	private class OrderAssignReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			MsgType type = (MsgType) bundle.get("type");
			String info = intent.getStringExtra("baseMsg");
			switch (type) {
			case ORDER_CANCEL:
				OrderCancelMsg o = new Gson().fromJson(info, OrderCancelMsg.class);
				if (o.getOrderId().equals(currOrder.getOrderId())) {
					final AlertDialogConfirm dialog = new AlertDialogConfirm(MapNavActivity.this).builder().setTitle("订单已被乘客取消");
					dialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MapNavActivity.this.finish();
						}
					});
					dialog.setCancelable(false);
					dialog.show();
				}
				break;
			}
		}
	}
}
