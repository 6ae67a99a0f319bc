/*
 * Holds three layout resource ids as public compile-time int constants.
 */
package resourceids;

public final class LayoutIds {
    public final static int firstResourceId = 0x7f0d0046;
    public final static int secondResourceId = 0x7f0d0047;
    public final static int thirdResourceId = 0x7f0d0049;
}
