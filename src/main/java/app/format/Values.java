/*
 * Reads a long from a string-keyed map, giving 0 when the key is absent or maps to null.
 */
package app.format;

import java.util.Map;

public class Values {
    public static char[] SUFFIXES = new char[]{'K', 'M', 'B', 'T'};

    public static long getLong(Map<String, Object> data, String key) {
        if (data.containsKey(key) && data.get(key) != null) {
            return (long) data.get(key);
        }
        return 0L;
    }
}
