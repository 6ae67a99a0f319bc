// Stand-in for the SafeDK SDK's DexBridge (com.safedk.android.internal). SafeDK's hook before the
// application's onCreate; the stand-in has nothing to hook.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {

    public static void appClassOnCreateBefore(Application application) {
    }
}
