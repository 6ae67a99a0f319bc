/*
 * Holds editor and ad layout settings: colors as strings, list sizes, an ads file name and ad
 * placement numbers. The static helpers read the shared instance in AppData.editorSettings and
 * fall back to fixed defaults while it is null, so callers can use them before any settings are
 * stored.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import data.AppData;

public class EditorSettings
{

    private String demoColor;

    private int itemsPerLoad;

    private String coverColor;

    private String adsFileName;

    /**
     * A stored value of 0 is returned as is by the helper; only a missing settings object yields
     * the default of 1.
     */
    private int firstAdPosition;

    private int homeListSize;

    private int adInterval;

    /**
     * The argument order differs from the getters: adInterval comes before itemsPerLoad.
     */
    public EditorSettings(String coverColor,String demoColor,int homeListSize,String adsFileName,int firstAdPosition,int adInterval,int itemsPerLoad)
    {
        this.coverColor = coverColor;
        this.demoColor = demoColor;
        this.homeListSize = homeListSize;
        this.adsFileName = adsFileName;
        this.firstAdPosition = firstAdPosition;
        this.adInterval = adInterval;
        this.itemsPerLoad = itemsPerLoad;
    }
    public static int firstAdPositionOrDefault()
    {
        // The static field is read once into a local so the null check and the getter use the same
        // instance even if the field is replaced in between.
        EditorSettings settings = AppData.editorSettings;
        if(settings == null)
        {
            return 1;
        }
        return settings.getFirstAdPosition();
    }
    public static int itemsPerLoadOrDefault()
    {
        EditorSettings settings = AppData.editorSettings;
        if(settings == null)
        {
            return 20;
        }
        return settings.getItemsPerLoad();
    }
    public static int adIntervalOrDefault()
    {
        // Same pattern as the other helpers: 4 is returned only while no settings object exists.
        EditorSettings settings = AppData.editorSettings;
        if(settings == null)
        {
            return 4;
        }
        return settings.getAdInterval();
    }
    public String getAdsFileName()
    {
        return adsFileName;
    }

    public String getDemoColor()
    {
        return demoColor;
    }

    public String getCoverColor()
    {
        return coverColor;
    }

    public int getFirstAdPosition()
    {
        return firstAdPosition;
    }

    public int getHomeListSize()
    {
        return homeListSize;
    }

    public int getItemsPerLoad()
    {
        return itemsPerLoad;
    }

    public int getAdInterval()
    {
        return adInterval;
    }
}
