/*
 * Displays fare rules fetched from the valuation endpoint: base fare, per-minute and per-kilometre
 * prices, and the night surcharge. onResume sends the request with no parameters. The success
 * callback writes each value with its unit into its own text view, and failures only show a toast.
 */
package com.tt.travelanddriverbxcx.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 计费规则
 */
public class ChargingRuleActivity extends BasicActivity {
    private TextView tv_chargingruleyejianfeiitem;
    private TextView tv_chargingrulelichengfeiitem;
    private TextView tv_chargingruleshichangfeiitem;
    private TextView tv_chargingruleqibufeiitem;
    private CustomTitleBar customTitleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargingrule);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on each resume, so returning to this screen shows the current prices.
        getValuationRule();
    }

    private void initView(){
        tv_chargingruleyejianfeiitem=(TextView)findViewById(R.id.tv_chargingruleyejianfeiitem);
        tv_chargingrulelichengfeiitem=(TextView)findViewById(R.id.tv_chargingrulelichengfeiitem);
        tv_chargingruleshichangfeiitem=(TextView)findViewById(R.id.tv_chargingruleshichangfeiitem);
        tv_chargingruleqibufeiitem=(TextView)findViewById(R.id.tv_chargingruleqibufeiitem);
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

    }

    public void  getValuationRule(){
            // Left empty because this endpoint is called without parameters.
            Map<String, String> maps = new HashMap<>();
            VolleyRequestUtil.RequestPost(this, Urls.PATH + Urls.VALUATIONRULE, "", maps, new VolleyListenerInterface(this) {
                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        int errorCode = result.getInt("errorCode");
                        if (errorCode==0) {
                            JSONObject jsonObject=result.getJSONObject("data");
                            // Read with getInt, so a fractional price such as 9.5 shows as 9元. The
                            // other three prices are read as strings and shown as sent.
                            int miniPrice=jsonObject.getInt("miniPrice");
                            tv_chargingruleqibufeiitem.setText(miniPrice+"元");
                            // Each view is set right after its key is read. If a later key is
                            // missing, the exception leaves earlier views updated and later ones
                            // unchanged.
                            String timeUnitPrice=jsonObject.getString("timeUnitPrice");
                            tv_chargingruleshichangfeiitem.setText(timeUnitPrice+"元/分钟");
                            String mileUnitPrice=jsonObject.getString("mileUnitPrice");
                                                tv_chargingrulelichengfeiitem.setText(mileUnitPrice+"元/公里");
                            String nightUnitPrice=jsonObject.getString("nightUnitPrice");
                            // The 23:00–05:00 night hours are fixed text; only the surcharge comes
                            // from the server. For example, nightUnitPrice "1.5" ends the text
                            // with 增收夜间服务费1.5元/公里.
                            tv_chargingruleyejianfeiitem.setText("夜间运营时间为23:00-次日05:00;\n"+"增收夜间服务费"+nightUnitPrice+"元/公里");

                        } else {
                            // A server-reported error leaves whatever the views already showed and
                            // only shows a toast.
                            Toast.makeText(mContext, "计费规则信息获取失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse errors are printed only; no toast tells the user.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // A network failure keeps the earlier values on screen.
                    Toast.makeText(mContext, "请求计费规则信息失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
}
