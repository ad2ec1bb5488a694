/*
 * Shows the vehicle bound to the logged-in driver. Each onResume calls carVali, which posts the
 * driver's uid. When errorCode is 0, it writes the car number into the text view and stores the
 * full picture URL in car_picurl. It then sends GETURL_SUCCESS to the handler, which loads that
 * URL into the image view with Picasso, showing a white placeholder until the picture arrives.
 */
package com.tt.travelanddriverbxcx.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VehicleBindingActivity extends BasicActivity {

    //界面控件参数
    private TextView tv_vehiclebindingtvcarid;
    private ImageView rl_vehiclebindingrcarpicture;
    private CustomTitleBar customTitleBar;

    //成员变量
    private String car_picurl;

    //handler
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is used as an index into handler_key.values(), so only ordinals of that
            // enum may be sent; any other value throws ArrayIndexOutOfBoundsException.
            handler_key key = handler_key.values()[msg.what];
            switch (key){
                case GETURL_SUCCESS:
                    Picasso.with(VehicleBindingActivity.this)
                            .load(car_picurl)
                            .placeholder(R.mipmap.white)
                            .into(rl_vehiclebindingrcarpicture);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiclebinding);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested in onResume rather than onCreate, so the car data is fetched again each time
        // the screen comes back to the foreground.
        carVali();
    }

    //控件初始化
    private void initView() {
        tv_vehiclebindingtvcarid = (TextView) findViewById(R.id.tv_vehiclebindingtvcarid);
        rl_vehiclebindingrcarpicture = (ImageView) findViewById(R.id.rl_vehiclebindingrcarpicture);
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
    }

    //获取车辆绑定信息
    public void carVali(){
        // uid is read from the static LocationApplication field at the moment of the call.
        String uid= LocationApplication.uid;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", uid);
        VolleyRequestUtil.RequestPost(VehicleBindingActivity.this, Urls.PATH + Urls.CARVAIL, "", maps, new VolleyListenerInterface(this) {


            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if(errorCode == 0){
                        // getString throws if data.tabCar or a key is missing; the catch then
                        // leaves the text view unchanged, and no image load is queued.
                        String car_number = result.getJSONObject("data").getJSONObject("tabCar").getString("car_number");//车辆编号
                        String car_pic	= result.getJSONObject("data").getJSONObject("tabCar").getString("car_pic");//车辆图片
                        // The full URL is HEADPORTRAIT_PATH plus the relative car_pic value, for
                        // example prefix + "car/1.jpg".
                        car_picurl = Urls.HEADPORTRAIT_PATH+car_pic;
                        tv_vehiclebindingtvcarid.setText(car_number);
                        // The image load runs only after car_picurl is set, dispatched as a
                        // separate handler message.
                        handler.sendEmptyMessage(handler_key.GETURL_SUCCESS.ordinal());

                    }else {
                        // A non-zero errorCode shows a toast, and the previous car number and
                        // image stay on screen.
                        Toast.makeText(mContext,"获取车辆认证信息失败",Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext,"请求车辆认证信息失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //处理返回结果key
    private enum handler_key{
        //获取车辆图片URL成功
        GETURL_SUCCESS
    }
}
