// Stand-in for Baidu's Location SDK (no Baidu code): holds what it is given; the app never starts it.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private final Context context;
    private BDLocationListener listener;
    private LocationClientOption option;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Positions here have no coordinate system of their own, so the location comes back as it is. */
    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        return location;
    }
}
