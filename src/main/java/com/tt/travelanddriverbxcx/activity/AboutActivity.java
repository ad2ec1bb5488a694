/*
 * About screen: the title bar's left button closes it, and the app name and version come from the
 * package manager for the package named in getPackageInfo. If that package is not installed, the
 * lookup throws, the exception is only printed, and both text views keep their layout text.
 */
package com.tt.travelanddriverbxcx.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;

/**
 * 关于: the app's name and version, read from the package as SettingActivity reads the version.
 */
public class AboutActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((CustomTitleBar) findViewById(R.id.ct)).setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        try {
            // Flags of 0 request no extra package details; only versionName and applicationInfo
            // are read, and both come with a plain lookup.
            PackageInfo info = getPackageManager().getPackageInfo("com.tt.travel_and_driver", 0);
            ((TextView) findViewById(R.id.tv_appname)).setText(info.applicationInfo.loadLabel(getPackageManager()));
            ((TextView) findViewById(R.id.tv_appversion)).setText("Ver" + info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
