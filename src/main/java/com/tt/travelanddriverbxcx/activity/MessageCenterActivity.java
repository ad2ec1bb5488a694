package com.tt.travelanddriverbxcx.activity;

import android.os.Bundle;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;

/**
 * 消息中心: nothing in the app feeds it messages, so it only says there are none.
 */
public class MessageCenterActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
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
