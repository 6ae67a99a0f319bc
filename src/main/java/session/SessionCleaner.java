package session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows which materials this session found downloaded in the material folders.
 */
public class SessionCleaner {
    private static final List<String> downloaded = new ArrayList<>();

    /**
     * Names of the material folders among files that hold something; empty leftover folders are
     * deleted.
     */
    public static List<String> clean(List<File> files) {
        downloaded.clear();
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }
            String[] content = file.list();
            if (content != null && content.length > 0) {
                downloaded.add(file.getName());
            } else {
                file.delete();
            }
        }
        return new ArrayList<>(downloaded);
    }

    public static void clear() {
        downloaded.clear();
    }
}
