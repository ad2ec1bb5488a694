// Stand-in for Baidu's Navi SDK (no Baidu code): no callbacks are ever registered.
package com.baidu.navisdk.adapter;

public class BNaviCommonModuleController {
    private static final BNaviCommonModuleController INSTANCE = new BNaviCommonModuleController();

    public static BNaviCommonModuleController getInstance() {
        return INSTANCE;
    }

    public void unregisterCallbackInterface(int type) {
    }
}
