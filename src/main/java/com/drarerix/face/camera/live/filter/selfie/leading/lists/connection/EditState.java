/*
 * Holds the item lists, tags, keywords and selected tags of an editing session, stored by
 * reference as passed, plus a native ad map set separately.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import ads.NativeAdMaterial;

public class EditState {

    private List<StickerItem> items;
    private List<StickerItem> secondaryItems;
    /**
     * Not set by the constructor; null until setNativeAdMap is called.
     */
    private Map<Integer, NativeAdMaterial> nativeAdMap;

    private List<String> tags;
    private List<String> keywords;
    private LinkedHashSet<String> selectedTags;

    public EditState(List<StickerItem> items,
                     List<StickerItem> secondaryItems,
                     List<String> tags,
                     List<String> keywords,
                     LinkedHashSet<String> selectedTags
    ) {
        this.items = items;
        this.secondaryItems = secondaryItems;
        this.tags = tags;
        this.keywords = keywords;
        this.selectedTags = selectedTags;
    }

    public Map<Integer, NativeAdMaterial> getNativeAdMap() {
        return nativeAdMap;
    }

    public List<StickerItem> getItems() {
        return items;
    }

    /**
     * Creates an empty set on the first call when none was given, so callers get a set they can
     * add to, and later calls return that same set.
     */
    public LinkedHashSet<String> getSelectedTags() {
        if (selectedTags == null)
            selectedTags = new LinkedHashSet<String>();
        return selectedTags;
    }

    public void setNativeAdMap(Map<Integer, NativeAdMaterial> map) {
        this.nativeAdMap = map;
    }

}
