/*
 * Builds a three-slot title bar in code. The constructor reads three text attributes, adds a
 * TextView for each through addText at the left, centre and right of the layout, and wires the two
 * side views to the listener field. The listener is looked up on each click, so
 * setOnTitleClickListener may be called at any time after inflation; clicks before that are
 * ignored.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;

/**
 * Title bar with a left button, the title in the middle and a right button. The texts come from
 * the layout (app:leftText, app:titleText, app:rightText); a button without text is not shown.
 */
public class CustomTitleBar extends RelativeLayout {

    private TitleOnClickListener mListener;

    public interface TitleOnClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing attribute comes back from getString as null, which addText treats as empty and
        // hides.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        TextView left = addText(a.getString(R.styleable.CustomTitleBar_leftText), RelativeLayout.ALIGN_PARENT_LEFT);
        TextView title = addText(a.getString(R.styleable.CustomTitleBar_titleText), RelativeLayout.CENTER_IN_PARENT);
        TextView right = addText(a.getString(R.styleable.CustomTitleBar_rightText), RelativeLayout.ALIGN_PARENT_RIGHT);
        // Recycled right after the last read, as the framework requires for a TypedArray.
        a.recycle();
        // Set after addText, so the title is 18 sp while the side buttons keep addText's 15 sp.
        title.setTextSize(18);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLeftClick();
                }
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightClick();
                }
            }
        });
    }

    private TextView addText(String text, int rule) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(15);
        tv.setTextColor(0xFF333333);
        tv.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp, e.g. 30 px is only 10 dp on a density-3 screen.
        tv.setPadding(30, 24, 30, 24);
        // INVISIBLE keeps the view's space in the layout without drawing it; a null or empty text
        // hides the slot.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(tv, params);
        return tv;
    }

    public void setOnTitleClickListener(TitleOnClickListener listener) {
        mListener = listener;
    }
}
