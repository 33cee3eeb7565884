/*
 * Thin wrappers over android.util.Log, one per level; infoError logs at info level and attaches
 * the throwable.
 */
package cn.jpush.im.android.utils;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void infoError(String tag, String msg, Throwable e) {
        Log.i(tag, msg, e);
    }
}
