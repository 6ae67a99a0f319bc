/*
 * Bitmap decoding takes two passes: first the bounds only, then a power-of-two sample size chosen
 * so the decoded long side is still at least maxSize. After that, fit scales down to exactly
 * maxSize and rotate turns the image upright. Each step recycles the bitmap it replaces, so
 * callers own only the bitmap they get back. Picked images are resolved to a readable path, and
 * saved images are written under external storage and announced to the media scanner.
 */
package bitmap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.drarerix.face.camera.live.filter.selfie.plugins.provider.mapping.AppController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import imaging.ImageRotator;
import utils.AppUtils;

/**
 * Picks images and decodes them from content URIs, files and assets, upright and within a size.
 * A size of 0 or less keeps the decoded size.
 */
public class BitmapLoader {

    /**
     * Opens the image picker for a result. The authority is the app's FileProvider, which the
     * picked file is later shared through.
     */
    public static void requestFileAccess(Activity activity, int requestCode, String authority) {
        // Tries the gallery pick first; only when no activity handles it does it fall back to a
        // chooser for any openable image.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(Intent.createChooser(content, null), requestCode);
        }
    }

    public static void pickImage(Activity activity, int requestCode, String authority) {
        requestFileAccess(activity, requestCode, authority);
    }

    /**
     * The EXIF orientation code of the image (0 when it can't be read). The editors receive this
     * code as "orientationImage".
     */
    public static int readOrientation(Context context, Uri uri) {
        // Try-with-resources closes the stream. A missing stream and a read error both give 0, so
        // callers can't tell them apart.
        try (InputStream in = open(context, uri)) {
            if (in == null) {
                return 0;
            }
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * The clockwise rotation in degrees that makes the image upright.
     */
    public static int getRotation(Context context, Uri uri) {
        return AppUtils.toDegrees(readOrientation(context, uri));
    }

    /**
     * A readable file path for the picked image: the file itself, the MediaStore file, or a copy
     * in the cache folder.
     */
    public static String getPathFromIntent(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A URI without a scheme, or a file URI, already holds the path.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = AppController.getInstance();
        if (context == null) {
            return uri.toString();
        }
        // Asks for the file path column; a path that exists but can't be read falls through to the
        // copy below.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // not a MediaStore uri: copied below
        }
        // The timestamp gives each pick its own file, so earlier copies are not overwritten.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static String getPath(Intent data) {
        return getPathFromIntent(data);
    }

    /**
     * Decodes a content, file or plain-path URI, sized to maxSize and rotated by the given
     * degrees. Null on failure.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, float rotation, int maxSize) {
        if (uri == null) {
            return null;
        }
        // The first pass reads only the dimensions, and the stream is opened again for the real
        // decode because this one has been consumed.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        // E.g. a 4000x3000 image with maxSize 1024: 4000/2 = 2000 ≥ 1024 gives 2, and 4000/4 =
        // 1000 < 1024 stops there. It decodes at 2000x1500, and fit scales by 0.512 to 1024x768.
        decode.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize);
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        // Fit runs before rotate so that the rotation works on the smaller image.
        return rotate(fit(bitmap, maxSize), rotation);
    }

    public static Bitmap loadResource(Context context, String assetPath, int maxSize) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // Assets are decoded at full size with no sampling and only then scaled down.
            return fit(BitmapFactory.decodeStream(in), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap load(Context context, String assetPath, int maxSize) {
        return loadResource(context, assetPath, maxSize);
    }

    public static Bitmap loadFromAssets(Context context, String assetPath, int maxSize) {
        return loadResource(context, assetPath, maxSize);
    }

    public static Bitmap loadFile(String path, int maxSize) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // BitmapFactory sets a non-positive width when the file can't be decoded, so this stops
        // before the second pass.
        if (options.outWidth <= 0) {
            return null;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize);
        return fit(BitmapFactory.decodeFile(path, decode), maxSize);
    }

    /**
     * Writes the bitmap as JPEG (PNG when png is true) into dir under external storage, lets the
     * media scanner know and returns a shareable URI. Null on failure.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String name, String dir, boolean png) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // The folder is created when it is missing; if that fails, nothing is written.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality of 95 applies only to JPEG; PNG output is lossless.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        try {
            // Falls back to a plain file URI when the shareable URI call throws
            // IllegalArgumentException.
            return AppUtils.getUriForFile(context, file, false);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Doubles the sample only while the halved long side still reaches maxSize, so the decode
     * never falls below maxSize. A maxSize of 0 or less, or an image already smaller than it (e.g.
     * 900 px against 1024), keeps 1.
     */
    private static int sampleSize(int width, int height, int maxSize) {
        int sample = 1;
        if (maxSize > 0) {
            while (Math.max(width, height) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static Bitmap fit(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longest;
        // Each side is at least 1 px: 5000x10 with maxSize 100 scales by 0.02 to 100 by round(0.2)
        // = 0, which becomes 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The input is recycled only when scaling produced a new object, so a returned input is
        // never recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap rotate(Bitmap bitmap, float degrees) {
        // The cast drops fractions, so 90.7 degrees turns 90. When the rotator returns null, the
        // input is kept; otherwise the input is recycled and must not be used afterwards.
        Bitmap rotated = ImageRotator.rotate(bitmap, (int) degrees);
        if (rotated == null) {
            return bitmap;
        }
        bitmap.recycle();
        return rotated;
    }
}
