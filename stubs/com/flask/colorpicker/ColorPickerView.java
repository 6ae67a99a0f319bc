// Stand-in for the flask colour picker library (com.github.QuadFlask:colorpicker), which is not
// served on Maven Central: a plain hue/saturation wheel that reports the touched colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * Only FLOWER is offered here, while the library's WHEEL_TYPE also has CIRCLE.
     */
    public enum WHEEL_TYPE { FLOWER }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * One listener is kept and each call replaces the last, while the library's view keeps a list
     * and reports to every added listener.
     */
    public void addOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Colour at a point: hue from the angle around the centre, saturation from the distance. */
    private int colorAt(float x, float y) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.max(1f, Math.min(cx, cy));
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        float hue = (float) ((angle + 360) % 360);
        float sat = Math.min(1f, (float) Math.hypot(x - cx, y - cy) / radius);
        return Color.HSVToColor(new float[]{hue, sat, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float dot = radius / density / 2f;
        for (int ring = 0; ring <= density; ring++) {
            float r = radius * ring / density;
            int count = Math.max(1, ring * 6);
            for (int i = 0; i < count; i++) {
                double a = 2 * Math.PI * i / count;
                float x = cx + (float) (r * Math.cos(a)), y = cy + (float) (r * Math.sin(a));
                paint.setColor(colorAt(x, y));
                canvas.drawCircle(x, y, dot, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selectedColor = colorAt(event.getX(), event.getY());
        if (listener != null) listener.onColorChanged(selectedColor);
        invalidate();
        return true;
    }
}
