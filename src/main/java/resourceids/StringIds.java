/*
 * Holds one string resource id as a public compile-time constant.
 */
package resourceids;

public final class StringIds {
    public final static int resourceId = 0x7f120091;
}
