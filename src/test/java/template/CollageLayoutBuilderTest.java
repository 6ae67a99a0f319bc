/*
 * Builds the collage layouts for every photo count from 1 to 15 on a 1000 by 1000 template and
 * checks their number, their cell count and that the cells stay inside the template and, for two
 * or more photos, add up to its full area.
 */
package template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageLayoutBuilderTest {
    // rcollage_<n>_<k> thumbnails per photo count
    private static final int[] THUMBNAILS = {71, 31, 54, 37, 37, 17, 12, 17, 14, 10, 13, 9, 10, 13, 10};

    @Test
    public void everyThumbnailHasALayoutWhoseCellsTileTheTemplate() {
        for (int count = 1; count <= 15; count++) {
            // Arguments are a null first argument, the photo count, template width and height
            // 1000, and false.
            CollageLayoutBuilder builder = CollageLayoutBuilder.create(null, count, 1000, 1000, false);
            // THUMBNAILS is indexed from zero, so count 1 reads its first entry, 71.
            assertEquals("layouts for " + count, THUMBNAILS[count - 1], builder.layouts.size());
            for (CollageLayoutBuilder.Layout layout : builder.layouts) {
                assertEquals(count, layout.points.size());
                float area = 0;
                for (PointF[] cell : layout.points) {
                    for (PointF p : cell) {
                        // Half a pixel of slack on every side allows for float rounding at the
                        // edges.
                        assertTrue(p.x >= -0.5f && p.x <= 1000.5f && p.y >= -0.5f && p.y <= 1000.5f);
                    }
                    area += CollageLayoutBuilder.area(cell);
                }
                if (count > 1) {
                    // the cells of a grid cover the template without overlapping
                    assertEquals(1000f * 1000f, area, 1000f);
                }
            }
        }
    }
}
