package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import data.AppData;

/**
 * Editor values, read globally through AppData.editorSettings.
 */
public class EditorSettings
{

    private String caption;

    private int maxValue;

    private String title;

    private String fallbackUrl;

    private int minValue;

    private int columnCount;

    private int stepValue;

    /**
     * The argument order differs from the getters: stepValue comes before maxValue.
     */
    public EditorSettings(String title,String caption,int columnCount,String fallbackUrl,int minValue,int stepValue,int maxValue)
    {
        this.title = title;
        this.caption = caption;
        this.columnCount = columnCount;
        this.fallbackUrl = fallbackUrl;
        this.minValue = minValue;
        this.stepValue = stepValue;
        this.maxValue = maxValue;
    }
    /**
     * Falls back to 1 when no settings have been loaded.
     */
    public static int minValueOrDefault()
    {
        EditorSettings settings = AppData.editorSettings;
        if(settings == null)
        {
            return 1;
        }
        return settings.getMinValue();
    }
    /**
     * Falls back to 20 when no settings have been loaded.
     */
    public static int maxValueOrDefault()
    {
        EditorSettings settings = AppData.editorSettings;
        if(settings == null)
        {
            return 20;
        }
        return settings.getMaxValue();
    }
    /**
     * Falls back to 4 when no settings have been loaded.
     */
    public static int stepValueOrDefault()
    {
        EditorSettings settings = AppData.editorSettings;
        if(settings == null)
        {
            return 4;
        }
        return settings.getStepValue();
    }
    public String getFallbackUrl()
    {
        return fallbackUrl;
    }

    public String getCaption()
    {
        return caption;
    }

    public String getTitle()
    {
        return title;
    }

    public int getMinValue()
    {
        return minValue;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public int getStepValue()
    {
        return stepValue;
    }
}
