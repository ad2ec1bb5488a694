/*
 * Binds one day row of the statistics list. initView finds the views, measures the natural height
 * of the collapsible area, and registers this holder as the toggle and click listener. onBind
 * fills the texts and keeps the bean. Toggling the button animates the area between zero and that
 * height. Clicking the order count or the stream opens StatisticsDetailsActivity with TYPE, an
 * index and the kept bean. initView must run before onBind or any toggle, because both use its
 * fields.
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

public class HolderStatisticsDay extends CustomViewHolder<BeanStatistics> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * First argument to StatisticsDetailsActivity.jumpHere, marking a day row; week rows pass 1
     * and month rows pass 2.
     */
    public static final int TYPE = 0;

    private TextView dateOrderCreate;
    private View expandArea;
    private ToggleButton expandBtn;
    private TextView onlineDuration;
    private TextView orderNum;
    private TextView glideMoney;
    private TextView evaluate;

    /**
     * Natural height of expandArea, measured once in initView and scaled by the animated fraction.
     */
    private int animViewMeasureHeight;
    /**
     * Bean from the latest onBind, so clicks open details for the row currently shown.
     */
    private BeanStatistics currBean;
    public HolderStatisticsDay(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        dateOrderCreate = (TextView) itemView.findViewById(R.id.date_order_create);
        expandBtn = (ToggleButton) itemView.findViewById(R.id.expand_btn);
        expandArea = itemView.findViewById(R.id.anim_area);
        onlineDuration = (TextView) itemView.findViewById(R.id.online_time);
        orderNum = (TextView) itemView.findViewById(R.id.order_num);
        glideMoney = (TextView) itemView.findViewById(R.id.glide_money);
        evaluate = (TextView) itemView.findViewById(R.id.evaluate);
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
        dateOrderCreate.setText(data.getDisplayDate() + " " + data.getDisplayDateDetail());
        onlineDuration.setText(data.getOnLineDuration() + "小时");
        orderNum.setText(data.getOrderNum() + "单");
        glideMoney.setText(data.getStream() + "元");
        String mEvaluation;
        // Only the exact string "0.00" counts as no rating: it shows "暂无", removes the icon and
        // disables clicks. Any other value, for example "4.80", is shown with the left icon only.
        if ("0.00".equals(data.getEvaluation())) {
            mEvaluation = "暂无";
            evaluate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            evaluate.setClickable(false);
        } else {
            mEvaluation = String.valueOf(data.getEvaluation());
            evaluate.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.evaluation_logo, 0, 0, 0);
            evaluate.setClickable(true);
        }
        evaluate.setText(mEvaluation);
    }

    private ValueAnimator.AnimatorUpdateListener expandListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The height follows the animated fraction; with a measured height of 200 px, a value
            // of 0.5 gives an lp.height of 100.
            ViewGroup.LayoutParams lp = expandArea.getLayoutParams();
            lp.height = Math.round((float) animation.getAnimatedValue() * animViewMeasureHeight);
            expandArea.setLayoutParams(lp);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 展开/收起动画
        ValueAnimator animator;
        // Checked grows the area from 0 to full height and unchecked shrinks it back, over 300 ms;
        // the accelerate interpolator starts slowly and then speeds up.
        if (isChecked) {
            animator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            animator = ValueAnimator.ofFloat(1f, 0f);
        }
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(300);
        // Each toggle builds a new animator, and all of them share expandListener, so they write
        // the same layout params.
        animator.addUpdateListener(expandListener);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // The stream (index 0), the order count (index 1) and the evaluation (index 2) open details.
        switch (v.getId()) {
            case R.id.order_num:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_ORDER, currBean);
                break;
            case R.id.glide_money:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_STREAM, currBean);
                break;
            case R.id.evaluate:
                StatisticsDetailsActivity.jumpHere(v.getContext(), TYPE, CustomConstant.REQUEST_TYPE_EVALUATION, currBean);
                break;
            default:break;
        }
    }
}
