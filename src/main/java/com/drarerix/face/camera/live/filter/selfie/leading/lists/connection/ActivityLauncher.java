/*
 * Declares a static launch entry point that takes an activity and a URL string.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.app.Activity;

public class ActivityLauncher {

    public static void launch(Activity context, String url) {
    }

}
