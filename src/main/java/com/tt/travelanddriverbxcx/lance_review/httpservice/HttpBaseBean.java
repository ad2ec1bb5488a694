package com.tt.travelanddriverbxcx.lance_review.httpservice;

import java.util.Map;

/**
 * The reply of HttpService.doPost, read by Gson. Every reply carries errorCode (0 = success),
 * message and mobileToken; data holds the call's own fields.
 */
public class HttpBaseBean {
    private int errorCode;
    private String message;
    private String mobileToken;
    private Map<String, Object> data;

    public int getErrorCode() {
        return errorCode;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
