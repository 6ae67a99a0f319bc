/*
 * Hosts the material shop fragment and passes a picked or downloaded sticker back to the activity
 * that launched it. onCreate adds the fragment with a close callback. A click stores the item's
 * label and tag, then closes. A long click marks a download and refreshes rows that are not
 * premium. Both the close path and the back path call returnResult before finishing.
 */
package com.drarerix.face.camera.live.filter.selfie.configs.cache;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import dialog.DialogUtils;

import session.SessionCleaner;

import theme.ActivityThemeHelper;

import materials.shop.MaterialShopFragment;

import sweet.face.camera.live.filter.selfie.R;

public class ShopActivity extends AppCompatActivity implements OnItemActionListener {
    private boolean downloadCompleted;
    private String stickerId;
    int requestCode;

    private String itemType = "";

    private void closeFragmentAndFinish() {
        MaterialShopFragment materialShopFragment = DialogUtils.findShopFragment(this);
        if (materialShopFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(materialShopFragment).commitAllowingStateLoss();
        }
        // setResult must run before finish() for the launcher to receive the result.
        returnResult();
        finish();
    }

    private void returnResult() {
        // RESULT_OK is set only after a long click or with a non-empty label. For example, a click
        // on an item whose label is "" with no earlier long click sets nothing, so the launcher
        // gets its default result.
        if (!downloadCompleted && (stickerId == null || stickerId.equals(""))) {
            return;
        }
        SessionCleaner.clear();
        setResult(Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", stickerId)
                .putExtra("is_download_completed", downloadCompleted).putExtra("is_type", itemType));
    }

    @Override
    public void onItemClick(StickerItem stickerItem, int i) {
        stickerId = stickerItem.getLabel();
        itemType = stickerItem.getTag();
        closeFragmentAndFinish();
    }

    @Override
    public void onItemLongClick(StickerItem stickerItem, int i) {
        downloadCompleted = true;
        stickerId = stickerItem.getLabel();
        MaterialShopFragment materialShopFragment = DialogUtils.findShopFragment(this);
        if (materialShopFragment != null) {
            if (!stickerItem.isPremium()) {
                materialShopFragment.refreshItem(i);
            }
            // Kind 2 is set even for premium items, but only when the fragment is found.
            stickerItem.setKind(2);
        }
    }

    @Override
    public void onBackPressed() {
        MaterialShopFragment materialShopFragment = DialogUtils.findShopFragment(this);
        // Back goes to a visible fragment first. The result is set and the activity closed only
        // when that fragment returns true, or when no visible fragment exists.
        if (materialShopFragment == null || !materialShopFragment.isVisible() || materialShopFragment.onBackPressed()) {
            returnResult();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ractivity_shop);
        ActivityThemeHelper.applyTheme(this);
        // getExtras() must be non-null here; a missing "request" key reads as 0.
        requestCode = getIntent().getExtras().getInt("request", 0);
        DialogUtils.addShopFragment(this, R.id.fml_shop_fragment_container, () -> closeFragmentAndFinish(),
                requestCode);
    }
}
