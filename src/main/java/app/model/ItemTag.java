/*
 * Holds a tag's rank, label and size as plain public fields.
 */
package app.model;

public class ItemTag {
    public int rank;
    public String label;
    public int size;

    public ItemTag(int rank, int size, String label) {
        this.rank = rank;
        this.label = label;
        this.size = size;
    }
}
