/*
 * Sends messages to Android's Log under one fixed tag. Each level method writes only when
 * LOG_LEVEL is at or below that level's priority. logToast shows a long toast instead and is not
 * filtered.
 */
package com.jalvito.p24lib.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {
    
    public final static String LOG_TAG = "P24-LIB";
    /**
     * Threshold for all log methods; Log priorities rise DEBUG 3, INFO 4, WARN 5, ERROR 6, so with
     * DEBUG every method writes, while WARN would make logI check 5 <= 4, fail and skip.
     */
    private static int LOG_LEVEL = Log.DEBUG;
    
    public static void logD(String message) {
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(LOG_TAG, message);
        }
    }

    public static void logD(String message, Throwable t) {
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(LOG_TAG, message, t);
        }
    }

    public static void logE(String message) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(LOG_TAG, message);
        }
    }
    
    public static void logE(String message, Throwable t) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(LOG_TAG, message, t);
        }
    }

    public static void logI(String message) {
        if (LOG_LEVEL <= Log.INFO) {
            Log.i(LOG_TAG, message);
        }
    }
    
    public static void logI(String message, Throwable t) {
        if (LOG_LEVEL <= Log.INFO) {
            Log.i(LOG_TAG, message, t);
        }
    }

    public static void logW(String message) {
        if (LOG_LEVEL <= Log.WARN) {
            Log.w(LOG_TAG, message);
        }
    }
    
    public static void logW(String message, Throwable t) {
        if (LOG_LEVEL <= Log.WARN) {
            Log.w(LOG_TAG, message, t);
        }
    }

    /**
     * Not gated by LOG_LEVEL, so the toast shows at any threshold.
     */
    public static void logToast(Context context, String message) {
        Toast.makeText(context, message,Toast.LENGTH_LONG).show();
    }
    
}
