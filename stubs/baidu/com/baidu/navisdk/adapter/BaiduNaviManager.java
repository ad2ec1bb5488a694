// Stand-in for Baidu's Navi SDK (no Baidu code): init reports initStart, onAuthResult(0, ...) and
// initSuccess on the main thread; launchNavigator then reports onJumpToNavigator (onRoutePlanFailed
// before init). There is no navigation engine.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean inited;

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    /** ttsCallback: an outside speech player; the app passes null. */
    public void init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener,
                     Object ttsCallback, Handler ttsHandler, TTSPlayStateListener ttsPlayStateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                listener.onAuthResult(0, "success");
                inited = true;
                listener.initSuccess();
            }
        });
    }

    /**
     * Nodes, preference and realGps are ignored. Once init has run, any node list, even an empty
     * one, reaches onJumpToNavigator, where Baidu's SDK first plans a route through the nodes and
     * can fail.
     */
    public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean realGps,
                                final RoutePlanListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (inited) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
    }

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface TTSPlayStateListener {
        void playStart();

        void playEnd();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }
}
