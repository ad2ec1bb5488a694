// Stand-in for Baidu's Navi SDK (no Baidu code): the SDK's classes are loaded with the app's.
package com.baidu.navisdk.adapter.base;

public class BaiduNaviSDKLoader {
    public static ClassLoader getSDKClassLoader() {
        return BaiduNaviSDKLoader.class.getClassLoader();
    }
}
