/*
 * Data record for one sticker entry. It is either a bundled resource (kind 0, not remote) or a
 * remote item (kind 1 when built from a name and icon name, kind 2 when built from a file name).
 * Constructors set different field subsets and leave the rest at Java defaults, so getters can
 * return null or zero depending on how the item was built. Items sort by timestamp, oldest first,
 * while type separately selects a folder segment.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.List;

public class StickerItem implements Comparable<StickerItem> {
    public int resourceId;
    public String imageUrl;
    public String fileName;
    public String name;
    /**
     * True after every string-argument constructor; false after the int ones and the no-argument
     * one.
     */
    boolean remote = false;
    private final String defaultCategory = "Premium";
    private String label;
    /**
     * No constructor assigns it; only setType does, so getTypeFolder returns null until it is set.
     */
    private int type;
    private String category;
    private String iconName;
    private int priority;
    private List<String> tags;
    /**
     * Filled from the parameter named fileName in the eleven-argument constructor and from tag in
     * the ten-argument one.
     */
    private String tag;
    private Bitmap thumbnail;
    private String iconPath;
    private String cacheKey;
    private boolean selected;
    private long timestamp;
    private String subtitle;
    private String detail;
    /**
     * 0 for resource items, 1 for items given a name and icon name, 2 for items given a file name;
     * setKind can change it later.
     */
    private int kind;
    private boolean loaded;
    private String filePath;
    private int cacheVersion;

    public StickerItem(int resourceId, String imageUrl)
    {
        this.resourceId = resourceId;
        this.imageUrl = imageUrl;
        this.remote = false;
        this.kind  = 0;
    }
    public StickerItem(int resourceId)
    {
        this.resourceId = resourceId;
        this.remote = false;
        this.kind  = 0;
    }
    /**
     * Kind-2 form without tag, timestamp or tags, so getTags returns null and the item sorts as
     * timestamp 0.
     */
    public StickerItem( String fileName, String iconName, String label, String category) {
        this.fileName = fileName;
        this.remote = true;
        this.label = label;
        this.kind = 2;
        this.category = category;
        this.iconName = iconName;

    }

    /**
     * Stores jsonName in name, not fileName; the fileName argument goes into tag, and the fileName
     * field stays null.
     */
    public StickerItem(String jsonName, String pngName, String label, String category, int priority, String fileName, int cacheVersion, long timestamp, String subtitle, String detail, List<String> tagsList) {
        this.name = jsonName;
        this.remote = true;
        this.label = label;
        this.kind = 1;
        this.iconName = pngName;
        this.category = category;
        this.priority = priority;
        this.tag = fileName;
        this.cacheVersion = cacheVersion;
        this.timestamp = timestamp;
        this.subtitle = subtitle;
        this.detail = detail;
        this.tags = tagsList;
    }
    /**
     * Shorter kind-1 form: tag, timestamp, tags and the other extra fields stay at their defaults,
     * so such items sort as timestamp 0.
     */
    public StickerItem(String jsonName, String pngName, String label, String category,int priority)
    {
        this.name = jsonName;
        this.remote = true;
        this.label = label;
        this.kind = 1;
        this.iconName = pngName;
        this.category = category;
        this.priority = priority;
    }
    public StickerItem(String fileName, String iconName, String label, String category, String tag, int version, long timestamp, String subtitle, String detail,List<String> tagsList)
    {
        this.fileName = fileName;
        this.remote = true;
        this.label = label;
        this.kind = 2;
        this.category = category;
        this.iconName = iconName;
        this.tag = tag;
        this.cacheVersion = version;
        this.timestamp = timestamp;
        this.subtitle = subtitle;
        this.detail = detail;
        this.tags = tagsList;

    }
    /**
     * Leaves every field at its default, including kind 0 and remote false; the setters fill it
     * in.
     */
    public StickerItem(){

    }
    public void setType(int type)
    {
        this.type = type;
    }
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setTags(List<String> tags)
    {
        this.tags = tags;
    }
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public int compareTo(@NonNull StickerItem o)
    {

        // Long.compare avoids the overflow a subtraction cast to int could give; timestamps 5 and
        // 9 give -1, and equal ones give 0, so a stable sort keeps their input order.
        return Long.compare(timestamp, o.timestamp);
    }

    public Bitmap getThumbnail()
    {
        return thumbnail;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getDetail()
    {
        return detail;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getIconPath()
    {
        return iconPath;
    }

    public String getCategory()
    {
        return category;
    }

    public String getFilePath()
    {
        return filePath;
    }
    /**
     * Types 1, 2 and 3 map to folder segments with slashes on both sides; any other type,
     * including the unset 0, gives null.
     */
    public String getTypeFolder() {
        switch (type) {
            case 1:
                return "/s/";
            case 2:
                return "/f/";
            case 3:
                return "/bg/";
            default:

                return null;
        }
    }

    public String getTag()
    {
        return tag;

    }

    public int getType()
    {
        return type;

    }

    public String getLabel()
    {
        return label;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String  getImageUrl()
    {
        return imageUrl;
    }

    public String getName()
    {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getPriority()
    {
        return priority;
    }

    public int getKind() {
        return kind;
    }
    public String getIconName()
    {
        return iconName;
    }

    public boolean isLoaded()
    {
        return loaded;
    }
    public boolean isPremium()
    {
        // Substring match, so any category containing Premium counts, e.g. "Premium Pack". It
        // needs a non-null category, which only the string constructors assign.
        return getCategory().contains("Premium");
    }
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }


    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
