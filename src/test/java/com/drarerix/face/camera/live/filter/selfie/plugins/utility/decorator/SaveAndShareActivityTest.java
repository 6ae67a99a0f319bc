/*
 * Robolectric tests that drive the save-and-share screen with native graphics. Before each test a
 * 64x48 red PNG is written to the cache and handed over by its content Uri. The activity is then
 * built through its whole lifecycle and the main looper is idled. Each test checks what the screen
 * shows or which intent it starts. The helpers build multi-pointer touch events for the zoom
 * preview and walk the view tree to find the toolbar. Started intents are read from the activity's
 * shadow in launch order, and each getNextStartedActivity call consumes one of them.
 */
package com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.drarerix.face.camera.live.filter.selfie.header.transformation.MainActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TouchImageView;
import com.drarerix.face.camera.live.filter.selfie.plugins.log.state.CutActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareActivityTest {
    /**
     * Set by saveImage before every test. open passes its string form, and the share tests compare
     * the outgoing stream extra against it.
     */
    private Uri imageUri;

    /** A saved 64x48 image, handed over as the editors do: a FileProvider Uri in KEY_CHOOSE. */
    @Before
    public void saveImage() throws IOException, ReflectiveOperationException {
        // Called before the Uri below is built, the same order the other editors' save tests
        // follow.
        CutActivityTest.forgetFileProviderRoots();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.png");
        // 64 is the width the tests later read back from the shown image and from the wallpaper,
        // so the result can be traced to this file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imageUri = AppUtils.getUriForFile(RuntimeEnvironment.getApplication(), file, false);
    }

    /**
     * Builds the screen with KEY_CHOOSE plus every extra of the given intent, so an empty Intent
     * adds nothing. setup runs create, start and resume, and idle then runs whatever the activity
     * posted to the main looper.
     */
    private SaveAndShareActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class)
                .putExtra("KEY_CHOOSE", imageUri.toString()).putExtras(extras);
        SaveAndShareActivity activity = Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one MotionEvent with a pointer for each x,y pair in xy, with pointer ids 0, 1 and so
     * on. An odd trailing value is ignored because count rounds down. The down time and event time
     * are both the current uptime, and the event is recycled after dispatch.
     */
    private static void touch(TouchImageView view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The arguments after the coordinates are metaState 0, buttonState 0, precision 1 in x and
        // y, then device id, edge flags, source and flags, all 0.
        MotionEvent event = MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Depth-first search that returns the first Toolbar under view, or null if there is none, so
     * the test can reach the action-bar menu without a view id.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theScreenLoadsTheSavedImageAndTheTappedPreviewZooms() {
        SaveAndShareActivity activity = open(new Intent());
        ImageView image = activity.findViewById(R.id.img_choose);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(activity.getString(R.string.save), activity.getSupportActionBar().getTitle());

        // Tapping the image opens the preview dialog, and ShadowDialog returns the most recently
        // shown one.
        image.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        TouchImageView previewer = preview.findViewById(R.id.imvPreviewer);
        assertNotNull(previewer.getDrawable());
        idle();
        float[] before = new float[9];
        previewer.getImageMatrix().getValues(before);
        // A pinch. The first finger goes down at (140,240) and a second at (180,240) as pointer
        // index 1. Then 20 moves spread them 10 px apart per step each side, so the gap grows from
        // 40 to 40+2*200 = 440 px. The assertion only needs the scale to pass 1.5 times its
        // starting value.
        touch(previewer, MotionEvent.ACTION_DOWN, 140, 240);
        touch(previewer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 240, 180, 240);
        for (int i = 1; i <= 20; i++) {
            touch(previewer, MotionEvent.ACTION_MOVE, 140 - 10 * i, 240, 180 + 10 * i, 240);
        }
        float[] after = new float[9];
        previewer.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);

        preview.findViewById(R.id.imvClose).performClick();
        assertFalse(preview.isShowing());
    }

    @Test
    public void shareSendsTheImageThroughTheChooser() {
        SaveAndShareActivity activity = open(new Intent());
        // Handlers are called directly with null as their view argument.
        activity.onShare(null);

        // The share must go through a chooser that wraps an ACTION_SEND carrying the image Uri and
        // a read grant, so the receiving app can open the content Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(imageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aShareGoesToAnInstalledAppAndAMissingAppIsNamed() {
        // Only this one target package is installed in the shadow package manager, so the first
        // direct share resolves and the second finds no app.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        SaveAndShareActivity activity = open(new Intent());

        activity.onWhatsapp(null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(imageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text extra only has to contain this app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        activity.onFacebook(null);
        // Nothing is started for the missing app; a toast names it instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConfirmedWallpaperIsSet() throws InterruptedException {
        SaveAndShareActivity activity = open(new Intent());
        activity.onSetWallpaper(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Polls for the success toast. Each round idles the main looper and sleeps 10 ms, for at
        // most 500 rounds or about five seconds, and the assert below fails if the toast never
        // showed.
        String done = activity.getString(R.string.photo_has_been_set_wallpaper);
        for (int i = 0; i < 500 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        // The shadow wallpaper manager keeps the bitmap set for the system flag, and its width of
        // 64 shows the saved image itself was used.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(64, wallpaper.getWidth());
    }

    @Test
    public void homeAfterTheAdAndEditMoreReachTheHomeScreen() {
        // The home item is a custom action view inside the toolbar menu, so the click goes to that
        // view rather than to the menu item.
        SaveAndShareActivity activity = open(new Intent().putExtra("IsShow", true));
        toolbar(activity.getWindow().getDecorView()).getMenu().findItem(R.id.save_home).getActionView().performClick();
        idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent must carry CLEAR_TOP, and this screen must finish.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // fromAct 1 is what the frame editor sends when it saves. Edit more then goes back through
        // MainActivity with the editMore flag and the same image Uri string.
        SaveAndShareActivity fromEditor = open(new Intent().putExtra("fromAct", 1));
        fromEditor.onEditMore(null);
        Intent editMore = shadowOf(fromEditor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editMore.getComponent().getClassName());
        assertTrue(editMore.getBooleanExtra("editMore", false));
        assertEquals(imageUri.toString(), editMore.getStringExtra("imagePath"));
    }
}
