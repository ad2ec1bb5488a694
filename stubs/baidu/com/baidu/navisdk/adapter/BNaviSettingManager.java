// Stand-in for Baidu's Navi SDK (no Baidu code): there is no navigation engine to set up.
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {
    public static void setDayNightMode(int mode) {
    }

    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setPowerSaveMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }

    public static void setNaviSdkParam(Bundle params) {
    }
}
