package config;

import android.content.Context;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Where the content lives and how downloaded materials are named.
 */
public class ConfigHolder {

    /**
     * Key of the material archives. Our archives are plain zip files and need none.
     */
    public static final byte[] encodedPath = new byte[0];

    /**
     * Content server base URL; null means the content_base_url setting.
     */
    public static String baseUrl;

    public static String getConfigUrl(Context context) {
        return (baseUrl != null ? baseUrl : context.getString(R.string.content_base_url)) + "config.json";
    }

    /**
     * The file beside a material's folder that holds its cover: "cat" gives "cat.dat".
     */
    public static String toDirName(String name) {
        return name + ".dat";
    }
}
