/*
 * Robolectric tests of OverlayManager on a hand-built screen. A 300×300 FrameLayout holds the
 * overlay layers, and a 300×400 container with a generated id is where the text editor is placed.
 * typeAndPick fills the editor's input and chooses a font row and a swatch before pressing done.
 * The tests then inspect the resulting TextItemView's TextData, draw it with the static drawText,
 * and round-trip the layers through a parcelled Bundle. They also check the back handling of both
 * the editor and the layer container.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import swatches.SwatchAdapter;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayManagerTest {
    private FragmentActivity activity;
    private FrameLayout layers;
    private int editorId;
    /**
     * JUnit creates a new test instance for each test, so every test starts with its own manager.
     */
    private final OverlayManager manager = new OverlayManager();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        layers = new FrameLayout(activity);
        FrameLayout editor = new FrameLayout(activity);
        // A generated id keeps the editor container unique within the activity; openTextEditor is
        // given this id to place the editor.
        editorId = View.generateViewId();
        editor.setId(editorId);
        root.addView(layers, new LinearLayout.LayoutParams(300, 300));
        root.addView(editor, new LinearLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        // The idle lets the content view finish attaching before any test looks views up.
        ShadowLooper.idleMainLooper();
    }

    private void typeAndPick(String text, int font, int colour) {
        EditText input = activity.findViewById(R.id.text_editor_input);
        input.setText(text);
        ListView fonts = activity.findViewById(R.id.text_editor_fonts);
        // The view argument is null, and the same number is passed as both position and row id.
        fonts.performItemClick(null, font, font);
        RecyclerView colours = activity.findViewById(R.id.text_editor_colors);
        // The swatch list is only bound after the looper runs; without this idle the holder lookup
        // below returns null.
        ShadowLooper.idleMainLooper();
        colours.findViewHolderForAdapterPosition(colour).itemView.performClick();
        activity.findViewById(R.id.text_editor_done).performClick();
    }

    @Test
    public void textIsAddedWithTheChosenFontAndDrawnOnExport() {
        manager.openTextEditor(activity, layers, editorId);
        typeAndPick("Hello", 1, 2);

        // After done, the editor fragment is gone from the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(OverlayManager.EDITOR_TAG));
        TextItemView item = (TextItemView) layers.getChildAt(0);
        TextData data = item.getTextData();
        assertEquals("Hello", data.text);
        // Font row 1 yields DejaVuSerif.ttf; the restore test shows that row 0 yields
        // DejaVuSansMono.ttf.
        assertEquals("DejaVuSerif.ttf", data.fontName);
        assertNotNull(data.typeface);
        assertEquals(SwatchAdapter.colors[2], data.color);

        Bitmap export = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        OverlayManager.drawText(new Canvas(export), data, 0);
        // Only pixels exactly equal to the swatch colour are counted, so anti-aliased edges do not
        // count. More than 100 of them show the glyphs were filled with the chosen colour.
        int coloured = 0;
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 200; y++)
                if (export.getPixel(x, y) == SwatchAdapter.colors[2]) coloured++;
        assertTrue(coloured > 100);

        // tapping the selected text opens the editor on it again; an empty text removes it
        ShadowLooper.idleMainLooper();
        // The point (10, 20) in the text's own coordinates is mapped through its canvas matrix, so
        // the taps land on the text inside the layer container.
        float[] p = {10, 20};
        data.getCanvasMatrix().mapPoints(p);
        // The down/up pair is sent twice; after that, the editor's input must show the text
        // "Hello" again.
        for (int i = 0; i < 2; i++) {
            layers.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, p[0], p[1], 0));
            layers.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, p[0], p[1], 0));
        }
        EditText input = activity.findViewById(R.id.text_editor_input);
        assertEquals("Hello", input.getText().toString());
        input.setText("");
        activity.findViewById(R.id.text_editor_done).performClick();
        // Confirming an empty text removes the layer, which leaves the container with no children.
        assertEquals(0, layers.getChildCount());
    }

    @Test
    public void layersSurviveSaveAndRestore() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The sticker gets a rotation, a translation, alpha 120 and blur 3, so that the restore
        // has values to prove it kept.
        StickerView sticker = new StickerView(activity, bitmap, null, null, null, "", "");
        Matrix m = new Matrix();
        m.setRotate(30);
        m.postTranslate(20, 10);
        sticker.setCanvasMatrix(m);
        sticker.setBitmapAlpha(120);
        sticker.setBlurSticker(3);
        layers.addView(sticker);
        manager.openTextEditor(activity, layers, editorId);
        typeAndPick("Hi", 0, 1);

        Bundle state = new Bundle();
        manager.save(state, layers, null);
        // Writing the Bundle to a Parcel and reading it back forces real serialisation, so
        // anything kept only in memory would be lost.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader must be set before reading, or the layer types stored in the Bundle
        // cannot be unmarshalled.
        restored.setClassLoader(getClass().getClassLoader());

        FrameLayout again = new FrameLayout(activity);
        // A fresh manager and an empty container show that restore depends only on the Bundle.
        new OverlayManager().restore(activity, restored, again, editorId, null);
        // Two children come back in their saved order: the sticker first, then the text.
        assertEquals(2, again.getChildCount());
        StickerView s = (StickerView) again.getChildAt(0);
        assertEquals(m, s.getStickerData().getCanvasMatrix());
        assertEquals(120, s.getBitmapAlpha());
        assertEquals(3, s.getBlurSticker());
        assertEquals(40, s.getSavedStickerBitmap().getWidth());
        TextData t = ((TextItemView) again.getChildAt(1)).getTextData();
        assertEquals("Hi", t.text);
        assertEquals("DejaVuSansMono.ttf", t.fontName);
        assertEquals(SwatchAdapter.colors[1], t.color);
    }

    @Test
    public void backClosesTheEditorThenDeselectsTheEditedLayer() {
        manager.openTextEditor(activity, layers, editorId);
        // The first back press closes the open editor and reports it handled; the second finds no
        // editor and returns false.
        assertTrue(manager.handleEditorBack(activity));
        assertFalse(manager.handleEditorBack(activity));

        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        StickerView sticker = new StickerView(activity, bitmap, null, null, null, "", "");
        layers.addView(sticker);
        sticker.setViewSelected(true);
        // Back on the container deselects the selected layer and returns true; with nothing
        // selected it returns false.
        assertTrue(OverlayManager.handleContainerBack(layers));
        assertFalse(sticker.isEditing());
        assertFalse(OverlayManager.handleContainerBack(layers));
    }
}
