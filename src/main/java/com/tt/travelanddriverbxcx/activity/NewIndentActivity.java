/*
 * Shows a driver's list of orders waiting to be accepted, lets the driver accept one or switch
 * between online and offline, and feeds pushed order events into that list. On each resume, a
 * token check triggers loading of driver info, the waiting-order list and any unfinished order,
 * and starts a timer that polls driver status every 30 seconds; pause stops that timer. Server
 * replies arrive through VolleyRequestUtil callbacks, and some view updates are posted to a
 * Handler keyed by handler_key ordinals. dataList is the working list, copied into MyAdapter by
 * setData after each change. Accepting an order, whether tapped or assigned by push, notifies
 * PushClient and opens MapNavActivity with an OrderBean.
 */
package com.tt.travelanddriverbxcx.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.Utils.BroadcastUtils;
import com.tt.travelanddriverbxcx.activity.utils.AppManager;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.MyPopupWindow;
import com.tt.travelanddriverbxcx.activity.utils.RoundImageView;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.adapter.DrawerListAdapter;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.AppConstant;
import com.tt.travelanddriverbxcx.lance_review.activity.StatisticsActivity;
import com.tt.travelanddriverbxcx.module.OrderBean;
import com.tt.travelanddriverbxcx.service.TrackService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dalvinex.PushClient;
import org.dalvinex.module.DrstatusMsg;
import org.dalvinex.module.MsgType;
import org.dalvinex.module.OrderAssignMsg;
import org.dalvinex.module.OrderCancelMsg;
import org.dalvinex.module.OrderMsg;
import org.dalvinex.module.OrderRecEndMsg;
import org.dalvinex.module.OrderRecMsg;
import org.dalvinex.module.RegisterMsg;

/**
 * Implements MyPopupWindow.Callbackss so the bottom popup can call back into affirmorderclick and
 * cancelclick here, and AdapterView.OnItemClickListener for taps on the waiting-order list.
 */
public class NewIndentActivity extends BasicActivity implements MyPopupWindow.Callbackss, AdapterView.OnItemClickListener {

    private TextView tv_banben;
    private ListView lv_newindent;
    private WindowManager.LayoutParams params;
    private Button btn_beginstartorder;
    private Button btn_refresh;
    private ListView lv_minlistview;
    private DrawerLayout main_view;
    private RoundImageView ri_mine;
    private ViewGroup rl_drawerlayoutleft, rl_minetop;
    private CustomTitleBar customTitleBar;
    /**
     * index and top are filled in onItemClick from the first visible row and its pixel offset. The
     * GETLIST_SUCCESS branch of the handler passes them to setSelectionFromTop, so a reload keeps
     * the scroll position.
     */
    private int index;
    private int top;
    private ImageView iv_driverstatus;
    private TextView tv_driverstatus;
    private TextView tv_minename;
    private View tl_hide;
    private DrawerListAdapter minAdapter;
    private Dialog dialog;
    private View unfinishedBtn;
    /**
     * Set only when getUnfinishedOrder finds an order, which is also the only case that makes
     * unfinishedBtn visible.
     */
    private OrderBean unfinishedOrder;
    private String user_logourl;
    private Map<String, Object> minMap;
    /**
     * minicon and minstr are parallel, seven entries each: drawer row n shows icon n with label n.
     * The drawer click handler picks its action by comparing minstr[position] against these same
     * label texts, so renaming a label means changing the matching branch too.
     */
    private int[] minicon = {R.mipmap.option_1, R.mipmap.option_2, R.mipmap.option_3, R.mipmap.option_4, R.mipmap.option_5, R.mipmap.option_6, R.mipmap.option_7};
    private String[] minstr = {"个人中心", "我的订单", "账户信息", "数据统计", "联系客服", "设置", "退出登录"};
    /**
     * Polling timer and its task; stopTimer sets both back to null whenever polling stops.
     */
    private Timer mTimer;
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Number opened in the dialer by the drawer's customer-service entry.
     */
    private final String SERVICETEL = "4000000000";
    /**
     * Working copy of the waiting orders. MyAdapter keeps its own list, refreshed only through
     * setData, so any change here must be followed by myAdapter.setData(dataList) before it shows
     * up.
     */
    private List<OrderBean> dataList = new ArrayList<OrderBean>();
    /**
     * Server values of the online flag, compared as strings against AppConstant.online_status, the
     * settings result and the user record.
     */
    private final String ONLINE = "1";
    private final String UNLINE = "0";
    private OrderAssignReceiver orderAssignReceiver;
    /**
     * Raw arrays from the last order-list reply; entry i of passengerArray is read as the
     * passenger for entry i of orderArray.
     */
    public JSONArray orderArray = new JSONArray();
    public JSONArray passengerArray = new JSONArray();
    /**
     * Position of the last tapped row. onItemClick sets it, and takeOrder reads it to fetch the
     * same OrderBean from the adapter list and from dataList.
     */
    public int clickPos = 0;

    //跟派单相关的我信息
    public String mConnectUser = "";
    /**
     * mOrderId and mConnectUser hold the order id and passenger id of the tapped row. takeOrder
     * sends them to the server and puts them into the OrderRecMsg.
     */
    public String mOrderId = "";
    private TimerTask mTimerTask = null;

    /**
     * True while polling may be started. updateUserData starts the timer only if no Timer exists
     * and this is true; the timer task sets it to false on its first run, and stopTimer sets it
     * back to true.
     */
    private Boolean timerDisable = true;

    /**
     * Senders put the ordinal in msg.what and handleMessage turns it back with values(), so a what
     * outside 0..4 would fail with an index error. GETLIST_ERROR and GETUSERINFO_SUCCESS have no
     * case below and fall to default.
     */
    private enum handler_key {
        GETLIST_SUCCESS, GETLIST_ERROR, GETUSERINFO_SUCCESS, GETURL_SUCCESS, GETSTATUS_SUCCESS
    }

    /**
     * Created during construction on the main thread, so it runs its messages there. The list
     * load, the avatar load and the status poll all end up in this switch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            // Only getDriverStatus sets arg1; for every other message it is 0 and unused.
            int driverStatus = msg.arg1;
            switch (key) {
                case GETLIST_SUCCESS:
                    myAdapter.setData(dataList);
                    dialog.dismiss();
                    // Restores the scroll spot saved in onItemClick once the adapter holds the new
                    // rows. Before any tap both values are 0, which means the top of the list.
                    lv_newindent.setSelectionFromTop(index, top);
                    break;
                case GETURL_SUCCESS:
                    Picasso.with(NewIndentActivity.this).load(user_logourl).placeholder(R.mipmap.userimg3).into(ri_mine);
                    break;
                case GETSTATUS_SUCCESS:
                    // Each status sets the label and icon. Status 1 shows waiting for orders; 2
                    // and 3 show on a trip (booked or dispatched) with the same icon; 4 shows
                    // stopped taking orders.
                    if (1 == driverStatus) {
                        //驾驶员状态在线
                        tv_driverstatus.setText("等待接单");
                        iv_driverstatus.setImageResource(R.mipmap.driverstatus2);
                    } else if (2 == driverStatus) {
                        tv_driverstatus.setText("运单中（预订）");
                        iv_driverstatus.setImageResource(R.mipmap.driverstatus3);
                    } else if (3 == driverStatus) {
                        tv_driverstatus.setText("运单中（派单）");
                        iv_driverstatus.setImageResource(R.mipmap.driverstatus3);
                    } else if (4 == driverStatus) {
                        iv_driverstatus.setImageResource(R.mipmap.driverstatus4);
                        tv_driverstatus.setText("停止接单");
                        //驾驶员状态不在线
                    } else if (5 == driverStatus) {
                        tv_driverstatus.setText("不在线");
                        iv_driverstatus.setImageResource(R.mipmap.driverstatus1);
                        // For status 5 the driver is registered with the push channel again by
                        // sending a fresh RegisterMsg through PushClient.
                        RegisterMsg registerMsg = new RegisterMsg();
                        PushClient.registerSend(registerMsg);
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * backPressedOnce is set by the first back press and cleared 2 s later on a Timer thread; a
     * second press while it is set exits.
     */
    private int count = 0;
    private Boolean backPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newindent);
        //保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(NewIndentActivity.this).inflate(R.layout.alertdialog_loadtingdata, null);
        // This dialog field is shared: the refresh button, the list load and checkToken all show
        // or close this same loading dialog.
        dialog = new AlertDialog.Builder(NewIndentActivity.this).create();
        dialog.setCancelable(true);
        dialog.show();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // first shown and would replace a layout set earlier.
        dialog.getWindow().setContentView(layout);
    }

    /*
     * 更新数据的方法
     * */
    private void updateUserData() {
        // Three independent requests whose replies may arrive in any order; each reply updates
        // only its own part of the screen.
        getDriverInfo();
        driverGetOrderList();
        getUnfinishedOrder();
        // Both conditions hold on the first load and after stopTimer, so each resume that follows
        // a pause starts one new polling timer.
        if (mTimer == null && timerDisable) {
            startTimer();
        }
    }

    private void checkToken() {
        // Posts to the token endpoint with no parameters. Only errorCode 0 leads to loading data;
        // other codes do nothing here.
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.UPDATE_TOKEN, "checkToken", new HashMap<String, String>(), new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                if (result.optInt("errorCode") == 0) {
                    updateUserData();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // On network failure the loading dialog is cancelled so the screen is usable, and
                // a toast asks the driver to try again later.
                Toast.makeText(NewIndentActivity.this, "司机师傅您当前打开手机的姿势不正确，稍后换个姿势重试！", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from any other screen re-checks the token and reloads
        // driver info and the order list.
        checkToken();
        super.onResume();
    }

    @Override
    protected void onPause() {
        //由于每次进入页面之后就会轮询，退出这个页面时把他关闭
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //activity退出后关闭计时器，并进行相关资源的释放
        if (mTimer != null) {
            // mTimer is normally already null here, because onPause ran stopTimer first.
            mTimer.cancel();
        }
        // Undoes the receiver registration made in initView. The TrackService started by
        // driverGetOrderList is stopped together with this screen.
        BroadcastUtils.unregisterLocationReceiver(orderAssignReceiver);
        Intent intent = new Intent(NewIndentActivity.this, TrackService.class);
        stopService(intent);
        super.onDestroy();
    }

    //初始化控件
    public void initView() {
        //当前版本
        tv_banben = (TextView) findViewById(R.id.tv_banben);
        try {
            PackageManager manager = NewIndentActivity.this.getPackageManager();
            // Looks up the installed package by the literal name given. If it is not found,
            // NameNotFoundException is caught and the label keeps its layout text.
            PackageInfo info = manager.getPackageInfo("com.tt.travel_and_driver", 0);
            //版本名
            String version = info.versionName;
            tv_banben.setText("天津出行司机 Ver" + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // tl_hide is the empty-list placeholder: shown when no orders wait, hidden otherwise.
        tl_hide = findViewById(R.id.tl_hide);
        //驾驶员在线状态
        String linestate = AppConstant.online_status;
        //未完订单
        unfinishedBtn = findViewById(R.id.tv_unfinished);
        //司机状态
        iv_driverstatus = (ImageView) findViewById(R.id.iv_driverstatus);
        //司机状态文字
        tv_driverstatus = (TextView) findViewById(R.id.tv_driverstatus);
        //菜单栏姓名
        tv_minename = (TextView) findViewById(R.id.tv_minename);
        btn_beginstartorder = (Button) findViewById(R.id.btn_beginstartorder);
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        customTitleBar = (CustomTitleBar) findViewById(R.id.ct);
        lv_newindent = (ListView) findViewById(R.id.lv_newindent);
        lv_newindent.setOnItemClickListener(this);
        main_view = (DrawerLayout) findViewById(R.id.main_view);
        lv_minlistview = (ListView) findViewById(R.id.lv_minlistview);
        rl_minetop = (ViewGroup) findViewById(R.id.rl_minetop);
        ri_mine = (RoundImageView) findViewById(R.id.ri_mine);
        rl_drawerlayoutleft = (ViewGroup) findViewById(R.id.rl_drawerlayoutleft);
        // The button text doubles as the online state. The click handler below decides what to
        // send by reading this text, so it must stay one of the two labels. Any other value in
        // online_status leaves the layout's default text.
        if (linestate.equals(ONLINE)) {
            btn_beginstartorder.setText("停止接单");
        } else if (linestate.equals(UNLINE)) {
            btn_beginstartorder.setText("开始接单");
        }

        //等待接单
        lv_newindent.setAdapter(myAdapter);

        orderAssignReceiver = new OrderAssignReceiver();
        // Pushed order events (new, assigned, taken, cancelled) reach OrderAssignReceiver through
        // this action. It is registered here and removed in onDestroy.
        BroadcastUtils.registerLocationReceiver(orderAssignReceiver, new IntentFilter(AppConstant.ORDER_RECEIVERINFO));

        minAdapter = new DrawerListAdapter(minicon, minstr);
        lv_minlistview.setAdapter(minAdapter);
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            //左侧菜单
            @Override
            public void onLeftClick() {
                main_view.openDrawer(rl_drawerlayoutleft);
            }

            //消息中心
            @Override
            public void onRightClick() {
                Intent intent = new Intent(NewIndentActivity.this, MessageCenterActivity.class);
                startActivity(intent);
            }
        });


        lv_minlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //个人中心
                if (minstr[position].trim().equals("个人中心")) {
                    Intent intent = new Intent(NewIndentActivity.this, PersonalCenterActivity.class);
                    startActivity(intent);
                }
                //我的订单
                else if (minstr[position].equals("我的订单")) {
                    Intent intent = new Intent(NewIndentActivity.this, MyOrderActivity.class);
                    startActivity(intent);
                }
                //数据统计
                else if (minstr[position].equals("数据统计")) {
                    Intent intent = new Intent(NewIndentActivity.this, StatisticsActivity.class);
                    startActivity(intent);
                }
                //账户信息
                else if (minstr[position].equals("账户信息")) {
                    Intent intent = new Intent(NewIndentActivity.this, AccountInformationActivity.class);
                    startActivity(intent);
                }
                //联系客服
                else if (minstr[position].equals("联系客服")) {
                    call(SERVICETEL);
                }
                //设置
                else if (minstr[position].equals("设置")) {
                    Intent intent = new Intent(NewIndentActivity.this, SettingActivity.class);
                    // Uses request code 1. onActivityResult checks only the result code, which
                    // must be 1 together with the new online state.
                    startActivityForResult(intent, 1);
                }
                //退出登录
                else if (minstr[position].equals("退出登录")) {
                    // This local dialog shadows the loading-dialog field. Only the No button
                    // dismisses it; a successful logout finishes every activity instead.
                    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(NewIndentActivity.this).inflate(R.layout.alertdialog_loginout, null);
                    final Dialog dialog = new AlertDialog.Builder(NewIndentActivity.this).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.getWindow().setContentView(layout);
                    TextView btn_yes = (TextView) layout.findViewById(R.id.tv_loginoutyes);
                    TextView btn_no = (TextView) layout.findViewById(R.id.tv_loginoutno);
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VolleyRequestUtil.RequestPost(NewIndentActivity.this, Urls.PATH + Urls.LOGOUT, "a", new HashMap<String, String>(), new VolleyListenerInterface(NewIndentActivity.this) {

                                @Override
                                public void onMySuccess(JSONObject result) {
                                    try {
                                        int errorCode = result.getInt("errorCode");
                                        if (errorCode == 0) {
                                            //退出登录成功
                                            LocationApplication.userToken = "";
                                            LocationApplication.uid = "";
                                            LocationApplication.setUserInfo("", "");
                                            LocationApplication.imei = "";
                                            LocationApplication.imsi = "";

                                            Intent intent = new Intent(NewIndentActivity.this, LoginActivity.class);
                                            //添加这句代码让这个activity独立
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            SharedPreferences shared = NewIndentActivity.this.getSharedPreferences("logininfo", Activity.MODE_PRIVATE);
                                            // Overwrites the stored mobileToken and uid with null;
                                            // commit() writes synchronously, before the activities
                                            // are finished.
                                            shared.edit().putString("mobileToken", null).putString("uid", null).commit();
                                            startActivity(intent);
                                            // The login screen is started first; then every
                                            // activity tracked by AppManager is finished and the
                                            // push connection is closed.
                                            AppManager.getAppManager().finishAllActivity();
                                            PushClient.exit();
                                        } else {
                                            Toast.makeText(mContext, "请求退出登录失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onMyError(VolleyError error) {

                                }
                            });
                        }
                    });
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        unfinishedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 2 and 3 copy the order and passenger ids into the LocationApplication
                // globals before the map screen opens; other statuses open it without touching
                // them.
                if (2 == unfinishedOrder.getOrderStatus() || 3 == unfinishedOrder.getOrderStatus()) {
                    LocationApplication.orderId = unfinishedOrder.getOrderId();
                    LocationApplication.passengerId = unfinishedOrder.getPassengerId();
                }
                Intent i = new Intent(NewIndentActivity.this, MapNavActivity.class);
                i.putExtra("unfinished_order", unfinishedOrder);
                NewIndentActivity.this.startActivity(i);
            }
        });

        rl_minetop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewIndentActivity.this, PersonalCenterActivity.class);
                startActivity(intent);
            }
        });

        //启动推送连接
        PushClient.start();

        btn_beginstartorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label picks the request: the start label asks to go online, the stop
                // label asks to go offline. The label changes only after the server confirms, in
                // setDriverOnlineStatus.
                if (btn_beginstartorder.getText().toString().equals("开始接单")) {
                    setDriverOnlineStatus(ONLINE);
                } else if (btn_beginstartorder.getText().toString().equals("停止接单")) {
                    setDriverOnlineStatus(UNLINE);
                }
            }
        });

        btn_beginstartorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps the background for a pressed look on down and restores it on up. Returning
                // false leaves the event to the button, so the click listener still fires.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_beginstartorder.setBackgroundResource(R.drawable.btn_commitbg);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_beginstartorder.setBackgroundResource(R.drawable.uploading);
                        break;
                }
                return false;
            }
        });

        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the shared loading dialog; driverGetOrderList dismisses or cancels it on
                // success, an empty list, an error code or a network failure.
                dialog.show();
                driverGetOrderList();
            }
        });

        btn_refresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same pressed-look swap as the start/stop button; returning false keeps the
                // refresh click working.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_refresh.setBackgroundResource(R.drawable.btn_commitbg);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_refresh.setBackgroundResource(R.drawable.uploading);
                        break;
                }
                return false;
            }
        });
    }


    //司机应答派单
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves the scroll spot before the popup opens so a later reload restores it: the first
        // visible row and its top offset. The offset is 0 when the list has no children.
        index = lv_newindent.getFirstVisiblePosition();
        View v = lv_newindent.getChildAt(0);
        top = (v == null) ? 0 : v.getTop();
        // Reads from the adapter's list, which is what the user saw; position indexes that list.
        mConnectUser = myAdapter.getList().get(position).getPassengerId();
        mOrderId = myAdapter.getList().get(position).getOrderId();
        clickPos = position;
        // The popup's confirm button comes back through affirmorderclick, which calls takeOrder
        // with the ids saved here.
        showPopFormBottom(view);
    }

    //拨打电话
    private void call(String phone) {
        // ACTION_DIAL only fills the dialer with the number; the user still presses call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the online state passed back under lininstate and sets the button label to match.
        if (resultCode == 1) {
            String linstate = data.getStringExtra("lininstate");
            if (linstate.equals(UNLINE)) {
                btn_beginstartorder.setText("开始接单");
            } else if (linstate.equals(ONLINE)) {
                btn_beginstartorder.setText("停止接单");
            }
        }
    }

    //获取订单列表
    public void driverGetOrderList() {
        // TrackService is started with the driver's uid as entityName on every path. On Android 6
        // and above, a missing coarse-location grant is requested first, without waiting for the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                Intent intent = new Intent(NewIndentActivity.this, TrackService.class);
                intent.putExtra("entityName", LocationApplication.uid);
                startService(intent);
            } else {
                Intent intent = new Intent(NewIndentActivity.this, TrackService.class);
                intent.putExtra("entityName", LocationApplication.uid);
                startService(intent);
            }
        } else {
            Intent intent = new Intent(NewIndentActivity.this, TrackService.class);
            intent.putExtra("entityName", LocationApplication.uid);
            startService(intent);
        }
        Map<String, String> maps = new HashMap<String, String>();
        // Posts with no parameters; the reply's data holds tabOrderList and passengerList as
        // parallel arrays.
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.GET_WAITINGFORTHE_ORDER, "B", maps, new VolleyListenerInterface(NewIndentActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {

                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        orderArray = result.getJSONObject("data").getJSONArray("tabOrderList");
                        // An empty list dismisses the loading dialog here and shows the
                        // placeholder. The handler still runs afterwards and sets the adapter to
                        // the empty list.
                        if (orderArray.length() == 0) {
                            dialog.dismiss();
                            tl_hide.setVisibility(View.VISIBLE);
                        } else {
                            tl_hide.setVisibility(View.GONE);
                        }
                        passengerArray = result.getJSONObject("data").getJSONArray("passengerList");
                        DecimalFormat df = new DecimalFormat("0.0");
                        // Rebuilt from scratch on each load, so orders inserted by pushes are
                        // dropped unless the reply includes them.
                        dataList.clear();
                        // Example: with 3 orders, passenger objects 0, 1 and 2 supply the username
                        // and nikename of orders 0, 1 and 2. A shorter passengerList throws
                        // JSONException; the catch dismisses the dialog, leaving dataList only
                        // partly rebuilt and the adapter unchanged.
                        for (int i = 0; i < orderArray.length(); i++) {
                            JSONObject passenger = passengerArray.getJSONObject(i);
                            OrderBean orderBean = new OrderBean(orderArray.getJSONObject(i));
                            orderBean.setUserName(passenger.getString("username"));
                            orderBean.setNickName(passenger.getString("nikename"));
                            // Type 2 matches the order type takeOrder reports for list orders;
                            // takeDispatchOrder reports pushed assignments as type 1.
                            orderBean.setOrderType(2);
                            dataList.add(orderBean);
                        }
                        // The adapter refresh and the dialog dismissal happen in the handler.
                        handler.sendEmptyMessage(handler_key.GETLIST_SUCCESS.ordinal());
                    } else {
                        dialog.cancel();
                        Toast.makeText(mContext, "获取等待接单列表失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(mContext, "请求等待接单失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Accepts an order pushed as ORDER_ASSIGN without asking the driver. The baseMsg extra is JSON
     * that Gson parses into OrderAssignMsg. Only the order id goes to the server; the other fields
     * fill the OrderRecMsg and the OrderBean for the map screen.
     */
    public void takeDispatchOrder(Intent intent) {
        MsgType type = (MsgType) intent.getExtras().get("type");
        String msg = intent.getStringExtra("baseMsg");
        Gson gson = new Gson();
        final OrderAssignMsg orderAssignMsg = gson.fromJson(msg, OrderAssignMsg.class);
        String order_id = orderAssignMsg.getOrderId();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("orderId", order_id);
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.TAKE_DISPATCHORDER, "takeDispatchOrder", maps, new VolleyListenerInterface(NewIndentActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    // On acceptance, driver status 1 goes to the push server, followed by an
                    // OrderRecMsg of type 1 with the pickup coordinates, the passenger's client id
                    // and an epoch-millisecond timestamp.
                    if (errorCode == 0) {
                        DrstatusMsg drstatusMesg = new DrstatusMsg();
                        drstatusMesg.setStatus(1);
                        PushClient.drstatusSend(drstatusMesg);
                        OrderRecMsg orderRecMsg = new OrderRecMsg();
                        orderRecMsg.setOrderType(1);
                        orderRecMsg.setLatitude(orderAssignMsg.getStartLatitude());
                        orderRecMsg.setLongitude(orderAssignMsg.getStartLongitude());
                        orderRecMsg.setFromUser(orderAssignMsg.getClientId());
                        orderRecMsg.setOrderId(orderAssignMsg.getOrderId());
                        orderRecMsg.setTimestamp(new Date().getTime());
                        PushClient.orderRecSend(orderRecMsg);
                        // Builds the OrderBean by hand from the push message, in the shape passed
                        // as unfinished_order, with status 2 and start time 0 as takeOrder uses
                        // for list orders.
                        Intent intent = new Intent(NewIndentActivity.this, MapNavActivity.class);
                        OrderBean orderBean = new OrderBean();
                        orderBean.setStartPointLocationLat(String.valueOf(orderAssignMsg.getStartLatitude()));
                        orderBean.setStartPointLocationLon(String.valueOf(orderAssignMsg.getStartLongitude()));
                        orderBean.setOrderId(orderAssignMsg.getOrderId());
                        orderBean.setStartPoint(orderAssignMsg.getStartAdd());
                        orderBean.setEndPoint(orderAssignMsg.getEndAdd());
                        orderBean.setOrderStatus(2);
                        orderBean.setStartTime(0L);
                        orderBean.setPassengerId(orderAssignMsg.getClientId());
                        orderBean.setNickName(orderAssignMsg.getNickname());
                        orderBean.setUserName(orderAssignMsg.getCu_phone());
                        orderBean.setEndPointLocationLat(String.valueOf(orderAssignMsg.getEndLatitude()));
                        orderBean.setEndPointLocationLon(String.valueOf(orderAssignMsg.getEndLongitude()));
                        // Records the active order and passenger in LocationApplication, as the
                        // unfinished-order button does for statuses 2 and 3.
                        LocationApplication.orderId = orderAssignMsg.getOrderId();
                        LocationApplication.passengerId = orderAssignMsg.getClientId();
                        intent.putExtra("unfinished_order", orderBean);
                        startActivity(intent);
                    } else {
                        // A non-zero errorCode shows the server's message text and leaves the list
                        // unchanged.
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext, "接收指派订单失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //司机接单，如果成功跳去地图界面，失败刷新订单
    public void takeOrder() {
        // Relies on onItemClick having set mOrderId, mConnectUser and clickPos for the row
        // confirmed in the popup.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("orderId", mOrderId);
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.TAKE_ORDER, "takeOrder", maps, new VolleyListenerInterface(NewIndentActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        // clickPos still points at the tapped order only if no push inserted or
                        // removed rows between the tap and this reply.
                        OrderBean currOrder = myAdapter.getList().get(clickPos);
                        //发送给服务端司机的状态
                        DrstatusMsg drstatusMesg = new DrstatusMsg();
                        drstatusMesg.setStatus(1);
                        PushClient.drstatusSend(drstatusMesg);
                        //回复服务端接受的订单
                        OrderRecMsg orderRecMsg = new OrderRecMsg();
                        orderRecMsg.setOrderId(mOrderId);
                        orderRecMsg.setTimestamp(new Date().getTime());
                        orderRecMsg.setFromUser(mConnectUser);
                        // Pickup coordinates are stored as strings in OrderBean and parsed with
                        // Double.valueOf. A missing or non-numeric value throws, and the catch
                        // below skips the rest of the acceptance steps.
                        orderRecMsg.setLatitude(Double.valueOf(currOrder.getStartPointLocationLat()));
                        orderRecMsg.setLongitude(Double.valueOf(currOrder.getStartPointLocationLon()));
                        // Type 2 is used for an order taken from the list, versus 1 for a pushed
                        // assignment.
                        orderRecMsg.setOrderType(2);
                        PushClient.orderRecSend(orderRecMsg);
                        Intent intent = new Intent(NewIndentActivity.this, MapNavActivity.class);
                        //司机接单并跳转到见面的页面
                        currOrder.setOrderStatus(2);
                        //开始时间设为0
                        currOrder.setStartTime(0L);
                        // dataList and the adapter list hold the same orders in the same order
                        // after each setData, so clickPos selects the same order in both.
                        LocationApplication.orderId = dataList.get(clickPos).getOrderId();
                        LocationApplication.passengerId = dataList.get(clickPos).getPassengerId();
                        intent.putExtra("unfinished_order", currOrder);
                        startActivity(intent);
                    } else {
                        // When the server refuses, its message is shown and the order is dropped
                        // locally, with the placeholder and the adapter updated to match.
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        for (int i = 0; i < dataList.size(); i++) {
                            if (mOrderId.equals(dataList.get(i).getOrderId())) {
                                dataList.remove(i);
                                if (dataList.size() == 0) {
                                    tl_hide.setVisibility(View.VISIBLE);
                                } else {
                                    tl_hide.setVisibility(View.GONE);
                                }
                                myAdapter.setData(dataList);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext, "司机接单失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //底部弹出
    public void showPopFormBottom(View view) {
        // The third argument is an empty click listener. Confirm and cancel are handled by
        // affirmorderclick and cancelclick, which this activity implements for
        // MyPopupWindow.Callbackss.
        MyPopupWindow orderPopWin = new MyPopupWindow(NewIndentActivity.this, NewIndentActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        orderPopWin.showAtLocation((View) findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //设置菜单弹出时 父级背景变色
        params = getWindow().getAttributes();
        // Dims the whole window to 70% opacity while the popup is open; the dismiss listener sets
        // alpha back to 1.0.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        orderPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置菜单关闭时 父级背景变色
                params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    //弹出窗口——确认接单
    @Override
    public void affirmorderclick(View v) {
        // Only the confirm button id starts takeOrder; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_affirmorder:
                takeOrder();
                break;
        }
    }

    //弹出窗口——取消窗口
    @Override
    public void cancelclick(View v) {
        switch (v.getId()) {
            case R.id.btn_affirmorder:
                break;
        }
    }

    //发布订单的时候，已经订单取消的时候，接单页面这时候状态还没取消
    private class OrderAssignReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender of ORDER_RECEIVERINFO supplies the type and baseMsg extras; baseMsg is
            // JSON for the message class that matches type.
            MsgType type = (MsgType) intent.getExtras().get("type");
            String msg = intent.getStringExtra("baseMsg");
            switch (type) {
                case ORDER:
                    Toast.makeText(context, "有新的订单推送", Toast.LENGTH_SHORT).show();
                    tl_hide.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    final OrderMsg orderMsg = gson.fromJson(msg, OrderMsg.class);
                    // Orders whose id is already listed are ignored, so a repeated push does not
                    // add a second row. The placeholder is hidden before this check either way.
                    for (OrderBean m : dataList
                            ) {
                        String oldId = orderMsg.getOrderId();
                        if (oldId.equals(m.getOrderId())) {
                            return;
                        }
                    }
                    // New orders go to the top. The GETUSERINFO_SUCCESS message has no case in the
                    // handler, so the setData call below is what refreshes the list.
                    dataList.add(0, new OrderBean(orderMsg));
                    handler.sendEmptyMessage(handler_key.GETUSERINFO_SUCCESS.ordinal());
                    myAdapter.setData(dataList);
                    break;
                // An assigned order is accepted at once through takeDispatchOrder, with no
                // confirmation popup.
                case ORDER_ASSIGN:
                    takeDispatchOrder(intent);
                    break;
                // Removes the first entry whose id matches, then updates the placeholder and the
                // adapter; an id that is not listed changes nothing.
                case ORDER_RECIVE_END: {
                    Gson orderGson = new Gson();
                    final OrderRecEndMsg orderRecEndMsg = orderGson.fromJson(msg, OrderRecEndMsg.class);
                    for (int i = 0; i < dataList.size(); i++) {
                        if (orderRecEndMsg.getOrderId().equals(dataList.get(i).getOrderId())) {
                            dataList.remove(i);
                            if (dataList.size() == 0) {
                                tl_hide.setVisibility(View.VISIBLE);
                            } else {
                                tl_hide.setVisibility(View.GONE);
                            }
                            myAdapter.setData(dataList);
                            break;
                        } else {
                            continue;
                        }
                    }
                    break;
                }
                // Same removal as above, keyed by the cancelled order's id.
                case ORDER_CANCEL: {
                    Gson orderGson = new Gson();
                    final OrderCancelMsg orderCancelMsg = orderGson.fromJson(msg, OrderCancelMsg.class);
                    for (int i = 0; i < dataList.size(); i++) {
                        if (orderCancelMsg.getOrderId().equals(dataList.get(i).getOrderId())) {
                            dataList.remove(i);
                            if (dataList.size() == 0) {
                                tl_hide.setVisibility(View.VISIBLE);
                            } else {
                                tl_hide.setVisibility(View.GONE);
                            }
                            myAdapter.setData(dataList);
                            break;
                        } else {
                            continue;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Holds its own copy of the orders, filled only by setData, so the list view never reads
     * dataList directly.
     */
    public static class MyAdapter extends BaseAdapter {
        private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        private HashMap<Integer, Boolean> isSelected = new HashMap<>();
        private List<OrderBean> list = new ArrayList<>(0);

        /**
         * Replaces the contents rather than the list object, so callers holding getList() keep a
         * valid reference. It also rebuilds isSelected with one false entry per row, keyed by
         * position, before notifyDataSetChanged redraws.
         */
        public void setData(List<OrderBean> dataListAdp) {
            list.clear();
            isSelected.clear();
            list.addAll(dataListAdp);
            for (int i = 0; i < list.size(); i++) {
                isSelected.put(i, false);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public List<OrderBean> getList() {
            return list;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Every row reports id 0; the click handler works with the position instead.
         */
        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles rows with a ViewHolder kept in the view's tag. A new row inflates the
            // layout once and caches its text views; a reused row gets them back from the tag.
            OrderBean orderBean = list.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewitem_newindent, null);
                viewHolder = new ViewHolder();
                viewHolder.username = (TextView) convertView.findViewById(R.id.tv_listviewnum1);
                viewHolder.nikename = (TextView) convertView.findViewById(R.id.tv_listviewclientname);
                viewHolder.exp_amount = (TextView) convertView.findViewById(R.id.tv_renminbi);
                viewHolder.start_poinit = (TextView) convertView.findViewById(R.id.tv_listviewnum2);
                viewHolder.end_poinit = (TextView) convertView.findViewById(R.id.tv_listviewnum3);
                viewHolder.tvorder = (TextView) convertView.findViewById(R.id.tv_order);
                viewHolder.tv_myordernofinishclock = (TextView) convertView.findViewById(R.id.tv_myordernofinishclock);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.username.setText(orderBean.getUserName());
            viewHolder.nikename.setText(orderBean.getNickName());
            viewHolder.exp_amount.setText(orderBean.getExpAmount());
            viewHolder.start_poinit.setText(orderBean.getStartPoint());
            viewHolder.end_poinit.setText(orderBean.getEndPoint());
            // The appointment time goes through DateFormat.format and is shown as month-day
            // hour:minute.
            viewHolder.tv_myordernofinishclock.setText(DateFormat.format("MM-dd HH:mm", orderBean.getAppointmentTime()));
            return convertView;
        }
    }

    /**
     * Cache of one row's text views, stored in the row's tag by getView.
     */
    public static class ViewHolder {
        private TextView username;
        private TextView nikename;
        private TextView id;
        private TextView exp_amount;
        private TextView start_poinit;
        private TextView end_poinit;
        private TextView tvorder;
        private TextView tv_myordernofinishclock;

        private void aa() {
        }
    }

    //按下键盘上返回按钮
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //退出提示
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {//返回键
            return super.onKeyDown(keyCode, event);
        } else {
            // Double press to exit: the first press sets backPressedOnce, and a one-shot Timer
            // clears it after 2000 ms. Example: presses at 0 s and 1.5 s close the push connection
            // and finish; presses at 0 s and 2.5 s just show the toast twice.
            if (backPressedOnce == false) {
                this.backPressedOnce = true;
                Toast.makeText(NewIndentActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                final Timer time = new Timer();
                time.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                        // Cancelling the timer from its own task lets its background thread end
                        // once the flag is reset.
                        time.cancel();
                    }
                }, 2000);
            } else {
                PushClient.exit();
                finish();
            }
            return false;
        }
    }

    //设置用户上下线
    public void setDriverOnlineStatus(final String linestate) {
        // Sends the requested state as the online parameter, either ONLINE or UNLINE.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("online", linestate);
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.SET_DRIVERONLINESTATUS, "setDriverOnlineStatus", maps, new VolleyListenerInterface(NewIndentActivity.this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        // The new state is stored and the button relabelled only after the server
                        // confirms; getDriverStatus then refreshes the status label and icon
                        // through the handler.
                        AppConstant.online_status = linestate;
                        getDriverStatus();
                        //发送给服务端司机的状态
                        DrstatusMsg drstatusMesg = new DrstatusMsg();
                        // Status 0 is sent here, versus 1 when an order is accepted.
                        drstatusMesg.setStatus(0);
                        PushClient.drstatusSend(drstatusMesg);
                        if (linestate.equals(UNLINE)) {
                            btn_beginstartorder.setText("开始接单");
                            Toast.makeText(NewIndentActivity.this, "下线", Toast.LENGTH_SHORT).show();
                        } else if (linestate.equals(ONLINE)) {
                            btn_beginstartorder.setText("停止接单");
                            Toast.makeText(NewIndentActivity.this, "上线", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewIndentActivity.this, "司机设置上下线失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext, "司机设置上下线失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //获取司机用户信息
    public void getDriverInfo() {
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.GET_DRIVERUSERINFO, "A", new HashMap<String, String>(), new VolleyListenerInterface(NewIndentActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        // Queues two handler messages. GETUSERINFO_SUCCESS has no case there;
                        // GETURL_SUCCESS loads user_logourl into the avatar. The handler runs
                        // queued messages after the current one finishes, so when this callback
                        // runs on the main thread, the URL assigned a few lines below is the one
                        // used.
                        handler.sendEmptyMessage(handler_key.GETUSERINFO_SUCCESS.ordinal());
                        handler.sendEmptyMessage(handler_key.GETURL_SUCCESS.ordinal());
                        JSONObject user = result.getJSONObject("data").getJSONObject("tabUser");
                        JSONObject driver = result.getJSONObject("data").getJSONObject("tabUserValidate");

                        // getString returns the text "null" for a JSON null, so the URL is built
                        // only after isNull confirms a real value.
                        String user_logo = result.getJSONObject("data").getJSONObject("tabUser").getString("user_logo");
                        if (!user.isNull("user_logo")) {
                            user_logourl = Urls.HEADPORTRAIT_PATH + user_logo;
                        }
                        // online may arrive as a number or a string; toString lets both compare
                        // against ONLINE and UNLINE.
                        String online = (user.get("online")).toString();
                        if (online.equals(ONLINE)) {
                            AppConstant.online_status = ONLINE;
                            btn_beginstartorder.setText("停止接单");
                        } else if (online.equals(UNLINE)) {
                            AppConstant.online_status = UNLINE;
                            btn_beginstartorder.setText("开始接单");
                        }
                        //登录后查看司机是否上线
                        DrstatusMsg drstatusMesg = new DrstatusMsg();
                        drstatusMesg.setStatus(0);
                        PushClient.drstatusSend(drstatusMesg);
                        //驾驶员姓名
                        tv_minename.setText(user.get("nikename").toString());
                        //给用户信息全局变量赋值
                        if (!driver.isNull("name")) {
                            // Each AppConstant.driverInfo field is overwritten only when present.
                            // experience and gender go through Integer.valueOf; a non-numeric
                            // value throws into the catch and skips the fields after it.
                            AppConstant.driverInfo.setName(driver.get("name").toString());
                        }
                        if (!user.isNull("nikename")) {
                            AppConstant.driverInfo.setNickname(user.get("nikename").toString());
                        }
                        if (!user.isNull("experience")) {
                            AppConstant.driverInfo.setExperience(Integer.valueOf(user.get("experience").toString()));
                        }
                        if (!user.isNull("gender")) {
                            AppConstant.driverInfo.setSex(Integer.valueOf(user.get("gender").toString()));
                        }
                        if (!user.isNull("description")) {
                            AppConstant.driverInfo.setDescription(user.get("description").toString());
                        }
                        if (!user.isNull("username")) {
                            AppConstant.driverInfo.setUsername(user.get("username").toString());
                        }
                        if (!user.isNull("user_logo")) {
                            AppConstant.driverInfo.setAvatar(user_logourl);
                        }
                    } else {
                        Toast.makeText(NewIndentActivity.this, " 获取司机用户信息失败", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext, "获取司机用户信息失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Asks for this driver's single unfinished order and toggles the button. It is hidden when
     * data has no tabOrderMap object or that object is empty (names() returns null for an empty
     * object), and shown with unfinishedOrder set otherwise. A non-zero errorCode changes neither.
     */
    private void getUnfinishedOrder() {
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.GET_ONE_DRIVER_UNFINISHED_ORDER, "getOneDriverUnFinishedOrder", new HashMap<String, String>(), new VolleyListenerInterface(NewIndentActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject tabOrderMap = result.getJSONObject("data").optJSONObject("tabOrderMap");
                        if (tabOrderMap == null || tabOrderMap.names() == null) {
                            unfinishedBtn.setVisibility(View.INVISIBLE);
                        } else {
                            unfinishedOrder = new OrderBean(tabOrderMap);
                            unfinishedBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext, "获取未完成订单失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //获取司机状态
    public void getDriverStatus() {
        // Called by the polling timer and after each online/offline change. Values outside 1..5
        // are dropped without updating the label.
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.GET_DRIVERSTSTUS, "getDriverStatus", new HashMap<String, String>(), new VolleyListenerInterface(NewIndentActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        int driverStatus = result.getJSONObject("data").getInt("driverStatus");
                        if (driverStatus >= 1 && driverStatus <= 5) {
                            //司机状态（1空闲，2预约，3派单，4停运，5不在线）
                            android.os.Message msg = handler.obtainMessage(handler_key.GETSTATUS_SUCCESS.ordinal());
                            msg.arg1 = driverStatus;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Toast.makeText(NewIndentActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext, "获取司机用户信息失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //定时轮询
    private void startTimer() {
        // Schedules getDriverStatus with a 1000 ms delay and a 30000 ms period, for example first
        // at 1 s after resume, then at 31 s, 61 s and so on. A TimerTask can be scheduled only
        // once, which is why stopTimer drops it and a fresh one is built here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new java.util.TimerTask() {
                @Override
                public void run() {
                    // Marks polling as running; it stays false until stopTimer runs.
                    timerDisable = false;
                    getDriverStatus();
                }
            };
        }
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 1000, 30000);
    }


    private void stopTimer() {
        // Both objects must be set to null, because a cancelled Timer or TimerTask cannot be
        // scheduled again, so the next startTimer has to create new ones. purge removes cancelled
        // tasks from the queue before the timer itself is cancelled.
        timerDisable = true;
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

}
