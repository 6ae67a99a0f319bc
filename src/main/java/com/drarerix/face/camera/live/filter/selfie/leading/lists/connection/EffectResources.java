/*
 * Static lookup data for image effects: arrays of overlay and texture drawable ids, an integer
 * array of overlay blend codes, two type constants, a readiness flag and three one-method listener
 * interfaces. Nothing here is instantiated. Callers read the arrays by index and check readiness
 * through isNotReady. getAvailableHeapSize gives a rough count of bytes still free across the Java
 * and native heaps.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.os.Debug;

import sweet.face.camera.live.filter.selfie.R;

public class EffectResources {
    /**
     * Index 0 is rtransparency500, the same drawable that starts textureResIds, so position 0 in
     * both lists shows the same image.
     */
    public static int[] overlayResIds = new int[]{
            R.drawable.rtransparency500,
            R.drawable.roverlay_01,
            R.drawable.roverlay_02,
            R.drawable.roverlay_03,
            R.drawable.roverlay_04,
            R.drawable.roverlay_05,
            R.drawable.roverlay_06,
            R.drawable.roverlay_07,
            R.drawable.roverlay_08,
            R.drawable.roverlay_09,
            R.drawable.roverlay_10,
            R.drawable.roverlay_11,
            R.drawable.roverlay_12,
            R.drawable.roverlay_13,
            R.drawable.roverlay_14,
            R.drawable.roverlay_15,
            R.drawable.roverlay_16,
            R.drawable.roverlay_17,
            R.drawable.roverlay_18,
            R.drawable.roverlay_19,
            R.drawable.roverlay_20,
            R.drawable.roverlay_21,
            R.drawable.roverlay_22,
            R.drawable.roverlay_23,
            R.drawable.roverlay_24,
            R.drawable.roverlay_26,
            R.drawable.roverlay_27,
            R.drawable.roverlay_28,
    };
    public static int[] overlayBlendModes = new int[]{-1, 2, 3, 2, 2, 3, 3, 2, 2, 2, 2, 2, 3, 3, 3, 2, 3, 3, 3, 2, 1, 1, 3, 2};
    public static int[] textureResIds = new int[]{
            R.drawable.rtransparency500,
            R.drawable.rtexture_01,
            R.drawable.rtexture_03,
            R.drawable.rtexture_04,
            R.drawable.rtexture_22,
            R.drawable.rtexture_05,
            R.drawable.rtexture_06,
            R.drawable.rtexture_07,
            R.drawable.rtexture_08,
            R.drawable.rtexture_09,
            R.drawable.rtexture_10,
            R.drawable.rtexture_26,
            R.drawable.rtexture_11,
            R.drawable.rtexture_12,
            R.drawable.rtexture_13,
            R.drawable.rtexture_23,
            R.drawable.rtexture_14,
            R.drawable.rtexture_15,
            R.drawable.rtexture_16,
            R.drawable.rtexture_18,
            R.drawable.rtexture_19,
            R.drawable.rtexture_21,
            R.drawable.rtexture_02,
            R.drawable.rtexture_24,
    };

    public static int firstType = 1;
    public static int secondType = 2;

    public static boolean isReady;
    public static void prepare(Context context) {
    }

    /**
     * The result depends only on the static isReady flag, which defaults to false.
     */
    public static boolean isNotReady(Context context) {
        return !isReady;
    }

    public interface OnLoadedListener {
        void onLoaded();
    }

    public interface OnReleaseListener {
        void onRelease();
    }

    public interface OnResetListener {
        void onReset();
    }

    /**
     * Subtracts the Java heap in use (totalMemory minus freeMemory) and the allocated native heap
     * from the VM's maximum heap, all in bytes. Example: max 268,435,456, total 100,000,000, free
     * 40,000,000 and native 50,000,000 give 268,435,456 − 60,000,000 − 50,000,000 = 158,435,456.
     * The result goes negative when native allocation is large enough.
     */
    public static double getAvailableHeapSize() {
        return Double.valueOf(Runtime.getRuntime().maxMemory()) - (Double.valueOf(Runtime.getRuntime().totalMemory()) - Double.valueOf(Runtime.getRuntime().freeMemory())) - Double.valueOf(Debug.getNativeHeapAllocatedSize());
    }
}
