package border;

/**
 * The collage's border settings, shared by every cell: the colour chosen in the border panel (an
 * index into ColorPalette.colors), the width of the border slider and the outline of a
 * single-photo collage.
 */
public class BorderStyle {
    public static int selectedIndex;
    public static float strokeWidth;
    public static float borderWidth;
}
