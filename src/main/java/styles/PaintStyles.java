package styles;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

/**
 * The dashed outline drawn around a cut path.
 */
public class PaintStyles {
    public static int strokeColor = Color.WHITE;

    public static PathEffect createPathEffect() {
        return new DashPathEffect(new float[]{15f, 10f}, 0f);
    }
}
