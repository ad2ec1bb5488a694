/*
 * Sends form POSTs through the application's shared request queue. RequestPost wraps the caller's
 * fields in a StringRequest whose getParams adds the login fields via withLogin, tags it so the
 * caller can cancel by tag, and hands replies to the listener's callbacks. MultipartRequestUpload
 * reuses withLogin for its text parts.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.tt.travelanddriverbxcx.application.LocationApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley 表单请求：带上司机的 mobileToken 和 uid，结果交给 listener 自己的 stringListener/errorListener
 */
public class VolleyRequestUtil {

    public static void RequestPost(Context context, String url, String tag, final Map<String, String> params,
                                   VolleyListenerInterface listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener.stringListener(),
                listener.errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body, so the token and uid in force at send time are
                // used rather than those at call time.
                return withLogin(params);
            }
        };
        request.setTag(tag);
        LocationApplication.getRequestQueue().add(request);
    }

    /**
     * 表单字段加上登录信息 mobileToken、uid（调用方已给的同名字段优先）
     */
    static Map<String, String> withLogin(Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        if (LocationApplication.userToken != null) {
            map.put("mobileToken", LocationApplication.userToken);
        }
        if (LocationApplication.uid != null) {
            map.put("uid", LocationApplication.uid);
        }
        map.putAll(params);
        return map;
    }
}
