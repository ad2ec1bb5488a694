/*
 * On creation, shows a toast with the distance that CustomTraceClient returns for a fixed entity
 * over a fixed time range.
 */
package com.tt.travelanddriverbxcx.lance_review.httpservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.tt.travelanddriverbxcx.activity.BasicActivity;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomTraceClient;

public class TestActivity extends BasicActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryHistoryDistance();
    }

    private void queryHistoryDistance() {
        // The entity name is set on the shared client instance before the distance query is
        // issued.
        CustomTraceClient.getInstance().setEntityName("59acdd6d5f0e2d2dcb1e5d54");
        // The two long values are the start and end of the queried range, passed in that order.
        CustomTraceClient.getInstance().queryTraceDistance(1506477607L, 1506478502L, new OnTrackListener() {
            //历史里程回调
            @Override
            public void onDistanceCallback(DistanceResponse distanceResponse) {
                super.onDistanceCallback(distanceResponse);
                // The callback runs after onCreate has returned, so the toast appears once the
                // response arrives.
                Toast.makeText(TestActivity.this, String.valueOf(distanceResponse.getDistance()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
