/*
 * Maps a preset index to a colour matrix built anew on each call; indexes outside 1 to 7 give
 * null.
 */
package effect;

import android.graphics.ColorMatrix;

/**
 * One colour-matrix preset, chosen by its index in the loader's list. Index 0 is "None".
 */
public class IndexedEffect {

    private final int index;

    public IndexedEffect(int index) {
        this.index = index;
    }

    /** The matrix of this preset, or null for "None". */
    ColorMatrix getMatrix() {
        ColorMatrix m = new ColorMatrix();
        switch (index) {
            case 1:
                // Saturation 0 turns the image grey.
                m.setSaturation(0f);
                return m;
            case 2:
                m.setSaturation(0f);
                ColorMatrix tone = new ColorMatrix();
                // Scales the grey result's red up and blue down, tinting it warm.
                tone.setScale(1.07f, 0.74f, 0.43f, 1f);
                m.postConcat(tone);
                return m;
            case 3:
                // Red up and blue down warm the colours; case 4 does the reverse.
                m.setScale(1.15f, 1.0f, 0.85f, 1f);
                return m;
            case 4:
                m.setScale(0.85f, 1.0f, 1.2f, 1f);
                return m;
            case 5:
                m.setSaturation(1.8f);
                return m;
            case 6:
                // Each colour channel becomes 0.8 times itself plus 40, so 0 maps to 40 and 255 to
                // 244, lifting shadows and flattening contrast.
                m.set(new float[]{
                        0.8f, 0, 0, 0, 40,
                        0, 0.8f, 0, 0, 40,
                        0, 0, 0.8f, 0, 40,
                        0, 0, 0, 1, 0});
                return m;
            case 7:
                // Each colour channel becomes 255 minus itself, inverting the colours while alpha
                // is kept.
                m.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                return m;
            default:
                return null;
        }
    }
}
