/*
 * Defines the four refresh-header states and the move, release and completion callbacks a refresh
 * header implements.
 */
package com.miletro.library.xrecyclerview;

/**
 * 刷新头接口
 */
interface BaseRefreshHeader {
    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    void onMove(float delta);

    boolean releaseAction();


    void refreshComplete();
}
