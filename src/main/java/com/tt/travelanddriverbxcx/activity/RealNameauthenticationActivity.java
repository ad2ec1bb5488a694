/*
 * Shows the driver's real-name verification details read-only. Each time the screen resumes it
 * posts LocationApplication.uid to the validation endpoint. The response fills the real name from
 * tabUserValidate and the ID number from tabUser, and stores the ID-photo URL in id_no_picurl. A
 * Handler message then makes Picasso load that photo on the main thread, so the field must be
 * written before the message is sent. Apart from the title bar's back button, the screen handles
 * no input.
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

public class RealNameauthenticationActivity extends BasicActivity  {
    private CustomTitleBar customTitleBar;
    private TextView et_realnamename;
    private TextView et_realnameidcard;
    private ImageView iv_realnameidcardpicture;
    /**
     * Set by the success callback and read by the handler; it is null until the first successful
     * response.
     */
    private String id_no_picurl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realnameauthentication);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs in onResume, so the details are fetched again every time the screen
        // returns to the foreground.
        userVali();
    }

    private void initView() {
        et_realnamename = (TextView)findViewById(R.id.et_realnamename);
        et_realnameidcard = (TextView)findViewById(R.id.et_realnameidcard);
        iv_realnameidcardpicture = (ImageView)findViewById(R.id.iv_realnameidcardpicture);
        customTitleBar = (CustomTitleBar)findViewById(R.id.ct);
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                RealNameauthenticationActivity.this.finish();
            }
            @Override
            public void onRightClick() {

            }
        });
    }
    /**
     * 实名认证信息获取接口
     */
    public void userVali(){
        String url = Urls.PATH + Urls.USERVAIL;
        String	dialogHint = "";
        Map<String, String> maps = new HashMap<>();
        // The uid comes from the static field on LocationApplication, so it must already be set
        // when this screen opens.
        maps.put("uid",LocationApplication.uid);
        VolleyRequestUtil.RequestPost(this, url, dialogHint, maps, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if(result.getInt("errorCode") == 0){//操作成功
                        // The name and the ID fields come from two different objects under data. A
                        // missing key in either throws into the catch, which leaves later views
                        // unset and skips the photo load.
                        String name = result.getJSONObject("data").getJSONObject("tabUserValidate").getString("name");//真实姓名
                        String id_no = result.getJSONObject("data").getJSONObject("tabUser").getString("id_no");//身份证
                        String id_no_pic = result.getJSONObject("data").getJSONObject("tabUser").getString("id_no_pic");//身份证照片地址
                         // The photo URL is the server prefix joined directly to id_no_pic; for a
                         // JSON null, id_no_pic is the text "null".
                         id_no_picurl =Urls.HEADPORTRAIT_PATH + id_no_pic;
                        et_realnamename.setText(name);
                        et_realnameidcard.setText(id_no);
                        // The enum's ordinal (0) is sent as msg.what and mapped back in
                        // handleMessage.
                        handler.sendEmptyMessage(HANDLER_KEY.GETURL_SUCCESS.ordinal());
                    }else{
                        Toast.makeText(mContext,"实名认证信息获取失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext,"实名认证信息请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private enum HANDLER_KEY {
        GETURL_SUCCESS

    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any what value other than an enum ordinal would throw ArrayIndexOutOfBoundsException
            // here.
            HANDLER_KEY key = HANDLER_KEY.values()[msg.what];
            switch (key) {
                case GETURL_SUCCESS:
                    // Unlike the profile screen, this load has no try block around it.
                    Picasso.with(RealNameauthenticationActivity.this)
                            .load(id_no_picurl)
                            .placeholder(R.mipmap.white)
                            .into(iv_realnameidcardpicture);

            }
        }
    };
}
