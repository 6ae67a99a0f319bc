/*
 * Runs the gallery screen under Robolectric against a fake media store and drives it only through
 * its grid and done button. setUp seeds five photos in two albums, four in Camera and one in
 * Download, then builds the activity and idles the main looper before any test reads the grid. One
 * test checks the album list and the switch to one album's photos; the other picks photos and
 * checks what the done button sends to the collage screen.
 */
package gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.drarerix.face.camera.live.filter.selfie.leading.task.gallery.CollageArtActivity;
import com.drarerix.face.camera.live.filter.selfie.pojo.beauty.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sticker.item.ImageItem;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    private GalleryActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        // Each row is media id, album name, orientation in degrees and file path; the orientation
        // column is what comes back in photo_orientation_list below.
        FakeMediaStore.install(
                new Object[]{11L, "Camera", 0, "/sdcard/DCIM/a.jpg"},
                new Object[]{12L, "Camera", 90, "/sdcard/DCIM/b.jpg"},
                new Object[]{13L, "Camera", 0, "/sdcard/DCIM/c.jpg"},
                new Object[]{14L, "Camera", 180, "/sdcard/DCIM/d.jpg"},
                new Object[]{21L, "Download", 0, "/sdcard/Download/e.jpg"});
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Idling runs what setup left queued on the main looper, so the adapter is filled before
        // cells are counted.
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.grid_gallery);
    }

    private ImageItem cell(int position) {
        return (ImageItem) grid.getAdapter().getItem(position);
    }

    private void click(int position) {
        grid.performItemClick(null, position, position);
    }

    @Test
    public void listsTheAlbumsThenThePhotosOfOne() {
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Camera", cell(0).getPath());
        assertEquals(4, cell(0).getType());
        assertEquals("Download", cell(1).getPath());

        click(0);

        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(12L, cell(1).getMediaId());
        assertEquals("", cell(1).getPath());
    }

    @Test
    public void threePickedPhotosOpenTheCollageInPickOrder() {
        click(0);
        click(3);
        click(0);
        click(1);
        click(1);
        click(2);
        // Trace: click 0 opens Camera (a, b, c, d); d, a and b are picked, b is clicked again and
        // dropped, then c is picked. The asserts expect getRotation to be the pick number: 1 for
        // d, 3 for c, 0 for the dropped b.
        assertEquals(1, cell(3).getRotation());
        assertEquals(0, cell(1).getRotation());
        assertEquals(3, cell(2).getRotation());

        activity.findViewById(R.id.btn_gallery_done).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageArtActivity.class.getName(), started.getComponent().getClassName());
        // Ids and orientations come in pick order (d, a, c), not grid order, and the dropped b is
        // absent.
        assertArrayEquals(new long[]{14L, 11L, 13L}, started.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{180, 0, 0}, started.getIntArrayExtra("photo_orientation_list"));
    }
}
