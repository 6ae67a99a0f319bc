/*
 * Robolectric test of how BitmapLoader handles a picked image. It writes a 400x200 JPEG with
 * ImageIO, stamps an EXIF orientation on it with ExifInterface, and passes a file Uri in an
 * Intent, as a picker result would. It then checks the path and orientation helpers, a rotated and
 * downscaled load, and what a Uri for a missing file returns. The plain Application config keeps
 * the app's own application class out of the test.
 */
package bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File jpeg(int width, int height, int exifOrientation) throws IOException {
        // Every call writes to the same cache file, so each call replaces the previous image.
        File file = new File(context.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void pickedImageGivesPathOrientationAndUprightBitmap() throws IOException {
        File file = jpeg(400, 200, ExifInterface.ORIENTATION_ROTATE_270);
        Intent result = new Intent().setData(Uri.fromFile(file));

        String path = BitmapLoader.getPathFromIntent(result);
        assertEquals(file.getAbsolutePath(), path);
        // The home screen hands the EXIF code on; the collage panel turns by degrees.
        assertEquals(8, BitmapLoader.readOrientation(context, result.getData()));
        int rotation = BitmapLoader.getRotation(context, result.getData());
        assertEquals(270, rotation);

        // A plain path parsed as a Uri (the save screen's KEY_CHOOSE) loads too.
        Bitmap bitmap = BitmapLoader.loadBitmap(context, Uri.parse(path), rotation, 100);
        assertTrue(bitmap.getHeight() <= 100);
        assertTrue(bitmap.getHeight() > bitmap.getWidth());

        // A missing file gives a null bitmap and orientation 0 instead of an exception.
        assertNull(BitmapLoader.loadBitmap(context, Uri.parse(path + ".none"), 0f, 100));
        assertEquals(0, BitmapLoader.readOrientation(context, Uri.parse(path + ".none")));
    }
}
