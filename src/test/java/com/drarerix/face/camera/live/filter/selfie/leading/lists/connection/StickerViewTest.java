/*
 * Robolectric tests of StickerView placed alone in a FrameLayout. The sticker is a 100×100 bitmap
 * with a red square from 20 to 79 and a transparent margin, translated by (50, 50). On screen the
 * bitmap therefore spans 50..150, with its centre at (100, 100). A listener records the edit-mode
 * and delete events in order, and keeps the bitmap and matrix passed to onDuplicate. touch builds
 * multi-pointer events for the container, and map turns sticker-local points into container
 * coordinates through the current canvas matrix.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private FragmentActivity activity;
    private FrameLayout container;
    private StickerView sticker;
    /**
     * Events are appended in the order the listener receives them, so the tests read the first or
     * the last entry.
     */
    private final List<String> events = new ArrayList<>();
    private Bitmap duplicated;
    private Matrix duplicateMatrix;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // a red square with a transparent margin, as stickers have
        bitmap.eraseColor(Color.TRANSPARENT);
        // The red square covers bitmap pixels 20..79. With the 50 px translation that is screen
        // pixels 70..129, so screen x 71 lies one pixel inside its left edge.
        for (int y = 20; y < 80; y++) for (int x = 20; x < 80; x++) bitmap.setPixel(x, y, Color.RED);
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker = new StickerView(activity, bitmap, null, icon, icon, "stickers/a/1.png", null);
        sticker.setStickerViewEditModeListener(new StickerView.DecorateListener() {
            public void onEditModeStarted(StickerView view) {
                events.add("started");
            }

            public void onDuplicate(Bitmap b, Matrix m) {
                duplicated = b;
                duplicateMatrix = m;
            }

            public void onEditModeFinished(StickerView view) {
                events.add("finished");
            }

            public void onStickerDeleted(StickerView view) {
                events.add("deleted");
            }
        });
        Matrix m = new Matrix();
        m.setTranslate(50, 50);
        sticker.setCanvasMatrix(m);
        container.addView(sticker);
        ShadowLooper.idleMainLooper();
    }

    private boolean touch(int action, float... xy) {
        // The arguments are x,y pairs, one per pointer; pointer ids are 0..n-1 in the order given.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // After the pointer arrays come metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The return value is whether the container consumed the event; the pass-through check
        // depends on it.
        return container.dispatchTouchEvent(e);
    }

    private float[] map(float x, float y) {
        float[] p = {x, y};
        sticker.getStickerData().getCanvasMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void stickerIsSelectedMovedScaledAndRotatedByTouch() {
        // A tap at the bitmap's centre selects the sticker and starts edit mode.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals("started", events.get(0));
        assertTrue(sticker.isEditing());

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The drag moves the sticker by (+30, +20), so local (0, 0) goes from (50, 50) to (80,
        // 70).
        touch(MotionEvent.ACTION_MOVE, 130, 120);
        touch(MotionEvent.ACTION_UP, 130, 120);
        assertEquals(80f, map(0, 0)[0], 0.01f);
        assertEquals(70f, map(0, 0)[1], 0.01f);

        // fingers 40 px apart spread to 80 px, then turn a quarter turn clockwise
        touch(MotionEvent.ACTION_DOWN, 110, 120);
        // The second finger goes down as pointer index 1, which is encoded into the action by the
        // pointer-index shift.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 120, 150, 120);
        touch(MotionEvent.ACTION_MOVE, 90, 120, 170, 120);
        // The vector between the fingers turns from (80, 0) to (0, 80). With y pointing down that
        // is a clockwise quarter turn, and its length stays 80.
        touch(MotionEvent.ACTION_MOVE, 130, 80, 130, 160);
        assertEquals(2f, sticker.getScale(), 0.01f);
        float[] origin = map(0, 0), right = map(1, 0);
        // After a 2× scale and that turn, the local x axis maps to (0, 2): straight down, twice as
        // long.
        assertEquals(0f, right[0] - origin[0], 0.01f);
        assertEquals(2f, right[1] - origin[1], 0.01f);

        // a touch beside the sticker passes through and ends edit mode
        touch(MotionEvent.ACTION_UP, 130, 160);
        // (5, 400) is far outside the bitmap, so the container does not consume the event.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 5, 400));
        assertFalse(sticker.isEditing());
        assertEquals("finished", events.get(events.size() - 1));
    }

    @Test
    public void longPressDuplicatesAndDeleteIconRemovesAfterConfirm() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Holding the finger for one second of looper time triggers the long press.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The duplicate receives the sticker's own saved bitmap object, together with a matrix
        // equal to the current one.
        assertSame(sticker.getSavedStickerBitmap(), duplicated);
        assertEquals(sticker.getStickerData().getCanvasMatrix(), duplicateMatrix);
        touch(MotionEvent.ACTION_UP, 100, 100);

        // the delete icon sits on the top-left corner while selected
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The sticker is only removed once the confirmation dialog's positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, container.getChildCount());
        assertEquals("deleted", events.get(events.size() - 1));
    }

    private int pixel(int x, int y) {
        // The canvas is big enough to hold the sticker at its 50 px offset. Deselecting first
        // keeps selection decorations from covering the sampled pixel.
        Bitmap out = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        sticker.setViewSelected(false);
        sticker.draw(new Canvas(out));
        return out.getPixel(x, y);
    }

    @Test
    public void alphaBlurMotionBlurAndFocalZoomChangeTheDrawnSticker() {
        // Screen (100, 100) is bitmap (50, 50), well inside the red square.
        assertEquals(255, Color.alpha(pixel(100, 100)));
        sticker.setBitmapAlpha(100);
        // The tolerance of 2 allows for rounding of alpha 100 when it is drawn.
        assertEquals(100, Color.alpha(pixel(100, 100)), 2);
        sticker.setBitmapAlpha(255);

        // the red square's edge gets soft: just inside it is no longer fully opaque
        assertEquals(255, Color.alpha(pixel(71, 100)));
        sticker.setBlurSticker(4);
        int blurred = Color.alpha(pixel(71, 100));
        assertTrue(blurred < 255);
        sticker.setMotionBlur(2f, 0f);
        assertTrue(Color.alpha(pixel(71, 100)) < blurred);
        // After updateTransform with all zeros, the edge pixel is fully opaque again, even though
        // setBlurSticker(4) was called above.
        sticker.updateTransform(0, 0, 0, 0, 0);
        assertEquals(255, Color.alpha(pixel(71, 100)));
        sticker.setFocalZoom(100, 100);
        // After a focal zoom centred on (100, 100), the pixel near the square's top-left corner is
        // no longer fully opaque.
        assertTrue(Color.alpha(pixel(71, 71)) < 255);
    }
}
