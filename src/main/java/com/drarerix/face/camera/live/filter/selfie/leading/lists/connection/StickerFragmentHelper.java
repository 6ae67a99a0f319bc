package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.os.Build;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.photo.frame.collageFunction.textsticker.BaseData;

import sticker.ui.StickerFragment;

public class StickerFragmentHelper {
    StickerFragment stickerFragment;

    /**
     * Finds the fragment by tag and keeps the reference for handleBack. A null activity or
     * root view, or no fragment, does nothing.
     */
    public void restore(FragmentActivity activity, ViewGroup rootView) {
        if (activity == null || rootView == null) return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        stickerFragment = (StickerFragment) fragmentManager.findFragmentByTag("myStickerFragmentTag");
        if (stickerFragment == null)
            return;
        // commitAllowingStateLoss lets this run after state is saved, but the hide may then be
        // lost on restore.
        fragmentManager.beginTransaction().hide(stickerFragment).commitAllowingStateLoss();
    }

    public static TextItemView.TextItemListener createStickerListener(ViewGroup rootView) {
        return new TextItemView.TextItemListener() {
            @Override
            public void onViewAdded(DecorateView decorateView) {

                // Before API 19, bringToFront does not relayout the parent by itself, so the
                // layout is requested explicitly.
                decorateView.bringToFront();
                if (Build.VERSION.SDK_INT < 19)
                    rootView.requestLayout();
            }

            @Override
            public void onDataChanged(BaseData data) {
            }
        };
    }

    /**
     * Only sees a fragment found by an earlier restore call. Returns true after
     * clearing a visible fragment's state.
     */
    public boolean handleBack() {
        if (stickerFragment != null && stickerFragment.isVisible()) {
            stickerFragment.clearState();
            return true;
        }

        return false;
    }

}
