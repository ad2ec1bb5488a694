/*
 * Shows a driver's income for one of the six most recent months, as a total and a list of trips.
 * initView binds six checkable month buttons and labels them through setMonths, with the current
 * month preselected. onResume and onClick then pass the selected label through getDate to
 * getDriverIncomeDetail. That method posts the request and refills dataList, which MyAdapter reads
 * to draw rows. The shared loading dialog is shown before each click-driven request and is
 * dismissed on every response path. onClick keeps exactly one month box checked, which onResume
 * depends on to find the month.
 */
package com.tt.travelanddriverbxcx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.fragment.Detailofincome_SimpleFragment;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailofIncomeActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Each parsed trip row is built in a fresh HashMap assigned here, then added to dataList, so
     * the field only ever holds the last row built.
     */
    private Map<String, Object> map;
    private List<Detailofincome_SimpleFragment> mContents = new ArrayList<>();
    private CheckBox tv_month1;
    private CheckBox tv_month2;
    private CheckBox tv_month3;
    private CheckBox tv_month4;
    private CheckBox tv_month5;
    private CheckBox tv_month6;
    private ListView lv_detaillistview;
    /**
     * Backing list for MyAdapter. Every entry carries the six keys start_point, end_point,
     * pay_amount, username, start_time and start_timeitem, all as display strings.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private MyAdapter myAdapter;
    private CustomTitleBar customTitleBar;
    private TextView detailofincomemingxi;
    /**
     * Loading dialog created once in initView and reused. onClick shows it before each request,
     * and every branch of the response handling dismisses it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detailofincome);

        // The first fetch is not started here. onResume runs after onCreate and issues it, once
        // the month labels exist.
        initView();
    }

    @Override
    protected void onResume() {
        // Runs on first start and on every return to this screen, so the income list is re-fetched
        // each time.
        super.onResume();
        // Falls back to tv_month6 when none of the other five boxes is checked. If several were
        // checked, the last one in the loop order would win, but onClick keeps only one checked.
        CheckBox checked = tv_month6;
        for (CheckBox box : new CheckBox[]{tv_month1, tv_month2, tv_month3, tv_month4, tv_month5}) {
            if (box.isChecked()) checked = box;
        }
        String date = getDate(checked.getText().toString());
        getDriverIncomeDetail(date);
    }

    private void initView() {
        myAdapter = new MyAdapter();

        // Dialog window content is replaced after show(), once the dialog has built its own
        // layout, so the inflated loading view is what appears.
        RelativeLayout loadingView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.alertdialog_loadtingdata, null);
        dialog = new AlertDialog.Builder(this).create();
        // A cancelable dialog can be dismissed with Back while a request is still running. The
        // later dismiss() in the response handler then does nothing visible.
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setContentView(loadingView);

        detailofincomemingxi = (TextView) findViewById(R.id.detailofincomemingxi);
        lv_detaillistview = (ListView) findViewById(R.id.lv_detaillistview);

        tv_month1 = (CheckBox) findViewById(R.id.tv_month1);
        tv_month1.setOnClickListener(this);
        tv_month1.setChecked(false);
        tv_month2 = (CheckBox) findViewById(R.id.tv_month2);
        tv_month2.setOnClickListener(this);
        tv_month2.setChecked(false);
        tv_month3 = (CheckBox) findViewById(R.id.tv_month3);
        tv_month3.setOnClickListener(this);
        tv_month3.setChecked(false);
        tv_month4 = (CheckBox) findViewById(R.id.tv_month4);
        tv_month4.setOnClickListener(this);
        tv_month4.setChecked(false);
        tv_month5 = (CheckBox) findViewById(R.id.tv_month5);
        tv_month5.setOnClickListener(this);
        tv_month5.setChecked(false);
        tv_month6 = (CheckBox) findViewById(R.id.tv_month6);
        tv_month6.setOnClickListener(this);
        // The current month is the initial selection, matching setMonths, which gives tv_month6
        // the current month's label.
        tv_month6.setChecked(true);

        customTitleBar = (CustomTitleBar) findViewById(R.id.ct);
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        // Labels are set after the boxes are bound, and before onResume reads the checked box's
        // text to build the request month.
        setMonths();
    }


    /**
     * Posts uid and income_month, the month given as label digits without the slash (see getDate).
     * The callback replaces dataList, shows totalAmount, and either toasts on an empty month or
     * attaches the adapter.
     */
    public void getDriverIncomeDetail(String month) {
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", LocationApplication.uid);
        maps.put("income_month", month);

        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.GET_DRIVERINCOMEDETAIL, "", maps, new VolleyListenerInterface(this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // Only errorCode 0 is treated as success. Any other code shows a fetch-failed
                    // toast and leaves the previous list and total untouched.
                    if (result.getInt("errorCode") == 0) {
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("tabOrderList");
                        String totalAmount = result.getJSONObject("data").getString("totalAmount");
                        // Cleared before parsing, so rows from a previously selected month never
                        // mix with the new ones.
                        dataList.clear();
                        detailofincomemingxi.setText(totalAmount);
                        if (jsonArray.length() == 0) {
                            // On an empty month the adapter is only notified, not re-attached. The
                            // list's visibility is also left as it was, so a list hidden by
                            // onClick stays hidden.
                            myAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            Toast.makeText(mContext, "所选日期没有账户收入", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = (JSONObject) jsonArray.get(i);
                                map = new HashMap<>();
                                map.put("start_point", temp.getString("start_point"));
                                map.put("end_point", temp.getString("end_point"));
                                // Amount is wrapped for display only; for example pay_amount
                                // "12.5" becomes "¥12.5元". No arithmetic is done on it here.
                                map.put("pay_amount", "¥" + temp.getString("pay_amount") + "元");
                                map.put("username", temp.getString("username"));
                                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                                // start_time is read as epoch milliseconds and formatted in the
                                // device's default time zone. Here it yields the month-day part;
                                // the same instant gives the hour-minute part below. A non-numeric
                                // value throws NumberFormatException into the catch.
                                String start_time = sdf.format(new Date(Long.parseLong(temp.getString("start_time"))));
                                map.put("start_time", start_time);

                                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                                String start_time2 = sdf2.format(new Date(Long.parseLong(temp.getString("start_time"))));
                                map.put("start_timeitem", start_time2);
                                dataList.add(map);
                            }
                            dialog.dismiss();
                            lv_detaillistview.setVisibility(View.VISIBLE);
                            // Setting the adapter again on every successful load makes the list
                            // rebind from dataList rather than relying on notifyDataSetChanged.
                            lv_detaillistview.setAdapter(myAdapter);
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(mContext, "账户收入详情获取失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or server failure: the old list and total stay as they were, and only a
                // toast reports it.
                dialog.dismiss();
                Toast.makeText(mContext, "请求账户收入详情信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes every "/" by splitting and re-joining the parts, so a label in the yyyy/MM form
     * becomes yyyyMM. Text without a slash comes back unchanged.
     */
    private String getDate(String date) {

        String[] split = date.split("/");
        StringBuilder strb = new StringBuilder();

        int len = split.length;
        for (int i = 0; i < len; i++) {
            strb.append(split[i]);
        }
        return strb.toString();
    }

    /**
     * Labels the six boxes from newest to oldest: tv_month6 gets the current month and tv_month1
     * the month five back. Each label comes from a fresh Calendar shifted by a negative month
     * count.
     */
    private void setMonths() {
        SimpleDateFormat matter = new SimpleDateFormat("yyyy/MM");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        String month1 = matter.format(date);
        tv_month6.setText(month1);

        Calendar calendar1 = Calendar.getInstance();
        // Calendar.add on MONTH carries into the year, so in January an offset of -1 yields
        // December of the previous year. Day-of-month clamping (for example the 31st moved into a
        // 30-day month) does not affect a yyyy/MM label.
        calendar1.add(Calendar.MONTH, -1);
        Date date02 = calendar1.getTime();
        String month2 = matter.format(date02);
        tv_month5.setText(month2);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(Calendar.MONTH, -2);
        Date date03 = calendar2.getTime();
        String month3 = matter.format(date03);
        tv_month4.setText(month3);

        Calendar calendar3 = Calendar.getInstance();
        calendar3.add(Calendar.MONTH, -3);
        Date date04 = calendar3.getTime();
        String month4 = matter.format(date04);
        tv_month3.setText(month4);

        Calendar calendar4 = Calendar.getInstance();
        calendar4.add(Calendar.MONTH, -4);
        Date date05 = calendar4.getTime();
        String month5 = matter.format(date05);
        tv_month2.setText(month5);

        Calendar calendar5 = Calendar.getInstance();
        calendar5.add(Calendar.MONTH, -5);
        Date date06 = calendar5.getTime();
        String month6 = matter.format(date06);
        tv_month1.setText(month6);


    }

    /**
     * Tapping a CheckBox toggles it before this listener runs. Each case therefore forces the
     * tapped box back to checked and all others to unchecked, so re-tapping the selected month
     * still leaves it selected and re-fetches.
     */
    @Override
    public void onClick(View v) {
        // Any exception in the restyling or request setup is swallowed silently, leaving the
        // selection as far as it got.
        try {
            switch (v.getId()) {
                case R.id.tv_month1:
                    // The list is hidden until the new month's data arrives. A successful
                    // non-empty response makes it visible again.
                    lv_detaillistview.setVisibility(View.GONE);
                    tv_month1.setChecked(true);
                    // Selected style is white text on btn_selector; every other box gets black
                    // text on btn_noselector. The same pattern repeats in each case below.
                    tv_month1.setTextColor(Color.WHITE);
                    tv_month1.setBackgroundResource(R.drawable.btn_selector);

                    tv_month2.setChecked(false);
                    tv_month2.setTextColor(Color.BLACK);
                    tv_month2.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month3.setChecked(false);
                    tv_month3.setTextColor(Color.BLACK);
                    tv_month3.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month4.setChecked(false);
                    tv_month4.setTextColor(Color.BLACK);
                    tv_month4.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month5.setChecked(false);
                    tv_month5.setTextColor(Color.BLACK);
                    tv_month5.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month6.setChecked(false);
                    tv_month6.setTextColor(Color.BLACK);
                    tv_month6.setBackgroundResource(R.drawable.btn_noselector);

                    // The tapped box's own label, stripped of its slash, becomes the request
                    // month. The dialog is shown before the request so it covers the fetch.
                    String date = getDate(tv_month1.getText().toString());
                    dialog.show();
                    getDriverIncomeDetail(date);
                    break;
                case R.id.tv_month2:
                    lv_detaillistview.setVisibility(View.GONE);
                    tv_month1.setChecked(false);
                    tv_month1.setTextColor(Color.BLACK);
                    tv_month1.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month2.setChecked(true);
                    tv_month2.setTextColor(Color.WHITE);
                    tv_month2.setBackgroundResource(R.drawable.btn_selector);

                    tv_month3.setChecked(false);
                    tv_month3.setTextColor(Color.BLACK);
                    tv_month3.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month4.setChecked(false);
                    tv_month4.setTextColor(Color.BLACK);
                    tv_month4.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month5.setChecked(false);
                    tv_month5.setTextColor(Color.BLACK);
                    tv_month5.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month6.setChecked(false);
                    tv_month6.setTextColor(Color.BLACK);
                    tv_month6.setBackgroundResource(R.drawable.btn_noselector);

                    String date2 = getDate(tv_month2.getText().toString());
                    dialog.show();
                    getDriverIncomeDetail(date2);
                    break;
                case R.id.tv_month3:
                    lv_detaillistview.setVisibility(View.GONE);
                    tv_month1.setChecked(false);
                    tv_month1.setTextColor(Color.BLACK);
                    tv_month1.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month2.setChecked(false);
                    tv_month2.setTextColor(Color.BLACK);
                    tv_month2.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month3.setChecked(true);
                    tv_month3.setTextColor(Color.WHITE);
                    tv_month3.setBackgroundResource(R.drawable.btn_selector);

                    tv_month4.setChecked(false);
                    tv_month4.setTextColor(Color.BLACK);
                    tv_month4.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month5.setChecked(false);
                    tv_month5.setTextColor(Color.BLACK);
                    tv_month5.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month6.setChecked(false);
                    tv_month6.setTextColor(Color.BLACK);
                    tv_month6.setBackgroundResource(R.drawable.btn_noselector);

                    String date3 = getDate(tv_month3.getText().toString());
                    dialog.show();
                    getDriverIncomeDetail(date3);
                    break;
                case R.id.tv_month4:
                    lv_detaillistview.setVisibility(View.GONE);
                    tv_month1.setChecked(false);
                    tv_month1.setTextColor(Color.BLACK);
                    tv_month1.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month2.setChecked(false);
                    tv_month2.setTextColor(Color.BLACK);
                    tv_month2.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month3.setChecked(false);
                    tv_month3.setTextColor(Color.BLACK);
                    tv_month3.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month4.setChecked(true);
                    tv_month4.setTextColor(Color.WHITE);
                    tv_month4.setBackgroundResource(R.drawable.btn_selector);

                    tv_month5.setChecked(false);
                    tv_month5.setTextColor(Color.BLACK);
                    tv_month5.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month6.setChecked(false);
                    tv_month6.setTextColor(Color.BLACK);
                    tv_month6.setBackgroundResource(R.drawable.btn_noselector);

                    String date4 = getDate(tv_month4.getText().toString());
                    dialog.show();
                    getDriverIncomeDetail(date4);
                    break;
                case R.id.tv_month5:
                    lv_detaillistview.setVisibility(View.GONE);
                    tv_month1.setChecked(false);
                    tv_month1.setTextColor(Color.BLACK);
                    tv_month1.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month2.setChecked(false);
                    tv_month2.setTextColor(Color.BLACK);
                    tv_month2.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month3.setChecked(false);
                    tv_month3.setTextColor(Color.BLACK);
                    tv_month3.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month4.setChecked(false);
                    tv_month4.setTextColor(Color.BLACK);
                    tv_month4.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month5.setChecked(true);
                    tv_month5.setTextColor(Color.WHITE);
                    tv_month5.setBackgroundResource(R.drawable.btn_selector);

                    tv_month6.setChecked(false);
                    tv_month6.setTextColor(Color.BLACK);
                    tv_month6.setBackgroundResource(R.drawable.btn_noselector);

                    String date5 = getDate(tv_month5.getText().toString());
                    dialog.show();
                    getDriverIncomeDetail(date5);
                    break;
                case R.id.tv_month6:
                    lv_detaillistview.setVisibility(View.GONE);
                    tv_month1.setChecked(false);
                    tv_month1.setTextColor(Color.BLACK);
                    tv_month1.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month2.setChecked(false);
                    tv_month2.setTextColor(Color.BLACK);
                    tv_month2.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month3.setChecked(false);
                    tv_month3.setTextColor(Color.BLACK);
                    tv_month3.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month4.setChecked(false);
                    tv_month4.setTextColor(Color.BLACK);
                    tv_month4.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month5.setChecked(false);
                    tv_month5.setTextColor(Color.BLACK);
                    tv_month5.setBackgroundResource(R.drawable.btn_noselector);

                    tv_month6.setChecked(true);
                    tv_month6.setTextColor(Color.WHITE);
                    tv_month6.setBackgroundResource(R.drawable.btn_selector);

                    String date6 = getDate(tv_month6.getText().toString());
                    dialog.show();
                    getDriverIncomeDetail(date6);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Row adapter over dataList. It reads the shared list directly, so any change to dataList must
     * be followed by notifyDataSetChanged or setAdapter before the list redraws.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            return dataList.size();

        }

        @Override
        public Object getItem(int position) {

            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                // Inflated with a null parent, so the row root's own layout parameters are not
                // applied from the ListView.
                convertView = LayoutInflater.from(DetailofIncomeActivity.this).inflate(R.layout.listviewitem_detailofincome, null);
                viewHolder = new ViewHolder();

                viewHolder.tv_detailoftime = (TextView) convertView.findViewById(R.id.tv_detailoftime);
                viewHolder.tv_detailofusername = (TextView) convertView.findViewById(R.id.tv_detailofusername);
                viewHolder.tv_detailofstartaddress = (TextView) convertView.findViewById(R.id.tv_detailofstartaddress);
                viewHolder.tv_detailofendaddress = (TextView) convertView.findViewById(R.id.tv_detailofendaddress);
                viewHolder.tv_detailofprice = (TextView) convertView.findViewById(R.id.tv_detailofprice);
                viewHolder.tv_detailoftimeitem = (TextView) convertView.findViewById(R.id.tv_detailoftimeitem);
                // The holder is stored on the row view so recycled views skip the six findViewById
                // lookups.
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // toString() is safe for rows built by getDriverIncomeDetail, since each such row sets
            // all six keys to non-null strings.
            viewHolder.tv_detailoftime.setText(dataList.get(position).get("start_time").toString());
            viewHolder.tv_detailofusername.setText(dataList.get(position).get("username").toString());
            viewHolder.tv_detailofstartaddress.setText(dataList.get(position).get("start_point").toString());
            viewHolder.tv_detailofendaddress.setText(dataList.get(position).get("end_point").toString());
            viewHolder.tv_detailofprice.setText(dataList.get(position).get("pay_amount").toString());
            viewHolder.tv_detailoftimeitem.setText(dataList.get(position).get("start_timeitem").toString());
            return convertView;
        }
    }

    /**
     * Caches the six text views of one row layout, attached to that row's view as its tag.
     */
    public static class ViewHolder {
        private TextView tv_detailoftime;
        private TextView tv_detailofusername;
        private TextView tv_detailofstartaddress;
        private TextView tv_detailofendaddress;
        private TextView tv_detailofprice;
        private TextView tv_detailoftimeitem;
    }
}
