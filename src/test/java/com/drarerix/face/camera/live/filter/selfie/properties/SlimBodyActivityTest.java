/*
 * Robolectric tests for the body-slimming editor with native graphics. Each test writes a 90x60
 * grey photo with a black band 30 px wide, opens the editor on its path, and measures the band in
 * what the canvas shows. One test moves the strength slider and checks that the band narrows while
 * the picture keeps its size. Another opens the hair-colour mode and brushes one stroke. The last
 * saves and follows the result into the share screen.
 */
package com.drarerix.face.camera.live.filter.selfie.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.drarerix.face.camera.live.filter.selfie.plugins.log.state.CutActivityTest;
import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;
import com.drarerix.face.camera.live.filter.selfie.properties.tabs.BrushView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import bitmap.BitmapLoader;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlimBodyActivityTest {

    /**
     * Opaque mid grey. The checks compare pixels for exact equality, so untouched pixels must come
     * out bit-for-bit equal.
     */
    private static final int GREY = 0xFF808080;

    /**
     * A grey 90x60 photo with a black body 30 px wide in the middle (x 30..59).
     */
    private static String writePhoto() throws IOException {
        Bitmap photo = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                photo.setPixel(x, y, Color.BLACK);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * hairColor true adds the HairColor extra, and the canvas's first child is then read as a
     * BrushView instead of the plain ImageView that shown expects.
     */
    private static SlimBodyActivity start(boolean hairColor) throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class)
                .putExtra("path", writePhoto()).putExtra("orientationImage", 0);
        if (hairColor) {
            intent.putExtra("HairColor", true);
        }
        return Robolectric.buildActivity(SlimBodyActivity.class, intent).setup().get();
    }

    /**
     * The picture is read from the first child of the canvas frame.
     */
    private static Bitmap shown(SlimBodyActivity activity) {
        ImageView image = (ImageView) ((FrameLayout) activity.findViewById(R.id.fml_slim_canvas)).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Counts the pixels in row y whose red channel is below 64. Grey has red 128 and black has 0,
     * so row 30 of the original photo gives exactly 30.
     */
    private static int blackWidth(Bitmap bitmap, int y) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (Color.red(bitmap.getPixel(x, y)) < 64) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theSliderNarrowsTheMiddleAndKeepsTheSize() throws IOException {
        SlimBodyActivity activity = start(false);
        assertEquals(30, blackWidth(shown(activity), 30));

        ((SeekBar) activity.findViewById(R.id.seek_slim_strength)).setProgress(100);

        // The slider listener runs inside setProgress, so the new bitmap is read straight away
        // without idling.
        Bitmap slim = shown(activity);
        assertEquals(90, slim.getWidth());
        assertEquals(60, slim.getHeight());
        // The band must drop below 25 px while a pixel near the left edge stays grey and the
        // centre column 45 stays black. This shows the picture is pulled in toward the middle
        // rather than shifted or scaled as a whole.
        assertTrue(blackWidth(slim, 30) < 25);
        assertEquals(GREY, slim.getPixel(2, 30));
        assertEquals(Color.BLACK, slim.getPixel(45, 30));
    }

    @Test
    public void aHairColourStrokeTintsOnlyWhereItIsBrushed() throws IOException {
        SlimBodyActivity activity = start(true);
        shadowOf(Looper.getMainLooper()).idle();
        View canvas = activity.findViewById(R.id.fml_slim_canvas);
        BrushView brush = (BrushView) ((FrameLayout) canvas).getChildAt(0);
        // Maps the stroke from bitmap coordinates (y 15, x 10 to 80) into view coordinates,
        // assuming the 90x60 picture is fitted and centred in the canvas. The idle above gives the
        // canvas its laid-out size first.
        Matrix toView = new Matrix();
        toView.setRectToRect(new RectF(0, 0, 90, 60), new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                Matrix.ScaleToFit.CENTER);
        float[] stroke = {10, 15, 80, 15};
        toView.mapPoints(stroke);

        long now = SystemClock.uptimeMillis();
        // Down, move and up are dispatched at the same timestamp along one horizontal line.
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stroke[0], stroke[1], 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, stroke[2], stroke[3], 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stroke[2], stroke[3], 0));

        Bitmap painted = brush.getSourceBitmap();
        // Pixel (20,15) lies on the stroke and must turn clearly red. (20,45) is below the stroke
        // and stays exactly grey, and (45,45) in the band stays black.
        int brushed = painted.getPixel(20, 15);
        assertTrue(Color.red(brushed) > Color.blue(brushed) + 40);
        assertEquals(GREY, painted.getPixel(20, 45));
        assertEquals(Color.BLACK, painted.getPixel(45, 45));
    }

    @Test
    public void saveOpensTheShareScreenWithTheResult() throws Exception {
        CutActivityTest.forgetFileProviderRoots();
        SlimBodyActivity activity = start(false);
        ((SeekBar) activity.findViewById(R.id.seek_slim_strength)).setProgress(100);
        // The slimmed band width is recorded before saving, so the saved file can be checked for
        // the same result.
        int width = blackWidth(shown(activity), 30);

        activity.findViewById(R.id.btn_slim_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // saved through the app's saver: a content Uri that the share screen can hand on
        Uri uri = Uri.parse(share.getStringExtra("KEY_CHOOSE"));
        assertEquals("content", uri.getScheme());
        // Read back through the app's loader, the saved image must keep width 90 and the recorded
        // band width.
        Bitmap saved = BitmapLoader.loadBitmap(activity, uri, 0, 4000);
        assertEquals(90, saved.getWidth());
        assertEquals(width, blackWidth(saved, 30));
        // Saving also finishes the editor.
        assertTrue(activity.isFinishing());
    }
}
