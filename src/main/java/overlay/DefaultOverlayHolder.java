package overlay;

/**
 * The overlay the frame editor opens with; when set, it starts on "_default_overlay".
 */
public class DefaultOverlayHolder {
    public static Object instance;
}
