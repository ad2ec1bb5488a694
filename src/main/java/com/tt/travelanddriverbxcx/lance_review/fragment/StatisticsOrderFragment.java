/*
 * Shows the order counts for one statistics period. setArguments stores the period code and the
 * BeanStatistics. onCreateView inflates and binds the views once. Each onViewCreated posts the
 * code, the analysis id and the bean's dates to the order-count endpoint, then shows the period
 * label with the total, special, real-time and booked counts.
 */
package com.tt.travelanddriverbxcx.lance_review.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.lance_review.activity.StatisticsDetailsActivity;
import com.tt.travelanddriverbxcx.lance_review.bean.BeanStatistics;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomConstant;
import com.tt.travelanddriverbxcx.lance_review.httpservice.HttpBaseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 单量详情
 */

public class StatisticsOrderFragment extends BasicFragment {
    /**
     * Kept after the first inflation so the TextViews bound in initView stay in use.
     */
    private View initView;
    private int code;
    private BeanStatistics currBean;
    private TextView tvTime,tvTotalNum,tvSpecialNum,tvRealNum,tvPreNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (initView == null) {
            initView = inflater.inflate(R.layout.fragment_statistics_order, container, false);
            initView();
        }
        return initView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // The bundle must not be null and must hold the bean, since getOrderDetails reads its
        // fields in onViewCreated.
        code = bundle.getInt(StatisticsDetailsActivity.KEY_CODE);
        currBean = bundle.getParcelable(StatisticsDetailsActivity.KEY_STATISTICS_BEAN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getOrderDetails();
    }

    /***
     * 获取订单信息
     */
    private void getOrderDetails() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        // Unlike the evaluation request, this one also sends the period code and the row's
        // analysis id.
        params.put("code", code);
        params.put("analysis_id", currBean.getId());
        params.put("start_date",currBean.getStartDate());
        params.put("end_date",currBean.getEndDate());
        params.put("display_date",currBean.getDisplayDate());
        params.put("display_date_detail", currBean.getDisplayDateDetail());


        doPost(Urls.GET_SINGULARIZATION, params, new DecorateCallback() {
            @Override
            protected void onRequestStar() {

            }

            @Override
            protected void onReqestSuccess(HttpBaseBean httpBaseBean) {
                // Views update only for error code 0; month periods show the display date alone,
                // and other periods add the detail after a space.
                if(httpBaseBean.getErrorCode()==0){
                    if(code!=CustomConstant.CODE_MONTH){
                        tvTime.setText(new StringBuilder(currBean.getDisplayDate()).append(" ").append(currBean.getDisplayDateDetail()));
                    }else {
                        tvTime.setText(currBean.getDisplayDate());
                    }
                    Map<String, Object> data = httpBaseBean.getData();
                    // The total must be present in the reply because toString is called on it; the
                    // other counts are joined to the unit directly, e.g. 2 shows as 2单.
                    tvTotalNum.setText(new StringBuilder(data.get("total_order_num").toString()+"单"));
                    tvSpecialNum.setText(new StringBuilder(data.get("special_order_num")+"单"));
                    tvRealNum.setText(new StringBuilder(data.get("real_order_num")+"单"));
                    tvPreNum.setText(new StringBuilder(data.get("appointment_order_num")+"单"));
                }
            }

            @Override
            protected void onRequestComplete() {
            }

            @Override
            protected void onReqestError(Throwable throwable) {
                // A failed request leaves the views as they were and only shows a toast.
                Toast.makeText(getContext(), "当前网络存在问题，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        tvTime = (TextView) initView.findViewById(R.id.time);
        tvTotalNum = (TextView) initView.findViewById(R.id.total_order_num);
        tvSpecialNum = (TextView) initView.findViewById(R.id.special_order_num);
        tvRealNum = (TextView) initView.findViewById(R.id.real_order_num);
        tvPreNum = (TextView) initView.findViewById(R.id.appointment_order_num);
    }

}
