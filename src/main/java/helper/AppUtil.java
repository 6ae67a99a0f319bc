package helper;

public class AppUtil {

    /**
     * Sticker blur radius 0..25 for seek bar progress 0..100 (inverse of AppUtils.toProgress).
     */
    public static float toBlurRadius(int progress) {
        return Math.max(0, Math.min(100, progress)) / 4f;
    }
}
