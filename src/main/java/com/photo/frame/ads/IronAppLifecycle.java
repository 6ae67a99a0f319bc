/*
 * Forwards activity resume and pause events to the ironSource SDK for the whole app. Constructing
 * an instance registers it with the Application, so each activity shown after that is reported
 * without code in the activity itself.
 */
package com.photo.frame.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;

/**
 * Tells ironSource when an activity of the app comes to the front or leaves it.
 */
public class IronAppLifecycle implements Application.ActivityLifecycleCallbacks {

    public IronAppLifecycle(Application application) {
        // Each instance registers itself, so a second instance would report every resume and pause
        // twice.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        IronSource.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
