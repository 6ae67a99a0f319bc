/*
 * Holds one drawable resource id as a public compile-time constant.
 */
package resourceids;

public final class DrawableIds {
    public final static int resourceId = 0x7f07007f;
}
