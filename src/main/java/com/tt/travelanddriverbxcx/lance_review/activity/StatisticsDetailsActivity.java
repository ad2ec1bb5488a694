/*
 * Shows one statistics detail page. The page is an order, stream or evaluation fragment, picked by
 * the request type in the launching intent. jumpHere packs the code, the type and an optional
 * BeanStatistics into the intent. onCreate reads them back in initData and then builds the
 * fragment in initView. That order matters because initView depends on the fields initData sets.
 * The fragment gets the same code and bean through its arguments.
 */
package com.tt.travelanddriverbxcx.lance_review.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.BasicActivity;
import com.tt.travelanddriverbxcx.lance_review.bean.BeanStatistics;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomConstant;
import com.tt.travelanddriverbxcx.lance_review.fragment.StatisticsEvaluationFragment;
import com.tt.travelanddriverbxcx.lance_review.fragment.StatisticsOrderFragment;
import com.tt.travelanddriverbxcx.lance_review.fragment.StatisticsStreamFragment;

public class StatisticsDetailsActivity extends BasicActivity {
    @Nullable
    private BeanStatistics currBean;
    private int code, requestType;

    public static final String KEY_STATISTICS_BEAN = "key_statistics";
    public static final String KEY_CODE = "key_code";
    /**
     * Private, so only jumpHere can set the request type; other launchers fall back to the order
     * view.
     */
    private static final String KEY_REQUEST_TYPE = "key_request_type";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_details);

        initData();
        initView();
    }

    /**
     * Handles only the return icon, which goes back; clicks on any other view id are ignored.
     */
    public void titleBarClick(View view) {
        switch (view.getId()) {
            case R.id.iv_actionbar_return:
                onBackPressed();
                break;
        }
    }

    private void initView() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        // 1 订单数  0 流水  2 评价
        if (requestType == CustomConstant.REQUEST_TYPE_ORDER) {
            fragment = new StatisticsOrderFragment();
        } else if (requestType == CustomConstant.REQUEST_TYPE_STREAM) {
            fragment = new StatisticsStreamFragment();
        } else if (requestType == CustomConstant.REQUEST_TYPE_EVALUATION) {
            fragment = new StatisticsEvaluationFragment();
        } else {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CODE, code);
        // currBean can be null, in which case the fragment receives a null bean.
        bundle.putParcelable(KEY_STATISTICS_BEAN, currBean);
        fragment.setArguments(bundle);
        // Using requestType as the tag lets the fragment be looked up later by its type.
        ft.replace(R.id.replace_area
                , fragment, String.valueOf(requestType)).commit();
    }

    private void initData() {
        currBean = getIntent().getParcelableExtra(KEY_STATISTICS_BEAN);
        code = getIntent().getIntExtra(KEY_CODE, 0);
        // Without the extra, the code is 0 and the order view is shown.
        requestType = getIntent().getIntExtra(KEY_REQUEST_TYPE, CustomConstant.REQUEST_TYPE_ORDER);
    }

    public static void jumpHere(Context context, int code, int requestType, BeanStatistics currBean) {
        Intent intent = new Intent(context, StatisticsDetailsActivity.class);
        intent.putExtra(KEY_CODE, code);
        intent.putExtra(KEY_REQUEST_TYPE, requestType);
        intent.putExtra(KEY_STATISTICS_BEAN, currBean);
        context.startActivity(intent);
    }
}
