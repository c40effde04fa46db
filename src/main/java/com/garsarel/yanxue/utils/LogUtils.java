package com.garsarel.yanxue.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        // Log refuses a null message, so it is printed as "null".
        Log.d(tag, String.valueOf(msg));
    }
}
