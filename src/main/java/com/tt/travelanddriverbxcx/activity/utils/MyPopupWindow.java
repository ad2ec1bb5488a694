/*
 * Builds a full-width popup with a close icon and two buttons, and reports taps on the two buttons
 * to a callback from the caller. The constructor points every click at this window's onClick,
 * which always dismisses the popup before it dispatches by view id. A touch listener on the root
 * view also dismisses the popup when a finger lifts above the panel's top edge, so the translucent
 * area above the panel works as a tap-away zone.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tt.travelanddriverbxcx.R;

public class MyPopupWindow extends PopupWindow implements View.OnClickListener {

    private Callbackss mCallback;
    private View view;
    private Context mContext;

    /**
     * Both methods run after the popup has already been dismissed; the close icon has no callback
     * method.
     */
    public interface Callbackss {
        void affirmorderclick(View view);

        void cancelclick(View view);
    }

    private ImageView iv_cancel;// 取消
    private Button btn_affirmorder;// 确认
    private Button btn_cancelorder;// 取消订单

    /**
     * callback must be non-null, because both buttons call it; the layout is inflated with no
     * parent, so the width and height set below decide the window size.
     */
    public MyPopupWindow(Callbackss callback, Context context,
                         View.OnClickListener itemsOnClick) {
        mCallback = callback;
        // 设置弹出窗口的View
        view = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_beginorder, null);
        iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        btn_affirmorder = (Button) view.findViewById(R.id.btn_affirmorder);
        btn_cancelorder = (Button) view.findViewById(R.id.btn_cancelorder);
        // 设置按钮监听
        // 取消按钮
        iv_cancel.setOnClickListener(this);
        // 确认
        btn_affirmorder.setOnClickListener(this);
        // 取消订单
        btn_cancelorder.setOnClickListener(this);

        // 设置外部可点击
        this.setOutsideTouchable(true);

        // view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Example: if the panel's top is at 300 px and the finger lifts at y = 120, the
                // popup closes; a lift at y = 400 leaves it open.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true marks every touch that reaches the root as handled, including
                // down and move events that never dismiss.
                return true;
            }
        });
        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(view);
        // 设置弹出窗体的高和宽
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.take_photo_anim);
    }

    // 为弹出窗口实现监听类
    @Override
    public void onClick(View v) {
        // 隐藏弹出窗口
        dismiss();
        // The close icon's id matches neither case, so tapping it only dismisses.
        switch (v.getId()) {
            case R.id.btn_affirmorder:
                mCallback.affirmorderclick(v);
                break;

            case R.id.btn_cancelorder:
                mCallback.cancelclick(v);
                break;
            default:
                break;
        }
    }
}
