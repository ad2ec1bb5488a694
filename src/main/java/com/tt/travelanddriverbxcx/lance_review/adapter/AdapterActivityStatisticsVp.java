/*
 * Feeds a three-page pager, where every page is a new StatisticsFragment. Each page learns its
 * position (0, 1 or 2) through the KEY_TYPE argument and uses it to choose what to show.
 */
package com.tt.travelanddriverbxcx.lance_review.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tt.travelanddriverbxcx.lance_review.fragment.StatisticsFragment;

public class AdapterActivityStatisticsVp extends FragmentPagerAdapter {
    public AdapterActivityStatisticsVp(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new StatisticsFragment();
        Bundle bundle = new Bundle();
        // The page index is passed on unchanged, so page 2 gets KEY_TYPE 2.
        bundle.putInt(StatisticsFragment.KEY_TYPE, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the number of types StatisticsFragment handles for KEY_TYPE.
        return 3;
    }
}
