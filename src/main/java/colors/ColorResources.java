package colors;

import com.google.android.material.tabs.TabLayout;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Colour palettes of the cut and brush tools, and the brush tabs' icons (brush, eraser, solid,
 * blend, blur).
 */
public class ColorResources {
    public static int[] mainColors = {0xFFFFFFFF, 0xFF000000, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};
    public static int[] extraColors = {0xFFFFCDD2, 0xFFF8BBD0, 0xFFE1BEE7, 0xFFC5CAE9, 0xFFBBDEFB,
            0xFFB2EBF2, 0xFFC8E6C9, 0xFFFFF9C4, 0xFFFFE0B2, 0xFFD7CCC8, 0xFF9E9E9E, 0xFF607D8B};
    public static int[] activeIcons = {R.drawable.rtab_brush_active, R.drawable.rtab_eraser_active,
            R.drawable.rtab_solid_active, R.drawable.rtab_blend_active, R.drawable.rblur_blue};
    public static int[] inactiveIcons = {R.drawable.rtab_brush, R.drawable.rtab_eraser,
            R.drawable.rtab_solid, R.drawable.rtab_blend, R.drawable.rblur_white};

    /**
     * Gives every tab its icon: the active one for the selected tab, the inactive one otherwise.
     */
    public static void applyTabColors(int[] inactive, int[] active, TabLayout tabLayout) {
        tabLayout.setTabIconTint(null);
        for (int i = 0; i < tabLayout.getTabCount() && i < active.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tab.isSelected() ? active[i] : inactive[i]);
        }
    }
}
