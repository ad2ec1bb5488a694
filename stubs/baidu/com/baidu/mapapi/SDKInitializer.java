// Stand-in for Baidu's Map SDK (no Baidu code): there is no native engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
