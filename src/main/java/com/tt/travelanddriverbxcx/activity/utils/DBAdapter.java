/*
 * Holds the context it is given and offers no other members.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.content.Context;

/**
 * 本地数据库入口（LoginActivity 只创建它）
 */
public class DBAdapter {
    private final Context context;

    public DBAdapter(Context context) {
        this.context = context;
    }
}
