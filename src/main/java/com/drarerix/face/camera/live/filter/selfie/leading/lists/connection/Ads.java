package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

/**
 * One cross-promotion ad of the promo JSON (read by Gson; field names are the JSON keys).
 */
public class Ads {
    private String packageName;
    private String appName;
    private String description;
    private String actionText;
    private String iconLink;
    private String coverLink;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getActionText() {
        return actionText;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getCoverLink() {
        return coverLink;
    }
}
