/*
 * Tests the photo helpers in AppUtils under Robolectric: reading EXIF orientation and turning
 * bitmaps upright, decoding and scaling within size limits, and making download folders and files
 * under app storage. The jpeg helper writes a real blank JPEG through ImageIO and then stamps the
 * wanted EXIF orientation with ExifInterface, so AppUtils reads a genuine file. The plain
 * Application in @Config means Robolectric starts android.app.Application rather than the
 * manifest's application class.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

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
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static File jpeg(File dir, int width, int height, int exifOrientation) throws IOException {
        // The file name carries the orientation code, so files with different codes in one folder
        // do not overwrite each other.
        File file = new File(dir, "photo" + exifOrientation + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void exifOrientationTurnsTheCameraPictureUpright() throws IOException {
        String path = jpeg(context.getCacheDir(), 40, 20, ExifInterface.ORIENTATION_ROTATE_90).getAbsolutePath();
        // ORIENTATION_ROTATE_90 is stored as EXIF code 6.
        assertEquals(6, AppUtils.readExifOrientation(path));

        // CutActivity passes 0 ("unknown") and the orientation is read from the file.
        Bitmap upright = AppUtils.applyOrientation(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), path, 0);
        // A 40 by 20 bitmap turned a quarter turn comes back 20 by 40.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());

        // MediaStore degrees work the same; a normal code leaves the bitmap as it is.
        Bitmap turned = AppUtils.rotateBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), null, 270);
        // 270 is not an EXIF code, so it is taken as degrees and the 40 by 20 bitmap becomes 20
        // wide; no path is needed.
        assertEquals(20, turned.getWidth());
        Bitmap normal = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Code 1 (normal) returns the same bitmap instance, not a copy.
        assertSame(normal, AppUtils.rotateBitmap(normal, path, ExifInterface.ORIENTATION_NORMAL));

        // A file that does not exist gives orientation 0 instead of throwing.
        assertEquals(0, AppUtils.getExifOrientation(new File(context.getCacheDir(), "missing.jpg").getAbsolutePath()));
    }

    @Test
    public void decodedPhotosStayWithinTheSizeLimits() throws IOException {
        String path = jpeg(context.getCacheDir(), 400, 200, ExifInterface.ORIENTATION_NORMAL).getAbsolutePath();
        Bitmap single = AppUtils.decodeFile(path, 100, false);
        // A 400 by 200 photo decoded with limit 100 has a longest side of at most 100.
        assertTrue(Math.max(single.getWidth(), single.getHeight()) <= 100);
        Bitmap scrap = AppUtils.decodeFile(path, 100, true);
        // With the last flag true, the longest side is kept to half the limit: at most 50 here.
        assertTrue(Math.max(scrap.getWidth(), scrap.getHeight()) <= 50);
        assertNull(AppUtils.decodeFile(path + ".none", 100, false));

        int one = AppUtils.getMaxImageSize(context, 1, 1500f);
        int four = AppUtils.getMaxImageSize(context, 4, 1500f);
        assertTrue(one <= 1500);
        // Four photos get a smaller per-photo limit than one; with the 1500 cap, four stay at or
        // below 750, half the cap.
        assertTrue(four <= 750 && four < one);

        // A 250 by 100 bitmap is scaled up to 500 wide.
        assertEquals(500, AppUtils.upscaleBitmap(Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888)).getWidth());
        Bitmap wide = AppUtils.downscaleBitmap(Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(1500, wide.getWidth());
        // A 3000 by 1000 bitmap shrinks to 1500 by 500, keeping its 3 to 1 ratio.
        assertEquals(500, wide.getHeight());
    }

    @Test
    public void downloadFoldersAreNamedUnderAppStorage() throws IOException {
        File stickers = AppUtils.getDirectory(context, "/s/", "");
        // Leading and trailing slashes in "/s/" still give files/s, and the folder is created.
        assertEquals(new File(context.getFilesDir(), "s").getCanonicalPath(), stickers.getCanonicalPath());
        assertTrue(stickers.isDirectory());

        // FileDownloader: the archive of pack "hearts" goes to s/hearts/hearts.io.
        File archive = AppUtils.buildFile("hearts.io", context, "/s/" + "hearts", "");
        // buildFile places the name under the given sub-folder, files/s/hearts/hearts.io, and
        // creates the parent folders.
        assertEquals(new File(stickers, "hearts/hearts.io").getCanonicalPath(), archive.getCanonicalPath());
        assertTrue(archive.getParentFile().isDirectory());

        // Asset entries are told apart by name; packs count once they hold an image.
        assertFalse(AppUtils.isFile("frames"));
        // A name counts as a file when it has an extension; "frames" does not.
        assertTrue(AppUtils.isFile("frame_01.png"));
        assertFalse(AppUtils.isValidName("hearts.io"));
        File pack = archive.getParentFile();
        assertTrue(new File(pack, "config.json").createNewFile());
        // A pack holding only config.json is not complete.
        assertFalse(AppUtils.isComplete(pack));
        assertTrue(new File(pack, "heart_1.PNG").createNewFile());
        // An image with an upper-case extension is enough to make the pack complete.
        assertTrue(AppUtils.isComplete(pack));
        // deleteDir removes the folder with its files and reports success.
        assertTrue(AppUtils.deleteDir(pack.getAbsolutePath()));
        assertFalse(pack.exists());
    }
}
