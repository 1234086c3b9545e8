/*
 * Static logging front over android.util.Log that uses a fixed tag prefix. Debug lines print until
 * init runs, because the flag starts true; after init they print only if the app is debuggable.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志：debug 日志只在可调试的应用中输出，警告总是输出。
 */
public class Logger {

    private static final String TAG_PREFIX = "EwLog_";

    private static boolean debug = true;

    public static String makeTag(String name) {
        return TAG_PREFIX + name;
    }

    public static void init(Context context) {
        // Reads the debuggable bit out of the application flags.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        // Not gated by the debug flag.
        Log.w(tag, msg);
    }
}
