/*
 * Shows one TextData through its canvasMatrix and edits that matrix with touch gestures. Hit tests
 * and the selection border both use the text's own unscaled coordinates: textBounds runs from the
 * origin to the measured width and the font height, and isHit reaches that space by inverting the
 * matrix. A down that hits selects the view and reports onViewAdded. Moves post drag, scale and
 * rotate steps onto the matrix. The up uses the moved and wasSelected flags to decide whether the
 * touch was a tap on already selected text.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

/**
 * A text layer. One finger drags it, two fingers scale and rotate it. A tap on the selected text
 * reports onDataChanged, which reopens the text editor. Touches that miss the text pass on.
 */
public class TextItemView extends DecorateView {
    private final TextData textData;
    private final TextItemListener listener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;
    /**
     * Set once a drag passes 2 px or a second finger lands; a touch that sets it does not count as
     * a tap.
     */
    private boolean moved;
    /**
     * Selection state from before the current down, so the tap that first selects the text does
     * not also open the editor.
     */
    private boolean wasSelected;
    /**
     * Previous single-finger point, and previous finger distance and angle in degrees; each
     * gesture step applies only the change since the last event.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public TextItemView(Context context, TextData textData, TextItemListener listener) {
        super(context);
        this.textData = textData;
        this.listener = listener;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public BaseData getData() {
        return textData;
    }

    @Override
    public void setMatrix(MyMatrix matrix) {
        textData.canvasMatrix.set(matrix);
        invalidate();
    }

    @Override
    public boolean isEditing() {
        return selected;
    }

    @Override
    public void setDecorateViewSelected(boolean isSelected) {
        selected = isSelected;
        invalidate();
    }

    private RectF textBounds() {
        Paint paint = textData.textPaint();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height is descent minus ascent, matching TextData.draw, which puts the baseline at
        // -ascent, so the box starts at the top of the ascent.
        return new RectF(0, 0, paint.measureText(textData.text), fm.descent - fm.ascent);
    }

    @Override
    public boolean isHit(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, Matrix.invert leaves inverse as identity and the raw
        // touch point is tested.
        textData.canvasMatrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return textBounds().contains(p[0], p[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Concatenating first makes the text and its border share the layer's scale and rotation.
        canvas.concat(textData.canvasMatrix);
        textData.draw(canvas);
        if (selected) canvas.drawRect(textBounds(), borderPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        Matrix m = textData.canvasMatrix;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isHit(x, y)) {
                    setDecorateViewSelected(false);
                    // Returning false leaves the rest of this gesture to other views.
                    return false;
                }
                deselectOthers();
                wasSelected = selected;
                moved = false;
                setDecorateViewSelected(true);
                if (listener != null) listener.onViewAdded(this);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers at (0,0) and (100,0) give distance 100 and angle 0; marking moved keeps
                // a pinch from ending as a tap.
                lastDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                lastAngle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float d = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    float a = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                    float mx = (event.getX(0) + event.getX(1)) / 2f, my = (event.getY(0) + event.getY(1)) / 2f;
                    // Both steps pivot on the fingers' midpoint: spreading the fingers from 100 px
                    // to 150 px scales by 1.5, and turning the pair from 0 to 10 degrees rotates
                    // by 10.
                    m.postScale(d / lastDistance, d / lastDistance, mx, my);
                    m.postRotate(a - lastAngle, mx, my);
                    lastDistance = d;
                    lastAngle = a;
                } else if (Math.hypot(x - lastX, y - lastY) > 2 || moved) {
                    m.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    moved = true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two fingers down, picks the index of the finger that stays, so the
                // one-finger drag resumes from it without a jump.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
            case MotionEvent.ACTION_UP:
                // Opens the editor only for a still tap on text that was already selected.
                if (!moved && wasSelected && listener != null) listener.onDataChanged(textData);
                if (onTouchUpListener != null) onTouchUpListener.onTouchUp(textData);
                break;
        }
        return true;
    }

    public interface TextItemListener {
        void onViewAdded(DecorateView view);

        void onDataChanged(BaseData data);
    }
}
