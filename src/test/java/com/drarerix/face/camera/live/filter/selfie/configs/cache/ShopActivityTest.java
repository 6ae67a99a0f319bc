/*
 * Robolectric tests of ShopActivity against content that a local ContentServer serves from
 * stubs/server/content. Each test first runs the real StickerDownloader to fill AppData.editState,
 * then opens the shop with a "request" extra and drives it through its views. The tests cover
 * search and topic filtering, the full-screen preview, downloading a free item, the buy prompt for
 * a premium item, the downloaded-materials fragment with deletion, and closing that fragment
 * around its ad. Downloads and ads complete asynchronously, so the helpers poll while idling the
 * main looper. The shared statics in ConfigHolder, BillingStandIn and AppData are set in
 * loadContent and cleared in tearDown.
 */
package com.drarerix.face.camera.live.filter.selfie.configs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.download.StickerDownloader;
import app.material.ui.MaterialDownloadedFragment;
import billing.BillingStandIn;
import config.ConfigHolder;
import data.AppData;
import dialog.DialogUtils;
import materials.shop.MaterialShopFragment;
import server.ContentServer;
import shop.ShopAdapter;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private ContentServer server;

    @Before
    public void loadContent() throws Exception {
        // The host starts the providers that the manifest declares; Robolectric leaves that out.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = new ContentServer(0, Paths.get("stubs/server/content"));
        server.start();
        ConfigHolder.baseUrl = server.baseUrl();
        // Every test starts unpaid, so the premium item has to ask the user to buy it.
        BillingStandIn.setPurchasedForTest(false);
    }

    @After
    public void tearDown() {
        server.stop();
        ConfigHolder.baseUrl = null;
        AppData.editState = null;
        AppData.editorSettings = null;
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 s in all, and idles the main looper between checks.
     * It fails if the condition still does not hold after the last round.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The home screen's config download, as the app does it before the shop opens. */
    private void downloadConfig() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared first, so the wait below ends on the freshly downloaded state and not on one
        // left over from earlier.
        AppData.editState = null;
        new StickerDownloader(activity).startDownload();
        waitFor(() -> AppData.editState != null);
    }

    private ShopActivity openShop(int request) {
        Intent intent = new Intent().putExtra("request", request);
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        // Idling after setup lets work posted during create, start and resume run before the test
        // inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Returns the titles of bound item rows in adapter order. Rows with other holder types are
     * skipped, so the count covers materials only. The list is measured at 1080 px wide with
     * unbounded height, so every row is laid out and has a holder.
     */
    private static List<String> shownLabels(RecyclerView list) {
        ShopAdapter adapter = (ShopAdapter) list.getAdapter();
        List<String> labels = new ArrayList<>();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof ShopAdapter.ShopItemViewHolder) {
                labels.add(((TextView) holder.itemView.findViewById(R.id.txt_shop_title)).getText().toString());
            }
        }
        return labels;
    }

    @Test
    public void shopListsTheServersMaterialsAndSearchAndTopicsFilterThem() throws Exception {
        downloadConfig();
        ShopActivity shop = openShop(0);
        RecyclerView list = shop.findViewById(R.id.rcvShopMaterial);
        assertEquals(7, shownLabels(list).size());

        ((EditText) shop.findViewById(R.id.edt_sticker_shop_search)).setText("cat");
        // waitFor lets any delayed filtering settle before the rows are read.
        waitFor(() -> shownLabels(list).size() == 1);
        assertEquals("cat", shownLabels(list).get(0));

        ((EditText) shop.findViewById(R.id.edt_sticker_shop_search)).setText("");
        waitFor(() -> shownLabels(list).size() == 7);
        RecyclerView topics = shop.findViewById(R.id.rcvTopicMaterial);
        // measure(0, 0) passes UNSPECIFIED for both sides. The layout that follows gives the chips
        // a 1080 px row, so each position has a holder to read.
        topics.measure(0, 0);
        topics.layout(0, 0, 1080, 100);
        int frame = -1;
        for (int i = 0; i < topics.getAdapter().getItemCount(); i++) {
            View chip = topics.findViewHolderForAdapterPosition(i).itemView;
            // Chips show the tag with a leading "#", and the comparison ignores case. Clicking the
            // matching chip applies the topic filter.
            if (((TextView) chip.findViewById(R.id.tv_topic)).getText().toString().equalsIgnoreCase("#Frame")) {
                frame = i;
                chip.performClick();
            }
        }
        assertTrue(frame >= 0);
        List<String> frames = shownLabels(list);
        assertFalse(frames.isEmpty());
        // For every item, being listed must equal having the tag Frame, ignoring case. This rules
        // out both a missing frame item and a stray item of another tag.
        for (StickerItem item : AppData.editState.getItems()) {
            assertEquals(item.getTag().equalsIgnoreCase("Frame"), frames.contains(item.getLabel()));
        }
    }

    private void tapItem(ShopActivity shop, String label) {
        RecyclerView list = shop.findViewById(R.id.rcvShopMaterial);
        // Called only for its layout side effect, so each row has a holder to search.
        shownLabels(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof ShopAdapter.ShopItemViewHolder && label.equals(
                    ((TextView) holder.itemView.findViewById(R.id.txt_shop_title)).getText().toString())) {
                holder.itemView.findViewById(R.id.imv_shop_image).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    private View previewPage(ShopActivity shop) {
        View pager = shop.findViewById(R.id.vpg_preview_img);
        assertNotNull("the preview opens", pager);
        // Each preview page carries the tag "preview" plus its index, so the page on screen is
        // found through ViewPager.getCurrentItem().
        return pager.findViewWithTag("preview" + ((androidx.viewpager.widget.ViewPager) pager).getCurrentItem());
    }

    @Test
    public void freeItemDownloadsThroughTheRewardedAdAndIsReturnedForUse() throws Exception {
        downloadConfig();
        ShopActivity shop = openShop(2311);
        tapItem(shop, "cat");
        // Tapping the preview's navigation bar starts the download of the free item.
        previewPage(shop).findViewById(R.id.ll_full_screen_navigation_bar).performClick();
        StickerItem cat = AppData.editState.getItems().get(0);
        // Item 0 is cat, since items are listed newest first. Once its kind becomes 2, the pack
        // directory must exist and hold files.
        waitFor(() -> cat.getKind() == 2);
        File pack = new File(AppUtils.getDirectory(shop, cat.getTypeFolder(), ""), "cat");
        assertTrue(pack.isDirectory() && pack.list().length > 0);
        // Once the download is done, the button text must read the "use" string, compared ignoring
        // case.
        assertTrue(shop.getString(R.string.use).equalsIgnoreCase(
                ((TextView) previewPage(shop).findViewById(R.id.txt_preview_download)).getText().toString()));

        // A second tap on the same control now returns the item. The shop finishes with RESULT_OK,
        // and the result intent carries the label and a completed flag.
        previewPage(shop).findViewById(R.id.ll_full_screen_navigation_bar).performClick();
        ShadowActivity result = shadowOf(shop);
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("cat", result.getResultIntent().getStringExtra("is_use_sticker"));
        assertTrue(result.getResultIntent().getBooleanExtra("is_download_completed", false));
    }

    @Test
    public void aPreviewWhoseColourIsNoColourStillOpens() throws Exception {
        downloadConfig();
        java.lang.reflect.Field detail = StickerItem.class.getDeclaredField("detail");
        detail.setAccessible(true);
        // The private detail field is set by reflection to "#nothing", a value shaped like a
        // colour that does not parse as one. The preview must open anyway.
        detail.set(AppData.editState.getItems().get(0), "#nothing");
        ShopActivity shop = openShop(0);
        tapItem(shop, "cat");

        assertNotNull(previewPage(shop));
    }

    @Test
    public void premiumItemAsksToBuyAndDoesNotDownloadWhileUnpaid() throws Exception {
        downloadConfig();
        ShopActivity shop = openShop(2311);
        tapItem(shop, "heart");
        previewPage(shop).findViewById(R.id.ll_full_screen_navigation_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DialogUtils.findDialog(shop));
        assertTrue(DialogUtils.findDialog(shop).isVisible());
        // Gives any download that might have started time to run before the checks: heart must
        // still be kind 1, and no heart directory may exist.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        StickerItem heart = AppData.editState.getItems().get(1);
        assertEquals("heart", heart.getLabel());
        assertEquals(1, heart.getKind());
        assertFalse(new File(AppUtils.getDirectory(shop, heart.getTypeFolder(), ""), "heart").exists());
    }

    @Test
    public void myMaterialsListsADownloadAndDeletingItTellsTheHomeList() throws Exception {
        downloadConfig();
        ShopActivity shop = openShop(0);
        tapItem(shop, "cat");
        previewPage(shop).findViewById(R.id.ll_full_screen_navigation_bar).performClick();
        waitFor(() -> AppData.editState.getItems().get(0).getKind() == 2);
        // Closing the preview lets the shop's own buttons be clicked again.
        DialogUtils.findPreviewFragment(shop).dismissPreview();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> removed = new ArrayList<>();
        // The home list learns of deletions through this local broadcast. The receiver records the
        // package name extra of each one.
        LocalBroadcastManager.getInstance(shop).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed.add(intent.getStringExtra("packageNameSticker"));
            }
        }, new IntentFilter("remove-material-broadcastintent"));
        shop.findViewById(R.id.buttonDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDownloadedFragment mine = DialogUtils.findDownloadedFragment(shop);
        RecyclerView downloaded = mine.getView().findViewById(R.id.rcvMaterialDownloaded);
        // measure(0, 0) followed by a 1080x1920 layout binds the rows, so position 0 has a holder.
        downloaded.measure(0, 0);
        downloaded.layout(0, 0, 1080, 1920);
        assertEquals(1, downloaded.getAdapter().getItemCount());
        View row = downloaded.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("cat", ((TextView) row.findViewById(R.id.txt_shop_title)).getText().toString());

        row.findViewById(R.id.btn_delete_material).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A single delete must send exactly one broadcast, naming cat. It must also empty the
        // list, remove the pack directory and show the empty-state view.
        assertEquals(List.of("cat"), removed);
        assertEquals(0, downloaded.getAdapter().getItemCount());
        StickerItem cat = AppData.editState.getItems().get(0);
        assertFalse(new File(AppUtils.getDirectory(shop, cat.getTypeFolder(), ""), "cat").exists());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.viewNoneData).getVisibility());
    }

    @Test
    public void closingMyMaterialsJustAfterOrBeforeItsAdArrivesIsNoCrash() throws Exception {
        downloadConfig();
        ShopActivity shop = openShop(0);
        // closed while the shown ad's layout step is pending
        shop.findViewById(R.id.buttonDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View ad = DialogUtils.findDownloadedFragment(shop).getView().findViewById(R.id.llMyAds);
        // The first close waits until the ad view is visible. idleFor then moves the clock 200 ms,
        // so work posted before the close runs after the fragment is gone.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        DialogUtils.findDownloadedFragment(shop).getView().findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(null, DialogUtils.findDownloadedFragment(shop));

        // closed before the ad's answer is handled
        shop.findViewById(R.id.buttonDownload).performClick();
        // Committing the transactions directly, without idling the looper, removes the fragment
        // before the ad's answer can be handled. The loop below then gives that answer about 1 s
        // (40 rounds of 25 ms) to arrive.
        shop.getSupportFragmentManager().executePendingTransactions();
        DialogUtils.findDownloadedFragment(shop).getView().findViewById(R.id.btn_back).performClick();
        shop.getSupportFragmentManager().executePendingTransactions();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, DialogUtils.findDownloadedFragment(shop));
    }
}
