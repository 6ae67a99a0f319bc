package com.drarerix.face.camera.live.filter.selfie.view.decoration;

import android.content.res.AssetManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Host fix for the tests: Robolectric's AssetManager.list returns every file below the folder
 * ("classic/frame_01.png") where a device returns the folder's own entries ("classic"). This
 * keeps only the first path segment of each entry, as a device lists them.
 */
@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE, shadowPicker = ShadowAssetList.Picker.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
        if (entries == null) {
            return null;
        }
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String entry : entries) {
            int slash = entry.indexOf('/');
            names.add(slash > 0 ? entry.substring(0, slash) : entry);
        }
        return names.toArray(new String[0]);
    }

    public static class Picker implements ShadowPicker<ShadowArscAssetManager14> {
        @Override
        public Class<? extends ShadowArscAssetManager14> pickShadowClass() {
            return ShadowAssetList.class;
        }
    }
}
