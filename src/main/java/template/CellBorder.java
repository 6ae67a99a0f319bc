package template;

/**
 * A border width given to one cell of a layout.
 */
public class CellBorder {
    public int index;
    public int value;

    public CellBorder(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
