/*
 * Builds a full-width popup that offers a choice between taking a photo and picking one from the
 * gallery, and hands the choice to a callback from the caller. Each of the three text options
 * routes its click to this window's onClick, which dismisses the popup first and then calls the
 * matching callback method. A touch listener on the root view closes the popup when a finger lifts
 * above the panel's top edge.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;

public class MyPopupWindow_changephoto extends PopupWindow implements View.OnClickListener {

    private Callbackss mCallback;
    private View view;
    private Context mContext;

    /**
     * Each method gets the tapped view after the popup is gone, so it can open a camera or gallery
     * screen without closing the popup itself.
     */
    public interface Callbackss {
        public void fromphoto(View view);

        public void takephoto(View view);
    }

    private ImageView iv_cancel;// 取消
    private TextView tv_takephoto;// 拍照
    private TextView tv_xiangce,tv_cancle;// 从相册中选择、取消

    /**
     * callback must be non-null, because both photo options call it; itemsOnClick is never
     * attached to any view.
     */
    public MyPopupWindow_changephoto(Callbackss callback, Context context,
                                     View.OnClickListener itemsOnClick) {
        mCallback = callback;
        // 设置弹出窗口的View
        view = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_changeyourphoto, null);
        tv_xiangce = (TextView) view.findViewById(R.id.tv_xiangce);
        tv_takephoto = (TextView) view.findViewById(R.id.tv_takephoto);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        // 设置按钮监听
        tv_xiangce.setOnClickListener(this);
        tv_takephoto.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);

        // 设置外部可点击
        this.setOutsideTouchable(true);

        // view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Example: with the panel's top at 250 px, lifting the finger at y = 80 closes the
                // popup, while a lift at y = 260 does not.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch that reaches the root is reported as handled, even the touches that
                // don't dismiss.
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
        // tv_cancle falls through to default, so it only dismisses without calling either callback
        // method.
        switch (v.getId()) {
            case R.id.tv_xiangce:
                mCallback.fromphoto(v);
                break;

            case R.id.tv_takephoto:
                mCallback.takephoto(v);
                break;
            default:
                break;
        }
    }
}
