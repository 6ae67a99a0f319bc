/*
 * Checks that some home item's preview leads to the buy-premium dialog, which is hosted in the
 * activity's premium-dialog container. Positions are tried one by one: the test clicks the cover,
 * finds the preview fragment, clicks the full-screen bar on the current page, reads the container,
 * then presses back so the next try starts from the home list. Positions whose row is not bound,
 * or that open no preview, are skipped. The first filled container ends the loop.
 */
package com.drarerix.face.camera.live.filter.selfie.header.transformation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import config.ConfigHolder;
import dialog.DialogFragmentUtils;
import server.ContentServer;
import sweet.face.camera.live.filter.selfie.R;

/**
 * The home screen hosts the buy-premium dialog that a premium item's preview opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPremiumDialogTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadingAPremiumItemFromTheHomePreviewAsksToBuyPremium() throws Exception {
        ContentServer server = new ContentServer(0, Paths.get("stubs/server/content"));
        server.start();
        try {
            ConfigHolder.baseUrl = server.baseUrl();
            Robolectric.setupContentProvider(PicassoProvider.class);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            FragmentManager fragments = activity.getSupportFragmentManager();
            RecyclerView list = activity.findViewById(R.id.rcv_shop_free_list_home);
            // Unlike the other list waits, this one has no final extra flush after the list
            // becomes visible.
            for (int i = 0; i < 200 && list.getVisibility() != View.VISIBLE; i++) {
                idle();
                Thread.sleep(50);
            }
            Fragment dialog = null;
            // Stops at the first position whose attempt filled the dialog container.
            for (int position = 0; dialog == null && position < list.getAdapter().getItemCount(); position++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                // Only rows already laid out have a view holder, so rows off the screen are
                // skipped.
                View cover = holder == null ? null : holder.itemView.findViewById(R.id.imv_shop_image);
                if (cover == null) {
                    continue;
                }
                cover.performClick();
                idle();
                Fragment preview = fragments.findFragmentById(R.id.fml_preview_thumb_fragment);
                if (preview == null) {
                    continue;
                }
                ViewPager pager = preview.getView().findViewById(R.id.vpg_preview_img);
                // The current page is found by its tag, "preview" followed by the pager's current
                // index.
                pager.findViewWithTag("preview" + pager.getCurrentItem())
                        .findViewById(R.id.ll_full_screen_navigation_bar).performClick();
                idle();
                dialog = fragments.findFragmentById(R.id.fml_preview_buy_premium_dialog);
                // Pressed after each attempt, even the successful one, to close what the attempt
                // opened.
                activity.onBackPressed();
                idle();
            }
            // Null also fails this check, for example when no item produced the dialog.
            assertTrue(dialog instanceof DialogFragmentUtils);
        } finally {
            // Cleared so the other tests in the same process do not use this server's address.
            ConfigHolder.baseUrl = null;
            server.stop();
        }
    }
}
