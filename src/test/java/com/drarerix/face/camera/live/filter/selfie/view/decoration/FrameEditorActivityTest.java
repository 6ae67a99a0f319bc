/*
 * Robolectric tests for the frame editor with native graphics, built on shared static helpers.
 * Each test writes a photo PNG to the cache, opens the editor with the extras of a picked photo,
 * and drives one tool: frame, shop frames, glitch, blur, sticker with eraser, or save. A tool
 * appears as a fragment in the tool container. The tests click its list items after forcing a
 * layout and poll with waitFor where a tool finishes off the main looper. Results are judged by
 * pixels of editedBitmap or of the drawn window, and the last test follows save through the share
 * screen and MainActivity into a new editor.
 */
package com.drarerix.face.camera.live.filter.selfie.view.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.drarerix.face.camera.live.filter.selfie.configs.cache.ShopActivity;
import com.drarerix.face.camera.live.filter.selfie.header.transformation.MainActivity;
import com.drarerix.face.camera.live.filter.selfie.plugins.log.state.CutActivityTest;
import com.squareup.picasso.PicassoProvider;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.MaskView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.frame.overlay.FrameOverlayFragment;
import bitmap.BitmapLoader;
import fensazo.BlurEraserFragment;
import sticker.lists.StickerListFragment;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorActivityTest {

    /** Robolectric installs no manifest providers; this one starts Picasso as a device would. */
    @Before
    public void installPicasso() {
        // setupContentProvider creates the provider and calls its onCreate, as a device does at
        // app start.
        Robolectric.setupContentProvider(PicassoProvider.class, "sweet.face.camera.live.filter.selfie.com.squareup.picasso");
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A photo whose left half is one colour and right half another. */
    static Bitmap photo(int w, int h, int left, int right) {
        // eraseColor fills everything with left, then columns from w/2 onward are overwritten with
        // right. For a 300x200 photo that puts x 0..149 on the left colour and x 150..299 on the
        // right.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int y = 0; y < h; y++) for (int x = w / 2; x < w; x++) bitmap.setPixel(x, y, right);
        return bitmap;
    }

    static void write(Bitmap bitmap, OutputStream stream) throws IOException {
        // Takes over the stream and closes it once the PNG is written, so callers pass a freshly
        // opened stream.
        try (OutputStream out = stream) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static File writePhoto(String name, Bitmap bitmap) throws IOException {
        File file = new File(context().getCacheDir(), name);
        write(bitmap, new FileOutputStream(file));
        return file;
    }

    /** The extras MainActivity.openFrameEditor sends for a picked photo. */
    static Intent photoIntent(File photo) {
        // Tests override single extras on the returned intent, since putExtra replaces an existing
        // key, as the rotation test does with orientationImage.
        return new Intent(context(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo.getAbsolutePath())
                .putExtra("MAX_SIZE", 400)
                .putExtra("fromFile", false)
                .putExtra("orientationImage", 0)
                .putExtra("selectedSticker", "sticker")
                .putExtra("shop", false)
                .putExtra("selectedFrameType", -2);
    }

    static FrameEditorActivity open(Intent intent) {
        FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work runs on background threads too). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps 10 ms and idles for at most 300 rounds, about three seconds, and stops as soon as
        // the condition holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static FrameEditorActivity openPhoto() throws IOException {
        return open(photoIntent(writePhoto("photo.png", photo(300, 200, Color.BLUE, Color.YELLOW))));
    }

    /**
     * After scrolling, the list gets an exact 1000x300 layout so the holder for the position
     * exists. viewId 0 clicks the whole row, and any other id clicks that child. The idle
     * afterwards runs work the click posted.
     */
    static void clickItem(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View target = viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId);
        target.performClick();
        idle();
    }

    /** The frame tool decodes the chosen frame on a worker thread and selects it afterwards. */
    static void waitForFrame(FrameOverlayFragment frames) throws Exception {
        // Reads the private selectedIndex by reflection. The wait ends once it is no longer -1.
        java.lang.reflect.Field selected = FrameOverlayFragment.class.getDeclaredField("selectedIndex");
        selected.setAccessible(true);
        waitFor(() -> {
            try {
                return selected.getInt(frames) != -1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    static Fragment tool(FrameEditorActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container);
    }

    /**
     * A drag across the full width at height y: down at x 0, a move every 10 px with event time
     * advancing by x ms, and up at the right edge 2000 ms after the start.
     */
    static void swipe(View view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int x = 0; x <= view.getWidth(); x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    /**
     * Depth-first search, root included, for the first view of the given type; returns null if
     * there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * What the user sees just inside the view's top-left corner: the window (its decor view)
     * drawn into a bitmap.
     */
    static int screenAt(Activity activity, int viewId) {
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor view rather than the single view captures whatever lies behind the
        // button. The pixel is taken 2 px inside its top-left corner.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] at = new int[2];
        activity.findViewById(viewId).getLocationInWindow(at);
        return screen.getPixel(at[0] + 2, at[1] + 2);
    }

    /** The tool panels' colour, which the picture's canvas never shows. */
    static int panelColour() {
        return ContextCompat.getColor(context(), R.color.bg_main3);
    }

    @Test
    public void opensThePickedPhotoTurnedAndLimitedToMaxSize() throws IOException {
        File photo = writePhoto("tall.png", photo(800, 400, Color.BLUE, Color.YELLOW));
        FrameEditorActivity activity = open(photoIntent(photo).putExtra("orientationImage", 6));
        // EXIF 6 turns the picture a quarter clockwise; MAX_SIZE 400 limits its longest side.
        assertEquals(200, activity.editedBitmap.getWidth());
        assertEquals(400, activity.editedBitmap.getHeight());
        // The 800x400 photo turned a quarter becomes 400x800, and halving it to 400 high gives
        // 200x400. The blue left half lands at the top (y 10) and the yellow right half at the
        // bottom (y 390).
        assertEquals(Color.BLUE, activity.editedBitmap.getPixel(100, 10));
        assertEquals(Color.YELLOW, activity.editedBitmap.getPixel(100, 390));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_tool_blur).getVisibility());
    }

    @Test
    public void opensTheCutFlowsOverTheirBackground() throws IOException {
        // fromFrame -3: the cut CutActivity left in "tmp191119"; blur, effect and glitch hidden.
        Bitmap cut = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.RED);
        write(cut, context().openFileOutput("tmp191119", Context.MODE_PRIVATE));
        FrameEditorActivity activity = open(new Intent(context(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", "").putExtra("MAX_SIZE", 400).putExtra("selectedFrameRes", 0)
                .putExtra("selectedFrameType", 0).putExtra("fromFrame", -3).putExtra("hideBlur", true)
                .putExtra("hideEffect", true).putExtra("hideGlitch", true).putExtra("shop", false));
        // The 60 px red cut becomes the picture unscaled, being under MAX_SIZE 400. The three hide
        // extras remove their tool buttons while the frame tool stays.
        assertEquals(60, activity.editedBitmap.getWidth());
        assertEquals(Color.RED, activity.editedBitmap.getPixel(30, 30));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_tool_blur).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_tool_effect).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_tool_glitch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_tool_frame).getVisibility());

        // fromFrame -2: the cut at selectedImagePath, centred on the picked background.
        Bitmap subject = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A 40x40 transparent image with a red 20x20 square at 10..29, so only its middle is
        // opaque.
        subject.eraseColor(Color.TRANSPARENT);
        for (int y = 10; y < 30; y++) for (int x = 10; x < 30; x++) subject.setPixel(x, y, Color.RED);
        File cutFile = writePhoto("cut.png", subject);
        File background = writePhoto("bg.png", photo(200, 100, Color.GREEN, Color.GREEN));
        activity = open(new Intent(context(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", cutFile.getAbsolutePath())
                .putExtra("background", background.getAbsolutePath()).putExtra("MAX_SIZE", 400)
                .putExtra("selectedFrameRes", 0).putExtra("selectedFrameType", 0).putExtra("fromFrame", -2));
        // The result takes the 200x100 background's size. The red square sits on its centre
        // (100,50), and the corner (10,10) shows green through the transparent margin.
        assertEquals(200, activity.editedBitmap.getWidth());
        assertEquals(100, activity.editedBitmap.getHeight());
        assertEquals(Color.RED, activity.editedBitmap.getPixel(100, 50));
        assertEquals(Color.GREEN, activity.editedBitmap.getPixel(10, 10));
    }

    @Test
    public void frameToolPutsTheFramedPhotoOnTheCanvas() throws Exception {
        FrameEditorActivity activity = openPhoto();
        Bitmap before = activity.editedBitmap;
        activity.findViewById(R.id.btn_tool_frame).performClick();
        idle();
        FrameOverlayFragment frames = (FrameOverlayFragment) tool(activity);
        RecyclerView list = frames.getView().findViewById(R.id.rcv_frame_overlay_list);
        // two asset folders: the folder list comes first
        assertEquals(2, list.getAdapter().getItemCount());
        clickItem(list, 0, R.id.imvCover);
        // After the first folder opens, the count is still 2, now counting its frames. The second
        // click picks the first frame.
        assertEquals(2, list.getAdapter().getItemCount());
        clickItem(list, 0, R.id.imvCover);
        // the frame decodes on a worker thread, then the preview redraws
        waitForFrame(frames);
        // Done hides the tool container and replaces editedBitmap with the framed result.
        frames.getView().findViewById(R.id.buttonDone).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.editor_tool_container).getVisibility());
        Bitmap framed = activity.editedBitmap;
        assertNotSame(before, framed);
        // frames/classic/frame_01.png: a 150x200 frame with an opaque border around a clear window
        assertEquals(3f / 4f, (float) framed.getWidth() / framed.getHeight(), 0.02f);
        assertEquals(Color.rgb(200, 160, 60), framed.getPixel(1, 1));
        // The centre must show the photo, blue or yellow, through the frame's window.
        int centre = framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2);
        assertTrue(centre == Color.BLUE || centre == Color.YELLOW);
    }

    @Test
    public void shopFrameOpensTheFrameToolOnThatFrame() throws Exception {
        // shop true with typeItem frame and package party opens the frame tool at once, so it is
        // already present after open without clicking the frame button.
        FrameEditorActivity activity = open(photoIntent(writePhoto("p.png", photo(300, 200, Color.BLUE, Color.BLUE)))
                .putExtra("shop", true).putExtra("typeItem", "frame").putExtra("package", "party"));
        FrameOverlayFragment frames = (FrameOverlayFragment) tool(activity);
        assertNotNull(frames);
        RecyclerView list = frames.getView().findViewById(R.id.rcv_frame_overlay_list);
        clickItem(list, 1, R.id.imvCover);
        waitForFrame(frames);
        frames.getView().findViewById(R.id.buttonDone).performClick();
        idle();
        // frames/party/frame_02.png has a blue (60,160,230) border
        assertEquals(Color.rgb(60, 160, 230), activity.editedBitmap.getPixel(1, 1));
    }

    @Test
    public void frameShopRoundTripShowsTheDownloadedFrames() throws Exception {
        FrameEditorActivity activity = openPhoto();
        activity.findViewById(R.id.btn_tool_frame).performClick();
        idle();
        FrameOverlayFragment frames = (FrameOverlayFragment) tool(activity);
        frames.getView().findViewById(R.id.btnShopFrame).performClick();
        // The frame shop is started for a result with request 2312, and the result below is
        // delivered against that same intent.
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2312, shop.getIntExtra("request", 0));

        // the shop downloads a frame pack into files/f/<name> and returns its name
        File pack = new File(activity.getFilesDir(), "f/hearts");
        // Puts a downloaded pack in place: files/f/hearts/h1.png as its one frame and
        // files/f/hearts.dat beside the folder.
        pack.mkdirs();
        Bitmap frame = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        write(frame, new FileOutputStream(new File(pack, "h1.png")));
        write(frame, new FileOutputStream(new File(pack.getParentFile(), "hearts.dat")));
        // The result names the pack and marks the download complete. The list then shows that
        // pack's single frame, whose magenta fill becomes the border pixel.
        shadowOf(activity).receiveResult(shop, Activity.RESULT_OK,
                new Intent().putExtra("is_use_sticker", "hearts").putExtra("is_download_completed", true));
        idle();
        RecyclerView list = frames.getView().findViewById(R.id.rcv_frame_overlay_list);
        assertEquals(1, list.getAdapter().getItemCount());
        clickItem(list, 0, R.id.imvCover);
        waitForFrame(frames);
        frames.getView().findViewById(R.id.buttonDone).performClick();
        idle();
        assertEquals(Color.MAGENTA, activity.editedBitmap.getPixel(1, 1));
    }

    @Test
    public void glitchChangesThePictureAndCancelLeavesIt() throws Exception {
        FrameEditorActivity activity = openPhoto();
        Bitmap before = activity.editedBitmap;
        activity.findViewById(R.id.btn_tool_glitch).performClick();
        idle();
        // The glitch buttons must sit on the panel colour as drawn in the window, not over the
        // picture.
        assertEquals(panelColour(), screenAt(activity, R.id.btn_glitch_cancel));
        assertEquals(panelColour(), screenAt(activity, R.id.btn_glitch_done));
        RecyclerView list = activity.findViewById(R.id.rcv_glitch);
        // Three glitch styles are listed, and the first is used both times.
        assertEquals(3, list.getAdapter().getItemCount());
        clickItem(list, 0, 0);
        activity.findViewById(R.id.btn_glitch_cancel).performClick();
        // Cancel keeps the very same bitmap object, not just equal pixels.
        assertSame(before, activity.editedBitmap);

        activity.findViewById(R.id.btn_tool_glitch).performClick();
        idle();
        // Reopening the tool reuses the list view found above.
        clickItem(list, 0, 0);
        activity.findViewById(R.id.btn_glitch_done).performClick();
        assertNotSame(before, activity.editedBitmap);
        assertEquals(before.getWidth(), activity.editedBitmap.getWidth());
        // Done keeps the width but must change the pixel at (10,0).
        assertNotEquals(before.getPixel(10, 0), activity.editedBitmap.getPixel(10, 0));
    }

    @Test
    public void blurToolBlursThePicture() throws Exception {
        FrameEditorActivity activity = openPhoto();
        Bitmap before = activity.editedBitmap;
        activity.findViewById(R.id.btn_tool_blur).performClick();
        idle();
        BlurEraserFragment blur = (BlurEraserFragment) tool(activity);
        // Saving with the tool's starting settings is enough to blur.
        blur.getView().findViewById(R.id.btnSave).performClick();
        idle();
        Bitmap blurred = activity.editedBitmap;
        assertNotSame(before, blurred);
        // the edge between the blue and the yellow half is no longer sharp
        int x = blurred.getWidth() / 2;
        int y = blurred.getHeight() / 2;
        // The picture is 300 px wide, so x-1 = 149 is the last blue column beside the yellow half
        // and is the first to be mixed by a blur.
        int mixed = blurred.getPixel(x - 1, y);
        assertNotEquals(Color.BLUE, mixed);
        assertNotEquals(Color.YELLOW, mixed);
        assertEquals(View.GONE, activity.findViewById(R.id.editor_tool_container).getVisibility());
    }

    /** The sticker panel's first page with a view, wherever its pager put it. */
    private static StickerListFragment stickerPage(FrameEditorActivity activity) {
        // The panel is found by its tag. Its pages may be in the activity's manager or in the
        // panel's child manager, so both are searched, and only a page with a created view counts.
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag("myStickerFragmentTag");
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        fragments.addAll(panel.getChildFragmentManager().getFragments());
        for (Fragment f : fragments) {
            if (f instanceof StickerListFragment && f.getView() != null) return (StickerListFragment) f;
        }
        return null;
    }

    @Test
    public void stickerIsAddedErasedAndDrawnIntoThePicture() throws Exception {
        FrameEditorActivity activity = openPhoto();
        activity.findViewById(R.id.btn_tool_sticker).performClick();
        idle();
        assertEquals(panelColour(), screenAt(activity, R.id.btn_sticker_eraser));
        assertEquals(panelColour(), screenAt(activity, R.id.btn_sticker_done));
        StickerListFragment page = stickerPage(activity);
        assertNotNull(page);
        // Clicking the first sticker adds one StickerView layer, whose centre pixel must start
        // fully opaque.
        clickItem(page.getView().findViewById(R.id.rcv_data), 0, 0);
        ViewGroup layers = activity.findViewById(R.id.sticker_container);
        assertEquals(1, layers.getChildCount());
        StickerView sticker = (StickerView) layers.getChildAt(0);
        Bitmap original = sticker.getSavedStickerBitmap();
        int cx = original.getWidth() / 2, cy = original.getHeight() / 2;
        assertEquals(255, Color.alpha(original.getPixel(cx, cy)));

        // erase: brush over the whole picture in the eraser, then save
        activity.findViewById(R.id.btn_sticker_eraser).performClick();
        idle();
        BlurEraserFragment eraser = (BlurEraserFragment) tool(activity);
        MaskView mask = find(eraser.getView(), MaskView.class);
        // Swipes every 20 px of height so the strokes cover the whole mask.
        for (int y = 0; y <= mask.getHeight(); y += 20) swipe(mask, y);
        eraser.getView().findViewById(R.id.btnSave).performClick();
        idle();
        Bitmap erased = sticker.getSavedStickerBitmap();
        assertNotSame(original, erased);
        // the soft eraser's blurred strokes may leave a unit or two of alpha, depending on the machine
        assertTrue(Color.alpha(erased.getPixel(cx, cy)) <= 4);

        // Done draws the layers into the picture: an erased sticker leaves it as it was
        Bitmap before = activity.editedBitmap;
        activity.findViewById(R.id.btn_sticker_done).performClick();
        idle();
        // Done also empties the sticker container.
        assertEquals(0, layers.getChildCount());
        assertEquals(before.getPixel(10, 100), activity.editedBitmap.getPixel(10, 100));
    }

    @Test
    public void stickerDoneDrawsTheStickerIntoThePicture() throws Exception {
        FrameEditorActivity activity = openPhoto();
        Bitmap before = activity.editedBitmap;
        activity.findViewById(R.id.btn_tool_sticker).performClick();
        idle();
        clickItem(stickerPage(activity).getView().findViewById(R.id.rcv_data), 0, 0);
        activity.findViewById(R.id.btn_sticker_done).performClick();
        idle();
        int w = before.getWidth(), h = before.getHeight();
        // The point (w/2-5, h/2) = (145,100) is blue in the photo and must differ once the sticker
        // is drawn in.
        assertNotEquals(before.getPixel(w / 2 - 5, h / 2), activity.editedBitmap.getPixel(w / 2 - 5, h / 2));
        // the panel's pages go with it
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof StickerListFragment);
        }
    }

    @Test
    public void saveReachesTheShareScreenAndEditMoreReopensThePicture() throws Exception {
        CutActivityTest.forgetFileProviderRoots();
        FrameEditorActivity activity = openPhoto();
        // Save starts the share screen directly with fromAct 1 and sets RESULT_OK on the editor.
        activity.findViewById(R.id.btn_editor_save).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("fromAct", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // saved through the app's saver: a content Uri that the share screen can hand on
        Uri saved = Uri.parse(share.getStringExtra("KEY_CHOOSE"));
        assertEquals("content", saved.getScheme());
        Bitmap image = BitmapLoader.loadBitmap(context(), saved, 0, 4000);
        // The saved file keeps the photo's 300 px width and its yellow right half.
        assertEquals(300, image.getWidth());
        assertEquals(Color.YELLOW, image.getPixel(290, 10));

        // "Edit" on the share screen comes back through MainActivity to the frame editor
        SaveAndShareActivity shareScreen = Robolectric.buildActivity(SaveAndShareActivity.class, share).setup().get();
        ArrayList<View> edit = new ArrayList<>();
        // The Edit control is found by its label text in the share screen's window.
        shareScreen.getWindow().getDecorView().findViewsWithText(edit, shareScreen.getString(R.string.share_edit),
                View.FIND_VIEWS_WITH_TEXT);
        edit.get(0).performClick();
        // MainActivity receives the edit intent through newIntent, like a running home screen, and
        // the frame editor is then opened from the intent it starts.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.newIntent(shadowOf(shareScreen).getNextStartedActivity());
        idle();
        FrameEditorActivity reopened = open(shadowOf(home.get()).getNextStartedActivity());
        // The reopened editor shows the saved picture: width 300 and yellow at (290,100).
        assertEquals(300, reopened.editedBitmap.getWidth());
        assertEquals(Color.YELLOW, reopened.editedBitmap.getPixel(290, 100));
    }
}
