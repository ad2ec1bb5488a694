/*
 * Binds one week row of the statistics list. initView finds the week-specific view ids, measures
 * the collapsible area's natural height and wires the toggle and click listeners to this holder.
 * onBind copies the bean's values into the texts and keeps the bean. The toggle animates the
 * area's height between zero and the measured value. Clicks on the total stream, the order count
 * or the evaluation open StatisticsDetailsActivity with TYPE 1, an index and the kept bean.
 * initView must run before onBind and before any toggle.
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

public class HolderStatisticsWeek extends CustomViewHolder<BeanStatistics> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Passed to StatisticsDetailsActivity.jumpHere to mark a week row; day rows use 0 and month
     * rows use 2.
     */
    public static final int TYPE = 1;

    private TextView durationTime;
    private View expandArea;
    private ToggleButton expandBtn;
    private TextView onlineDuration;
    private TextView orderNum;
    /**
     * Total stream for the week; it is clickable and opens the stream details.
     */
    private TextView glideMoneyTotal;
    private TextView evaluate;
    /**
     * Per-unit stream value from getStreamPer; it is only shown and has no click listener.
     */
    private TextView glideMoneyPer;

    /**
     * Natural height of the week expand area, measured in initView and used as the animation's
     * full height.
     */
    private int animViewMeasureHeight;
    /**
     * Bean set by onBind so that clicks forward the data of the row currently shown.
     */
    private BeanStatistics currBean;

    public HolderStatisticsWeek(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        durationTime = (TextView) itemView.findViewById(R.id.duration_time_week);
        expandBtn = (ToggleButton) itemView.findViewById(R.id.expand_btn_week);
        expandArea = itemView.findViewById(R.id.anim_area_week);
        onlineDuration = (TextView) itemView.findViewById(R.id.online_time_week);
        orderNum = (TextView) itemView.findViewById(R.id.order_num_week);
        glideMoneyTotal = (TextView) itemView.findViewById(R.id.glide_money_week_real);
        evaluate = (TextView) itemView.findViewById(R.id.evaluate_week);
        glideMoneyPer = (TextView) itemView.findViewById(R.id.glide_money_week_per);
        // 计算view的高度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        expandArea.measure(w, h);
        animViewMeasureHeight = expandArea.getMeasuredHeight();

        // 监听
        expandBtn.setOnCheckedChangeListener(this);

        // 绑定点击监听
        glideMoneyTotal.setOnClickListener(this);
        orderNum.setOnClickListener(this);
        evaluate.setOnClickListener(this);
    }

    @Override
    public void onBind(BeanStatistics data) {
        currBean = data;
        // Period text is the display date and its detail, joined by one space.
        durationTime.setText(data.getDisplayDate() + " " + data.getDisplayDateDetail());
        // Unlike the day and month rows, these values are set as returned, with no unit text
        // appended.
        onlineDuration.setText(data.getOnLineDuration());
        orderNum.setText(data.getOrderNum());
        glideMoneyTotal.setText(data.getStream());
        glideMoneyPer.setText(data.getStreamPer());
        String mEvaluation;
        // Only the exact string "0.00" is treated as no rating: "暂无" is shown, the icons are
        // cleared and clicks are disabled. Other values show the left rating icon and the right
        // arrow icon.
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
            // The area's height is the animated fraction times the measured height, rounded; 0.75
            // × 120 px gives 90 px.
            lp.height = Math.round((float) animation.getAnimatedValue() * animViewMeasureHeight);
            expandArea.setLayoutParams(lp);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 展开/收起动画
        ValueAnimator animator;
        // Checked runs from 0 to 1 (expand) and unchecked from 1 to 0 (collapse), over 300 ms with
        // an accelerating curve.
        if (isChecked) {
            animator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            animator = ValueAnimator.ofFloat(1f, 0f);
        }
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(300);
        // A new animator is built on every toggle, and all of them share expandListener.
        animator.addUpdateListener(expandListener);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // Index 1 opens the orders, 0 the stream and 2 the evaluation; clicks on any other view do
        // nothing.
        switch (v.getId()) {
            case R.id.order_num_week:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_ORDER, currBean);
                break;
            case R.id.glide_money_week_real:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_STREAM, currBean);
                break;
            case R.id.evaluate_week:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_EVALUATION, currBean);
                break;
            default:break;
        }
    }
}
