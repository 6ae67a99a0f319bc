/*
 * Robolectric tests with native graphics that open CollageArtActivity on a generated 400x300 blue
 * PNG and drive its panels as a user would. They click buttons and list rows, send touch events
 * straight to views and change seek bars, idling the main looper after each step so posted work
 * runs. The helpers png, idle, click, clickItem, touch and drag build the inputs and events.
 * addStickerFromPanel and select put a sticker on the canvas and focus it, and the sticker, eraser
 * and recreation tests build on them. Assertions read the activity's collageView and
 * stickerContainer fields directly, and the After step resets the static AppData.editState that
 * the shop test sets.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerEraserView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TextItemView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import com.drarerix.face.camera.live.filter.selfie.configs.cache.ShopActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditState;
import data.AppData;

import swatches.SwatchAdapter;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

/**
 * The collage editor's background, crop, pen, sticker, eraser and text panels and its layers'
 * state, driven through CollageArtActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollagePanelsTest {
    /**
     * Rebuilt before each test; layersSurviveRecreation swaps activity for the recreated instance
     * and keeps using controller.
     */
    private CollageArtActivity activity;
    private ActivityController<CollageArtActivity> controller;

    /**
     * Writes a w by h ARGB PNG into the application cache directory, overwriting a file of the
     * same name, and returns it. The picture is blue, and with split true its left half is yellow,
     * so it has two colours; png("picked.png", 200, 200, true) paints x from 0 to 100 yellow.
     */
    private static File png(String name, int w, int h, boolean split) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        if (split) {
            Paint yellow = new Paint();
            yellow.setColor(Color.YELLOW);
            new Canvas(bitmap).drawRect(0, 0, w / 2f, h, yellow);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Advances the main looper's clock by 50 ms ten times, 500 ms in all, so messages posted with
     * a delay inside that span also run, not only those already due.
     */
    private void idle() {
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Before
    public void open() throws Exception {
        // What the device does for the manifest's provider: Picasso gets its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        // The intent carries one photo path with a one-entry orientation list, so the collage has
        // a single picture to place.
        Intent intent = new Intent(context, CollageArtActivity.class)
                .putExtra("selected_image_path", png("one.png", 400, 300, false).getAbsolutePath())
                .putExtra("photo_orientation_list", new int[]{0})
                .putExtra("is_scrap_book", false).putExtra("is_shape", false)
                .putExtra("wherefrom", CollageArtActivity.FROM_HOME);
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(CollageArtActivity.class, intent).setup();
        activity = controller.get();
        // collageView is still null for a while after setup, so this polls for it: up to 300
        // rounds of idling plus a 10 ms sleep, about three seconds of wall time. The idle after
        // the loop then lets work posted after the assignment run.
        for (int i = 0; i < 300 && activity.collageView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idle();
    }

    @After
    public void clearShopList() {
        // AppData.editState is static and lives for the whole test process, so clearing it keeps
        // one test's edit state out of the others.
        AppData.editState = null;
    }

    private void click(int id) {
        // findViewById returns null for an id not in the current hierarchy, and performClick would
        // then throw, so the panel holding the id must already be shown.
        activity.findViewById(id).performClick();
        idle();
    }

    private void clickItem(int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so the
        // position must be on screen after a layout pass, or the holder is null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and the event goes straight to
        // dispatchTouchEvent, so the view's own touch handling runs without the window. The events
        // are not recycled.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void drag(SeekBar bar, float fraction) {
        // Turns a fraction of the track into an x inside the padding, then taps there at mid
        // height so the bar sets its progress from a touch. For a 200 px bar with 10 px padding on
        // each side, 0.5 gives x = 10 + 0.5 * 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    @Test
    public void colourPatternAndPickedPictureChangeTheBackgroundAndBlurChangesItAgain() throws Exception {
        // Row 2 of the colour list must give exactly SwatchAdapter.colors[2], so the list's
        // positions line up with that array.
        click(R.id.button_collage_background);
        clickItem(R.id.recyclerView_color, 2);
        assertEquals(SwatchAdapter.colors[2], activity.collageView.backgroundPaint.getColor());

        // category 2 is the first built-in pattern group
        clickItem(R.id.recyclerView_pattern, 2);
        // After a pattern category is picked, the same recyclerView_color list shows patterns, and
        // its row 1 gives the background a bitmap shader instead of a plain colour.
        clickItem(R.id.recyclerView_color, 1);
        assertTrue(activity.collageView.backgroundPaint.getShader() instanceof BitmapShader);

        click(R.id.button_collage_pattern_image);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picture button must start a pick for result with request code 244; receiveResult
        // answers with a two-colour picture, after which backgroundMode is 1 and backgroundBitmap
        // is set.
        assertEquals(244, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png("picked.png", 200, 200, true))));
        idle();
        assertEquals(1, activity.collageView.backgroundMode);
        Bitmap picked = activity.collageView.backgroundBitmap;
        assertNotNull(picked);

        // a second pick that cannot be decoded leaves the first picture in use
        File note = new File(activity.getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("not a picture".getBytes());
        }
        click(R.id.button_collage_pattern_image);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(note)));
        idle();
        // assertSame requires the very same object, and isRecycled false shows the failed pick did
        // not release it.
        assertSame(picked, activity.collageView.backgroundBitmap);
        assertFalse(picked.isRecycled());

        ((SeekBar) activity.findViewById(R.id.seekbar_collage_blur)).setProgress(60);
        // Once blur is set to 60, the field holds a different bitmap object from the picked one.
        idle();
        assertNotSame(picked, activity.collageView.backgroundBitmap);
    }

    @Test
    public void aCategoryTappedWhileTheListIsRebuiltIsIgnored() {
        // A category row's view is kept, then the adapter is told all data changed before the
        // click. Until the next layout that holder has no adapter position, and the pattern list
        // must keep the adapter it already shows.
        click(R.id.button_collage_background);
        RecyclerView categories = activity.findViewById(R.id.recyclerView_pattern);
        RecyclerView patterns = activity.findViewById(R.id.recyclerView_color);
        RecyclerView.Adapter<?> shown = patterns.getAdapter();
        View row = categories.findViewHolderForAdapterPosition(2).itemView;
        categories.getAdapter().notifyDataSetChanged();
        row.performClick();
        idle();

        assertSame(shown, patterns.getAdapter());
    }

    @Test
    public void cropReplacesTheCellBitmapWithTheChosenRectangle() {
        // Cell 0 is made the active cell before the crop panel opens.
        activity.collageView.activeCell = 0;
        click(R.id.button_collage_context_crop);
        ViewGroup holder = activity.findViewById(R.id.crop_view_container);
        View cropView = holder.getChildAt(0);
        // the 400x300 photo is fitted and centred; its top-left corner is dragged to the middle
        float scale = Math.min(cropView.getWidth() / 400f, cropView.getHeight() / 300f);
        float left = (cropView.getWidth() - 400 * scale) / 2, top = (cropView.getHeight() - 300 * scale) / 2;
        touch(cropView, MotionEvent.ACTION_DOWN, left, top);
        touch(cropView, MotionEvent.ACTION_MOVE, left + 200 * scale, top + 150 * scale);
        touch(cropView, MotionEvent.ACTION_UP, left + 200 * scale, top + 150 * scale);
        click(R.id.crop_apply);

        // The first cell of group 0 must now hold a 200x150 bitmap, the lower-right quarter of the
        // photo, within 2 px for rounding in the view-to-photo mapping.
        Bitmap cropped = activity.collageView.cellGroups.get(0).cells[0].getBitmap();
        assertEquals(200, cropped.getWidth(), 2);
        assertEquals(150, cropped.getHeight(), 2);
    }

    private StickerView addStickerFromPanel() {
        // Opens the sticker panel, clicks item 0 of the grid in the pager's first child and
        // returns the container's last child. The cast throws ClassCastException if the last child
        // is not a StickerView.
        click(R.id.button_mirror_sticker);
        ViewPager pager = activity.findViewById(R.id.vpg_fragment_sticker_frame);
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.rcv_data);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
    }

    private float[] centre(StickerView sticker) {
        // Maps the centre of the saved bitmap through the sticker's canvas matrix into container
        // coordinates. A 100x100 bitmap under a translate of (50, 60) gives (100, 110).
        Bitmap b = sticker.getSavedStickerBitmap();
        float[] p = {b.getWidth() / 2f, b.getHeight() / 2f};
        sticker.getStickerData().getCanvasMatrix().mapPoints(p);
        return p;
    }

    /** Taps the sticker's centre, which selects it for editing; returns that point. */
    private float[] select(StickerView sticker) {
        // Down and up at the same point with no move in between, so the container sees a tap
        // rather than a drag.
        float[] c = centre(sticker);
        touch(activity.stickerContainer, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(activity.stickerContainer, MotionEvent.ACTION_UP, c[0], c[1]);
        idle();
        return c;
    }

    @Test
    public void stickerChosenInThePanelAppearsAndEachSliderChangesIt() {
        // Each tool button opens its panel, a slider is changed, and the sticker's getter must
        // show the change before Done closes the panel. Opacity and blur are set with setProgress,
        // while motion blur and focal zoom are moved by a touch at half the track.
        StickerView sticker = addStickerFromPanel();
        float[] c = select(sticker);

        click(R.id.btn_sticker_transparent);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        // Opacity progress 100 is read back as bitmap alpha 100, so the slider value reaches the
        // sticker unchanged.
        assertEquals(100, sticker.getBitmapAlpha());
        click(R.id.btn_transparent_sticker_done);

        click(R.id.btn_sticker_blur);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_blur)).setProgress(60);
        assertTrue(sticker.getBlurSticker() > 0);
        click(R.id.btn_blur_sticker_done);

        click(R.id.btn_sticker_motion_blur);
        drag((SeekBar) activity.findViewById(R.id.seekbar_sticker_motion_blur_distance), 0.5f);
        assertTrue(sticker.getMotionBlurDistance() > 0);
        click(R.id.btn_motion_blur_sticker_done);

        click(R.id.btn_sticker_focal_zoom);
        drag((SeekBar) activity.findViewById(R.id.seekbar_sticker_focal_zoom_horizontal), 0.5f);
        assertTrue(sticker.getFocalZoomHorizontal() > 0);
    }

    @Test
    public void eraserErasesPartOfTheSticker() {
        StickerView sticker = addStickerFromPanel();
        float[] c = select(sticker);
        // Before erasing, the pixel at (mid, mid) of the saved bitmap must be fully opaque,
        // otherwise the later check could not show any change.
        Bitmap before = sticker.getSavedStickerBitmap();
        int mid = before.getWidth() / 2;
        assertEquals(255, Color.alpha(before.getPixel(mid, mid)));

        click(R.id.btn_sticker_eraser);
        FrameLayout frame = activity.findViewById(R.id.fl_eraser_sticker);
        // The eraser is the last child of its frame. It is drawn into a throwaway 400x800 canvas
        // before and after the stroke, as frames would draw it.
        StickerEraserView eraser = (StickerEraserView) frame.getChildAt(frame.getChildCount() - 1);
        Canvas screen = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        eraser.draw(screen);
        stroke(eraser, c);
        eraser.draw(screen);
        click(R.id.btn_eraser_sticker_done);

        // After Done, the same pixel has alpha below 255, so the erase is written back to the
        // sticker's saved bitmap.
        assertTrue(Color.alpha(sticker.getSavedStickerBitmap().getPixel(mid, mid)) < 255);
    }

    /**
     * Two-pointer form: pointer 1 has id 1, and after the two arrays come meta state 0, button
     * state 0, x and y precision 1, device id 0, edge flags 0, source 0 and flags 0.
     */
    private static void touch(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Down 20 px left of the point, eleven moves every 4 px from -20 to +20, then up 20 px right:
     * a 40 px horizontal stroke through it.
     */
    private static void stroke(View eraser, float[] c) {
        touch(eraser, MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
        for (int i = -20; i <= 20; i += 4) touch(eraser, MotionEvent.ACTION_MOVE, c[0] + i, c[1]);
        touch(eraser, MotionEvent.ACTION_UP, c[0] + 20, c[1]);
    }

    @Test
    public void theEraserHistoryTakesDrawnStrokesOnly() {
        // The tap and the two-finger gesture below must leave undo disabled and the eraser's
        // source pixel at (mid, mid) opaque. Only the single-finger strokes later in the test
        // change the history.
        StickerView sticker = addStickerFromPanel();
        float[] c = select(sticker);
        int mid = sticker.getSavedStickerBitmap().getWidth() / 2;
        click(R.id.btn_sticker_eraser);
        FrameLayout frame = activity.findViewById(R.id.fl_eraser_sticker);
        StickerEraserView eraser = (StickerEraserView) frame.getChildAt(frame.getChildCount() - 1);
        Canvas screen = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        eraser.draw(screen);
        View undo = activity.findViewById(R.id.btn_eraser_undo);
        View redo = activity.findViewById(R.id.btn_eraser_redo);

        // a tap, and a pinch after which one finger goes on across the middle, erase nothing
        touch(eraser, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(eraser, MotionEvent.ACTION_UP, c[0], c[1]);
        eraser.draw(screen);
        touch(eraser, MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
        touch(eraser, MotionEvent.ACTION_MOVE, c[0] - 16, c[1]);
        // Index 1 is shifted into the action's pointer-index bits, so these events say the second
        // pointer went down and then up.
        touch(eraser, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 16, c[1], c[0] + 40, c[1] + 40);
        touch(eraser, MotionEvent.ACTION_MOVE, c[0] - 20, c[1], c[0] + 50, c[1] + 50);
        touch(eraser, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 20, c[1], c[0] + 50, c[1] + 50);
        for (int i = -20; i <= 20; i += 4) touch(eraser, MotionEvent.ACTION_MOVE, c[0] + i, c[1]);
        touch(eraser, MotionEvent.ACTION_UP, c[0] + 20, c[1]);
        eraser.draw(screen);
        assertFalse(undo.isEnabled());
        // getSourceBitmap is read from the eraser itself, before Done writes anything back to the
        // sticker.
        assertEquals(255, Color.alpha(eraser.getSourceBitmap().getPixel(mid, mid)));

        // a stroke after an undo leaves nothing to redo
        stroke(eraser, c);
        eraser.draw(screen);
        undo.performClick();
        // After one stroke and an undo, redo is available.
        assertTrue(redo.isEnabled());
        stroke(eraser, c);
        eraser.draw(screen);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void penStrokeDrawsAndUndoRemovesIt() {
        // Opens the pen panel and picks colour row 2. The drawing surface is a child of
        // collage_main_layout other than collageView; if there are several, the loop keeps the
        // last one.
        click(R.id.button_mirror_pen);
        click(R.id.btn_pen_color);
        clickItem(R.id.list_color, 2);
        ViewGroup edit = activity.findViewById(R.id.collage_main_layout);
        View canvas = null;
        for (int i = 0; i < edit.getChildCount(); i++)
            if (edit.getChildAt(i) != activity.collageView) canvas = edit.getChildAt(i);
        touch(canvas, MotionEvent.ACTION_DOWN, 50, 50);
        // The looper runs between the down and the moves, so work posted on the down event is done
        // before the stroke continues.
        idle();
        // Eleven moves along y = 80 from x = 50 to 150, so (100, 80) lies on the drawn line.
        for (int x = 50; x <= 150; x += 10) touch(canvas, MotionEvent.ACTION_MOVE, x, 80);
        touch(canvas, MotionEvent.ACTION_UP, 150, 80);

        // The stroke is the surface's first child. It is drawn into a bitmap the size of the
        // surface so its pixels can be read.
        View stroke = ((ViewGroup) canvas).getChildAt(0);
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        stroke.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(100, 80)) > 0);

        // btn_pen_left must leave the surface with no children.
        click(R.id.btn_pen_left);
        assertEquals(0, ((ViewGroup) canvas).getChildCount());
    }

    @Test
    public void layersSurviveRecreation() throws Exception {
        // Adds one sticker and one text layer. The sticker's matrix is copied with new Matrix, so
        // the expected value cannot change with the live one.
        StickerView sticker = addStickerFromPanel();
        click(R.id.button_mirror_text);
        ((EditText) activity.findViewById(R.id.text_editor_input)).setText("Kept");
        click(R.id.text_editor_done);
        Matrix m = new Matrix(sticker.getStickerData().getCanvasMatrix());

        // recreate builds a new activity instance, so the test waits for collageView as open does.
        activity = controller.recreate().get();
        for (int i = 0; i < 300 && activity.collageView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idle();
        int stickers = 0, texts = 0;
        // Counts the container's children by type: exactly one sticker and one text must come
        // back, and the sticker's matrix must equal the copy by value.
        for (int i = 0; i < activity.stickerContainer.getChildCount(); i++) {
            View v = activity.stickerContainer.getChildAt(i);
            if (v instanceof StickerView) {
                stickers++;
                assertEquals(m, ((StickerView) v).getStickerData().getCanvasMatrix());
            }
            if (v instanceof TextItemView) texts++;
        }
        assertEquals(1, stickers);
        assertEquals(1, texts);
    }

    @Test
    public void textLayerIsAdded() {
        // The typed text is confirmed with done, and the new TextItemView must be the container's
        // last child.
        click(R.id.button_mirror_text);
        ((EditText) activity.findViewById(R.id.text_editor_input)).setText("Collage");
        click(R.id.text_editor_done);
        View last = activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
        assertTrue(last instanceof TextItemView);
    }

    @Test
    public void packDownloadedInTheShopShowsInTheStickerPanel() throws Exception {
        // Counts the sticker pager's pages before a pack is added.
        click(R.id.button_mirror_sticker);
        ViewPager pager = activity.findViewById(R.id.vpg_fragment_sticker_frame);
        int before = pager.getAdapter().getCount();

        // A folder named party with two 40x40 PNGs is made under the directory
        // AppUtils.getStorageDir returns for "/s/". renameTo returns false on failure, which the
        // assert reports.
        File pack = new File(AppUtils.getStorageDir(activity, "/s/", ""), "party");
        pack.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = png(name, 40, 40, false);
            assertTrue(f.renameTo(new File(pack, name)));
        }
        // the shop list was fetched from the content server at start-up
        AppData.editState = new EditState(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new LinkedHashSet<>());
        click(R.id.btn_sticker_shop);
        // The shop button must start ShopActivity for result with request code 2311. The test
        // answers with a completed download and "party" as the pack to use.
        ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertEquals(2311, shop.requestCode);
        shadowOf(activity).receiveResult(shop.intent, Activity.RESULT_OK,
                new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", "party"));
        idle();

        // The pager gains one page and stays on page 0, and the grid found by rcv_data then has
        // before + 1 items.
        assertEquals(before + 1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(before + 1, ((RecyclerView) activity.findViewById(R.id.rcv_data)).getAdapter().getItemCount());
    }
}
