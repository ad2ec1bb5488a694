package com.tt.travelanddriverbxcx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tt.travelanddriverbxcx.activity.utils.AppManager;

/**
 * Base of every screen: keeps the screen in AppManager's stack from onCreate to onDestroy. It sets
 * no content view, so subclasses may still request window features after super.onCreate.
 */
public class BasicActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
