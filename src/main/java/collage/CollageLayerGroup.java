package collage;

import shape.ShapeMask;

/**
 * One layout variant of the collage: a cell per photo, the shape masks of shaped cells (null for
 * plain ones) and the layout's main cell.
 */
public class CollageLayerGroup {
    public CollageCell[] cells;
    public ShapeMask[] shapes;
    public int layoutData;
    private int activeIndex;

    public CollageLayerGroup(CollageCell[] cells) {
        this.cells = cells;
        this.shapes = new ShapeMask[cells.length];
    }

    public void setActiveIndex(int index) {
        activeIndex = index;
    }

    public int getActiveIndex() {
        return activeIndex;
    }
}
