package camera;

/**
 * Whether the camera app has delivered its picture.
 */
public class CameraState {
    public static final int captured = 1;
    public static int state;
}
