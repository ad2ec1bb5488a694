package com.tt.travelanddriverbxcx.service;

/**
 * TrackService 持有的轨迹接收器（未注册，无成员）
 */
public class TrackReceiver {
}
