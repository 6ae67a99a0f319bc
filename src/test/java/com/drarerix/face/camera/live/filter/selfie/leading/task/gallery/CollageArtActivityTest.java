/*
 * Robolectric tests that drive CollageArtActivity through its screen. The activity is launched
 * either with one PNG file path, as from home, or with three media store ids whose streams come
 * from the shadow content resolver. start polls the main looper until collageView is set and then
 * runs the looper clock forward. Helpers read the cells of the current layout group, tap cells,
 * send single-pointer touches to the collage view, and read cell matrices. Assertions check cell
 * bounds, matrix values, toasts, dialogs, started intents and the activity's static isGridLocked
 * flag.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;
import com.photo.frame.collageFunction.helper.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import collage.CollageCell;
import sweet.face.camera.live.filter.selfie.R;

/**
 * The collage editor's jobs, driven through the screen: open, layouts and ratios, the cell menu,
 * swap and delete, save and cancel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageArtActivityTest {
    /**
     * Photo i is filled with COLORS[i], so a cell's pixel shows which photo it holds.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private CollageArtActivity activity;

    private static byte[] png(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void idle() {
        // Ten steps of 50 ms advance the looper clock by half a second, so delayed posts run as
        // well as immediate ones.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void start(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        // The wait is at most 500 polls of 10 ms; the test goes on without failing here even if
        // collageView is still null.
        for (int i = 0; i < 500 && activity.collageView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idle();
    }

    // One photo, as the home screen sends it.
    private void openOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "one.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.BLUE, 400, 300));
        }
        start(new Intent(context, CollageArtActivity.class)
                .putExtra("selected_image_path", file.getAbsolutePath())
                .putExtra("photo_orientation_list", new int[]{0})
                .putExtra("is_scrap_book", false).putExtra("is_shape", false)
                .putExtra("wherefrom", CollageArtActivity.FROM_HOME));
    }

    // Three photos of the media store, as the gallery sends them.
    private void openThree() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long[] ids = {11, 12, 13};
        for (int i = 0; i < ids.length; i++) {
            // The photos are 300, 400 and 500 px wide and all 300 high, with ids 11..13. Photo 1
            // is therefore 400×300, wider than it is tall.
            byte[] data = png(COLORS[i], 300 + 100 * i, 300);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]);
            // The supplier is called on each open, so every read of a uri gets a fresh stream
            // positioned at the start.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        }
        start(new Intent(context, CollageArtActivity.class)
                .putExtra("photo_id_list", ids).putExtra("photo_orientation_list", new int[]{0, 0, 0}));
    }

    private CollageCell cell(int index) {
        // Cells come from the group at currentIndex, so after a layout change this returns the new
        // layout's cells.
        return activity.collageView.cellGroups.get(activity.collageView.currentIndex).cells[index];
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.collageView.dispatchTouchEvent(event);
        event.recycle();
    }

    // A tap in the middle of a cell selects it.
    private void tap(int index) {
        RectF bounds = cell(index).bounds;
        touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        idle();
    }

    private String outlines() {
        StringBuilder s = new StringBuilder();
        // Only the first three cells are read, so this helper is only valid for collages of three
        // photos.
        for (int i = 0; i < 3; i++) {
            s.append(cell(i).bounds);
        }
        return s.toString();
    }

    private static float[] values(CollageCell cell) {
        float[] v = new float[9];
        // In the Matrix value order, index 0 is the x scale and index 2 is the x translation.
        cell.matrix.getValues(v);
        return v;
    }

    @Test
    public void opensWithOnePhotoAndWithThree() throws Exception {
        openOne();
        assertEquals(1, activity.collageView.cellGroups.get(0).cells.length);
        // The thumbnail list shows one entry per cell group: 71 of them for one photo.
        assertEquals(71, activity.collageView.cellGroups.size());
        assertEquals(71, ((RecyclerView) activity.findViewById(R.id.recyclerView_grid)).getAdapter().getItemCount());
        // A width of 400 shows the single photo was loaded at its full size.
        assertEquals(400, cell(0).getBitmap().getWidth());
        // one photo opens the blur tools
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_collage_blur).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_collage_layout).getVisibility());

        // The activity field is replaced by the second launch, so cell() now reads from the
        // three-photo collage.
        openThree();
        assertEquals(3, activity.collageView.cellGroups.get(0).cells.length);
        assertEquals(54, activity.collageView.cellGroups.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(COLORS[i], cell(i).getBitmap().getPixel(5, 5));
        }
    }

    @Test
    public void layoutsDividersAndRatiosChangeTheCells() throws Exception {
        openThree();
        String before = outlines();
        click(R.id.button_collage_layout);
        RecyclerView thumbnails = activity.findViewById(R.id.recyclerView_grid);
        thumbnails.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(1, activity.collageView.currentIndex);
        assertNotEquals(before, outlines());

        // dragging the handle between two cells widens one and narrows the other
        thumbnails.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The handle centre is in layout coordinates. Adding the view's offset and mapping it
        // through animMatrix gives the screen point where touches must land.
        PointF handle = activity.collageView.layoutOptions.get(0).handles.get(0).center;
        float[] at = {handle.x + activity.collageView.offsetX, handle.y + activity.collageView.offsetY};
        activity.collageView.animMatrix.mapPoints(at);
        float left = cell(0).bounds.width();
        float right = cell(1).bounds.width();
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_MOVE, at[0] + 30, at[1]);
        touch(MotionEvent.ACTION_UP, at[0] + 30, at[1]);
        // The 30 px drag widens cell 0 and narrows cell 1 by the same 30 px, within half a pixel.
        assertEquals(left + 30, cell(0).bounds.width(), 0.5f);
        assertEquals(right - 30, cell(1).bounds.width(), 0.5f);

        click(R.id.button169);
        // The union of all three cells is the collage's outline, whose aspect must follow the 16:9
        // button.
        RectF all = new RectF(cell(0).bounds);
        for (int i = 1; i < 3; i++) {
            all.union(cell(i).bounds);
        }
        assertEquals(16f / 9f, all.width() / all.height(), 0.1f);
    }

    @Test
    public void cellOperationsMoveThePhotoWithinTheLimits() throws Exception {
        openThree();
        tap(0);
        assertEquals(0, activity.collageView.activeCell);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_context_menu).getVisibility());

        float x = values(cell(0))[2];
        click(R.id.button_collage_context_move_left);
        // Moving left lowers the x translation, and zooming in raises the x scale.
        assertTrue(values(cell(0))[2] < x);
        float scale = values(cell(0))[0];
        click(R.id.button_collage_context_zoom_in);
        assertTrue(values(cell(0))[0] > scale);

        // a drag moves the photo too
        x = values(cell(0))[2];
        RectF bounds = cell(0).bounds;
        touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        touch(MotionEvent.ACTION_MOVE, bounds.centerX() - 20, bounds.centerY());
        touch(MotionEvent.ACTION_UP, bounds.centerX() - 20, bounds.centerY());
        // A drag of −20 px shifts the photo's translation by exactly −20, within half a pixel.
        assertEquals(x - 20, values(cell(0))[2], 0.5f);

        // zooming stops at the largest size with a message
        for (int i = 0; i < 30; i++) {
            click(R.id.button_collage_context_zoom_in);
        }
        assertEquals(activity.getString(R.string.collage_lib_maximum_zoom), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLockedGridKeepsThePhotoOverTheWholeCell() throws Exception {
        openThree();
        click(R.id.button_collage_grid_lock);
        // isGridLocked is static, so its value outlives the activity; this test ends with it
        // unlocked again.
        assertTrue(CollageArtActivity.isGridLocked);
        tap(1);
        // the wide photo overhangs its cell a little on each side: one step left, then the limit
        click(R.id.button_collage_context_move_left);
        click(R.id.button_collage_context_move_left);
        assertEquals(activity.getString(R.string.collage_lib_max_left), ShadowToast.getTextOfLatestToast());
        RectF photo = new RectF(0, 0, cell(1).getBitmap().getWidth(), cell(1).getBitmap().getHeight());
        cell(1).matrix.mapRect(photo);
        // With the grid locked, the photo's mapped rectangle must still cover the whole cell after
        // the moves.
        assertTrue(photo.contains(cell(1).bounds));

        // unlocking asks first
        click(R.id.button_collage_grid_lock);
        // The second click only asks. The lock stays on until the dialog's positive button is
        // pressed.
        assertTrue(CollageArtActivity.isGridLocked);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(CollageArtActivity.isGridLocked);
    }

    @Test
    public void swapAndDelete() throws Exception {
        openThree();
        Bitmap first = cell(0).getBitmap();
        Bitmap second = cell(1).getBitmap();
        tap(0);
        click(R.id.button_collage_context_swap);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_image_swap).getVisibility());
        tap(1);
        // The swap exchanges the bitmap objects themselves, as assertSame shows.
        assertSame(second, cell(0).getBitmap());
        assertSame(first, cell(1).getBitmap());

        tap(2);
        click(R.id.button_collage_context_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, activity.collageView.cellGroups.get(0).cells.length);
        // After a delete, the layout list is rebuilt for two photos and shows 31 layouts.
        assertEquals(31, ((RecyclerView) activity.findViewById(R.id.recyclerView_grid)).getAdapter().getItemCount());
        // The remaining cells keep the swapped order from above.
        assertSame(second, cell(0).getBitmap());
        assertSame(first, cell(1).getBitmap());
    }

    @Test
    public void deletingAPhotoKeepsEachRemainingPhotosParameters() throws Exception {
        openThree();
        Parameter second = activity.parameters[1];
        Parameter third = activity.parameters[2];
        tap(0);
        click(R.id.button_collage_context_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(2, activity.parameters.length);
        // Deleting photo 0 shifts the remaining Parameter objects down one place, keeping the same
        // instances.
        assertSame(second, activity.parameters[0]);
        assertSame(third, activity.parameters[1]);
    }

    @Test
    public void aPhotoThatCannotBeDecodedClosesTheEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds text bytes, so decoding it as an image fails.
            out.write("not a picture".getBytes());
        }
        activity = Robolectric.buildActivity(CollageArtActivity.class, new Intent(context, CollageArtActivity.class)
                .putExtra("selected_image_path", file.getAbsolutePath())
                .putExtra("photo_orientation_list", new int[]{0})
                .putExtra("wherefrom", CollageArtActivity.FROM_HOME)).setup().get();
        // This polls until the activity finishes, for at most 500 × 10 ms.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.collage_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveOpensTheShareScreenWithAnImageOfTheRatio() throws Exception {
        openThree();
        click(R.id.button43);
        click(R.id.button_save_collage_image);
        Intent next = null;
        // Saving completes asynchronously; this polls for the next started activity for up to
        // about five seconds.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(next);
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // The share screen receives the saved image as a content uri string in the KEY_CHOOSE
        // extra.
        Uri uri = Uri.parse(next.getStringExtra("KEY_CHOOSE"));
        Bitmap saved;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved picture must keep the 4:3 ratio chosen before saving, within 0.02.
        assertEquals(4f / 3f, (float) saved.getWidth() / saved.getHeight(), 0.02f);
    }

    @Test
    public void cancelAsksAndFinishes() throws Exception {
        openOne();
        click(R.id.button_cancel_collage_image);
        assertFalse(activity.isFinishing());
        // This dialog is the platform AlertDialog, unlike the androidx dialogs of the delete and
        // unlock prompts, so the cast uses the platform class.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
