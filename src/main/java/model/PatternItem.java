package model;

/**
 * One background pattern or pattern category: a drawable (resId), or an image file when fromFile
 * is set (path). Categories carry a title.
 */
public class PatternItem {
    public boolean fromFile;
    public String path;
    public int resId;
    public String url;
    private String name;

    public PatternItem(int resId) {
        this.resId = resId;
        url = "android.resource://sweet.face.camera.live.filter.selfie/" + resId;
    }

    public PatternItem(String path, String name) {
        fromFile = true;
        this.path = path;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean hasTitle() {
        return name != null;
    }
}
