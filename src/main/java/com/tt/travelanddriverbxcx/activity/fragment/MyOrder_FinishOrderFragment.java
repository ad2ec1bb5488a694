/*
 * Shows a driver's finished orders as a list and asks the server for the same orders. onCreateView
 * sends the request first and then binds the ListView to an adapter that reads only the ten-entry
 * in-class arrays, so the rows never depend on the reply. The reply handler checks errorCode and
 * walks "tabOrderFinishedList", but it keeps nothing from it and shows a toast only on failure.
 * The button just shows a "刷新" toast, and its touch listener swaps the button's background on
 * press and on release.
 */
package com.tt.travelanddriverbxcx.activity.fragment;

import android.app.Fragment;
import android.content.Intent;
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
import com.tt.travelanddriverbxcx.activity.DetailsofChargesActivity;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrder_FinishOrderFragment extends Fragment {

    private Map<String, Object> map;
    private ListView lv_myorderfinishlistview;
    private Button btn_myorderfinishbtn;
    /**
     * The five arrays are parallel: index i of each fills one field of row i, so all five must
     * keep the same length as itemstr1, which sets the row count.
     */
    private String[] itemstr1 = {"13000000000", "12325489687", "21548652354","69854231587","35698547854","23564897852","21589654875","32015648965","35698547854","23564897852"};
    private String[] itemstr2 = {"张先生", "张先生", "张先生","张先生","张先生","张先生","张先生","张先生","张先生","张先生"};
    private String[] itemstr3 = {"100", "100", "100","100","100","100","100","100","100","100"};
    private String[] itemstr4 = {"示例大道", "示例大道", "示例大道","示例大道","示例大道","示例大道","示例大道","示例大道","示例大道","示例大道"};
    private String[] itemstr5 = {"示例大街8号", "示例大街8号", "示例大街8号","示例大街8号","示例大街8号","示例大街8号","示例大街8号","示例大街8号","示例大街8号","示例大街8号"};

    private List<Map<String, Object>> dataList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_myorderfinishorder, container, false);
        // Called before the views are looked up; this is only safe because the reply handler
        // touches no view of this fragment.
        getDriverFinishedOrder();
        btn_myorderfinishbtn = (Button) view.findViewById(R.id.btn_myorderfinishbtn);
        lv_myorderfinishlistview = (ListView) view.findViewById(R.id.lv_myorderfinishlistview);
        lv_myorderfinishlistview.setAdapter(new MyAdapter());
        btn_myorderfinishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "刷新", Toast.LENGTH_SHORT).show();
            }
        });
        // Down shows btn_commitbg and up shows uploading; any other action leaves the background
        // as it is.
        btn_myorderfinishbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_myorderfinishbtn.setBackgroundResource(R.drawable.btn_commitbg);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_myorderfinishbtn.setBackgroundResource(R.drawable.uploading);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button still runs its normal
                // click handling and the toast listener above fires.
                return false;
            }
        });
        return view;
    }


    public class MyAdapter extends BaseAdapter {
        private HashMap<Integer,Boolean> isSelected;

        @Override
        public int getCount() {
            // Row count comes from itemstr1 alone, here 10, so a shorter itemstr2 to itemstr5
            // would throw ArrayIndexOutOfBoundsException in getView.
            return itemstr1.length;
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
            // A recycled row already holds its ViewHolder in its tag, so the six findViewById
            // lookups run only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listviewitem_myorderfinish, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_myorderfinishphonenum = (TextView)convertView.findViewById(R.id.tv_myorderfinishphonenum);
                viewHolder.tv_myorderfinishname = (TextView)convertView.findViewById(R.id.tv_myorderfinishname);
                viewHolder.tv_myorderfinishrenminbi = (TextView)convertView.findViewById(R.id.tv_myorderfinishrenminbi);
                viewHolder.tv_myorderfinishstartaddress = (TextView)convertView.findViewById(R.id.tv_myorderfinishstartaddress);
                viewHolder.tv_myorderfinishaendddress = (TextView)convertView.findViewById(R.id.tv_myorderfinishaendddress);
                viewHolder.tv_myorderfinishmingxi = (TextView)convertView.findViewById(R.id.tv_myorderfinishmingxi);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)convertView.getTag();
            }


                // Every text is set on every bind because a recycled row still shows the previous
                // position's values; for example, position 2 shows "21548652354" and "100".
                viewHolder.tv_myorderfinishphonenum.setText(itemstr1[position]);
                viewHolder.tv_myorderfinishname.setText(itemstr2[position]);
                viewHolder.tv_myorderfinishrenminbi.setText(itemstr3[position]);
                viewHolder.tv_myorderfinishstartaddress.setText(itemstr4[position]);
                viewHolder.tv_myorderfinishaendddress.setText(itemstr5[position]);
                // A new listener replaces the one from the row's earlier position, and each opens
                // DetailsofChargesActivity without passing any order data.
                viewHolder.tv_myorderfinishmingxi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DetailsofChargesActivity.class);
                        startActivity(intent);
                    }
                });

            return convertView;
        }
    }
    public static class ViewHolder{
        private TextView tv_myorderfinishphonenum;
        private TextView tv_myorderfinishname,tv_myorderfinishrenminbi;
        private TextView tv_myorderfinishstartaddress,tv_myorderfinishaendddress;
        private TextView tv_myorderfinishmingxi;
    }

    //获得司机已完成订单
    public void getDriverFinishedOrder() {
        // Reads the driver id saved under "uid" in the private "sp_user" preferences; if none is
        // saved, null is what goes into the request map.
        SharedPreferences sp = getActivity().getSharedPreferences("sp_user", getActivity().MODE_PRIVATE);
        String driverid = sp.getString("uid",null);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", driverid);
        // The request runs asynchronously and only one of the two callbacks below runs for each
        // call.
        VolleyRequestUtil.RequestPost(getActivity(), Urls.PATH + Urls.GET_DRIVERFINISHEDORDER, "", maps, new VolleyListenerInterface(this.getActivity()) {
            @Override
            public void onMySuccess(JSONObject result) {// 处理json
                try {
                    // A zero errorCode means success; any other value, or a missing key (which
                    // throws and lands in the catch), counts as failure.
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject data = result.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("tabOrderFinishedList");
                        // Each element is cast to JSONObject, so a non-object entry throws
                        // ClassCastException, which the catch below also absorbs.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject temp = (JSONObject)jsonArray.get(i);
                            String passenger_id = temp.getString("passenger_id");
                        }
                    } else {
                        Toast.makeText(mContext, "获取已完成订单失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or HTTP failures show this toast through the listener's mContext.
                Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


}
