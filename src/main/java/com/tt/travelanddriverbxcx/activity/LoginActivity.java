/*
 * Signs a driver in with a phone number and a one-time code, persisting the session on success.
 * onCreate reads the device IMEI and IMSI and wires the handlers: the send-code link validates the
 * number, starts a countdown and calls getCode, while the login button checks the agreement flag
 * and the inputs before calling attemptLogin. Both requests carry AES-encrypted, URL-encoded
 * fields posted through VolleyRequestUtil. On a zero errorCode, attemptLogin stores the token and
 * uid in two preference files and in LocationApplication, opens NewIndentActivity and finishes. A
 * double back press within two seconds closes the screen.
 */
package com.tt.travelanddriverbxcx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.AES;
import com.tt.travelanddriverbxcx.activity.utils.CountDownTimerUtils;
import com.tt.travelanddriverbxcx.activity.utils.DBAdapter;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BasicActivity {
    // UI references.
    private EditText et_authcode, et_loginphonenumber;
    private DBAdapter db = new DBAdapter(this);
    private ImageView cb_ischecked;
    private TextView tv_loginsendid, tv_useragreement, tv_applytv;
    private Button btn_login;
    private String imei;
    private String imsi;
    /**
     * Agreement flag, where 0 means agreed. It starts at 0, so login is allowed until the checkbox
     * image is tapped once.
     */
    private int agreementState = 0;
    /**
     * Set by the first back press and cleared by a Timer thread two seconds later; a second press
     * while it is true finishes the activity.
     */
    private Boolean backPressedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Both identifiers are read once here and copied into static LocationApplication fields.
        // They are also saved to the logininfo preferences after a successful login.
        imei = telephonyManager.getDeviceId();
        imsi = telephonyManager.getSubscriberId();
        LocationApplication.imei = imei;
        LocationApplication.imsi = imsi;
        initView();

        tv_loginsendid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed, then must be non-empty and match isPhoneNumber before any
                // countdown or request starts.
                if (TextUtils.isEmpty(et_loginphonenumber.getText().toString().trim()) || !isPhoneNumber(et_loginphonenumber.getText().toString().trim())) {
                    Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                    /**
                     * 获取验证码倒计时设置
                     */
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils((TextView) v, 60000, 1000);
                    // The countdown is started on the tapped TextView before getCode runs, with
                    // 60000 and 1000 as its arguments. It does not depend on whether the code
                    // request later succeeds.
                    mCountDownTimerUtils.start();
                    getCode();
                }
            }
        });
        cb_ischecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips both the image and the state. From the initial 0 a tap shows the
                // unchecked image and sets 1, which blocks login; a second tap restores the
                // checked image and 0.
                if (agreementState == 0) {
                    cb_ischecked.setImageResource(R.mipmap.uncheck);
                    agreementState = 1;
                } else {
                    cb_ischecked.setImageResource(R.mipmap.checked);
                    agreementState = 0;
                }
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Checks run in a fixed order (agreement, empty number, number format, empty
                // code), and only the first failure is toasted.
                if (agreementState == 0) {
                    if (TextUtils.isEmpty(et_loginphonenumber.getText().toString().trim())) {
                        Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    } else if (!isPhoneNumber(et_loginphonenumber.getText().toString().trim())) {
                        Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(et_authcode.getText().toString().trim())) {
                        Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {

                        attemptLogin();
                    }


                } else {
                    Toast.makeText(LoginActivity.this, "同意《服务标准及违约责任约定》后登录!", Toast.LENGTH_SHORT).show();
                }
            }

        });
        /**
         * 设置登录按钮点击效果
         */
        btn_login.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btn_login.setBackgroundResource(R.drawable.loginsendidtouch);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn_login.setBackgroundResource(R.drawable.loginsendid);
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the background swap.
                return false;
            }

        });
        tv_applytv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RecruitDriverActivity.class);
                startActivity(intent);
            }
        });
    }

    private boolean isEmailValid(String email) {
        // Accepts any string containing "@"; no other format is checked.
        return email.contains("@");
    }

    private boolean isTelnoValid(String telno) {
        return true;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    private void attemptLogin() {

        String tel = et_loginphonenumber.getText().toString().trim();
        // The code is not trimmed, unlike the phone number, so surrounding spaces are sent as
        // typed.
        String password = et_authcode.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        try {
            AES secretAes = new AES();
            // The encrypted text is URL-encoded before being put in the map. If encoding threw,
            // the map would lack the entry and the request would still be posted, although Java
            // always supports UTF-8.
            map.put("username", URLEncoder.encode(secretAes.encrypt(tel.getBytes("UTF-8")), "UTF-8"));
            map.put("vcode", URLEncoder.encode(secretAes.encrypt(password.getBytes("UTF-8")), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.LOGIN, "", map,
                new VolleyListenerInterface(LoginActivity.this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // errorCode 0 means success. Any missing key throws JSONException into
                            // the catch below, which only prints the stack trace.
                            if (result.getInt("errorCode") == 0) {
                                SharedPreferences shared;
                                shared = getSharedPreferences("lo_state", Context.MODE_PRIVATE);
                                String token = result.getString("mobileToken");
                                // "lo_state" holds the token under "loginstate" plus "lininstate"
                                // set to "0". commit writes synchronously, so the value is on disk
                                // before the next activity starts.
                                shared.edit().putString("loginstate", token).putString("lininstate", "0").commit();
                                String mobileToken = null;
                                String uid = null;
                                mobileToken = result.getString("mobileToken");

                                // The uid is nested under the "data" object, unlike mobileToken at
                                // the top level. If "data" is absent, lo_state has already been
                                // written but logininfo and LocationApplication are not.
                                uid = result.getJSONObject("data").getString("uid");


                                LocationApplication.setUserInfo(mobileToken, uid);
                                String username = et_loginphonenumber.getText().toString();
                                SharedPreferences logininfo = getSharedPreferences("logininfo", Context.MODE_PRIVATE);
                                logininfo.edit().putString("mobileToken", mobileToken).putString("uid", uid)
                                        .putString("imei", imei).putString("imsi", imsi).commit();

                                //登录成功进入主页
                                Intent intent = new Intent(LoginActivity.this, NewIndentActivity.class);
                                // "from" is 0 on this path; what the value means is decided in
                                // NewIndentActivity.
                                intent.putExtra("from", 0);
                                startActivity(intent);
            /* 结束原有的login activity */
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                            }
                            // The server's message is toasted on both branches, after "登陆失败" when
                            // errorCode is non-zero and after the activity finishes on success.
                            Toast.makeText(LoginActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Network or server errors reach here instead of onMySuccess, and the
                        // screen stays open for another attempt.
                        Toast.makeText(LoginActivity.this, "请求登陆失败", Toast.LENGTH_SHORT).show();
                    }

                });


    }

    private void getCode() {
        // Reset errors.
        et_loginphonenumber.setError(null);
        et_authcode.setError(null);
        // Store values at the time of the login attempt.
        String tel = et_loginphonenumber.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        // isTelnoValid returns true for any input, so in practice only an empty number stops the
        // request here. The caller has already applied isPhoneNumber.
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            focusView = et_loginphonenumber;
            cancel = true;
        } else if (!isTelnoValid(tel)) {
            Toast.makeText(LoginActivity.this, "输入电话号码无效", Toast.LENGTH_SHORT).show();

            focusView = et_loginphonenumber;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't request a code and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            HashMap<String, String> map = new HashMap<>();
            try {
                AES secretAes = new AES();
                // Only the encrypted username is sent; the server is expected to deliver the code
                // out of band, and the response body is just printed.
                map.put("username", URLEncoder.encode(secretAes.encrypt(tel.getBytes("UTF-8")), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.GET_VCODE, "", map,
                    new VolleyListenerInterface(LoginActivity.this) {

                        @Override
                        public void onMySuccess(JSONObject result) {
                            try {
                                if (result.getInt("errorCode") == 0) {
                                    System.out.print(result.toString());
                                } else {
                                    Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            Toast.makeText(mContext, "请求验证码失败", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    });

        }

    }


    private void initView() {
        tv_useragreement = (TextView) findViewById(R.id.tv_useragreement);
        tv_applytv = (TextView) findViewById(R.id.tv_applytv);
        // Setting UNDERLINE_TEXT_FLAG on the paint underlines the apply link without needing
        // styled text.
        tv_applytv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_loginsendid = (TextView) findViewById(R.id.tv_loginsendid);
        cb_ischecked = (ImageView) findViewById(R.id.cb_ischecked);
        btn_login = (Button) findViewById(R.id.btn_login);
        et_loginphonenumber = (EditText) findViewById(R.id.et_loginphonenumber);
        et_authcode = (EditText) findViewById(R.id.et_authcode);

        // The agreement link opens UserAgreementActivity but leaves agreementState unchanged.
        tv_useragreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!backPressedOnce) {
                backPressedOnce = true;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                final Timer timer = new Timer();
                TimerTask timetask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread two seconds after the first press.
                        // Cancelling the timer afterwards ends that thread, since a new Timer is
                        // created on each first press.
                        backPressedOnce = false;
                        timer.cancel();
                    }
                };
                timer.schedule(timetask, 2000);
            } else {
                this.finish();
            }
            // Returning false without calling super means the first back press never closes the
            // activity on its own; only the explicit finish on the second press does.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 匹配手机号
     */
    private boolean isPhoneNumber(String str) {
        //正则表达式
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[0-35-9])|(16[0-9])|(18[0235-9])|(17[0-8])|(19[0-9])|(147))\\d{8}$");
        //Matcher类的构造方法也是私有的,不能随意创建,只能通过Pattern.matcher(CharSequence input)方法得到该类的实例.
        Matcher isNum = pattern.matcher(str);
        //Matcher类中的matches()方法,对整个字符串进行匹配,只有整个字符串都匹配了才返回true
        return isNum.matches();
    }
}
