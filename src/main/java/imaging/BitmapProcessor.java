package imaging;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs the collage background. The picture is scaled down before the blur (a blurred picture
 * loses nothing by it) and blurred with three box passes, which come close to a Gaussian blur.
 */
public class BitmapProcessor {
    // Longest side of the blurred copy.
    private static final int MAX_SIDE = 400;
    private int blurLevel;
    private Bitmap output;

    /**
     * A blurred copy of source with the given radius (0 to 25), or null without a usable source.
     * The radius is kept for getBlurLevel.
     */
    public Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        blurLevel = Math.max(0, Math.min(25, radius));
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap copy = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        if (blurLevel > 0) {
            int[] pixels = new int[w * h];
            copy.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] buffer = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, w, h, blurLevel, true);
                boxBlur(buffer, pixels, w, h, blurLevel, false);
            }
            copy.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        output = copy;
        return copy;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    /**
     * The part x, y, width x height of source.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height, null, filter);
    }

    // Frees the last blurred copy.
    public void destroy() {
        if (output != null && !output.isRecycled()) {
            output.recycle();
        }
        output = null;
    }

    // A running average over 2 * radius + 1 pixels along rows (horizontal) or columns.
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + Math.max(0, Math.min(length - 1, i)) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
                int leaving = in[start + Math.max(0, i - radius) * step];
                int entering = in[start + Math.min(length - 1, i + radius + 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }
}
