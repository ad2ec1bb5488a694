/*
 * Untitled update prompt built on the shared dialog_default layout. The constructor fills the
 * title and version text, hides the left button and routes the right button to a listener set
 * later. The caller switches between the button and the progress bar with changeProgressMode and
 * changeHintMode, and feeds download progress through setProgress, which posts to the bar's
 * thread.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;

/**
 * Offers a new version with an update button. In progress mode a progress bar takes the button's
 * place while the download runs; hint mode brings the button back.
 */
public class AppUpdateDialog extends Dialog {

    private OnUpdateClickListener mListener;
    private Button btn_update;
    private ProgressBar pb_update;

    public interface OnUpdateClickListener {
        void onClick(View v);
    }

    public AppUpdateDialog(String versionName, Activity activity) {
        super(activity);
        // requestWindowFeature has to run before setContentView, or the framework throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_default);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText("发现新版本");
        ((TextView) findViewById(R.id.tv_dialog_message)).setText("新版本：" + versionName);
        findViewById(R.id.btn_dialog_left).setVisibility(View.GONE);
        pb_update = (ProgressBar) findViewById(R.id.pb_dialog);
        btn_update = (Button) findViewById(R.id.btn_dialog_right);
        btn_update.setText("立即更新");
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after construction still takes
                // effect; with none set, the tap does nothing.
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setOnUpdateClickListener(OnUpdateClickListener listener) {
        mListener = listener;
    }

    public void changeProgressMode() {
        btn_update.setVisibility(View.GONE);
        pb_update.setVisibility(View.VISIBLE);
    }

    public void changeHintMode() {
        pb_update.setVisibility(View.GONE);
        btn_update.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the downloaded fraction (0..1); may be called from any thread.
     */
    public void setProgress(final double fraction) {
        // Posting to the bar moves the update onto the UI thread. A fraction of 0.375 is set as 37
        // because the cast truncates.
        pb_update.post(new Runnable() {
            @Override
            public void run() {
                pb_update.setProgress((int) (fraction * 100));
            }
        });
    }
}
