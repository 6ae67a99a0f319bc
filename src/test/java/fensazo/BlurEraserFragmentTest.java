/*
 * Opens the colour splash editor from the home screen on a picked all-red 60 by 90 photo and
 * checks its display, brushing and saving. Setup mirrors a user picking the photo: the permission
 * is granted, the picker intent is answered with the cached PNG's URI, then the fragment and its
 * mask view, the second child of the container with id linear, are looked up. The tests read whole
 * bitmaps into row-major pixel arrays, locate the most transparent mask pixel and compare it with
 * the same index in the original bitmap, so both bitmaps are expected to share a width. Native
 * graphics mode makes these pixel reads real.
 */
package fensazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarerix.face.camera.live.filter.selfie.header.transformation.MainActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.MaskView;
import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import bitmap.BitmapLoader;
import dialog.DialogUtils;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurEraserFragmentTest {
    private MainActivity home;
    private BlurEraserFragment splash;
    /**
     * The strokes draw on this view; its mask bitmap starts opaque and is expected to turn
     * transparent where brushed.
     */
    private MaskView maskView;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Splash from the home "more" menu, on a red photo. */
    @Before
    public void openSplashOnAPickedPhoto() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Bitmap photo = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        // With pure red, any colour showing through has red far above green, while a greyed pixel
        // has equal channels.
        photo.eraseColor(Color.RED);
        File file = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home.onSplashHome(null);
        idle();
        Intent picker = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        splash = DialogUtils.findBlurEraserFragment(home);
        maskView = (MaskView) ((RelativeLayout) splash.getView().findViewById(R.id.linear)).getChildAt(1);
    }

    /** The index of the most transparent mask pixel. */
    private static int clearest(int[] mask) {
        // Ties keep the lowest index, since only a strictly smaller alpha replaces best; an empty
        // array returns 0 without being read.
        int best = 0;
        for (int i = 0; i < mask.length; i++) if (Color.alpha(mask[i]) < Color.alpha(mask[best])) best = i;
        return best;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so pixel (x, y) lands at index y * width + x; for example,
        // (3, 2) in a 60-wide bitmap is index 123.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** A stroke across the middle of the view. */
    static void stroke(View view) {
        long now = SystemClock.uptimeMillis();
        // A horizontal drag at half the view's height, from 5 pixels in on the left, through the
        // centre, to 5 pixels in on the right, all with one timestamp.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() - 5, y, 0));
    }

    @Test
    public void splashOpensTheColourSplashEditorOnThePhoto() {
        assertNotNull(splash);
        assertEquals("Color Splash", ((TextView) splash.getView().findViewById(R.id.textView_header)).getText().toString());
        // Equal red and green at (3, 3) means the red photo is shown greyed out before any
        // brushing.
        int shown = maskView.getOriginalBitmap().getPixel(3, 3);
        assertEquals(Color.red(shown), Color.green(shown));
    }

    @Test
    public void aBrushStrokeClearsTheMaskAndShowsTheColourThere() {
        // A minimum alpha of 255 proves the whole mask starts fully opaque.
        assertEquals(255, Color.alpha(pixels(maskView.getMaskBitmap())[clearest(pixels(maskView.getMaskBitmap()))]));
        stroke(maskView);

        int[] mask = pixels(maskView.getMaskBitmap());
        int brushed = clearest(mask);
        // After the stroke, at least one mask pixel must be mostly clear, with alpha under 100.
        assertTrue(Color.alpha(mask[brushed]) < 100);
        int shown = pixels(maskView.getOriginalBitmap())[brushed];
        // At that same index, the original bitmap must now show the photo's red, with red
        // exceeding green by more than 100.
        assertTrue(Color.red(shown) > Color.green(shown) + 100);
    }

    @Test
    public void saveOpensTheShareScreenWithTheSavedPicture() {
        stroke(maskView);
        // The saved picture is expected to keep the mask bitmap's width.
        int width = maskView.getMaskBitmap().getWidth();
        splash.getView().findViewById(R.id.btnSave).performClick();
        idle();

        // Saving must start the share screen, pass the saved file's URI as a string in the
        // KEY_CHOOSE extra, and close the fragment.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapLoader.loadBitmap(home, Uri.parse(share.getStringExtra("KEY_CHOOSE")), 0, 4000);
        assertEquals(width, saved.getWidth());
        assertNull(DialogUtils.findBlurEraserFragment(home));
    }
}
