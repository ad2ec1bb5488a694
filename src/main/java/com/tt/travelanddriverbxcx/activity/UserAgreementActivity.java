/*
 * Displays the user agreement from the activity_useragreement layout. The only wiring is the title
 * bar: its left button finishes the activity and its right button does nothing.
 */
package com.tt.travelanddriverbxcx.activity;

import android.os.Bundle;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;

public class UserAgreementActivity extends BasicActivity {

    private CustomTitleBar customTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useragreement);
        initview();
    }

    private void initview() {
        customTitleBar = (CustomTitleBar)findViewById(R.id.ct);
        // No other controls are bound, so all agreement content comes from the layout itself.
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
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
