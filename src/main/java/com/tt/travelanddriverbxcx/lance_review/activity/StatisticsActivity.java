/*
 * Links three tab labels with a ViewPager whose fragments come from AdapterActivityStatisticsVp. A
 * tap on label i sets page i, and every page change, whether from a tap or a swipe, recolours the
 * labels through showLabel. The order of the labels array must match the adapter's page order,
 * since label index and page index are used interchangeably.
 */
package com.tt.travelanddriverbxcx.lance_review.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.BasicActivity;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.lance_review.adapter.AdapterActivityStatisticsVp;

/**
 * 数据统计: day, week and month pages of StatisticsFragment; the label of the page shown is
 * highlighted, and tapping a label shows its page.
 */
public class StatisticsActivity extends BasicActivity {
    private ViewPager viewPager;
    private TextView[] labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        ((CustomTitleBar) findViewById(R.id.ct)).setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        viewPager = (ViewPager) findViewById(R.id.vp_statistics);
        viewPager.setAdapter(new AdapterActivityStatisticsVp(getSupportFragmentManager()));
        labels = new TextView[]{(TextView) findViewById(R.id.tv_statistics_day),
                (TextView) findViewById(R.id.tv_statistics_week), (TextView) findViewById(R.id.tv_statistics_month)};
        for (int i = 0; i < labels.length; i++) {
            // A final copy is needed because the anonymous listener can only capture final locals;
            // each listener keeps its own index.
            final int page = i;
            labels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLabel(position);
            }
        });
        // onPageSelected does not fire for the initial page, so page 0 is highlighted by hand.
        showLabel(0);
    }

    private void showLabel(int page) {
        for (int i = 0; i < labels.length; i++) {
            // The selected label turns orange and the others dark grey; a page outside 0..2 leaves
            // all of them grey.
            labels[i].setTextColor(i == page ? Color.parseColor("#FF8800") : Color.parseColor("#333333"));
        }
    }
}
