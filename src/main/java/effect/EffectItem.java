/*
 * Holds a name and an ordered list of IndexedEffect presets, and applies them by fusing their
 * colour matrices into one, so the image is drawn once however many presets there are.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A named effect: the presets it holds are applied in turn to a bitmap.
 */
public class EffectItem {

    private String name;
    private final List<IndexedEffect> effects = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEffect(IndexedEffect effect) {
        // Replaces every preset with this one, unlike addEffect which appends.
        effects.clear();
        effects.add(effect);
    }

    public void addEffect(IndexedEffect effect) {
        effects.add(effect);
    }

    /**
     * Returns the filtered image as a new bitmap (the given one when no preset changes it).
     */
    public Bitmap apply(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ColorMatrix matrix = null;
        for (IndexedEffect effect : effects) {
            // Each call builds a fresh matrix, so folding later ones into the first changes no
            // preset.
            ColorMatrix m = effect.getMatrix();
            if (m == null) {
                continue;
            }
            if (matrix == null) {
                matrix = m;
            } else {
                // postConcat applies m after the matrices already folded in, so presets act in
                // list order.
                matrix.postConcat(m);
            }
        }
        if (matrix == null) {
            // An empty list or only "None" presets returns the same object, not a copy.
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
