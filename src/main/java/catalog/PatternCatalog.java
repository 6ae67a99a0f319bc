/*
 * Builds the background category list in a fixed order: two drawable entries, then one entry for
 * each folder under the app's "/bg/" storage directory that holds at least one image file, then
 * the first drawable of each patternIds group. Folders and files are sorted with Arrays.sort on
 * File, so category positions follow the sorted paths.
 */
package catalog;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import model.PatternItem;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

/**
 * The background categories: none, plain colours, each downloaded background pack, then the
 * built-in pattern groups of patternIds.
 */
public class PatternCatalog {
    public static int[][] patternIds = {
            {R.drawable.rpattern_1_1, R.drawable.rpattern_1_2, R.drawable.rpattern_1_3},
            {R.drawable.rpattern_2_1, R.drawable.rpattern_2_2, R.drawable.rpattern_2_3}};

    /**
     * The image files of one downloaded pack folder, in name order; null when it has none.
     */
    public static ArrayList<PatternItem> loadPatterns(String path, String name) {
        // listFiles returns null when the path is not a readable directory, and the caller treats
        // that the same as an empty list.
        File[] files = new File(path).listFiles();
        if (files == null) return null;
        Arrays.sort(files);
        ArrayList<PatternItem> items = new ArrayList<>();
        for (File f : files) {
            if (AppUtils.isImageFile(f.getName())) items.add(new PatternItem(f.getAbsolutePath(), null));
        }
        return items;
    }

    public static ArrayList<PatternItem> loadCategories(Activity activity) {
        ArrayList<PatternItem> categories = new ArrayList<>();
        categories.add(new PatternItem(R.drawable.rno_pattern_frame));
        categories.add(new PatternItem(R.drawable.ric_color_picker));
        File[] packs = AppUtils.getStorageDir(activity, "/bg/", "").listFiles();
        if (packs != null) {
            Arrays.sort(packs);
            for (File pack : packs) {
                // Plain files in "/bg/" are skipped. A folder holding only non-image files yields
                // an empty list and gets no category, and the loaded list itself is dropped
                // because the category keeps only the folder's path and name.
                ArrayList<PatternItem> patterns = pack.isDirectory() ? loadPatterns(pack.getAbsolutePath(), pack.getName()) : null;
                if (patterns != null && !patterns.isEmpty())
                    categories.add(new PatternItem(pack.getAbsolutePath(), pack.getName()));
            }
        }
        // Each group stands for itself by its first drawable, so every group must have at least
        // one entry or group[0] throws.
        for (int[] group : patternIds) categories.add(new PatternItem(group[0]));
        return categories;
    }
}
