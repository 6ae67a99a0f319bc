package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches. A tap selects the swatch under the finger and reports its index to
 * the listener; the selected swatch is drawn with a ring.
 */
public class ColorListPicker extends View {
    private int[] colors = new int[0];
    private int selected = -1;
    private OnIndexChangeListener listener;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorListPicker(Context context) {
        this(context, null);
    }

    public ColorListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ring.setColor(Color.GRAY);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    // Selects the first swatch of this colour; a colour not in the list selects none.
    public void setSelectedColor(int color) {
        selected = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selected = i;
                break;
            }
        }
        invalidate();
    }

    public void setOnColorChangedListener(OnIndexChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.length == 0) {
            return;
        }
        float cell = (float) getWidth() / colors.length;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < colors.length; i++) {
            float cx = cell * i + cell / 2;
            fill.setColor(colors[i]);
            canvas.drawCircle(cx, getHeight() / 2f, radius, fill);
            if (i == selected) {
                canvas.drawCircle(cx, getHeight() / 2f, radius, ring);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() * colors.length / getWidth());
            selected = Math.max(0, Math.min(colors.length - 1, index));
            invalidate();
            if (listener != null) {
                listener.onIndexChanged(selected);
            }
        }
        return true;
    }
}
