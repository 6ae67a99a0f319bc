/*
 * Robolectric tests of the frame editor's brush tool, with native graphics so pixel values are
 * real. Each test opens the editor on a 200x300 photo whose left half is dark grey and right half
 * white. It picks a brush tab and list item, draws one vertical stroke through touch events and
 * reads pixels of the painted bitmap at mid-height. Positions are given as fractions of the
 * picture and mapped through the fragment's matrix, so the checks don't depend on screen size.
 */
package app.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.properties.tabs.BrushView;
import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;
import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import shadows.ShadowAssetList;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAssetList.class)
public class BrushFragmentTest {
    /**
     * Opaque dark grey of the photo's left half; pixels the stroke doesn't reach must still equal
     * it.
     */
    private static final int DARK = 0xFF404040;
    /**
     * The colour that list item 3 of tab 2 is expected to paint.
     */
    private static final int RED = Color.parseColor("#F44336");

    private FrameEditorActivity editor;
    private BrushFragment brush;
    private BrushView view;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the frame editor on a photo that is dark grey on the left half and white on the right. */
    @Before
    public void openBrushTool() throws IOException {
        // What the device does for the manifest's provider: Picasso gets its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // Columns 0..99 become DARK, so the edge lies at x 100, half the width. Fraction 0.25
        // falls in the dark half.
        for (int x = 0; x < 100; x++) for (int y = 0; y < 300; y++) photo.setPixel(x, y, DARK);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so DARK comes back exactly after decoding.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", file.getAbsolutePath()).putExtra("fromFile", true);
        editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        editor.findViewById(R.id.btn_tool_brush).performClick();
        idle();
        brush = (BrushFragment) editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container);
        // The BrushView is the first child of the brushes container.
        view = (BrushView) ((RelativeLayout) brush.getView().findViewById(R.id.linear_brushes)).getChildAt(0);
    }

    private void selectTab(int position) {
        ((TabLayout) brush.getView().findViewById(R.id.tablayout_brushes)).getTabAt(position).select();
        idle();
    }

    private void tapListItem(int position) {
        RecyclerView list = brush.getView().findViewById(R.id.listBrushes);
        // Measuring and laying the list out by hand makes it create view holders;
        // findViewHolderForAdapterPosition returns null for rows never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A vertical stroke at x (a fraction of the picture's width) from 20% to 80% of its height. */
    private void stroke(float x) {
        Bitmap painted = view.getSourceBitmap();
        // Eleven points with x fixed and y stepping by 0.06 of the height, from 0.2 to 0.2 + 0.06
        // * 10 = 0.8.
        float[] points = new float[22];
        for (int i = 0; i <= 10; i++) {
            points[2 * i] = x * painted.getWidth();
            points[2 * i + 1] = (0.2f + 0.06f * i) * painted.getHeight();
        }
        // Maps the bitmap coordinates in place to the view's coordinates, where touch events are
        // delivered.
        brush.matrix.mapPoints(points);
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp: DOWN at the first point, MOVE through the next ten, UP
        // at the last.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[2 * i], points[2 * i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[20], points[21], 0));
    }

    private int pixel(float x) {
        Bitmap painted = view.getSourceBitmap();
        // Samples at half height, inside the stroke's 20% to 80% span.
        return painted.getPixel((int) (x * painted.getWidth()), painted.getHeight() / 2);
    }

    @Test
    public void saveHandsThePaintedPictureToTheFrameEditor() throws Exception {
        selectTab(2);
        tapListItem(3);
        stroke(0.25f);
        assertEquals(RED, pixel(0.25f));

        brush.getView().findViewById(R.id.btnSave_brush).performClick();
        idle();

        // editedBitmap is private, so reflection reads it. assertSame then checks that the painted
        // bitmap object itself was handed over.
        java.lang.reflect.Field edited = FrameEditorActivity.class.getDeclaredField("editedBitmap");
        edited.setAccessible(true);
        Bitmap result = (Bitmap) edited.get(editor);
        assertSame(view.getSourceBitmap(), result);
        // Saving also removes the tool fragment from its container.
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container));
    }

    @Test
    public void bitmapBrushStampsTheBrushSetAlongTheStroke() {
        stroke(0.25f);
        Bitmap painted = view.getSourceBitmap();
        // The stroke's first point, at 20% of the height, where a stamp must have changed the dark
        // pixel.
        int stamped = painted.getPixel((int) (0.25f * painted.getWidth()), (int) (0.2f * painted.getHeight()));
        assertNotEquals(DARK, stamped);
        // Fraction 0.05 is away from the stroke, so it stays DARK.
        assertEquals(DARK, pixel(0.05f));
    }

    @Test
    public void blendStrokeTintsThePhotoButKeepsItsShade() {
        selectTab(3);
        tapListItem(3);
        stroke(0.25f);
        int blended = pixel(0.25f);
        assertNotEquals(DARK, blended);
        assertNotEquals(RED, blended);
        // Red well above green shows the red tint; red below pure red's shows the dark shade still
        // darkens it.
        assertTrue(Color.red(blended) > Color.green(blended) + 40);
        assertTrue(Color.red(blended) < Color.red(RED));
    }

    @Test
    public void blurStrokeSoftensTheEdgeUnderIt() {
        selectTab(4);
        stroke(0.5f);
        // Fraction 0.47 (x 94 of 200) sits just on the dark side of the edge. Once blurred it
        // mixes with white, ending lighter than DARK but short of white.
        int nearEdge = pixel(0.47f);
        assertTrue(Color.red(nearEdge) > Color.red(DARK) + 10);
        assertTrue(Color.red(nearEdge) < 250);
        assertEquals(DARK, pixel(0.05f));
    }

    @Test
    public void eraserRestoresThePhoto() {
        selectTab(2);
        tapListItem(3);
        stroke(0.25f);
        assertEquals(RED, pixel(0.25f));

        selectTab(1);
        // Tab 1 erases: the same stroke over the red brings back the photo's DARK.
        stroke(0.25f);
        assertEquals(DARK, pixel(0.25f));
    }

    @Test
    public void customColourItemOpensTheWheelAndOkPaintsThePickedColour() {
        selectTab(2);
        tapListItem(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = (ColorPickerView) shadowOf(dialog).getView();
        long now = SystemClock.uptimeMillis();
        // A touch at (5, 40) on the wheel selects the colour there; the test checks only that it
        // is not white.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 40, 0));
        int picked = wheel.getSelectedColor();
        assertNotEquals(Color.WHITE, picked);

        // OK makes the picked colour the brush colour, so the stroke must paint exactly that
        // value.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        stroke(0.25f);
        assertEquals(picked, pixel(0.25f));
    }
}
