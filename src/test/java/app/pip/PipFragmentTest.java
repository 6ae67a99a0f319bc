/*
 * Robolectric tests for PipFragment inside FrameEditorActivity, run with native graphics so that
 * real pixels can be read back. openPipTool writes a striped 200x300 photo to the cache, opens the
 * editor on it, taps the PIP tool button and takes the fragment placed in the tool container.
 * AsyncTask work runs inline, so modules load synchronously. Each test then drives the fragment
 * through its lists, tabs, slider, an activity result or its buttons. It reads pixels from the
 * single PipCanvasView in layoutContent, using the window and frame coordinates given in the class
 * comment.
 */
package app.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.PipCanvasView;
import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Module 1 (assets pip/*_1.png, 120x160) has its window at x 20..99, y 30..129 inside a pink
 * frame with a dark edge; module 2 has its window at x 10..69, y 10..89. The photo is red and
 * blue stripes 10 px wide over a green lower half.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipFragmentTest {
    private static final int BLUE = Color.BLUE;

    private FrameEditorActivity editor;
    private PipFragment pip;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openPipTool() throws Exception {
        // Runs AsyncTask bodies at once on the calling thread, so module scans finish before
        // idle() returns. leavingWhileANewModuleIsScannedIsNoCrash swaps this executor for a queue
        // so it can hold a scan back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // What the device does for the manifest's provider: Picasso gets its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The adapter keeps its selection in a static field, which would carry over from one test
        // to the next. Setting it to -1 before the editor is built gives every test the same
        // starting state.
        Field selected = sticker.adapter2.StickerAdapter.class.getDeclaredField("selectedIndex");
        selected.setAccessible(true);
        selected.setInt(null, -1);
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 300; y++) {
                // The upper half (y below 150) alternates 10 px columns: x 0..9 red, 10..19 blue,
                // and so on. For example, x 11 is blue, and x 60 is red because 60/10 = 6 is even.
                // The lower half is all green.
                photo.setPixel(x, y, y >= 150 ? Color.GREEN : (x / 10) % 2 == 0 ? Color.RED : BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", file.getAbsolutePath()).putExtra("fromFile", true);
        // The editor loads the photo from the path in the extras. setup() takes the activity
        // through create, start and resume before the tool button is clicked.
        editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        editor.findViewById(R.id.btn_tool_pip).performClick();
        idle();
        // The tool's fragment is looked up in editor_tool_container. Other tests expect that
        // container to be empty once the tool closes.
        pip = (PipFragment) editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container);
    }

    private PipCanvasView preview() {
        // Asserting exactly one child checks that a rebuild replaces the old canvas instead of
        // adding a second one next to it.
        RelativeLayout content = pip.getView().findViewById(R.id.layoutContent);
        assertEquals(1, content.getChildCount());
        return (PipCanvasView) content.getChildAt(0);
    }

    private void tapItem(int listId, int position, int targetId) {
        RecyclerView list = pip.getView().findViewById(listId);
        // Measuring and laying out the list at 2000x200 makes RecyclerView bind the rows that fit.
        // Without a layout pass, findViewHolderForAdapterPosition returns null and the click below
        // cannot be made.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(targetId).performClick();
        idle();
    }

    private void selectTab(int position) {
        ((TabLayout) pip.getView().findViewById(R.id.tablayout_pip)).getTabAt(position).select();
        idle();
    }

    @Test
    public void openingTheToolShowsTheFirstModuleAroundThePhoto() {
        // Module 1's frame is 120 px wide. (60,50) and (60,120) both lie in its window (x 20..99,
        // y 30..129) and show the photo's red stripe and green lower half. (16,80) is the pink
        // frame, (12,80) is its dark edge, and (11,15), outside the window, shows blue.
        Bitmap shown = preview().getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(60, 50));
        assertEquals(Color.GREEN, shown.getPixel(60, 120));
        assertEquals(Color.rgb(233, 30, 99), shown.getPixel(16, 80));
        assertEquals(Color.rgb(40, 40, 40), shown.getPixel(12, 80));
        assertEquals(BLUE, shown.getPixel(11, 15));
    }

    @Test
    public void choosingAnotherModuleRebuildsThePreview() {
        PipCanvasView first = preview();
        tapItem(R.id.rcyPip_module, 1, R.id.imv_item_sticker_frame);

        PipCanvasView second = preview();
        assertNotSame(first, second);
        // Module 2's window spans x 10..69, y 10..89, so (11,15) now falls inside the window and
        // reads red instead of the blue seen around module 1.
        assertEquals(Color.RED, second.getBitmap().getPixel(11, 15));
    }

    @Test
    public void aModuleResultReplacesThePreview() throws IOException {
        PipCanvasView before = preview();
        // A solid yellow module makes every pixel it covers easy to spot. It is written under the
        // private file name that the result handler reads.
        Bitmap module = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        module.eraseColor(Color.YELLOW);
        try (FileOutputStream out = editor.openFileOutput("tmp191119", 0)) {
            module.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered straight to the fragment, with position 1 in the extras, as a
        // returning activity would deliver it.
        pip.onActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        idle();

        assertNotSame(before, preview());
        assertEquals(Color.YELLOW, preview().getBitmap().getPixel(11, 15));
    }

    @Test
    public void leavingWhileANewModuleIsScannedIsNoCrash() {
        List<Runnable> scans = new ArrayList<>();
        // Queues scans instead of running them, so the tap below leaves exactly one scan pending.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        tapItem(R.id.rcyPip_module, 1, R.id.imv_item_sticker_frame);
        assertEquals(1, scans.size());

        pip.getView().findViewById(R.id.btnBack_pip).performClick();
        idle();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container));
        // The queued scan runs only after the fragment has been removed, so its completion meets a
        // detached fragment. The test passes if nothing throws.
        scans.get(0).run();
        idle();
    }

    @Test
    public void anEffectChangesTheForegroundOnly() {
        selectTab(1);
        tapItem(R.id.rcyPip_foreground, 1, R.id.thumbnaill);

        Bitmap shown = preview().getBitmap();
        // A window pixel with equal red, green and blue is grey, so the effect at list position 1
        // turned the red photo grey. The background at (11,15) stays pure blue, which shows that
        // only the foreground changed.
        int window = shown.getPixel(60, 50);
        assertEquals(Color.red(window), Color.green(window));
        assertEquals(Color.red(window), Color.blue(window));
        assertEquals(BLUE, shown.getPixel(11, 15));
    }

    @Test
    public void theBlurSliderBlursTheBackground() {
        selectTab(2);
        pip.getView().findViewById(R.id.blur_foreground).performClick();
        assertEquals(View.VISIBLE, pip.getView().findViewById(R.id.layoutBlur).getVisibility());
        ((SeekBar) pip.getView().findViewById(R.id.seekbarBlur_pip)).setProgress(100);

        // After progress 100, the blurred background pixel mixes the red and blue columns, so both
        // channels exceed 40. The window pixel stays pure red.
        Bitmap shown = preview().getBitmap();
        int background = shown.getPixel(11, 15);
        assertTrue(Color.red(background) > 40 && Color.blue(background) > 40);
        assertEquals(Color.RED, shown.getPixel(60, 50));
    }

    @Test
    public void saveHandsTheComposedPictureToTheFrameEditor() throws Exception {
        Bitmap composed = preview().getBitmap();
        pip.getView().findViewById(R.id.btnSave_pip).performClick();
        idle();

        // editedBitmap is private, so it is read by reflection. sameAs compares pixels, so the
        // saved bitmap must match the preview exactly.
        Field edited = FrameEditorActivity.class.getDeclaredField("editedBitmap");
        edited.setAccessible(true);
        assertTrue(composed.sameAs((Bitmap) edited.get(editor)));
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container));
    }
}
