/*
 * Wraps a Dialog built from dialog_default with the message and left button hidden. builder must
 * run first: it creates the dialog and finds the title and button views that setTitle,
 * setPositiveButton, setCancelable and show all use, and before it they hit null. Each setter
 * except setCancelable returns this for chaining.
 */
package com.tt.travelanddriverbxcx.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;

/**
 * Dialog with a title and one button that runs its listener and closes the dialog. An empty
 * title or button text shows defaultTitle or "确定".
 */
public class AlertDialogConfirm {

    /**
     * Read on each setTitle call, so a subclass that changes it in its constructor changes the
     * fallback title.
     */
    protected String defaultTitle = "提示";
    private Context context;
    private Dialog dialog;
    private TextView tv_title;
    private Button btn_positive;

    public AlertDialogConfirm(Context context) {
        this.context = context;
    }

    public AlertDialogConfirm builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_default);
        dialog.findViewById(R.id.tv_dialog_message).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_dialog_left).setVisibility(View.GONE);
        tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        btn_positive = (Button) dialog.findViewById(R.id.btn_dialog_right);
        return this;
    }

    public AlertDialogConfirm setTitle(String title) {
        tv_title.setText(TextUtils.isEmpty(title) ? defaultTitle : title);
        return this;
    }

    public AlertDialogConfirm setPositiveButton(String text, final View.OnClickListener listener) {
        btn_positive.setText(TextUtils.isEmpty(text) ? "确定" : text);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so if it throws, the dialog stays open; a null
                // listener makes the tap throw NullPointerException.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }
}
