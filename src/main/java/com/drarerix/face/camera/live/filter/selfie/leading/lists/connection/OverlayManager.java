/*
 * Runs the text-layer workflow around a single editor fragment found by a fixed tag. openEditor
 * adds or shows that fragment and binds it to this manager, the activity, the layer container and
 * the layer being edited. The fragment's Done step then creates or updates a TextItemView, and
 * that view's listener, built by textListener, reopens the editor when its data reports a change.
 * save writes one bundle per sticker or text child in child order, and restore rebuilds them in
 * that order before rebinding any editor the fragment manager recreated. The back handlers are
 * separate checks, and each reports whether it consumed the event.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.photo.frame.collageFunction.textsticker.BaseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.collage.CollageAdapter;
import model.PatternItem;
import swatches.SwatchAdapter;
import sweet.face.camera.live.filter.selfie.R;
import ui.font.FontLoader;

/**
 * Text layers over a photo: opens the text editor (text, a font from assets/font_text/, a
 * colour) in the given fragment container, adds or updates a TextItemView in the layer
 * container, and keeps sticker and text layers across a state save.
 */
public class OverlayManager {
    /**
     * Every lookup of the editor goes through this tag, so openEditor reuses an editor that is
     * already present instead of adding a second one.
     */
    static final String EDITOR_TAG = "text_editor_fragment";
    /**
     * Bundle key used by save and restore when their key argument is null.
     */
    private static final String LAYERS_KEY = "overlay_layers";

    public void openTextEditor(FragmentActivity activity, FrameLayout container, int containerId) {
        openEditor(activity, container, containerId, null);
    }

    /**
     * item null adds a new text layer; otherwise the editor changes that layer.
     */
    void openEditor(FragmentActivity activity, FrameLayout container, int containerId, TextItemView item) {
        FragmentManager fm = activity.getSupportFragmentManager();
        TextEditorFragment editor = (TextEditorFragment) fm.findFragmentByTag(EDITOR_TAG);
        if (editor == null) {
            editor = new TextEditorFragment();
            // commitNowAllowingStateLoss runs the add at once, so the fragment is registered under
            // the tag before bind, and a state save already done does not make it throw; no
            // back-stack entry is made, so handleFragmentBack never pops the editor.
            fm.beginTransaction().add(containerId, editor, EDITOR_TAG).commitNowAllowingStateLoss();
        } else {
            fm.beginTransaction().show(editor).commitNowAllowingStateLoss();
        }
        // If the commit already created the editor's view, bind refreshes the input through
        // showItem at once; otherwise onCreateView does so once the view exists, reading the item
        // bound here.
        editor.bind(this, activity, container, containerId, item);
    }

    private static TextEditorFragment visibleEditor(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        // Returns null when no fragment has the tag, when it is another type, or when it is
        // hidden, so a hidden editor does not take the back press.
        return f instanceof TextEditorFragment && f.isVisible() ? (TextEditorFragment) f : null;
    }

    /**
     * Closes an open text editor without changing any layer.
     */
    public boolean handleEditorBack(FragmentActivity activity) {
        TextEditorFragment editor = visibleEditor(activity);
        if (editor == null) return false;
        editor.close();
        return true;
    }

    public boolean handleFragmentBack(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Returning false lets the caller go on to its own back handling when nothing is stacked;
        // popBackStack is asynchronous, so the pop finishes after this returns true.
        if (fm.getBackStackEntryCount() == 0) return false;
        fm.popBackStack();
        return true;
    }

    /**
     * Deselects the layers being edited, if any.
     */
    public static boolean handleContainerBack(FrameLayout container) {
        boolean handled = false;
        // Visits every child instead of stopping at the first match, so all editing layers are
        // deselected; the result is true if at least one was.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof DecorateView && ((DecorateView) child).isEditing()) {
                ((DecorateView) child).setDecorateViewSelected(false);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * canvas already carries the layer's matrix. The last value is not needed for text.
     */
    public static void drawText(Canvas canvas, TextData data, int value) {
        data.draw(canvas);
    }

    /**
     * key null uses the default key; restore must be given the same key.
     */
    public void save(Bundle outState, FrameLayout container, String key) {
        // Layers are recorded in child order, which is drawing order, and restore adds them back
        // in the same order, so the stacking survives a recreate.
        ArrayList<Bundle> layers = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Bundle layer = new Bundle();
            // A fresh nine-slot array for each child holds the 3x3 matrix in Matrix.getValues
            // order; restore hands it to Matrix.setValues.
            float[] values = new float[9];
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                StickerData d = sticker.getStickerData();
                d.canvasMatrix.getValues(values);
                // The bitmap is stored before effects; restore hands the effect values to a new
                // StickerView, which renders them again from this bitmap.
                layer.putParcelable("bitmap", sticker.sourceBitmap);
                layer.putInt("alpha", sticker.getBitmapAlpha());
                // The index order is fixed: blur, motion distance, motion angle, horizontal and
                // vertical focal zoom; restore reads the same indices and casts indices 0, 3 and 4
                // back to int.
                layer.putFloatArray("effects", new float[]{d.blur, d.motionBlurDistance, d.motionBlurAngle,
                        d.focalZoomHorizontal, d.focalZoomVertical});
            } else if (child instanceof TextItemView) {
                TextData d = ((TextItemView) child).getTextData();
                d.canvasMatrix.getValues(values);
                layer.putString("text", d.text);
                layer.putString("font", d.fontName);
                layer.putInt("color", d.color);
            } else {
                // Children of neither kind are skipped before the matrix is stored, so they leave
                // no entry at all.
                continue;
            }
            layer.putFloatArray("matrix", values);
            layers.add(layer);
        }
        outState.putParcelableArrayList(key != null ? key : LAYERS_KEY, layers);
    }

    /**
     * Adds the saved layers back to the container, then reconnects a text editor the system
     * brought back.
     */
    public void restore(FragmentActivity activity, Bundle savedState, FrameLayout container, int containerId, String key) {
        // A null state or a missing key gives null, and then only the editor rebinding below runs.
        ArrayList<Bundle> layers = savedState == null ? null
                : savedState.<Bundle>getParcelableArrayList(key != null ? key : LAYERS_KEY);
        if (layers != null) {
            // The icons are decoded once per restore and shared by every restored sticker.
            Bitmap deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ric_delete);
            Bitmap zoomIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ric_zoom);
            for (Bundle layer : layers) {
                Matrix matrix = new Matrix();
                matrix.setValues(layer.getFloatArray("matrix"));
                // Only text layers carry a text key, so every other entry is read as a sticker;
                // save writes no third kind.
                if (layer.containsKey("text")) {
                    TextData d = new TextData();
                    d.text = layer.getString("text");
                    d.fontName = layer.getString("font");
                    // Font file names are stored bare and resolved under font_text/, the same
                    // folder the editor lists.
                    d.typeface = FontLoader.loadTypeface(activity, "font_text/" + d.fontName);
                    d.color = layer.getInt("color");
                    d.canvasMatrix.set(matrix);
                    // The listener ties the restored text to this container and fragment id, so
                    // tapping it later reopens the editor just as for a text made in this session.
                    container.addView(new TextItemView(activity, d, textListener(activity, container, containerId)));
                } else {
                    StickerData d = new StickerData();
                    float[] e = layer.getFloatArray("effects");
                    d.blur = (int) e[0];
                    d.motionBlurDistance = e[1];
                    d.motionBlurAngle = e[2];
                    d.focalZoomHorizontal = (int) e[3];
                    d.focalZoomVertical = (int) e[4];
                    d.canvasMatrix.set(matrix);
                    StickerView sticker = new StickerView(activity, layer.<Bitmap>getParcelable("bitmap"), d,
                            deleteIcon, zoomIcon, null, null);
                    sticker.setBitmapAlpha(layer.getInt("alpha"));
                    sticker.setTextAndStickerSelectedListener(StickerFragmentHelper.createStickerListener(container));
                    container.addView(sticker);
                }
            }
        }
        // Runs even when no layers were saved, so an editor the fragment manager recreated is
        // still bound to the new container.
        restore(activity, container, containerId);
    }

    /**
     * A text editor recreated by the system is tied to the new container; it then adds a new
     * text.
     */
    public void restore(FragmentActivity activity, FrameLayout container, int containerId) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (f instanceof TextEditorFragment) {
            ((TextEditorFragment) f).bind(this, activity, container, containerId, null);
        }
    }

    /**
     * A touched text layer comes to the front; a tap on the selected one reopens the editor for
     * it.
     */
    TextItemView.TextItemListener textListener(FragmentActivity activity, FrameLayout container, int containerId) {
        // Each call makes a new listener that captures the given activity, container and id; apply
        // uses the same builder for new texts.
        return new TextItemView.TextItemListener() {
            @Override
            public void onViewAdded(DecorateView view) {
                // bringToFront moves the view to the end of the container's children, so save also
                // writes it last and it is drawn on top after restore.
                view.bringToFront();
            }

            @Override
            public void onDataChanged(BaseData data) {
                // Views are matched by the identity of their TextData, so only the layer whose own
                // data reported the change opens the editor, bound to that view.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof TextItemView && ((TextItemView) child).getTextData() == data) {
                        openEditor(activity, container, containerId, (TextItemView) child);
                    }
                }
            }
        };
    }

    /**
     * Text input, font list and colour list. Done adds or updates the layer; an empty text removes
     * the layer being changed.
     */
    public static class TextEditorFragment extends Fragment {
        /**
         * Set only by bind and not kept across a recreate, so a recreated editor gets them back
         * only when restore binds it.
         */
        private OverlayManager manager;
        private FragmentActivity activity;
        private FrameLayout container;
        private int containerId;
        private TextItemView item;
        /**
         * Empty until onCreateView lists the font folder, and left empty if the listing fails.
         */
        private String[] fontNames = new String[0];
        private String fontName;
        private int color = SwatchAdapter.colors[0];
        private EditText input;

        /**
         * input is null before onCreateView, so the form is filled there instead of here.
         */
        void bind(OverlayManager manager, FragmentActivity activity, FrameLayout container, int containerId,
                  TextItemView item) {
            this.manager = manager;
            this.activity = activity;
            this.container = container;
            this.containerId = containerId;
            this.item = item;
            if (input != null) showItem();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.rfragment_text_editor, parent, false);
            input = root.findViewById(R.id.text_editor_input);
            try {
                // Sorting gives the ListView positions and this array one shared order, which the
                // click handler relies on.
                fontNames = getContext().getAssets().list("font_text");
                Arrays.sort(fontNames);
            } catch (IOException e) {
                fontNames = new String[0];
            }
            ListView fonts = root.findViewById(R.id.text_editor_fonts);
            fonts.setAdapter(new FontAdapter(getContext(), R.layout.ritem_row_text_sticker, fontNames));
            fonts.setOnItemClickListener((list, view, position, id) -> {
                // The clicked position indexes the same sorted array the adapter shows; the choice
                // stays in fontName until apply.
                fontName = fontNames[position];
                input.setTypeface(FontLoader.loadTypeface(getContext(), "font_text/" + fontName));
            });
            RecyclerView colors = root.findViewById(R.id.text_editor_colors);
            colors.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            colors.setAdapter(new SwatchAdapter(new CollageAdapter.OnItemActionListener() {
                @Override
                public void onItemSelected(int index) {
                    // The swatch index maps into SwatchAdapter.colors; the pick only previews on
                    // the input until apply copies it into the layer.
                    color = SwatchAdapter.colors[index];
                    input.setTextColor(color);
                }

                @Override
                public void onItemChosen(PatternItem item, int position) {
                }
            }, getResources().getColor(R.color.bg_main4), getResources().getColor(R.color.red_main)));
            root.findViewById(R.id.text_editor_done).setOnClickListener(v -> apply());
            root.findViewById(R.id.text_editor_cancel).setOnClickListener(v -> close());
            showItem();
            return root;
        }

        private void showItem() {
            TextData d = item != null ? item.getTextData() : null;
            // The font falls back to the first sorted name for a new text, and to null when the
            // folder held no fonts.
            fontName = d != null ? d.fontName : fontNames.length > 0 ? fontNames[0] : null;
            color = d != null ? d.color : SwatchAdapter.colors[0];
            input.setText(d != null ? d.text : "");
            input.setTextColor(color);
            input.setTypeface(FontLoader.loadTypeface(getContext(), "font_text/" + fontName));
        }

        /**
         * Apart from the cases the class comment names, a new text left empty adds nothing, and
         * close runs in every case, so the editor never stays open after Done.
         */
        void apply() {
            String text = input.getText().toString();
            if (item != null) {
                if (text.isEmpty()) {
                    container.removeView(item);
                } else {
                    TextData d = item.getTextData();
                    d.text = text;
                    d.fontName = fontName;
                    d.typeface = FontLoader.loadTypeface(activity, "font_text/" + fontName);
                    d.color = color;
                    // The TextData is edited in place, so invalidate is enough to redraw it; the
                    // view keeps its matrix.
                    item.invalidate();
                }
            } else if (!text.isEmpty()) {
                TextData d = new TextData();
                d.text = text;
                d.fontName = fontName;
                d.typeface = FontLoader.loadTypeface(activity, "font_text/" + fontName);
                d.color = color;
                // The layer is centred using its measured width and its textSize: in a 1080x1920
                // container, a text 300 px wide at size 60 starts at (390, 930).
                float width = d.textPaint().measureText(text);
                d.canvasMatrix.setTranslate((container.getWidth() - width) / 2f, (container.getHeight() - d.textSize) / 2f);
                container.addView(new TextItemView(activity, d, manager.textListener(activity, container, containerId)));
            }
            close();
        }

        void close() {
            // Clearing item detaches the fragment from the layer; because the fragment is removed
            // rather than hidden, the next openEditor adds a fresh editor.
            item = null;
            getParentFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        }
    }
}
