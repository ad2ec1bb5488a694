/*
 * Shows the stream total, turnover and order count for one statistics period. The arguments supply
 * a period code and a BeanStatistics. onViewCreated sends both to /mobile/getStream through
 * doPost, and the success callback fills four TextViews. The root view is inflated once and
 * cached, so the fields set by initView() stay bound when the fragment's view is created again.
 * setArguments must run before the view is created, because the request reads currBean.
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

public class StatisticsStreamFragment extends BasicFragment {
    /**
     * Root view kept across onCreateView calls; initView() also searches it for the TextViews.
     */
    private View initView;

    /**
     * Period code sent to the server; a value of 2 makes the success callback show only the month
     * as the time text.
     */
    private int code;
    private BeanStatistics currBean;

    private TextView tvTime;
    private TextView tvReal;
    private TextView tvTurnouer;
    private TextView tvOrderNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and looks up views only on the first call; later calls return the same view, so
        // the TextView fields stay valid.
        if (initView == null) {
            initView = inflater.inflate(R.layout.fragment_statistics_stream, container, false);
            initView();
        }

        return initView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Both values are read as soon as arguments arrive; a missing "key_code" leaves code at 0.
        code = args.getInt(StatisticsDetailsActivity.KEY_CODE);
        currBean = args.getParcelable(StatisticsDetailsActivity.KEY_STATISTICS_BEAN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so the request repeats whenever the view is created
        // again.
        getOrderDetails();
    }

    private void getOrderDetails() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        params.put("code", code);
        // The period id and its start, end and display dates all come from currBean, so a missing
        // bean fails here before any request is made.
        params.put("analysis_id", currBean.getId());
        params.put("start_date", currBean.getStartDate());
        params.put("end_date", currBean.getEndDate());
        params.put("display_date", currBean.getDisplayDate());
        params.put("display_date_detail",currBean.getDisplayDateDetail());
        doPost(Urls.GET_STREAM, params, new DecorateCallback() {
            @Override
            protected void onRequestStar() {
            }

            @Override
            protected void onReqestSuccess(HttpBaseBean result) {
                // Only error code 0 updates the text; any other code leaves the earlier values in
                // place and shows no message.
                if (result.getErrorCode() == 0) {
                    if (code != CustomConstant.CODE_MONTH) {
                        // Day and week codes show "displayDate displayDateDetail" joined by one
                        // space.
                        tvTime.setText(new StringBuilder(currBean.getDisplayDate()).append(" ").append(currBean.getDisplayDateDetail()));
                    } else {
                        // 为月模块，只显示月份
                        tvTime.setText(currBean.getDisplayDate());
                    }
                    Map<String, Object> data = result.getData();
                    // toString followed by parseDouble accepts either a number or a numeric
                    // string; for example 123.4 becomes "123.40元".
                    tvReal.setText(String.format("%.2f", Double.parseDouble(data.get("stream").toString())) + "元");
                    tvTurnouer.setText(String.format("%.2f", Double.parseDouble(data.get("turnover").toString())) + "元");
                    // Order count is shown as sent, with no number formatting.
                    tvOrderNum.setText(data.get("collection_singular") + "单");
                }
            }

            @Override
            protected void onRequestComplete() {
            }

            @Override
            protected void onReqestError(Throwable throwable) {
                // A failed request only shows a toast; the views keep their previous text.
                Toast.makeText(getContext(), "当前网络存在问题，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        tvTime = (TextView) initView.findViewById(R.id.time);
        tvReal = (TextView) initView.findViewById(R.id.real_stream);
        tvTurnouer = (TextView) initView.findViewById(R.id.turnover);
        tvOrderNum = (TextView) initView.findViewById(R.id.order_num);
    }
}
