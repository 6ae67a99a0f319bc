/*
 * Keeps one process-wide list of filter items that clear and add fill and getItems hands out.
 */
package store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import filter.model.FilterItem;

/**
 * The effect list shown by the editor's effect adapters.
 */
public class EffectStore {

    private static final List<FilterItem> items = new ArrayList<>();

    public static void clear() {
        items.clear();
    }

    public static void add(FilterItem item) {
        items.add(item);
    }

    /**
     * Returns a new list each call, so callers may change it without touching the store.
     */
    public static List<FilterItem> getItems(Context context) {
        return new ArrayList<>(items);
    }
}
