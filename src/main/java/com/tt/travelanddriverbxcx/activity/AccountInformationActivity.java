/*
 * Shows the driver's profile and total income, and opens the income detail screen. initView fills
 * name, sex, driving years and avatar once from AppConstant.driverInfo, while onResume posts the
 * uid to the income endpoint each time the screen returns. The success callback stores the
 * returned orders in orderList and shows the total. The detail row checks orderList, so it stays
 * blocked until a successful response has delivered at least one order.
 */
package com.tt.travelanddriverbxcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.RoundImageView;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.AppConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountInformationActivity extends BasicActivity {
    private RoundImageView rv_accountinformation;
    private TextView accountinformationname;
    private TextView accountinformationsex;
    private TextView accountinformationjibie;
    private TextView tv_acctountinformationzongshouruitem;
    private RelativeLayout rl_accountinformationrrl1;
    private RelativeLayout rl_accountinformationrrl2;
    private CustomTitleBar customTitleBar;
    /**
     * Orders from the latest successful income response. It is null until one arrives and is
     * replaced on each successful refresh.
     */
    private JSONArray orderList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountinformation);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only at creation, so the total and orderList refresh after
        // returning from another screen.
        getDriverIncome();
    }

    private void initView(){
        rv_accountinformation=(RoundImageView)findViewById(R.id.rv_accountinformation);
        accountinformationname=(TextView)findViewById(R.id.accountinformationname);
        accountinformationsex=(TextView)findViewById(R.id.accountinformationsex);
        accountinformationjibie=(TextView)findViewById(R.id.accountinformationjibie);
        tv_acctountinformationzongshouruitem=(TextView)findViewById(R.id.tv_acctountinformationzongshouruitem);
        rl_accountinformationrrl1=(RelativeLayout)findViewById(R.id.rl_accountinformationrrl1);
        rl_accountinformationrrl2=(RelativeLayout)findViewById(R.id.rl_accountinformationrrl2);
        customTitleBar=(CustomTitleBar)findViewById(R.id.ct);
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        rl_accountinformationrrl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rl_accountinformationrrl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Covers both a request not yet answered (null) and a response with an empty order
                // list.
                if (orderList==null ||orderList.length()==0){
                    Toast.makeText(AccountInformationActivity.this, "您没有任何收入明细", Toast.LENGTH_SHORT).show();
                    return;
                }
                // No extras are attached, so orderList is not handed to the detail screen through
                // this intent.
                Intent intent=new Intent(AccountInformationActivity.this,DetailofIncomeActivity.class);

                startActivity(intent);
            }
        });

        accountinformationname.setText(AppConstant.driverInfo.getName());
        // Only 1 maps to 男; any other value, such as 0 or 2, shows 女.
        accountinformationsex.setText(AppConstant.driverInfo.getSex()==1?"男":"女");
        accountinformationjibie.setText(AppConstant.driverInfo.getExperience()+"年驾龄");
        // The placeholder shows while Picasso loads the avatar asynchronously into the round image
        // view.
        Picasso.with(this).load(AppConstant.driverInfo.getAvatar()).placeholder(R.mipmap.userimg3).into(rv_accountinformation);

    }

    public void getDriverIncome(){
        String uid = LocationApplication.uid;
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", uid);
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.GET_DRIVERINCOME, "", maps, new VolleyListenerInterface(AccountInformationActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // A missing key or wrong type throws and is caught below. orderList is
                    // assigned before totalAmount is read, so a response lacking totalAmount still
                    // updates the list but leaves the old total text.
                    int errorCode = result.getInt("errorCode");
                    if (errorCode==0) {
                        JSONObject data = result.getJSONObject("data");
                        orderList = data.getJSONArray("tabOrderList");
                        String totalAmount = data.getString("totalAmount");
                        tv_acctountinformationzongshouruitem.setText(totalAmount + "元");

                    } else {
                        // A server-reported error only shows a toast; orderList and the total keep
                        // their previous values.
                        Toast.makeText(mContext, "账户信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // On request failure, earlier values also stay as they were.
                Toast.makeText(mContext, "请求账户信息失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
