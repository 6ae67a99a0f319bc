/*
 * Opens the motion editor from the home screen the way a user would, by picking a generated photo
 * through the image picker, then checks that a brush stroke changes the photo and how back behaves
 * with and without edits. Setup writes a 60 by 90 white PNG with a black vertical stripe into the
 * cache, returns its file URI as the picker result, and looks up the editor fragment. The helpers
 * locate the mask view inside that fragment and drag a stroke down a column next to the stripe.
 * Native graphics mode makes the pixel reads and writes real.
 */
package editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarerix.face.camera.live.filter.selfie.header.transformation.MainActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.MaskView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dialog.DialogUtils;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFragmentTest {
    private MainActivity home;
    /**
     * Null if the picker result did not open the editor, which the first test asserts against.
     */
    private EditorFragment motion;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Motion from the home "more" menu, on a photo with a black stripe down its middle. */
    @Before
    public void openMotionOnAPickedPhoto() throws IOException {
        // Granting the media permission up front lets the home screen launch the picker directly,
        // so the next started activity is the picker intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Bitmap photo = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // The black stripe covers columns 25 to 34 of every row.
        for (int x = 25; x < 35; x++) for (int y = 0; y < 90; y++) photo.setPixel(x, y, Color.BLACK);
        File file = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home.onMotionBottomSheetHome(null);
        idle();
        Intent picker = shadowOf(home).getNextStartedActivity();
        // Answers the picker's intent with RESULT_OK and the cached file's URI, as a gallery
        // would.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        motion = DialogUtils.findEditorFragment(home);
    }

    private MaskView maskView() {
        // The mask view is expected as the first child of the container with id linear.
        return (MaskView) ((RelativeLayout) motion.getView().findViewById(R.id.linear)).getChildAt(0);
    }

    /** The column just left of the black stripe, which the streaks to the left reach. */
    private int column() {
        // Multiplying before dividing keeps the integer result exact: a bitmap 60 wide gives 22,
        // three columns left of the stripe, and the value scales if the editor resized the photo,
        // so 120 wide gives 44.
        return maskView().getOriginalBitmap().getWidth() * 22 / 60;
    }

    /** A stroke down that column. */
    private void strokeDownTheColumn() {
        View view = maskView();
        // Down, move and up share one timestamp and one x, while y goes 10, 60 and 110 in view
        // coordinates.
        long now = SystemClock.uptimeMillis();
        float x = column();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 110, 0));
    }

    @Test
    public void motionOpensTheEditorAndABrushStrokeStreaksThePhotoThere() {
        assertNotNull(motion);
        // Before any stroke, the sampled pixel at row 50 is still pure white.
        assertTrue(maskView().getOriginalBitmap().getPixel(column(), 50) == Color.WHITE);

        strokeDownTheColumn();
        int streaked = maskView().getOriginalBitmap().getPixel(column(), 50);
        // Red dropping below 250 shows that darker colour from the stripe was dragged into the
        // column.
        assertTrue(Color.red(streaked) < 250);
    }

    @Test
    public void backWithChangesAsksFirstAndDiscardsOnConfirm() {
        strokeDownTheColumn();
        home.onBackPressed();
        idle();

        // With an edit made, back must leave the editor open and show a confirmation dialog, whose
        // positive button discards the edit and closes the editor.
        assertSame(motion, DialogUtils.findEditorFragment(home));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DialogUtils.findEditorFragment(home));
    }

    @Test
    public void backWithoutChangesClosesAtOnce() {
        // Without edits, the back button closes the editor at once; no alert dialog exists at all,
        // which relies on Robolectric resetting shown dialogs between tests.
        motion.getView().findViewById(R.id.btnBack).performClick();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(DialogUtils.findEditorFragment(home));
    }
}
