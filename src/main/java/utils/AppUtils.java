package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.drarerix.face.camera.live.filter.selfie.plugins.provider.mapping.AppController;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import bitmap.BitmapLoader;
import imaging.ImageRotator;
import screen.ScreenSize;
import sweet.face.camera.live.filter.selfie.R;
import ui.font.FontLoader;

/**
 * Static helpers shared by the screens: app storage folders, image orientation and sizes, tab and
 * seek bar styling, store links and a few small conversions.
 */
public class AppUtils {
    private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".jpeg", ".webp", ".gif", ".bmp"};

    // ---- files and folders in app storage

    /**
     * A folder under the app's files dir, created when missing. getDirectory(ctx, "/s/", "")
     * gives files/s.
     */
    public static File getDirectory(Context context, String sub, String extra) {
        File dir = new File(context.getFilesDir(), sub + extra);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getStorageDir(Context context, String sub, String extra) {
        return getDirectory(context, sub, extra);
    }

    /**
     * The file name inside getDirectory(dirPath, extra), or null when that folder can't be made.
     */
    public static File buildFile(String fileName, Context context, String dirPath, String extra) {
        File dir = getDirectory(context, dirPath, extra);
        if (!dir.isDirectory()) {
            return null;
        }
        return new File(dir, fileName);
    }

    public static File getTempFile(String name, Context context, String sub, String extra) {
        return buildFile(name, context, sub, extra);
    }

    /**
     * A FileProvider URI for the file, or a plain file URI when plainFileUri is true.
     */
    public static Uri getUriForFile(Context context, File file, boolean plainFileUri) {
        if (plainFileUri) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context,
                "sweet.face.camera.live.filter.selfie" + context.getString(R.string.file_provider_name), file);
    }

    /**
     * Moves a file, or the entries of a folder, into destDir.
     */
    public static void moveContents(File source, String destDir) {
        if (source == null || !source.exists()) {
            return;
        }
        File dest = new File(destDir);
        dest.mkdirs();
        if (source.isDirectory()) {
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    child.renameTo(new File(dest, child.getName()));
                }
            }
            source.delete();
        } else {
            source.renameTo(new File(dest, source.getName()));
        }
    }

    public static boolean deleteDir(String path) {
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    public static boolean isEmptyPath(String path) {
        return path == null || path.trim().length() == 0;
    }

    /**
     * Decides by name alone: an entry with an extension ("a.png") is a file, "frames" is a folder.
     */
    public static boolean isFile(String name) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1;
    }

    public static boolean isImageFile(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pack folder name: not hidden and without an extension (so not a left-over archive).
     */
    public static boolean isValidName(String name) {
        return name != null && name.length() > 0 && !name.startsWith(".") && !isFile(name);
    }

    /**
     * A downloaded pack is complete once it holds at least one image.
     */
    public static boolean isComplete(File packDir) {
        File[] files = packDir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile() && isImageFile(file.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * "2.5 / 10.0 MB"; only the written part when the total is unknown.
     */
    public static String formatProgress(float written, float total) {
        float mb = 1024f * 1024f;
        if (total <= 0) {
            return String.format(Locale.US, "%.1f MB", written / mb);
        }
        return String.format(Locale.US, "%.1f / %.1f MB", written / mb, total / mb);
    }

    // ---- image orientation

    /**
     * The EXIF orientation code of the file (1 when it has none).
     */
    public static int readExifOrientation(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * As readExifOrientation, with 0 when the file can't be read.
     */
    public static int getExifOrientation(String path) {
        try {
            return readExifOrientation(path);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Orientation values reach the editors either as EXIF codes (3, 6, 8) or as degrees (90, 180,
     * 270, from MediaStore); both give the clockwise rotation in degrees, anything else 0.
     */
    public static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case 90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case 180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case 270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Turns the bitmap upright. An orientation of 0 (unknown) is read from the file's EXIF.
     */
    public static Bitmap applyOrientation(Bitmap bitmap, String path, int orientation) throws IOException {
        if (orientation == 0 && path != null) {
            orientation = readExifOrientation(path);
        }
        return rotate(bitmap, toDegrees(orientation));
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int orientation) {
        try {
            return applyOrientation(bitmap, path, orientation);
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * The upright copy of a decoded image (the source is recycled when a copy is made).
     */
    public static Bitmap storeImage(Bitmap bitmap, String path, int orientation) {
        return rotateBitmap(bitmap, path, orientation);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Bitmap rotated = ImageRotator.rotate(bitmap, degrees);
        if (rotated == null) {
            return bitmap;
        }
        bitmap.recycle();
        return rotated;
    }

    // ---- bitmap sizes

    /**
     * Scales a narrow image up to 500 px wide.
     */
    public static Bitmap upscaleBitmap(Bitmap bitmap) {
        return scaleToWidth(bitmap, 500);
    }

    /**
     * Scales a wide image down to 1500 px wide.
     */
    public static Bitmap downscaleBitmap(Bitmap bitmap) {
        return scaleToWidth(bitmap, 1500);
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap == null || bitmap.getWidth() == width) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The longest side for one of photoCount decoded photos: base for one photo, shrinking with
     * the square root of the count, and never more than the heap allows.
     */
    public static int getMaxImageSize(Context context, int photoCount, float base) {
        int count = Math.max(1, photoCount);
        int bySize = (int) (base / Math.sqrt(count));
        return Math.max(1, Math.min(bySize, memorySide(count)));
    }

    /**
     * The longest side of a rendered output: preferred, capped by the heap.
     */
    public static int getMaxBitmapSize(Context context, int preferred) {
        return Math.max(1, Math.min(preferred, memorySide(1)));
    }

    public static int getScaledDimension(Context context, float base) {
        return getMaxImageSize(context, 1, base);
    }

    /**
     * Side of a square ARGB bitmap that takes an eighth of the heap, shared by count bitmaps.
     */
    private static int memorySide(int count) {
        long budget = Runtime.getRuntime().maxMemory() / 8 / count;
        return (int) Math.sqrt(budget / 4d);
    }

    /**
     * Decodes with sub-sampling so the longest side is at most maxSize (half of it for the
     * scrapbook, whose pieces are smaller than the canvas). Null on failure.
     */
    public static Bitmap decodeFile(String path, int maxSize, boolean scrapBook) {
        return BitmapLoader.loadFile(path, scrapBook ? maxSize / 2 : maxSize);
    }

    /**
     * A MediaStore image by id, upright and sized like decodeFile. Null on failure.
     */
    public static Bitmap loadBitmap(Context context, long id, int orientation, int maxSize, boolean scrapBook) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        return BitmapLoader.loadBitmap(context, uri, toDegrees(orientation), scrapBook ? maxSize / 2 : maxSize);
    }

    public static Bitmap getThumbnail(Activity activity, long id, int orientation, int size, boolean scrapBook) {
        return loadBitmap(activity, id, orientation, size, scrapBook);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // ---- UI

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int applyDimension(Context context, int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * The app's tab look: white text, accent for the selected tab and its indicator, and the
     * regular font on every tab present.
     */
    public static void setupTabLayout(TabLayout tabLayout, Context context) {
        if (tabLayout == null) {
            return;
        }
        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.white), accent);
        tabLayout.setSelectedTabIndicatorColor(accent);
        Typeface typeface = FontLoader.loadTypeface(context, "fonts/ProximaNova-Regular.ttf");
        if (typeface != null) {
            applyFont(tabLayout, typeface);
        }
    }

    public static void applyTabFont(TabLayout tabLayout, Context context) {
        setupTabLayout(tabLayout, context);
    }

    public static void applyTabStyle(TabLayout tabLayout, Context context) {
        setupTabLayout(tabLayout, context);
    }

    private static void applyFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), typeface);
            }
        }
    }

    /**
     * Tints the bar and its thumb with the accent colour.
     */
    public static void bindSeekBar(Context context, SeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Seek bar progress 0..100 for a sticker blur radius 0..25 (inverse of AppUtil.toBlurRadius).
     */
    public static int toProgress(float blurRadius) {
        return Math.round(Math.max(0f, Math.min(25f, blurRadius)) * 4f);
    }

    // ---- other apps

    public static boolean isAppInstalled(String packageName) {
        AppController app = AppController.getInstance();
        if (app == null || packageName == null) {
            return false;
        }
        try {
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The store page of the package: the market app when there is one, else the web page.
     */
    public static void openStore(String packageName, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openAppStore(String packageName, Activity activity) {
        openStore(packageName, activity);
    }

    public static void openAppInStore(String packageName, Activity activity) {
        openStore(packageName, activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void shareToTwitter(Activity activity, String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.twitter.android");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Twitter was checked as installed by the caller
        }
    }

    // ---- misc

    /**
     * Before an editor starts: the screen metrics it reads come from this window.
     */
    public static void prepareEditor(Activity activity) {
        hideKeyboard(activity);
        ScreenSize.init(activity);
    }

    public static void prepareEditorLaunch(Activity activity) {
        prepareEditor(activity);
    }

    /**
     * Counts the editor's tool clicks in the "setting" preferences.
     */
    public static void trackClick(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefs.edit().putInt("click_count", prefs.getInt("click_count", 0) + 1).apply();
    }

    /**
     * Fills the shared screen metrics for a screen that may open before the home screen did.
     */
    public static void intituteAll(Context context) {
        if (context != null) {
            ScreenSize.init(context);
        }
    }
}
