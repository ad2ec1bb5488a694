/*
 * A driver-recruitment form with a district spinner filled from a fixed array, five text fields
 * and a commit button. The commit button only opens SubmitSuccessfulActivity; this code never
 * reads the field values or the spinner choice, validates them or sends them anywhere. A touch
 * listener swaps the button's background on press and release, and returns false so the normal
 * click still fires.
 */
package com.tt.travelanddriverbxcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;

public class RecruitDriverActivity extends BasicActivity{
    private Spinner spinner_area1;
    /**
     * The array has 19 district names, and its order sets the spinner positions 0 to 18.
     */
    private String[] spinnerData = {"和平区","河东区","河西区","南开区","河北区","红桥区","滨海新区","塘沽区","汉沽区","大港区","东丽区","西青区","津南区","北辰区","武清区","宝坻区","宁河区","静海区","蓟州区"};
    private ArrayAdapter<String> adapter;
    private EditText et_recruitname;
    private EditText et_recruitidcard;
    private EditText et_recruitdrieringyear;
    private EditText et_recruitphonenumber;
    private EditText et_onself;
    private Button btn_commit;
    private CustomTitleBar customTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitdriver);
        initView();
    }

    private void initView() {
        spinner_area1 = (Spinner)findViewById(R.id.spinner_area1);
        et_recruitname = (EditText)findViewById(R.id.et_recruitname);
        et_recruitidcard = (EditText)findViewById(R.id.et_recruitidcard);
        et_recruitdrieringyear = (EditText)findViewById(R.id.et_recruitdrieringyear);
        et_recruitphonenumber = (EditText)findViewById(R.id.et_recruitphonenumber);
        et_onself = (EditText)findViewById(R.id.et_onself);
        btn_commit = (Button)findViewById(R.id.btn_commit);
        customTitleBar = (CustomTitleBar)findViewById(R.id.ct);
        //设置标题栏点击监听
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                RecruitDriverActivity.this.finish();
            }
            @Override
            public void onRightClick() {

            }
        });
        //创建一个ArrayAdapter适配器
        adapter = new ArrayAdapter<String>(this,R.layout.support_simple_spinner_dropdown_item,spinnerData);
        //设置样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner_area1.setAdapter(adapter);
        //点击事件的实现
        spinner_area1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //选中触发
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //提交按钮点击事件
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries no extras, so none of the entered form data reaches the next
                // screen.
                Intent intent  = new Intent(RecruitDriverActivity.this,SubmitSuccessfulActivity.class);
                startActivity(intent);
            }
        });
        //提交按钮触摸事件
        btn_commit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN and ACTION_UP change the background; an ACTION_CANCEL (for
                // example, a drag off the button) leaves the pressed background in place.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_commit.setBackgroundResource(R.drawable.btn_commitbg);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_commit.setBackgroundResource(R.drawable.uploading);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own handling still
                // runs and onClick is called.
                return false;
            }
        });
    }
}
