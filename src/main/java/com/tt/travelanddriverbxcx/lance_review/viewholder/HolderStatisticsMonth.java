/*
 * Binds one month row of the statistics list. initView finds the month-specific view ids, measures
 * the collapsible area and registers the listeners. onBind fills the row from a BeanStatistics and
 * keeps it. The toggle animates the area's height, and clicks on the order count, stream or
 * evaluation open StatisticsDetailsActivity for this row. initView must run before onBind and
 * before the first toggle, because both depend on the fields it sets.
 */
package com.tt.travelanddriverbxcx.lance_review.viewholder;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.lance_review.activity.StatisticsDetailsActivity;
import com.tt.travelanddriverbxcx.lance_review.bean.BeanStatistics;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomConstant;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomViewHolder;

public class HolderStatisticsMonth extends CustomViewHolder<BeanStatistics> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Passed to StatisticsDetailsActivity.jumpHere to mark a month row, matching the code 2 that
     * StatisticsStreamFragment treats as month-only.
     */
    public static final int TYPE = 2;

    private TextView month;
    private View expandArea;
    private ToggleButton expandBtn;
    private TextView onlineDuration;
    private TextView orderNum;
    private TextView glideMoney;
    private TextView evaluate;

    /**
     * Full height of the month expand area, taken once from an unconstrained measure pass.
     */
    private int animViewMeasureHeight;
    /**
     * Row bean kept by onBind so that click handlers forward the bean for the row being shown.
     */
    private BeanStatistics currBean;

    public HolderStatisticsMonth(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        month = (TextView) itemView.findViewById(R.id.month);
        expandBtn = (ToggleButton) itemView.findViewById(R.id.expand_btn_month);
        expandArea = itemView.findViewById(R.id.anim_area_month);
        onlineDuration = (TextView) itemView.findViewById(R.id.online_time_month);
        orderNum = (TextView) itemView.findViewById(R.id.order_num_month);
        glideMoney = (TextView) itemView.findViewById(R.id.glide_money_month);
        evaluate = (TextView) itemView.findViewById(R.id.evaluate_month);
        // 计算view的高度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        expandArea.measure(w, h);
        animViewMeasureHeight = expandArea.getMeasuredHeight();

        // 监听
        expandBtn.setOnCheckedChangeListener(this);

        // 绑定点击监听
        glideMoney.setOnClickListener(this);
        orderNum.setOnClickListener(this);
        evaluate.setOnClickListener(this);
    }

    @Override
    public void onBind(BeanStatistics data) {
        currBean = data;
        // A month row shows only the display date, without the detail text.
        month.setText(data.getDisplayDate());
        onlineDuration.setText(data.getOnLineDuration() + "小时");
        orderNum.setText(data.getOrderNum() + "单");
        glideMoney.setText(data.getStream() + "元");
        String mEvaluation;
        // Only the exact string "0.00" means no rating: the row shows "暂无", clears both icons and
        // stops clicks. Any other value shows a left rating icon and a right arrow icon and stays
        // clickable.
        if ("0.00".equals(data.getEvaluation())) {
            mEvaluation = "暂无";
            evaluate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            evaluate.setClickable(false);
        } else {
            mEvaluation = String.valueOf(data.getEvaluation());
            evaluate.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.evaluation_logo, 0, R.mipmap.next_logo, 0);
            evaluate.setClickable(true);
        }
        evaluate.setText(mEvaluation);
    }

    private ValueAnimator.AnimatorUpdateListener expandListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ViewGroup.LayoutParams lp = expandArea.getLayoutParams();
            // The animated fraction is multiplied by the measured height and rounded; for example
            // 0.25 × 160 px gives 40 px.
            lp.height = Math.round((float) animation.getAnimatedValue() * animViewMeasureHeight);
            expandArea.setLayoutParams(lp);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 展开/收起动画
        ValueAnimator animator;
        // Checking expands from 0 to 1 and unchecking collapses from 1 to 0, each over 300 ms with
        // acceleration.
        if (isChecked) {
            animator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            animator = ValueAnimator.ofFloat(1f, 0f);
        }
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(300);
        // Each toggle creates a new animator, but all of them use the one shared listener on the
        // same area.
        animator.addUpdateListener(expandListener);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // Index 0 opens the stream, 1 the orders and 2 the evaluation, each with TYPE 2 and the
        // current bean.
        switch (v.getId()) {
            case R.id.order_num_month:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_ORDER, currBean);
                break;
            case R.id.glide_money_month:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_STREAM, currBean);
                break;
            case R.id.evaluate_month:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_EVALUATION, currBean);
                break;
            default:break;
        }
    }
}
