/*
 * Mutable data holder for one export: path, index, layers, three lists and a time. Only the three
 * lists start out non-null.
 */
package app.export;

import app.sticker.item.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ExportRecord {
    public String path;
    public int index;
    public List<ImageItem> layers;
    public List<Long> startTimes = new ArrayList<>();
    public List<Integer> colors = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
    public long timeMillis;
}
