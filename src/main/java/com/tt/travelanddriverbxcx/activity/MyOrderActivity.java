/*
 * Shows the driver's orders in one list that switches between a finished mode (count 0) and an
 * unfinished mode (count 1). Each onResume and each tab button click shows a loading dialog and
 * posts the driver uid to the matching URL through getDriverUnFinishedOrder. A successful reply
 * refills dataList and sends GETLIST_SUCCESS to the handler, whose changeList copies the list into
 * MyAdapter and restores the saved scroll position. The count field is state shared by all these
 * steps: it picks the URL, the JSON array key, the row labels and amounts, and what an item click
 * opens, so it must be set before a request starts.
 */
package com.tt.travelanddriverbxcx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.fragment.MyOrder_FinishOrderFragment;
import com.tt.travelanddriverbxcx.activity.fragment.MyOrder_NoFinishOrderFragment;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.module.OrderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BasicActivity implements View.OnClickListener {
    //count：0 已完成订单
    //       1 未完成订单
    public int count=1;
    //ui
    private Button btn_myorderfinish;
    private Button btn_myordernofinish;
    private ListView lv_textlistview;
    private TextView tv_myordernofinishclock;

    private CustomTitleBar customTitleBar;
    private Fragment finishOrderFragment;
    private Fragment noFinishOrderFragment;
    private Dialog dialog;

    //数据
    private List<OrderBean> dataList;
    private List<Map<String,Object>> dataList2;
    private Map<String,Object> map;
    private Map<String,Object> map2;

    //列表滚动位置
    private int index,top;

    //网络请求
    private String URL_FINISH=Urls.PATH + Urls.GET_DRIVERFINISHEDORDER;
    private String URL_UNFINISH=Urls.PATH + Urls.GET_DRIVERUNFINISHEDORDER;

    /**
     * Created once with the activity and kept for its life; each load replaces its rows through
     * setData instead of building a new adapter.
     */
    private MyAdapter myAdapter= new MyAdapter();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);

        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh dialog is built on every resume and replaces the one held in dialog, which
        // onClick then reuses for its own loads.
        RelativeLayout loadingView = (RelativeLayout) LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.alertdialog_loadtingdata, null);
        dialog = new AlertDialog.Builder(MyOrderActivity.this).create();

        dialog.setCancelable(true);

        dialog.show();

        // The loading layout is put in after show(), because an AlertDialog from create() installs
        // its own layout when first shown and would cover a view set earlier.
        dialog.getWindow().setContentView(loadingView);
        // Reloads whichever mode was last chosen, so coming back from the charges or map screen
        // refreshes the same list.
        if(count==0){
            getDriverUnFinishedOrder(URL_FINISH);
        }else if(count==1){
            getDriverUnFinishedOrder(URL_UNFINISH);
        }
    }

    /**
     * Codes travel as the constant's ordinal and are turned back with values()[msg.what], so
     * reordering these constants changes which case runs.
     */
    private enum handler_key{
        GETLIST_SUCCESS,
        GETLIST_ERROR,
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only GETLIST_SUCCESS has a case; any other code does nothing here.
            handler_key key =handler_key.values()[msg.what];
            switch(key){
                case GETLIST_SUCCESS:
                    changeList();
                    break;
            }
        }
    };
    /**
     * Shows the list again after onClick hid it, hands the adapter the current orders and mode,
     * and closes the loading dialog.
     */
    public void changeList(){
        try {
            lv_textlistview.setVisibility(View.VISIBLE);
            myAdapter.setData(dataList,count);
            dialog.dismiss();
            // For example, index 12 and top -30 puts row 12 thirty pixels above the list's top
            // edge, so a partly scrolled row comes back where it was.
            lv_textlistview.setSelectionFromTop(index, top);//恢复列表滚动位置
        } catch (Exception e) {
            // The dialog is closed on failure too, so a failed refresh does not leave the loading
            // view up.
            dialog.dismiss();
            e.printStackTrace();
        }
    }
    private void initView() {
        dataList=new ArrayList<>();
        dataList2=new ArrayList<Map<String,Object>>();
        lv_textlistview= (ListView) findViewById(R.id.lv_textlistview);
        tv_myordernofinishclock = (TextView) findViewById(R.id.tv_myordernofinishclock);
        finishOrderFragment =new MyOrder_FinishOrderFragment();
        noFinishOrderFragment =new MyOrder_NoFinishOrderFragment();
        //ui
        btn_myorderfinish = (Button) findViewById(R.id.btn_myorderfinish);
        btn_myordernofinish = (Button) findViewById(R.id.btn_myordernofinish);
        btn_myorderfinish.setOnClickListener(this);
        btn_myordernofinish.setOnClickListener(this);
        customTitleBar = (CustomTitleBar) findViewById(R.id.ct);
        lv_textlistview.setAdapter(myAdapter);
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        lv_textlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //保存距离顶部高度top和位置index
                index = lv_textlistview.getFirstVisiblePosition();//条目下标
                View v = lv_textlistview.getChildAt(0);//获取第一条条目view
                top = (v == null) ? 0 : v.getTop();//返回0，或者top距离顶部的高度

                // Positions are looked up in the activity's dataList, not the adapter, whose
                // getItem returns null; both hold the same orders once changeList has run.
                OrderBean currOrder = dataList.get(position);
                if(0 == count){//查看已完成订单
                    // Status 5, which the list labels as cancelled, only shows a toast; any other
                    // finished order opens the charges screen with its id, times, coordinates and
                    // names as extras.
                    if(5 == currOrder.getOrderStatus()){
                        Toast.makeText(MyOrderActivity.this, "无法查看已取消订单详情", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent(MyOrderActivity.this,DetailsofChargesActivity.class);
                        intent.putExtra("orderId", currOrder.getOrderId());
                        intent.putExtra("start_time", currOrder.getStartTime());
                        intent.putExtra("end_time", currOrder.getEndTime());
                        intent.putExtra("start_poinit_location_real_lat", currOrder.getStartPointLocationLat());
                        intent.putExtra("start_poinit_location_real_lon", currOrder.getStartPointLocationLon());
                        intent.putExtra("end_point_location_real_lat", currOrder.getEndPointLocationLat());
                        intent.putExtra("end_point_location_real_lon", currOrder.getEndPointLocationLon());
                        intent.putExtra("username", currOrder.getUserName());
                        intent.putExtra("nikename", currOrder.getNickName());
                        startActivity(intent);
                    }
                }else{
                    // Other unfinished statuses open the map screen without touching
                    // LocationApplication, so it keeps whatever order and passenger were stored
                    // before.
                    if(2 == currOrder.getOrderStatus()||3 == currOrder.getOrderStatus()){//待接乘客和行程中，记录当前订单

                        LocationApplication.orderId = currOrder.getOrderId();
                        LocationApplication.passengerId= currOrder.getPassengerId();
                    }

                    Intent intent = new Intent(MyOrderActivity.this,MapNavActivity.class);
                    // The whole OrderBean goes in one extra, so OrderBean must be a type putExtra
                    // accepts, such as Serializable or Parcelable.
                    intent.putExtra("unfinished_order",currOrder);
                    startActivity(intent);
                }
            }

        });
    }


    //列表条目的控件
    public static class ViewHolder{
        private TextView username;
        private TextView nikename ;
        private TextView pay_amount ;
        private TextView start_point;
        private TextView end_point;
        private TextView tv_myordernofinishclock;
        private TextView tv_myordernofinishmingxi;

    }

    /**
     * Static, so it keeps its own copy of the orders and its own mode; the activity can clear its
     * list for the next request without changing the rows on screen until setData runs.
     */
    public static class MyAdapter extends BaseAdapter{

        /**
         * 记录ListView当前模式 0：查看已完成
         * 1：查看未完成
         */
        private int count=1;
        @Override
        public int getCount() {
            return dataList.size();
        }
        private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        private  HashMap<Integer, Boolean> isSelected;
        private List<OrderBean> dataList = new ArrayList<OrderBean>(0);

        /**
         * Copies the given list instead of keeping the reference, then stores the mode that
         * getView uses to choose labels and amounts.
         */
        public void setData(@NonNull List<OrderBean> dataList,int count) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
            this.count=count;
            notifyDataSetChanged();
        }

        /**
         * Every row returns null here and 0 from getItemId; callers read the order at a position
         * from the activity's dataList.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderBean currOrder= dataList.get(position);
            ViewHolder viewHolder = null;
            // Views are looked up and cached only for a new row; a recycled convertView brings its
            // ViewHolder back from its tag, which works because every row uses the same layout.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewitem_myordernofinish,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.username = (TextView) convertView.findViewById(R.id.tv_myordernofinishphonenum);
                viewHolder.nikename = (TextView) convertView.findViewById(R.id.tv_myordernofinishname);
                viewHolder.pay_amount = (TextView) convertView.findViewById(R.id.tv_myordernofinishrenminbi);
                viewHolder.start_point = (TextView) convertView.findViewById(R.id.tv_myordernofinishstartaddress);
                viewHolder.end_point= (TextView) convertView.findViewById(R.id.tv_myordernofinishaendddress);
                viewHolder.tv_myordernofinishmingxi= (TextView) convertView.findViewById(R.id.tv_myordernofinishmingxi);
                viewHolder.tv_myordernofinishclock= (TextView) convertView.findViewById(R.id.tv_myordernofinishclock);
                convertView.setTag(viewHolder);
            } else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A status outside the ones listed for the current mode leaves the label empty.
            String status="";
            if(0 == count){
                // Finished mode maps 4, 5, 6 and 9 to a label, with 6 and 9 both shown as
                // completed, and shows the paid amount.
                if(4 == currOrder.getOrderStatus()){
                    status = "未支付";
                }else if(6 == currOrder.getOrderStatus()){
                    status = "已完成";
                }else if(9 == currOrder.getOrderStatus()){
                    status = "已完成";
                }else if(5 == currOrder.getOrderStatus()){
                    status = "已取消";
                }
                viewHolder.tv_myordernofinishmingxi.setText(status);
                viewHolder.username.setText(currOrder.getUserName());
                viewHolder.nikename.setText(currOrder.getNickName());
                viewHolder.pay_amount.setText(currOrder.getPayAmount());
                viewHolder.start_point.setText(currOrder.getStartPoint());
                viewHolder.end_point.setText(currOrder.getEndPoint());
                // showTime must hold milliseconds since the epoch as a decimal string, since
                // Long.parseLong throws otherwise; the value is printed in the device's time zone,
                // e.g. "0" shows as 01-01 00:00 under UTC.
                viewHolder.tv_myordernofinishclock.setText((DateFormat.format("MM-dd HH:mm",Long.parseLong(currOrder.getShowTime()))));
            }else{
                // Unfinished mode labels only 2 and 3 and shows expAmount where finished mode
                // shows payAmount.
                if(2 == currOrder.getOrderStatus()){
                    status = "待接乘客";
                }else if(3 == currOrder.getOrderStatus()){
                    status = "行程中";
                }
                viewHolder.tv_myordernofinishmingxi.setText(status);
                viewHolder.username.setText(currOrder.getUserName());
                viewHolder.nikename.setText(currOrder.getNickName());
                viewHolder.pay_amount.setText(currOrder.getExpAmount());
                viewHolder.start_point.setText(currOrder.getStartPoint());
                viewHolder.end_point.setText(currOrder.getEndPoint());
                viewHolder.tv_myordernofinishclock.setText((DateFormat.format("MM-dd HH:mm",Long.parseLong(currOrder.getShowTime()))));
            }
            return convertView;
        }

    }
    /**
     * Serves both modes: the URL argument picks finished or unfinished orders, and the only
     * parameter sent is the driver uid from LocationApplication.
     */
    public void  getDriverUnFinishedOrder(String URL){
        Map<String,String> maps = new HashMap<>();
        maps.put("uid",LocationApplication.uid);
        VolleyRequestUtil.RequestPost(this,URL,"", maps, new VolleyListenerInterface(MyOrderActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                // If the finished tab is clicked and then the unfinished one before the first
                // reply, count is 1, so the finished reply's URL no longer matches and only the
                // unfinished reply fills the list.
                if (!URL.equals(count == 0 ? URL_FINISH : URL_UNFINISH)) {
                    return; // the reply of a tab that is no longer shown
                }
                try {
                    // errorCode 0 is the only success case; any other value closes the dialog and
                    // shows a failure toast for the current mode.
                    if(( result.getInt("errorCode")) == 0){

                        // Cleared only after a successful reply, so a failed request leaves the
                        // previous orders in place for item clicks.
                        dataList.clear();
                        JSONArray jsonArray;
                        if(0 == count){
                            jsonArray = result.getJSONObject("data").getJSONArray("tabOrderFinishedList");
                            // An empty array closes the dialog and shows a toast, but the loop and
                            // the message below still run, so the list is redrawn empty.
                            if( jsonArray.length()==0){
                                dialog.dismiss();
                                Toast.makeText(mContext,"没有完成订单",Toast.LENGTH_SHORT).show();

                            }
                        }else{
                            jsonArray = result.getJSONObject("data").getJSONArray("tabOrderUnFinishedList");
                            if( jsonArray.length()==0){
                                dialog.dismiss();
                                Toast.makeText(mContext,"没有未完成订单",Toast.LENGTH_SHORT).show();

                            }
                        }
                        // Each element goes to OrderBean's JSON constructor; an exception there or
                        // from a missing key lands in the catch, which closes the dialog without
                        // posting the message.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dataList.add(new OrderBean(jsonArray.getJSONObject(i)));
                        }
                        // The list is redrawn through the handler, so changeList runs on the
                        // thread that owns handler.
                        handler.sendEmptyMessage(handler_key.GETLIST_SUCCESS.ordinal());

                    }else{
                        dialog.dismiss();
                        if(0 == count){
                            Toast.makeText(mContext,"获取完成订单失败",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext,"获取未完成订单失败",Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure leaves dataList and the adapter as they were.
                dialog.dismiss();
                Toast.makeText(mContext,"获取订单信息失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {//两个按钮的背景和监听
        switch (v.getId()){
            case R.id.btn_myorderfinish:
                // Reuses the dialog built in onResume, which has run before any click can reach
                // these buttons.
                dialog.show();
                lv_textlistview.setVisibility(View.GONE);
                // count is set before the request so the reply check and the parsing branch read
                // the new mode.
                count = 0;
                getDriverUnFinishedOrder(URL_FINISH);
                // The chosen button gets the blue text and the finished background drawable, the
                // other one white text and the unfinished drawable; the next case mirrors this.
                btn_myorderfinish.setTextColor(Color.parseColor("#4ebcfb"));
                btn_myorderfinish.setBackgroundResource(R.drawable.myorderfinishbg);
                btn_myordernofinish.setTextColor(Color.parseColor("#FFFFFF"));
                btn_myordernofinish.setBackgroundResource(R.drawable.myordernofinishbg);
                break;
            case R.id.btn_myordernofinish:
                lv_textlistview.setVisibility(View.GONE);
                dialog.show();
                count=1;
                getDriverUnFinishedOrder(URL_UNFINISH);
                btn_myorderfinish.setTextColor(Color.parseColor("#FFFFFF"));
                btn_myorderfinish.setBackgroundResource(R.drawable.myordernofinishbg);
                btn_myordernofinish.setTextColor(Color.parseColor("#4ebcfb"));
                btn_myordernofinish.setBackgroundResource(R.drawable.myorderfinishbg);
                break;
        }
    }
}
