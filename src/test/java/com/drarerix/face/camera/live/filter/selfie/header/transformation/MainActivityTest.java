/*
 * Robolectric tests that drive MainActivity as a user would. They tap home-screen labels, answer
 * the image picker with a small JPEG, and check which screen the next started intent names and
 * which extras it carries. setUp builds a fresh activity and photo for each test. The tests that
 * need remote content point the static ConfigHolder.baseUrl at a local ContentServer and clear it
 * in a finally block. Order matters: tap() runs the click and flushes the main looper, pickPhoto()
 * must follow the tap that opened the picker, and next() consumes one started intent per call, so
 * each assertion reads the intent the previous step produced.
 */
package com.drarerix.face.camera.live.filter.selfie.header.transformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.plugins.log.state.CutActivity;
import com.drarerix.face.camera.live.filter.selfie.pojo.beauty.GalleryActivity;
import com.drarerix.face.camera.live.filter.selfie.properties.SlimBodyActivity;
import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.PicassoProvider;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;

import app.preview.PreviewFragment;
import config.ConfigHolder;
import data.AppData;

import gallery.GalleryFragment;
import materials.shop.MaterialShopFragment;
import server.ContentServer;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept beside the activity so a test can deliver a later intent to the same running instance
     * through newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * An 8x8 JPEG in the activity's cache directory. It is returned as a file URI from the picker,
     * and tests compare its absolute path with the path extras the activity passes on.
     */
    private File photo;

    @Before
    public void setUp() throws IOException {
        // Granted before the activity is built, so the permission is already held when onCreate
        // and later taps check it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the tasks posted during create, start and resume, so the home screen has settled
        // before any test taps it.
        idle();
        photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Runs only main-looper tasks that are due now and leaves the clock where it is. Delayed work
     * needs idleFor, as the promo and back-press steps use.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the first view on the home screen that shows the given text.
     */
    private void tap(int textId) {
        // The label is resolved from the string resource in the activity's own configuration, so
        // the search matches the text the layout actually shows.
        View view = find(activity.getWindow().getDecorView(), activity.getString(textId));
        // The label text is the failure message, so a missing button names itself in the report.
        assertNotNull(activity.getString(textId), view);
        view.performClick();
        idle();
    }

    /**
     * A depth-first, pre-order search that returns the first TextView whose text matches character
     * for character, or null when nothing in the tree matches. contentEquals lets styled
     * CharSequence text match a plain String.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Consumes one intent the activity started and returns it, or null when none is left. A second
     * call therefore never returns the same intent again.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Answers the image picker the last tap opened with the test photo.
     */
    private void pickPhoto() {
        // Fails fast if the last tap opened something other than a pick intent. The result goes
        // back through receiveResult under the request code the activity used when it started that
        // intent.
        Intent picker = next();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /**
     * Compares only the target class name, so the action and extras are left to each test to
     * check.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theHomeListLoadsFromTheContentServerAndATapOpensThePreview() throws Exception {
        // Serves the files under stubs/server/content. The test reads the address back from
        // baseUrl() after start instead of assuming a port.
        ContentServer server = new ContentServer(0, Paths.get("stubs/server/content"));
        server.start();
        try {
            // Set before the activity below is built, so its home-list requests go to this local
            // server.
            ConfigHolder.baseUrl = server.baseUrl();
            // The host starts the providers the manifest declares; Robolectric leaves that to us.
            Robolectric.setupContentProvider(PicassoProvider.class);
            // Replaces the activity from setUp with one created after baseUrl was set.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.rcv_shop_free_list_home);
            // Polls for up to 200 rounds of 50 ms, about ten seconds. The response arrives off the
            // main thread, and what it posts to the main looper runs only when the test idles it.
            for (int i = 0; i < 200 && list.getVisibility() != View.VISIBLE; i++) {
                idle();
                Thread.sleep(50);
            }
            // One more flush for work posted in the same round the list became visible.
            idle();

            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rlt_home_loading_list).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMore).getVisibility());
            assertTrue(list.getAdapter().getItemCount() > 0);

            // Needs row 0 to be laid out already; otherwise findViewHolderForAdapterPosition
            // returns null here.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_shop_image).performClick();
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fml_preview_thumb_fragment)
                    instanceof PreviewFragment);

            // A finished download marks the item, and a tap on it then picks a photo for it; the
            // material-removed broadcast unmarks it.
            StickerItem cat = AppData.editState.getItems().get(0);
            // The item goes from kind 1 to kind 2, as the assertions here and after the broadcast
            // show.
            activity.onItemLongClick(cat, 0);
            assertEquals(2, cat.getKind());
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_shop_image).performClick();
            idle();
            pickPhoto();
            // A marked shop item carries shop=true, typeItem "Sticker" and its label as package
            // into the editor, after the photo pick.
            Intent editor = next();
            assertOpens(FrameEditorActivity.class, editor);
            assertTrue(editor.getBooleanExtra("shop", false));
            assertEquals("Sticker", editor.getStringExtra("typeItem"));
            assertEquals(cat.getLabel(), editor.getStringExtra("package"));
            // The item's label goes under packageNameSticker, and afterwards the same item object
            // is back to kind 1.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    new Intent("remove-material-broadcastintent").putExtra("packageNameSticker", cat.getLabel()));
            idle();
            assertEquals(1, cat.getKind());

            // The promo card (from the server's promo JSON) opens its app in the store.
            View promo = null;
            // The promo arrives later than the list. Each of up to 100 rounds moves the looper
            // clock 50 ms so delayed tasks run, then sleeps so background loading can finish. A
            // card counts only when it is visible and its headline is non-empty, that is, once it
            // is bound.
            for (int i = 0; i < 100 && promo == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                for (int row = 0; row < list.getChildCount() && promo == null; row++) {
                    View card = list.getChildAt(row).findViewById(R.id.llMyAds);
                    TextView title = card.findViewById(R.id.ad_headline);
                    if (card.getVisibility() == View.VISIBLE && title.getText().length() > 0) {
                        promo = card.findViewById(R.id.tnaRoot);
                    }
                }
            }
            assertNotNull(promo);
            // Empties the started-intent queue, so the next() after the click can only return the
            // promo's own intent.
            while (next() != null) {
                // drops the screens opened before
            }
            promo.performClick();
            // The expected store URI names the package given in the server's promo JSON.
            assertEquals("market://details?id=promo.collage.maker", next().getDataString());
        } finally {
            // Cleared and the server stopped even when an assertion fails, so later tests never
            // reach a dead address.
            ConfigHolder.baseUrl = null;
            server.stop();
        }
    }

    @Test
    public void offlineStartShowsNoNetworkAndLoadsWhenTheNetworkComes() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so that the same object can be put back after the
        // offline start.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A new activity is created while no network is active, so its startup takes the
        // no-network path.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.viewNoneNetwork).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast goes to the offline instance after the network is restored.
        // Its receiver is expected to react by showing the waiting toast.
        offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        assertEquals("Waiting for data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beautyOpensSlimBodyWithThePickedPhoto() {
        tap(R.string.home_beauty);
        pickPhoto();

        Intent slim = next();
        assertOpens(SlimBodyActivity.class, slim);
        // The picked file's absolute path is passed as path. orientationImage is present, and
        // HairColor is absent, which tells this flow apart from the hair-color one.
        assertEquals(photo.getAbsolutePath(), slim.getStringExtra("path"));
        assertTrue(slim.hasExtra("orientationImage"));
        assertFalse(slim.hasExtra("HairColor"));
    }

    @Test
    public void moreOpensTheSheetAndHairColorOpensSlimBodyInHairMode() {
        tap(R.string.home_more);
        // More is expected to expand the bottom sheet fully and show the more-menu.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet_more));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_more_menu).getVisibility());

        tap(R.string.home_hair_color);
        // The menu is hidden as soon as Hair Color is tapped, before the picker result comes back.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_more_menu).getVisibility());
        pickPhoto();

        Intent slim = next();
        assertOpens(SlimBodyActivity.class, slim);
        assertEquals(photo.getAbsolutePath(), slim.getStringExtra("path"));
        // Defaults to false, so the assertion fails unless the activity sets the flag explicitly.
        assertTrue(slim.getBooleanExtra("HairColor", false));
    }

    @Test
    public void collageShowsTheGallery() {
        tap(R.string.home_collage);

        // Collage starts no activity; it puts a GalleryFragment into the main container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fml_main_gallery_fragment_container)
                instanceof GalleryFragment);
    }

    @Test
    public void collectionOpensTheGalleryScreen() {
        tap(R.string.home_collection);

        assertOpens(GalleryActivity.class, next());
    }

    @Test
    public void photoOpensTheFrameEditorWithThePickedPhoto() {
        tap(R.string.home_photo);
        pickPhoto();

        Intent editor = next();
        assertOpens(FrameEditorActivity.class, editor);
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        // -2 is the frame type the photo flow sends. Defaulting to 0 makes a missing extra fail
        // the check.
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        // The default true means the extra must be present and false. The camera flow below
        // expects it true.
        assertFalse(editor.getBooleanExtra("fromFile", true));
    }

    @Test
    public void aShopItemWhosePickWasCancelledIsNotCarriedIntoThePhotoFlow() {
        // Opens a shop item's own pick, which the next line cancels with no data.
        activity.onItemClick(new StickerItem("cat", "cover.png", "cat", "cat", "Sticker", 1, 0L, "", "", null), 0);
        shadowOf(activity).receiveResult(next(), Activity.RESULT_CANCELED, null);
        idle();

        tap(R.string.home_photo);
        pickPhoto();
        Intent editor = next();
        assertOpens(FrameEditorActivity.class, editor);
        // The default true makes this fail both when shop is missing and when it is true, so only
        // an explicit false passes. The package extra must also be gone, so nothing from the
        // cancelled item carries over.
        assertFalse(editor.getBooleanExtra("shop", true));
        assertFalse(editor.hasExtra("package"));
    }

    @Test
    public void cameraCaptureOpensTheFrameEditorWithTheShot() throws IOException {
        tap(R.string.home_camera);
        Intent capture = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // No camera runs under the test, so the shot is written by hand at the temp path the
        // activity is expected to use for the capture output. mkdirs covers a parent directory
        // that does not exist yet.
        File shot = AppUtils.getTempFile("tmppic141218.jpg", activity, "", "");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data: the activity has to read the shot from the file it named in EXTRA_OUTPUT, not
        // from the result intent.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        Intent editor = next();
        assertOpens(FrameEditorActivity.class, editor);
        assertEquals(shot.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        assertTrue(editor.getBooleanExtra("fromFile", false));
    }

    @Test
    public void cutCropsThePhotoThenOpensTheCutEditor() {
        tap(R.string.home_cut);
        pickPhoto();
        Intent crop = next();
        assertOpens(UCropActivity.class, crop);

        // An empty OK result from the crop screen is enough for the activity to continue to the
        // cut editor.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();

        Intent cut = next();
        assertOpens(CutActivity.class, cut);
        // -5 marks the cut-after-crop entry. Cut & Share below sends no from extra, and Background
        // sends -3.
        assertEquals(-5, cut.getIntExtra("from", 0));
    }

    @Test
    public void cutAndShareOpensTheCutEditorWithThePhoto() {
        tap(R.string.home_more);
        tap(R.string.home_cut_share);
        pickPhoto();

        Intent cut = next();
        assertOpens(CutActivity.class, cut);
        assertEquals(photo.getAbsolutePath(), cut.getStringExtra("path"));
        assertFalse(cut.hasExtra("from"));
    }

    @Test
    public void backgroundOpensTheCutEditorForABackground() {
        tap(R.string.home_more);
        tap(R.string.home_background);
        pickPhoto();

        Intent cut = next();
        assertOpens(CutActivity.class, cut);
        assertEquals(-3, cut.getIntExtra("from", 0));
        assertEquals(photo.getAbsolutePath(), cut.getStringExtra("path"));
        assertFalse(cut.getBooleanExtra("shop", true));
    }

    @Test
    public void stickerShopShowsTheShop() {
        tap(R.string.home_sticker_shop);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fml_main_sticker_shop_fragment)
                instanceof MaterialShopFragment);
    }

    @Test
    public void moreAppsAsksThenSearchesTheStore() {
        tap(R.string.home_more_app);
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        idle();

        Intent search = next();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://search?q=pub:ExampleStudio", search.getDataString());
    }

    @Test
    public void policyShowsThePolicyPage() {
        tap(R.string.home_policy);

        // The policy dialog is expected to hold a WebView with id webview, which has loaded the
        // policy URL.
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://privacy.example/policy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void cartOpensThisAppInTheStore() {
        tap(R.string.home_cart);

        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the suffix is checked, so the test holds whatever store URI prefix the activity
        // uses.
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void theEducationDialogProceedsOrCancelsTheRequest() {
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // With the rationale flag set, the helper shows an explanation dialog before it asks for
        // the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], true);

        StoragePermissionHelper.requestStorageReadForFileAccess(activity, 409, activity);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the explanation must not ask the system for anything.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        StoragePermissionHelper.requestStorageReadForFileAccess(activity, 409, activity);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The request is recorded with code 2, not the 409 passed to the helper, and the reply
        // below uses that same code.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Under Robolectric a permission request shows up as a started intent with this action, so
        // it must be consumed before the picker intent can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(read);
        // The grant goes into the package state first and is then reported to the activity, which
        // is expected to go on to open the picker.
        activity.onRequestPermissionsResult(2, read, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, next().getAction());
    }

    @Test
    public void backClosesTheOpenGalleryThenNeedsTwoPressesToExit() {
        tap(R.string.home_collage);

        // The first back closes the open gallery fragment instead of leaving the screen.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fml_main_gallery_fragment_container));
        tap(R.string.home_more);
        activity.onBackPressed();
        // Advances the clock a full second so the sheet's delayed work runs before its state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet_more)).getState());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With nothing left to close, the first back only warns with a toast.
        assertEquals(activity.getString(R.string.please_click_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second back right after the warning finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editMoreReopensTheFrameEditorOnTheSavedImage() {
        // Delivers a new intent to the running activity. imagePath is a URI string, which is
        // passed on unchanged as selectedImagePath below.
        controller.newIntent(new Intent(activity, MainActivity.class)
                .putExtra("editMore", true).putExtra("imagePath", Uri.fromFile(photo).toString()));

        Intent editor = next();
        assertOpens(FrameEditorActivity.class, editor);
        assertEquals(Uri.fromFile(photo).toString(), editor.getStringExtra("selectedImagePath"));
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
    }
}
