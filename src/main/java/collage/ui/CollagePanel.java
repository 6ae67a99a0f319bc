/*
 * Drives a pattern picker. A category list (patternAdapter) chooses which of several child
 * adapters the shared RecyclerView shows, and the chosen colour or pattern bitmap is reported
 * through CollageListener. initView must run first: it builds patternAdapter, puts a colour
 * SwatchAdapter in the RecyclerView, then calls populatePatterns, which reads patternAdapter's
 * items. Picked gallery images take a separate path: onImagePicked records the rotation,
 * loadBitmap decodes at a target size, and decodeBitmap swaps and recycles selectedBitmap before
 * onImageLoaded fires.
 */
package collage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import baseadapter.BasePatternAdapter;
import bitmap.BitmapLoader;
import catalog.PatternCatalog;
import app.collage.CollageAdapter;
import model.PatternItem;
import palette.PaletteAdapter;
import swatches.SwatchAdapter;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

public class CollagePanel {
    LinearLayout patternContainer, categoryContainer;
    /**
     * Static, so every instance shares it; each constructor replaces it with a new empty list.
     */
    public static ArrayList<String> savedPaths = new ArrayList<>();
    CollageListener listener;
    private int rotation;
    RecyclerView recyclerView;
    /**
     * Owned by the panel: decodeBitmap recycles it when a newer image loads, so an old reference
     * must not be used after the next load.
     */
    public Bitmap selectedBitmap;
    Activity activity;

    public CollageAdapter patternAdapter;
    /**
     * Index 0 is the palette adapter; category i in patternAdapter maps to entry i - 1, because
     * onCategorySelected subtracts one.
     */
    ArrayList<BasePatternAdapter> adapters = new ArrayList<>();

    /**
     * Always returns false, whatever the activity's state.
     */
    public static boolean handleBack(FragmentActivity activity) {
        return false;
    }


    /**
     * Stores the views and listener only; no adapters exist until initView is called.
     */
    public CollagePanel(FragmentActivity activity, CollageListener listener, LinearLayout patternCatContainer, LinearLayout patternRcvSection, RecyclerView patternRcv, int squareSize, int thumbnailSize) {

        this.listener = listener;

        patternContainer = patternRcvSection;
        categoryContainer = patternCatContainer;
        recyclerView = patternRcv;

        savedPaths = new ArrayList<>();

        this.activity = activity;
    }

    private void loadBitmap(String path) {
        // The target is 800 scaled by AppUtils.applyDimension when an activity is present, else
        // 800 as is; decodeBitmap halves it, so without an activity the loader gets 400.
        Bitmap bitmap = decodeBitmap(path, activity != null ? AppUtils.applyDimension(activity, 1, 800f) : 800);
        // A failed decode notifies nobody.
        if (bitmap != null) {
            listener.onImageLoaded(bitmap);
        }
    }

    private void populatePatterns(final Activity activity, int squareSize, int thumbnailSize) {


        final int n = PatternCatalog.patternIds.length;
        //initializing all adapters
        adapters.clear();

        // Lets item views draw past their own bounds and into the RecyclerView's padding.
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);

        // Always added first, so it sits at index 0.
        final PaletteAdapter plainPatternAdapter = new PaletteAdapter(this.activity, recyclerView, SwatchAdapter.colors);
        plainPatternAdapter.setListener(new PaletteAdapter.PaletteListener() {
            @Override
            public void onColorSelected(int position) {
                if (listener != null)
                    listener.onPatternSelected(position);
            }

            @Override
            public void onSwatchSelected(int index, int position) {

                // The swatch index is turned into its RGB value from SwatchAdapter.colors before
                // it is reported.
                final int rgb = SwatchAdapter.colors[index];
                if (listener != null)
                    listener.onPatternSelected(rgb);

            }
        });
        adapters.add(plainPatternAdapter);

        // Needs patternAdapter from initView; file-backed categories are handled first, so their
        // adapters sit right after the palette.
        int sz = patternAdapter.items.size();
        for (int i = 0; i < sz; i++) {
            if (patternAdapter.items.get(i).fromFile) {

                ArrayList<PatternItem> arr = PatternCatalog.loadPatterns(patternAdapter.items.get(i).path, patternAdapter.items.get(i).getName());
                // A file category that yields no patterns adds no adapter, which shifts the index
                // of every later category.
                if (arr == null || arr.isEmpty()) continue;

                CollageAdapter categoryAdapter = new CollageAdapter(activity, arr, new CollageAdapter.OnItemActionListener() {
                    public void onItemSelected(int index) {
                    }

                    @Override
                    public void onItemChosen(PatternItem patternItem, int pos) {
                        if (listener != null) {
                            Bitmap bitmap;

                            // An item loads from its file path when fromFile is set, otherwise
                            // from its drawable resource id; colour 0 marks a pattern bitmap,
                            // while onCategorySelected sends -1 with null.
                            if (patternItem.fromFile)
                                bitmap = BitmapFactory.decodeFile(patternItem.path);
                            else
                                bitmap = BitmapFactory.decodeResource(activity.getResources(), patternItem.resId);
                            listener.onBitmapReady(0, bitmap);
                        }
                    }
                }, squareSize, thumbnailSize, true, true, R.layout.ritem_collage_pattern);

                adapters.add(categoryAdapter);

            }
        }

        // Iterate over PatternCatalog categories directly
        for (int catIndex = 0; catIndex < n; catIndex++) {
            // One adapter per row of PatternCatalog.patternIds, each item wrapping one drawable
            // id.
            final ArrayList<PatternItem> arrayList = new ArrayList<>();
            for (int patternId : PatternCatalog.patternIds[catIndex])
                arrayList.add(new PatternItem(patternId));
            CollageAdapter categoryAdapter = new CollageAdapter(activity, arrayList, new CollageAdapter.OnItemActionListener() {
                public void onItemSelected(int index) {
                }

                @Override
                public void onItemChosen(PatternItem patternItem, int pos) {
                    Bitmap bitmap;
                    if (patternItem.fromFile)
                        bitmap = BitmapFactory.decodeFile(patternItem.path);
                    else
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), patternItem.resId);
                    listener.onBitmapReady(0, bitmap);
                }
            }, squareSize, thumbnailSize, true, true, R.layout.ritem_collage_pattern);

            adapters.add(categoryAdapter);
        }

        // The category list should hold one more entry than adapters, because its index 0 clears
        // the pattern. For example, 2 file categories and 3 built-in rows give 6 adapters
        // including the palette, so 7 categories; on any mismatch the categories are reloaded from
        // PatternCatalog.
        if (patternAdapter.items.size() != adapters.size() + 1)
            patternAdapter.updateItems(PatternCatalog.loadCategories(activity));

    }

    private Bitmap decodeBitmap(String input, int desired) {
        Bitmap bitmap = null;
        Uri uri = Uri.parse(input);
        // Uses the rotation stored by onImagePicked, so the rotation must be set before
        // loading.
        bitmap = BitmapLoader.loadBitmap(activity, uri, this.rotation, desired / 2);
        if (bitmap == null)
            return null;
        // The previous bitmap is recycled only once the new one has loaded; a failed load keeps
        // it, as it is still shown.
        if (this.selectedBitmap != null)
            this.selectedBitmap.recycle();
        selectedBitmap = bitmap;
        return bitmap;
    }

    public void onImagePicked(int resultCode, Intent data) {
        // Only a successful result that carries a data URI is handled; cancelled or empty results
        // are ignored.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            this.rotation = BitmapLoader.getRotation(activity, data.getData());
            // The path comes from the whole intent through BitmapLoader.getPath, not from
            // getData().
            loadBitmap(BitmapLoader.getPath(data));
        }
    }


    public void initView(FragmentActivity activity, int squareSize, int thumbnailSize) {
//        Initialize Adapters
        ArrayList <PatternItem> patternItems = PatternCatalog.loadCategories(activity);
        // Category taps arrive through onItemSelected and go to onCategorySelected; onItemChosen
        // does nothing for categories.
        patternAdapter = new CollageAdapter(activity, patternItems, new CollageAdapter.OnItemActionListener() {
            @Override
            public void onItemChosen(PatternItem category, int pos) {
            }

            @Override
            public void onItemSelected(int idx) {
                onCategorySelected(idx);
            }
        }, squareSize, thumbnailSize, false, false, R.layout.ritem_collage_pattern);
        // Starts with no category highlighted.
        patternAdapter.clearSelection();


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Until a category is chosen, the RecyclerView shows plain swatches that report their RGB
        // value from SwatchAdapter.colors.
        recyclerView.setAdapter(new SwatchAdapter(new CollageAdapter.OnItemActionListener() {
            public void onItemSelected(int index) {
                if (listener != null)
                    listener.onPatternSelected(SwatchAdapter.colors[index]);


            }

            public void onItemChosen(PatternItem assetModel, int pos) {
            }
        }, squareSize, thumbnailSize));

        // Must follow the creation of patternAdapter, since populatePatterns reads its items.
        populatePatterns(activity, squareSize, thumbnailSize);
    }

    public void onCategorySelected(int idx) {

        // Without a listener a tap changes nothing, not even the adapter shown.
        if (listener != null) {
            // onReset fires before every selection, including index 0.
            listener.onReset();

            // Index 0 clears the pattern: colour -1 and a null bitmap.
            if (idx == 0)
                listener.onBitmapReady(-1, null);

//            Handle category
            else if (idx != 0 && adapters != null && !adapters.isEmpty()) {
                // Skips the clearing entry, so for example category 3 shows adapters.get(2); idx
                // must not exceed adapters.size().
                idx -= 1;
                // A different adapter is swapped in; tapping the one already shown just clears its
                // selection and rebinds its rows.
                if (adapters.get(idx) != recyclerView.getAdapter()) {
                    recyclerView.setAdapter(adapters.get(idx));
                    adapters.get(idx).clearSelection();
                } else {
                    adapters.get(idx).clearSelection();
                    adapters.get(idx).notifyDataSetChanged();
                }

                // Switches the view from the category strip to the pattern list.
                if (patternContainer != null)
                    patternContainer.setVisibility(View.VISIBLE);

                if (categoryContainer != null)
                    categoryContainer.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Receives panel results. onPatternSelected is given an RGB colour.
     */
    public interface CollageListener {
        /**
         * Gets colour -1 with a null bitmap when the pattern is cleared, and 0 with the decoded
         * bitmap when a pattern item is chosen.
         */
        void onBitmapReady(int color, Bitmap bitmap);

        void onImageLoaded(Bitmap bitmap);

        void onPatternSelected(int position);

        void onReset();
    }
}
