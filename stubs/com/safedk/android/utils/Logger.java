// Stand-in for the SafeDK SDK's Logger (com.safedk.android.utils): writes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
