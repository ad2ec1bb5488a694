/*
 * Two-button dialog assembled from a Builder. The Builder collects the title, message, button
 * labels and cancel flag; newDefaultDialog passes the Builder to the private constructor, which
 * copies those values onto the dialog_default layout. Listeners are attached afterwards through
 * setLeftBtnListener and setRightBtnListener. The Builder keeps no reference to a dialog, so one
 * Builder can make several dialogs with the same values.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;

/**
 * Dialog with a title, a message and a left and a right button, made by DefaultDialog.Builder.
 * The buttons do only what their listeners do.
 */
public class DefaultDialog extends Dialog {

    private Button btn_left;
    private Button btn_right;

    /**
     * Private, so newDefaultDialog is the only way to create one; Builder strings left unset reach
     * setText as null and show as empty text.
     */
    private DefaultDialog(Builder builder) {
        super(builder.context);
        // Must come before setContentView, or the framework throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_default);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(builder.title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(builder.message);
        btn_left = (Button) findViewById(R.id.btn_dialog_left);
        btn_left.setText(builder.leftBtnName);
        btn_right = (Button) findViewById(R.id.btn_dialog_right);
        btn_right.setText(builder.rightBtnName);
        // Not cancelable on an outside touch means not by the back key either: only the buttons
        // close it.
        setCancelable(builder.cancelableTouchOutside);
        setCanceledOnTouchOutside(builder.cancelableTouchOutside);
    }

    public void setLeftBtnListener(View.OnClickListener listener) {
        btn_left.setOnClickListener(listener);
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        btn_right.setOnClickListener(listener);
    }

    public void dissMiss() {
        dismiss();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String leftBtnName;
        private String rightBtnName;
        /**
         * Defaults to true, so unless setCancelableTouchOutside(false) is called, both the back
         * key and an outside tap close the dialog.
         */
        private boolean cancelableTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLeftBtnName(String leftBtnName) {
            this.leftBtnName = leftBtnName;
            return this;
        }

        public Builder setRightBtnName(String rightBtnName) {
            this.rightBtnName = rightBtnName;
            return this;
        }

        public Builder setCancelableTouchOutside(boolean cancelableTouchOutside) {
            this.cancelableTouchOutside = cancelableTouchOutside;
            return this;
        }

        public DefaultDialog newDefaultDialog() {
            return new DefaultDialog(this);
        }
    }
}
