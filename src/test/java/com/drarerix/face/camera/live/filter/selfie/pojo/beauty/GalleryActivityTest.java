/*
 * Robolectric test of the gallery screen over a fake media store holding one photo. After setup
 * and an idle, the title must read Gallery and the container must hold a GalleryFragment. A back
 * press followed by another idle must leave the activity finishing.
 */
package com.drarerix.face.camera.live.filter.selfie.pojo.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gallery.FakeMediaStore;
import gallery.GalleryFragment;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void opensWithTheGalleryAndClosesOnBackAfterTheAdGate() {
        FakeMediaStore.install(new Object[]{11L, "Camera", 0, "/sdcard/DCIM/a.jpg"});
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.gallery_fragment_container)
                instanceof GalleryFragment);

        // The idle after the back press lets any work it queued run before finishing is checked.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
