/*
 * Robolectric test of the photo list that feeds the collage. A fake media store with three photos
 * is installed, and the list opens with b.jpg as the picked path, KEY_CHOOSE 1 and KEY_MAX_COUNT
 * 2. Taps on the grid then decide which ids and orientations reach the collage screen.
 */
package com.drarerix.face.camera.live.filter.selfie.update.invoke.algorithms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.drarerix.face.camera.live.filter.selfie.leading.task.gallery.CollageArtActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gallery.FakeMediaStore;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class ListPhotoActivityTest {

    @Test
    public void opensTheCollageWithThePickedPhotoAndTheChosenOnes() {
        FakeMediaStore.install(
                new Object[]{11L, "Camera", 0, "/sdcard/DCIM/a.jpg"},
                new Object[]{12L, "Camera", 90, "/sdcard/DCIM/b.jpg"},
                new Object[]{13L, "Camera", 0, "/sdcard/DCIM/c.jpg"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPhotoActivity.class)
                .putExtra("IMAGE_PATH", "/sdcard/DCIM/b.jpg").putExtra("KEY_CHOOSE", 1).putExtra("KEY_MAX_COUNT", 2);
        ListPhotoActivity activity = Robolectric.buildActivity(ListPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.grid_gallery);

        // The test taps positions 0 and 2, then 0 again. After Done, exactly ids 12 and 13 must be
        // handed over with orientations 90 and 0 in that order, the picked b.jpg first.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.btn_gallery_done).performClick();

        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageArtActivity.class.getName(), collage.getComponent().getClassName());
        assertArrayEquals(new long[]{12L, 13L}, collage.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{90, 0}, collage.getIntArrayExtra("photo_orientation_list"));
    }
}
