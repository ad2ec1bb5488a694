/*
 * Shared integer codes: request types for live, booked and evaluation requests, and day, week and
 * month statistics period codes.
 */
package com.tt.travelanddriverbxcx.lance_review.custom;

public interface CustomConstant {
    /**
     * 代驾的请求类型
     */
    int REQUEST_TYPE_STREAM = 0;   //实时代驾
    int REQUEST_TYPE_ORDER = 1;    //预约订单，即不是实时的订单
    /***
     * 评价的请求类型
     */
    int REQUEST_TYPE_EVALUATION = 2;  //代驾评价

    public static final int CODE_DAY = 0;
    public static final int CODE_WEEK = 1;
    public static final int CODE_MONTH = 2;

}
