/*
 * Shows the driver's settings screen. initView wires the title bar's back button to finish, opens
 * ChargingRuleActivity and AboutActivity from two rows, and shows the version of the package named
 * in the call. onCreate then calls getDriverInfo, which posts to the driver-info URL. When
 * errorCode is 0, the reply sets the online-state label and copies the returned tabUser fields
 * into the static AppConstant.driverInfo object.
 */
package com.tt.travelanddriverbxcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.config.AppConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BasicActivity {

    private final String ONLINE = "1"; // 在线
    private final String UNLINE = "0"; // 离线
    private RelativeLayout rl_setting2;
    private TextView tv_settinglinesstateitem;
    private TextView tv_appversionitem;
    private RelativeLayout rl_setting4;
    private CustomTitleBar customTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        getDriverInfo();
    }

    //初始化界面控件
    private void initView() {
        tv_appversionitem = (TextView) findViewById(R.id.tv_appversionitem);
        // getPackageInfo throws NameNotFoundException when no package with that name is installed;
        // the exception is only printed, so the label keeps whatever text the layout gives it.
        try {
            tv_appversionitem.setText("Ver" + getPackageManager().getPackageInfo
                    ("com.tt.travel_and_driver",0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_setting2 = (RelativeLayout) findViewById(R.id.rl_setting2);
        tv_settinglinesstateitem = (TextView) findViewById(R.id.tv_settinglinesstateitem);
        rl_setting4 = (RelativeLayout) findViewById(R.id.rl_setting4);
        customTitleBar = (CustomTitleBar) findViewById(R.id.ct);
        // The left title button closes the screen; the right button has no action here.
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        rl_setting2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,ChargingRuleActivity.class);
                startActivity(intent);
            }
        });
        rl_setting4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
                startActivity(intent);
            }
        });
    }


    //获取司机用户信息
    public void getDriverInfo(){
        // No parameters are sent, unlike the vehicle screen's request, which adds a uid.
        Map<String,String> maps = new HashMap<String, String>();
        String url = Urls.PATH + Urls.GET_DRIVERUSERINFO;
        String tag = "B";

        VolleyRequestUtil.RequestPost(SettingActivity.this, url, tag,maps , new VolleyListenerInterface(this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // Response shape read here: errorCode at the top level, and on success
                    // data.tabUser holding the driver fields.
                    int errorCode = result.getInt("errorCode");
                    if(errorCode == 0){
                        JSONObject json = result.getJSONObject("data");
                        JSONObject object = json.getJSONObject("tabUser");
                        // online is read with toString, so both a JSON number 1 and a string "1"
                        // match ONLINE.
                        String online = object.get("online").toString();
                        //判断司机在线状态
                        if (online.equals(ONLINE)){
                            tv_settinglinesstateitem.setText("在线");
                        }else if(online.equals(UNLINE)){
                            tv_settinglinesstateitem.setText("离线");
                        }
                        //司机昵称
                        if (!object.isNull("nikename")){
                            AppConstant.driverInfo.setNickname(object.get("nikename").toString());
                        }
                        //司机工作年限
                        if (!object.isNull("experience")){
                            // Integer.valueOf throws on non-numeric text such as "3.5"; the catch
                            // below swallows it, and the fields after this one are skipped for
                            // that response.
                            AppConstant.driverInfo.setExperience(Integer.valueOf(object.get("experience").toString()));

                        }
                        if (!object.isNull("gender")){
                            AppConstant.driverInfo.setSex(Integer.valueOf(object.get("gender").toString()));

                        }
                        //个人描述
                        if (!object.isNull("description")){
                            AppConstant.driverInfo.setDescription(object.get("description").toString());
                        }
                        if (!object.isNull("username")){
                            AppConstant.driverInfo.setUsername(object.get("username").toString());
                        }
                        if (!object.isNull("user_logo")){
                            // The avatar is stored as a full URL: HEADPORTRAIT_PATH followed by
                            // the relative user_logo value, for example prefix + "a.png".
                            AppConstant.driverInfo.
                                    setAvatar(Urls.HEADPORTRAIT_PATH+object.getString("user_logo"));
                        }
                }else{
                        // A non-zero errorCode shows a failure toast and leaves the label and
                        // driverInfo untouched.
                        Toast.makeText(SettingActivity.this,"获取司机用户信息失败",
                                Toast.LENGTH_SHORT).show();
                    }} catch (Exception e) {
                    // Parse failures, such as a missing data or tabUser object, are only logged;
                    // no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Called when the request itself fails, as opposed to the server returning a
                // non-zero errorCode.
                Toast.makeText(mContext,"请求司机用户信息失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
