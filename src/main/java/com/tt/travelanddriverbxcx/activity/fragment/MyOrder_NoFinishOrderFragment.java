/*
 * Shows a driver's unfinished orders in a list filled from a server reply. onCreateView only
 * inflates and keeps the root view. getDriverUnFinishedOrder sends the request and then calls
 * initView, which binds a new adapter whose row count follows jsonArray. When a successful reply
 * arrives, it replaces jsonArray and the item arrays together, then notifies that adapter. Because
 * initView reads the stored view, getDriverUnFinishedOrder has to run after onCreateView.
 */
package com.tt.travelanddriverbxcx.activity.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrder_NoFinishOrderFragment extends Fragment {
    public View view;
    /**
     * Parallel arrays built from the reply: index i of each holds one field of order i, and all
     * share the length of jsonArray.
     */
    public String[] item1,item2,item3,item4,item5,item6;
    /**
     * Starts empty so getCount returns 0 and getView never indexes the item arrays while they are
     * still null.
     */
    public JSONArray jsonArray = new JSONArray();
    private Button btn_myordernofinishbtn;
    private ListView lv_myordernofinishlistview;
    private String[] itemstr1 = {"13000000000", "12325489687", "21548652354","69854231587","35698547854","23564897852","21589654875","32015648965","35698547854","23564897852"};
    private String[] itemstr2 = {"张先生", "张先生", "张先生","张先生","张先生","张先生","张先生","张先生","张先生","张先生"};
    private String[] itemstr3 = {"50", "50", "10","25","15","35","18","45","100","100"};
    private String[] itemstr4 = {"示例大道", "示例大道", "示例大道","示例大道","示例大道","示例大道","示例大道","示例大道","示例大道","示例大道"};
    private String[] itemstr5 = {"示例大街8号", "示例大街8号", "示例大街8号","示例大街8号","示例大街8号","示例大街8号","示例大街8号","示例大街8号","示例大街8号","示例大街8号"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView looks up the button and list from it later.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_myordernofinishorder, container, false);
        return view;
    }

    /**
     * Needs view to be set already, otherwise findViewById throws NullPointerException.
     */
    public void initView(){
        btn_myordernofinishbtn = (Button) view.findViewById(R.id.btn_myordernofinishbtn);
        lv_myordernofinishlistview = (ListView) view.findViewById(R.id.lv_myordernofinishlistview);
        // The reply handler notifies whatever adapter the list holds, so it relies on this call
        // having run before the reply arrives.
        lv_myordernofinishlistview.setAdapter(new MyAdapter());
        btn_myordernofinishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "刷新", Toast.LENGTH_SHORT).show();
            }
        });
        btn_myordernofinishbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_myordernofinishbtn.setBackgroundResource(R.drawable.btn_commitbg);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_myordernofinishbtn.setBackgroundResource(R.drawable.uploading);
                        break;
                }
                // Returning false lets the click listener run after the background swap.
                return false;
            }
        });
    }

    public class MyAdapter extends BaseAdapter {
        private HashMap<Integer,Boolean> isSelected;
        @Override
        public int getCount() {
            // Tying the count to jsonArray keeps every position below the item arrays' length,
            // since all of them are replaced together on success.
            return jsonArray.length();
        }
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
            ViewHolder viewHolder;
            // Rows are inflated and searched once, then reused through the tag-held ViewHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listviewitem_myordernofinish, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_myordernofinishphonenum = (TextView)convertView.findViewById(R.id.tv_myordernofinishphonenum);
                viewHolder.tv_myordernofinishname = (TextView)convertView.findViewById(R.id.tv_myordernofinishname);
                viewHolder.tv_myordernofinishrenminbi = (TextView)convertView.findViewById(R.id.tv_myordernofinishrenminbi);
                viewHolder.tv_myordernofinishstartaddress = (TextView)convertView.findViewById(R.id.tv_myordernofinishstartaddress);
                viewHolder.tv_myordernofinishaendddress = (TextView)convertView.findViewById(R.id.tv_myordernofinishaendddress);
                viewHolder.tv_myordernofinishmingxi = (TextView)convertView.findViewById(R.id.tv_myordernofinishmingxi);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // The fields land in reused views: timestamp goes in the phone view, exp_time in the
            // name view, exp_amount in the amount view, then start and end points; item6 is never
            // shown.
            viewHolder.tv_myordernofinishphonenum.setText(item1[position]);
            viewHolder.tv_myordernofinishname.setText(item2[position]);
            viewHolder.tv_myordernofinishrenminbi.setText(item3[position]);
            viewHolder.tv_myordernofinishstartaddress.setText(item4[position]);
            viewHolder.tv_myordernofinishaendddress.setText(item5[position]);
            // Each bind replaces the row's listener, which only shows a "行程明细" toast.
            viewHolder.tv_myordernofinishmingxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "行程明细", Toast.LENGTH_SHORT).show();
                }
            });
            return convertView;
        }
    }
    public static class ViewHolder{
        private TextView tv_myordernofinishphonenum;
        private TextView tv_myordernofinishname,tv_myordernofinishrenminbi;
        private TextView tv_myordernofinishstartaddress,tv_myordernofinishaendddress;
        private TextView tv_myordernofinishmingxi;
    }

    public void getDriverUnFinishedOrder(){
        // A missing saved "uid" sends null as the driver id.
        SharedPreferences sp = getActivity().getSharedPreferences("sp_user",getActivity().MODE_PRIVATE);
        String driverid = sp.getString("uid",null);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", driverid);
        VolleyRequestUtil.RequestPost(getActivity(), Urls.PATH + Urls.GET_DRIVERUNFINISHEDORDER, "", maps, new VolleyListenerInterface(this.getActivity()) {
            @Override
            public void onMySuccess(JSONObject result) {// 处理json
                try {
                    // Any non-zero errorCode shows the failure toast and leaves the current rows
                    // unchanged.
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0){
                        JSONObject data = result.getJSONObject("data");
                        // jsonArray is replaced before the item arrays; a missing "data" or list
                        // key throws here and leaves everything as before.
                        jsonArray = data.getJSONArray("tabOrderUnFinishedList");
                        item1 = new String[jsonArray.length()];
                        item2 = new String[jsonArray.length()];
                        item3 = new String[jsonArray.length()];
                        item4 = new String[jsonArray.length()];
                        item5 = new String[jsonArray.length()];
                        item6 = new String[jsonArray.length()];
                        // If any getString throws partway through, notifyDataSetChanged is skipped
                        // even though jsonArray is already replaced; on success, that notify
                        // redraws the list with the new count.
                        for(int i=0;i<jsonArray.length();i++) {
                            JSONObject temp = (JSONObject) jsonArray.get(i);
                            item1[i] = temp.getString("timestamp");   //下单时间
                            item2[i] = temp.getString("exp_time");  //乘车时间
                            item3[i] = temp.getString("exp_amount");   //预计到账
                            item4[i] = temp.getString("start_poinit");  //上车地点
                            item5[i] = temp.getString("end_point");   //下车地点
                            item6[i] = temp.getString("id");   //订单Id
                        }
                        ((BaseAdapter) lv_myordernofinishlistview.getAdapter()).notifyDataSetChanged();
                    }
                    else{
                        Toast.makeText(mContext, "获取未完成订单失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, with no toast.
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                // Transport failures show this toast through the listener's mContext.
                Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs at once, before the reply arrives; the reply notifies the adapter set here. Each
        // call attaches a new adapter.
        initView();
    }
}
