/*
 * Displays a fixed confirmation layout whose only action is the title bar's left button, which
 * finishes the screen and returns to the one below it. The right button is given an empty handler.
 */
package com.tt.travelanddriverbxcx.activity;

import android.os.Bundle;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;

/**
 * Shown after the recruitment form is submitted.
 */
public class SubmitSuccessfulActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_successful);
        ((CustomTitleBar) findViewById(R.id.ct)).setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }
}
