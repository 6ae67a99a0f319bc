/*
 * Robolectric tests with native graphics for CutActivity, run on a 640x480 blue photo that the
 * editor scales to 320x240. A finger traces an outline over the photo, and the tests check the
 * cut, erasing and restoring with undo and redo, and the edge blur slider. They also check what
 * Save starts for each "from" value and what happens on failure. drag takes points in bitmap
 * pixels and maps them to the screen through the static CutActivity.imageMatrix, and render draws
 * the shown view into an off-screen bitmap because no frames are drawn otherwise. Save completes
 * on other threads, so those tests wait in awaitStarted.
 */
package com.drarerix.face.camera.live.filter.selfie.plugins.log.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarerix.face.camera.live.filter.selfie.header.transformation.MainActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CutPathView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EraserView;
import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;
import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {

    /** A 640x480 blue photo; CutActivity scales it to the 320 px wide screen (320x240). */
    static File writePhoto(File file) throws IOException {
        // The photo is saved at full size; tests then work in the 320x240 coordinates of the
        // editor's currentBitmap.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File photo() throws IOException {
        // Always photo.png in the cache directory, overwritten on each call.
        return writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"));
    }

    /** FileProvider caches its roots statically, but every Robolectric test has new data dirs. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reads the private static field by name and empties its map. The call throws
        // NoSuchFieldException if FileProvider has no field of that name.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        // Runs only messages already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the activity starts another one (AsyncTasks run on threads). */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 500 rounds with 10 ms sleeps, about five seconds, before failing. Each round runs
        // posted results first, then takes the next started intent, which also removes it from the
        // shadow's list.
        for (int i = 0; i < 500; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    static CutActivity open(Intent intent) {
        // setup takes the activity to resumed; rendering once afterwards makes the first draw
        // happen before the test touches the view.
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        idle();
        render(activity);
        return activity;
    }

    static Intent cutIntent(int from, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class);
        // With from 0 the extra is left out, so 0 exercises the case with no from at all. path may
        // be null, as the -5 and -4 tests pass.
        if (from != 0) intent.putExtra("from", from);
        return intent.putExtra("path", path).putExtra("orientationImage", 0).putExtra("shop", false);
    }

    /** Drags one finger through the given bitmap points, mapped to the screen as shown. */
    static void drag(View view, float... bitmapPoints) {
        // Cloned so that mapPoints does not overwrite the caller's array. Values come in x,y
        // pairs: the first pair is ACTION_DOWN, the last ACTION_UP and the rest ACTION_MOVE, at
        // event times t + i. At least two pairs are needed so there is both a down and an up.
        float[] p = bitmapPoints.clone();
        CutActivity.imageMatrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < p.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, p[i], p[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    static View shown(CutActivity activity) {
        // The first child of R.id.linear is what the editor currently shows: a CutPathView while
        // tracing, an EraserView once the cut is made.
        return activity.<android.view.ViewGroup>findViewById(R.id.linear).getChildAt(0);
    }

    /** Renders the shown view once, as a frame would. */
    static void render(CutActivity activity) {
        View view = shown(activity);
        // The bitmap takes the view's size, so the view must be laid out; a zero width or height
        // makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Traces the rectangle (50,10)-(250,160) of the photo and lets go where it started. */
    static CutActivity openAndCut(Intent intent) {
        CutActivity activity = open(intent);
        // Five points, ending on the start, so the traced outline is closed; the cut spans x 50 to
        // 250 and y 10 to 160.
        drag(shown(activity), 50, 10, 250, 10, 250, 160, 50, 160, 50, 10);
        return activity;
    }

    static int alpha(CutActivity activity, int x, int y) {
        // Coordinates are in the 320x240 currentBitmap, not the 640x480 photo.
        return Color.alpha(activity.currentBitmap.getPixel(x, y));
    }

    private static Intent openFromHome(Consumer<MainActivity> entry, File photo, boolean crops) {
        // Grants the media permission, starts MainActivity, calls one entry method and answers the
        // picker it starts with the photo's file URI. With crops true, the UCropActivity it then
        // starts is run through setup, and that activity's result code and intent are fed back.
        // The next started intent is returned for the caller to check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        entry.accept(main);
        idle();
        Intent picker = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        if (crops) {
            Intent crop = shadowOf(main).getNextStartedActivity();
            UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
            shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            idle();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpensOnThePhoto(Intent intent) {
        // The editor must open in tracing mode on a 320x240 copy that is blue at its centre (160,
        // 120).
        assertEquals(CutActivity.class.getName(), intent.getComponent().getClassName());
        CutActivity cut = open(intent);
        assertTrue(shown(cut) instanceof CutPathView);
        assertEquals(320, cut.currentBitmap.getWidth());
        assertEquals(240, cut.currentBitmap.getHeight());
        assertEquals(Color.BLUE, cut.currentBitmap.getPixel(160, 120));
    }

    @Test
    public void everyHomeEntryOpensTheCutEditorOnThePhoto() throws IOException {
        File photo = photo();
        // Four MainActivity entries are called with a null view; the first two go through the
        // cropper, the last two go straight from the picker.
        assertOpensOnThePhoto(openFromHome(main -> main.onCut(null), photo, true));
        assertOpensOnThePhoto(openFromHome(main -> main.onCutPhoto(null), photo, true));
        assertOpensOnThePhoto(openFromHome(main -> main.onCutBottomSheetHome(null), photo, false));
        assertOpensOnThePhoto(openFromHome(main -> main.onCutToShare(null), photo, false));
    }

    @Test
    public void tracingAClosedOutlineCutsItOut() throws IOException {
        CutActivity activity = openAndCut(cutIntent(0, photo().getAbsolutePath()));

        // After the outline closes, the tabs show, the eraser replaces the tracing view and a
        // fragment fills R.id.content. Pixel (150, 80) inside the outline stays at alpha 255,
        // while (20, 200) outside becomes 0.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tablayout_cut).getVisibility());
        assertTrue(shown(activity) instanceof EraserView);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.content));
        assertEquals(255, alpha(activity, 150, 80));
        assertEquals(0, alpha(activity, 20, 200));
    }

    @Test
    public void aShortDragCutsNothing() throws IOException {
        CutActivity activity = open(cutIntent(0, photo().getAbsolutePath()));
        // This outline ends where it began but spans only about 5 px, so the tracing view stays
        // and the tabs remain hidden.
        drag(shown(activity), 50, 10, 55, 12, 50, 10);

        assertTrue(shown(activity) instanceof CutPathView);
        assertEquals(View.GONE, activity.findViewById(R.id.tablayout_cut).getVisibility());
    }

    @Test
    public void eraseAndRestoreChangeTheCutAndUndoRedoRestoreIt() throws IOException {
        CutActivity activity = openAndCut(cutIntent(0, photo().getAbsolutePath()));
        render(activity);
        View undo = activity.findViewById(R.id.btn_eraser_undo);
        View redo = activity.findViewById(R.id.btn_eraser_redo);
        assertFalse(undo.isEnabled());
        // The disabled text colour is kept so the test can see undo's text change once it is
        // enabled.
        int disabledColour = ((TextView) undo).getCurrentTextColor();

        // The last point is repeated, so (200, 80) is sent as a move and the up lands on the same
        // spot.
        drag(shown(activity), 100, 80, 150, 80, 200, 80, 200, 80);
        render(activity);
        // The stroke along y = 80 lowers alpha at (150, 80) below half.
        assertTrue(alpha(activity, 150, 80) < 128);
        assertTrue(undo.isEnabled());
        // the word shows the button's state
        assertNotEquals(disabledColour, ((TextView) undo).getCurrentTextColor());

        undo.performClick();
        render(activity);
        // Undo brings alpha back to 255 and moves the single step over to redo; redo then erases
        // again.
        assertEquals(255, alpha(activity, 150, 80));
        assertTrue(redo.isEnabled());
        assertFalse(undo.isEnabled());

        redo.performClick();
        render(activity);
        assertTrue(alpha(activity, 150, 80) < 128);

        activity.findViewById(R.id.btn_redraw_cut).performClick();
        drag(shown(activity), 100, 80, 150, 80, 200, 80, 200, 80);
        render(activity);
        // After btn_redraw_cut, the same drag brings alpha back above half.
        assertTrue(alpha(activity, 150, 80) > 128);
    }

    @Test
    public void switchingToRestoreAfterAnUndoLeavesNothingToRedo() throws IOException {
        CutActivity activity = openAndCut(cutIntent(0, photo().getAbsolutePath()));
        render(activity);
        View redo = activity.findViewById(R.id.btn_eraser_redo);
        drag(shown(activity), 100, 80, 150, 80, 200, 80, 200, 80);
        render(activity);
        activity.findViewById(R.id.btn_eraser_undo).performClick();
        render(activity);
        assertTrue(redo.isEnabled());

        // Changing to the restore brush after an undo leaves redo disabled.
        activity.findViewById(R.id.btn_redraw_cut).performClick();
        render(activity);
        assertFalse(redo.isEnabled());
    }

    @Test
    public void theBlurSliderFeathersTheEdge() throws IOException {
        CutActivity activity = openAndCut(cutIntent(0, photo().getAbsolutePath()));
        // (52, 80) is 2 px inside the left edge at x = 50 and fully opaque before any blur.
        assertEquals(255, alpha(activity, 52, 80));

        activity.tabLayout.getTabAt(1).select();
        idle();
        // After tab 1 is selected and blur is set to 60, that edge pixel falls below half, while
        // (150, 85), far from every edge, stays within 15 of 255.
        activity.<SeekBar>findViewById(R.id.seekbar_blur_cut).setProgress(60);

        assertTrue(alpha(activity, 52, 80) < 128);
        assertEquals(255, alpha(activity, 150, 85), 15);
    }

    @Test
    public void saveSendsTheCutToTheShareScreen() throws Exception {
        // FileProvider's cached roots are cleared before this test shares a file.
        forgetFileProviderRoots();
        // The crop stand-in leaves the cropped photo in this private file for the -5 entry.
        writePhoto(RuntimeEnvironment.getApplication().getFileStreamPath("tmp191119"));
        CutActivity activity = openAndCut(cutIntent(-5, null));

        activity.findViewById(R.id.btnSave).performClick();
        // The KEY_CHOOSE extra must be a content URI whose image is about 201x151. That is the
        // traced span of 50 to 250 and 10 to 160 with both ends counted, within 2 px. The editor
        // then finishes.
        Intent share = awaitStarted(activity);

        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        Uri uri = Uri.parse(share.getStringExtra("KEY_CHOOSE"));
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertEquals(201, saved.getWidth(), 2);
            assertEquals(151, saved.getHeight(), 2);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheEditorOpen() throws Exception {
        CutActivity activity = openAndCut(cutIntent(0, photo().getAbsolutePath()));
        // a file stands where the picture folder should be, so the picture cannot be written
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        // mkdirs creates the parent folder; createNewFile returns false if the path already
        // exists, which the assert reports.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());

        activity.findViewById(R.id.btnSave).performClick();
        String error = activity.getString(R.string.frame_editor_save_error);
        // Polls up to 500 times for the error toast; after it appears, the editor must not be
        // finishing and nothing may have been started.
        for (int i = 0; i < 500 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }

        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPhotoThatCannotBeDecodedClosesTheEditor() throws IOException {
        File notAPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(notAPhoto)) {
            out.write("not a picture".getBytes());
        }
        // Text bytes saved as note.png cannot be decoded. setup alone leaves the activity
        // finishing, with the loading error as the latest toast.
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, cutIntent(-3, notAPhoto.getAbsolutePath())).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.collage_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveSendsABackgroundCutToTheFrameEditor() throws Exception {
        // From -3 with shop extras, Save must start FrameEditorActivity with fromFrame -3, shop
        // true and the package copied, and leave a non-empty private file tmp191119.
        CutActivity activity = openAndCut(cutIntent(-3, photo().getAbsolutePath())
                .putExtra("shop", true).putExtra("typeItem", "background").putExtra("package", "pack1"));

        activity.findViewById(R.id.btnSave).performClick();
        Intent editor = awaitStarted(activity);

        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(-3, editor.getIntExtra("fromFrame", 0));
        assertTrue(editor.getBooleanExtra("shop", false));
        assertEquals("pack1", editor.getStringExtra("package"));
        assertTrue(activity.getFileStreamPath("tmp191119").length() > 0);
    }

    @Test
    public void saveOfACutPhotoPicksABackgroundThenOpensTheFrameEditor() throws Exception {
        // From -4, Save first starts a chooser. Answering it with a background file opens
        // FrameEditorActivity with fromFrame -2, a non-empty selectedImagePath file and a
        // background file of the same length as the picked one.
        writePhoto(RuntimeEnvironment.getApplication().getFileStreamPath("tmp191119"));
        CutActivity activity = openAndCut(cutIntent(-4, null));

        activity.findViewById(R.id.btnSave).performClick();
        Intent chooser = awaitStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File background = writePhoto(new File(activity.getCacheDir(), "background.png"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(background)));
        Intent editor = awaitStarted(activity);

        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(-2, editor.getIntExtra("fromFrame", 0));
        assertTrue(new File(editor.getStringExtra("selectedImagePath")).length() > 0);
        assertEquals(background.length(), new File(editor.getStringExtra("background")).length());
    }
}
