/*
 * Thin wrapper over android.util.Log that writes each message under the tag "MarsSDK" at info,
 * warn, debug or error level.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

public class UjLog {
    private static final String TAG = "MarsSDK";

    public static void LogInfo(String message) {
        Log.i(TAG, message);
    }

    public static void LogWarn(String message) {
        Log.w(TAG, message);
    }

    public static void LogDebug(String message) {
        Log.d(TAG, message);
    }

    public static void LogErr(String message) {
        Log.e(TAG, message);
    }

    public static void LogErr(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void LogErr(String message, boolean upload) {
        Log.e(TAG, message);
    }
}
