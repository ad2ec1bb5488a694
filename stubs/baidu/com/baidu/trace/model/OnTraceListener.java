// Stand-in for Baidu's Yingyan track SDK (no Baidu code): answers to starting the trace and the gathering (0: success).
package com.baidu.trace.model;

public interface OnTraceListener {
    void onStartTraceCallback(int errorNo, String message);

    void onStopTraceCallback(int errorNo, String message);

    void onStartGatherCallback(int errorNo, String message);

    void onStopGatherCallback(int errorNo, String message);

    void onPushCallback(byte messageNo, PushMessage message);
}
