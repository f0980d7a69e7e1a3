// Stand-in for the channel's sign-in SDK (not rebuilt): its debug and error log.
package com.baidu.platformsdk.utils;

import android.util.Log;

public class LogUtils {

    public static void a(Class<?> cls, String message) {
        Log.d(cls.getSimpleName(), message);
    }

    public static void c(String tag, String message) {
        Log.e(tag, message);
    }
}
