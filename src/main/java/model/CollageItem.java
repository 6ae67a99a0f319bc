package model;

/**
 * One entry of a colour list: a colour string that Color.parseColor reads, or the
 * "colorPicker" entry that opens the custom colour dialog.
 */
public class CollageItem {
    private String color;
    private boolean selected;

    public CollageItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
