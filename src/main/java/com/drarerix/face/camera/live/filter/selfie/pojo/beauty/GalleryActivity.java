/*
 * Shows a gallery screen that puts a GalleryFragment into its container, sets the title and fills
 * a sponsored slot with an ad. When ads are enabled, the system back action first goes through
 * AdHelper.showThen and runs the default back handling only in its callback. Without ads, back is
 * handled at once. The on-screen back button skips this path and finishes the activity directly.
 */
package com.drarerix.face.camera.live.filter.selfie.pojo.beauty;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.AbstractActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.BaseListActivity;

import ads.AdHelper;

import display.DisplayUtils;

import gallery.GalleryFragment;

import common.AdConfig;

import sweet.face.camera.live.filter.selfie.R;

public class GalleryActivity extends BaseListActivity {

    @Override
    protected void onPreSetup() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rlayout_list;
    }

    @Override
    protected void setupAds() {
          DisplayUtils.apply(this);
        AdHelper.loadAd(this, findViewById(R.id.fml_list_photo_sponsored), 3);
    }

    @Override
    protected void initViews() {
        TextView textView = findViewById(R.id.tv_title);
        textView.setText(R.string.gallery);

        FragmentManager manager = getSupportFragmentManager();
        GalleryFragment galleryFragment = new GalleryFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.gallery_fragment_container, galleryFragment);
        // Allowing state loss means the add does not throw if the activity state was already
        // saved, but the add may then be missing after a restore.
        transaction.commitAllowingStateLoss();

        // Closing the fragment removes only the fragment, so the activity stays open on an empty
        // container.
        galleryFragment.setOnCloseListener(() -> removeFragment(galleryFragment));

        // finish() bypasses onBackPressed, so this button never triggers the ad step.
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
    }

    @Override
    protected AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NONE;
    }

    @Override
    public void onBackPressed() {
         if (AdConfig.getInstance().isAdEnabled()) {
            AdHelper.showThen(this, () -> goBackAfterAd());
        } else {
            superBackPressed();
        }
    }

    /**
     * A lambda cannot call super.onBackPressed() by itself, so this wrapper gives the ad callback
     * a way to reach the inherited back behaviour.
     */
    private void superBackPressed() {
        super.onBackPressed();
    }

    private void goBackAfterAd() {
        superBackPressed();
    }

    private void removeFragment(GalleryFragment galleryFragment) {
        getSupportFragmentManager().beginTransaction().remove(galleryFragment).commitAllowingStateLoss();
    }

    private void onBackClicked(View v) {
        finish();
    }
}
