/*
 * Sets up process-wide state when the app process starts. A static block fills the ad identifiers
 * in AppConfig and runs SdkInitializer before any instance exists. attachBaseContext installs
 * MultiDex, and the framework calls it before onCreate. onCreate then publishes the singleton,
 * relaxes the StrictMode VM policy, points APIClient at its base address, creates the lifecycle
 * tracker and hands the store app name to AppNameHolder and AdHelper.
 */
package com.drarerix.face.camera.live.filter.selfie.plugins.provider.mapping;

import android.content.Context;
import android.os.StrictMode;
import androidx.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import com.photo.frame.ads.IronAppLifecycle;
import com.photo.frame.network.APIClient;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TypefaceCache;

import d2.SdkInitializer;

import premium.AppNameHolder;

import ads.AdHelper;
import h1.AppConfig;

import sweet.face.camera.live.filter.selfie.R;

public class AppController extends MultiDexApplication {
    public String defaultValue = "";
    /**
     * Static, so the tracker created in onCreate stays referenced for the life of the process.
     */
    private static IronAppLifecycle lifecycle;
    /**
     * Assigned in onCreate, so getInstance returns null if called before onCreate has run.
     */
    private static AppController instance;

    // Ad configuration values start out empty
    static {
        // Runs once, when the class loads, so every id setter has been called before
        // SdkInitializer.init below.
        AppConfig.setAppId("");
        AppConfig.setBannerId("");
        AppConfig.setBannerSaveId("");
        AppConfig.setNativeId("");
        AppConfig.setNativeSaveId("");
        AppConfig.setInterstitialId("");
        AppConfig.setInterstitialSaveId("");
        AppConfig.setInterstitialExitId("");
        AppConfig.setInterstitialSplashId("");
        AppConfig.setRewardedId("");
        AppConfig.setRewardedInterstitialId("");
        AppConfig.setNativeExitId("");
        AppConfig.setAppOpenId("");
        AppConfig.setAppOpenResumeId("");
        AppConfig.setBannerExitId("");
        AppConfig.setMediumRectangleId("");
        AppConfig.setOfferWallId("");
        SdkInitializer.init();
    }

    public static AppController getInstance() {
        return instance;
    }

    private void initState() {
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/drarerix/face/camera/live/filter/selfie/plugins/provider/mapping/AppController;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        instance = this;
        // A builder with no detections gives a VM policy that checks nothing, and it replaces any
        // policy set earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        APIClient.setUrl("https://config.example/ads/");
        lifecycle = new IronAppLifecycle(this);
        // Both this holder and AdHelper.initialize receive the same store_app_name string.
        AppNameHolder.appName = this.getString(R.string.store_app_name);
        AdHelper.initialize(getApplicationContext(), this.getString(R.string.store_app_name));
        TypefaceCache.getInstance(this);
        initState();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
