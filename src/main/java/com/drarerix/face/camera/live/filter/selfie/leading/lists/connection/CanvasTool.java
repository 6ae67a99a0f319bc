package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.view.MotionEvent;

/**
 * Two-finger rotation detector. getAngle is the angle the two fingers have turned since they
 * both came down, counter-clockwise positive; callers rotate by the change between two reports.
 */
public class CanvasTool {
    private final RotateGestureListener listener;
    private float startAngle;
    private float angle;
    private boolean rotating;

    public CanvasTool(RotateGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Reports onRotate for every move while exactly two fingers are down.
     */
    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() != 2 || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            rotating = false;
            return;
        }
        float current = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (!rotating) {
            rotating = true;
            startAngle = current;
            angle = 0;
            return;
        }
        angle = startAngle - current;
        // Kept within -180..180, so crossing the -x axis does not jump by a full turn.
        if (angle > 180) angle -= 360;
        if (angle < -180) angle += 360;
        if (action == MotionEvent.ACTION_MOVE) listener.onRotate(this);
    }

    public interface RotateGestureListener {
        void onRotate(CanvasTool tool);
    }

    /**
     * Only named as a field type by the collage's second canvas.
     */
    public static class Item {
    }
}
