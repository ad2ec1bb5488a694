package com.tt.travelanddriverbxcx.activity.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a "send code" button: from construction until the end the button is disabled
 * and shows the seconds left, then it is enabled again with a retry text.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        // Disabled at once, so a second tap before the first tick cannot start another count.
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setClickable(true);
        mTextView.setEnabled(true);
    }
}
