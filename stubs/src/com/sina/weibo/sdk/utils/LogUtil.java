// Stand-in for the Weibo SDK: its logger, writing to android.util.Log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        // Always logs, whereas the SDK's LogUtil writes only once its logging is switched on.
        Log.e(tag, msg);
    }
}
