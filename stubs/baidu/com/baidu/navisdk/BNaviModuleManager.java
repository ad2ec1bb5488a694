// Stand-in for Baidu's Navi SDK (no Baidu code): looked up by name through BaiduNaviSDKLoader; there is
// no engine to tear down.
package com.baidu.navisdk;

public class BNaviModuleManager {
    public static void destory() {
    }
}
