package com.tt.travelanddriverbxcx.baidumap;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.BasicActivity;
import com.tt.travelanddriverbxcx.activity.MapNavActivity;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;

/**
 * Navigation guide screen opened by MapNavActivity once the route is planned. The navigation view
 * belongs to the navigation engine (a stand-in here), so it shows the node it was given. It stays in
 * MapNavActivity.activityList while open, so a second route plan does not open another one.
 */
public class BNDemoGuideActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapNavActivity.activityList.add(this);
        setContentView(R.layout.activity_bn_demo_guide);
        ((CustomTitleBar) findViewById(R.id.ct)).setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(MapNavActivity.ROUTE_PLAN_NODE);
        ((TextView) findViewById(R.id.tv_guide_node)).setText(node.getName() + "\n"
                + node.getLatitude() + ", " + node.getLongitude());
    }

    @Override
    protected void onDestroy() {
        MapNavActivity.activityList.remove(this);
        super.onDestroy();
    }
}
