/*
 * Shows the rating summary for one statistics period. setArguments stores the period code and the
 * BeanStatistics before the view exists. onCreateView inflates and binds the views once and keeps
 * them. Each onViewCreated posts the bean's dates to the evaluation endpoint, then fills the
 * period label, the average and the count for each star level from the reply.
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
 * 评价详情
 */

public class StatisticsEvaluationFragment extends BasicFragment {
    /**
     * Inflated once and returned again on later onCreateView calls, so the bound TextViews stay
     * valid.
     */
    private View initView;
    private int code;
    private BeanStatistics currBean;
    private TextView tvTime, tvAvgNum, tvFiveNum,
            tvFourNum, tvThreeNum, tvTwoNum, tvOneNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (initView == null) {
            initView = inflater.inflate(R.layout.fragment_statistics_evaluation, container, false);
            initView();
        }
        return initView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Reads both values as soon as arguments are set, so the bundle must not be null and must
        // carry the bean before onViewCreated sends the request.
        code = bundle.getInt(StatisticsDetailsActivity.KEY_CODE);
        currBean = bundle.getParcelable(StatisticsDetailsActivity.KEY_STATISTICS_BEAN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getOrderDetails();
    }

    /***
     * 获取评价信息
     */
    private void getOrderDetails() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        params.put("start_date", currBean.getStartDate());
        params.put("end_date", currBean.getEndDate());
        params.put("display_date", currBean.getDisplayDate());
        params.put("display_date_detail", currBean.getDisplayDateDetail());


        doPost(Urls.GET_EVALUATION, params, new DecorateCallback() {
            @Override
            protected void onRequestStar() {

            }

            @Override
            protected void onReqestSuccess(HttpBaseBean httpBaseBean) {
                // A nonzero error code leaves every view unchanged and shows no message.
                if (httpBaseBean.getErrorCode() == 0) {
                    // Day and week periods show the date plus its detail, joined by a space; month
                    // shows only the display date.
                    if (code != CustomConstant.CODE_MONTH) {
                        tvTime.setText(new StringBuilder(currBean.getDisplayDate()).append(" ").append(currBean.getDisplayDateDetail()));
                    } else {
                        tvTime.setText(currBean.getDisplayDate());
                    }
                    Map<String, Object> data = httpBaseBean.getData();
                    // The average is parsed from the text of whatever object arrives, then shown
                    // with two decimals, e.g. 4.666 becomes 4.67.
                    double num = Double.parseDouble(data.get("evaluation").toString());
                    String format = String.format("%.2f", num);
                    tvAvgNum.setText(format);
                    // Each count is joined to the order unit as it arrives, so a value of 3 shows
                    // as 3单.
                    tvFiveNum.setText(new StringBuilder(data.get("five_star") + "单"));
                    tvFourNum.setText(new StringBuilder(data.get("four_star") + "单"));
                    tvThreeNum.setText(new StringBuilder(data.get("three_star") + "单"));
                    tvTwoNum.setText(new StringBuilder(data.get("two_star") + "单"));
                    tvOneNum.setText(new StringBuilder(data.get("one_star") + "单"));
                }
            }

            @Override
            protected void onRequestComplete() {
            }

            @Override
            protected void onReqestError(Throwable throwable) {
                // On error the views keep what they showed, and only a toast appears.
                Toast.makeText(getContext(), "当前网络存在问题，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        tvTime = (TextView) initView.findViewById(R.id.time);
        tvAvgNum = (TextView) initView.findViewById(R.id.star_avg_num);
        tvFiveNum = (TextView) initView.findViewById(R.id.star_five_num);
        tvFourNum = (TextView) initView.findViewById(R.id.star_four_num);
        tvThreeNum = (TextView) initView.findViewById(R.id.star_three_num);
        tvTwoNum = (TextView) initView.findViewById(R.id.star_two_num);
        tvOneNum = (TextView) initView.findViewById(R.id.star_one_num);
    }

}
