/*
 * Draws the app's store name as bold white text at the bottom-right of an image area and reports
 * taps on it. The constructor records the image's scaled height, its top offset and a right
 * margin. initLayout then sizes the text box from the screen width and dp values. Each visible
 * onDraw recomputes the box bounds that onTouchEvent tests, so a tap can match only after a
 * visible draw; hiding zeroes those bounds.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

public class WaterMarkView extends View {

    private Context context;

    private float textHeight;
    private int screenWidth, screenHeight;
    private final int fixedHeight = 100;
    private float textWidth = 10;

    private Matrix waterMarkMatrix;
    private Paint waterMarkTextPaint;

    private float waterMarkX;
    private float waterMarkY;

    private String waterMarkText;
    private boolean hidden;
    private float bitmapHeight;

    private float leftBound;
    private float rightBound;
    private float topBound;
    private float bottomBound;
    private float bitmapTop;

    private float rightMargin;

    /**
     * The values 1 and 2 select the two placements in drawWaterMark; any other value draws
     * nothing.
     */
    private int textMode = 2;

    private OnWaterMarkClickListener clickListener;

    public WaterMarkView(Context context, Bitmap bitmap, float rightWidth, float dx, float scale, boolean hidden, OnWaterMarkClickListener listener) {
        super(context);
        waterMarkText = getResources().getString(R.string.store_app_name);
        // Bounds start at -1 so no touch matches before the first draw, because -1 < x < -1 never
        // holds.
        rightBound = -1;
        leftBound = -1;
        topBound = -1;
        bottomBound = -1;
        setWillNotDraw(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= 11)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        // For example, a 1000-px-tall bitmap at scale 0.8 gives 800, so the box's bottom sits at
        // dx + 800.
        bitmapHeight = bitmap.getHeight() * scale;
        clickListener = listener;
        bitmapTop = dx;
        rightMargin = rightWidth;
        this.hidden = hidden;
        initLayout();
    }

    private boolean isInsideX(float x) {
        return leftBound < x && x < rightBound;
    }

    private boolean isInsideY(float y) {
        // Only the lower part of the box counts: with topBound 1000 and textHeight 300, y must lie
        // between 1150 and the bottom bound.
        return topBound + (textHeight / 2) < y && y < bottomBound;
    }

    private void initPaint() {
        waterMarkTextPaint = new Paint();
        waterMarkTextPaint.setColor(Color.WHITE);
        waterMarkTextPaint.setStyle(Paint.Style.FILL);
        int fontSize = (int) getResources().getDimension(R.dimen.text_size_normal);
        waterMarkTextPaint.setTextSize(fontSize);
        Typeface tf = Typeface.create(TypefaceCache.getInstance(context).typeface, Typeface.BOLD);
        waterMarkTextPaint.setTypeface(tf);
    }

    private void drawWaterMark(Canvas canvas, float x, float y) {
        // shadowWidth is the screen width divided by 14, e.g. 1080/14 ≈ 77.1. In mode 2 the
        // baseline sits half of that (about 38.6 px) above the image's bottom edge, because y +
        // textHeight equals bottomBound.
        float shadowWidth = screenWidth / 14f;
        canvas.setMatrix(waterMarkMatrix);
        switch (textMode) {
            case 1:
                waterMarkX = x - 5;
                waterMarkY = y + (textHeight / 2) + (shadowWidth / 2) + 15;
                canvas.drawText(waterMarkText, waterMarkX, waterMarkY, waterMarkTextPaint);
                break;
            case 2:
                waterMarkX = x;
                waterMarkY = y + textHeight - (shadowWidth / 2);
                canvas.drawText(waterMarkText, waterMarkX, waterMarkY, waterMarkTextPaint);
                break;
        }
    }

    private void initLayout() {
        if (waterMarkMatrix == null) waterMarkMatrix = new Matrix();
        waterMarkMatrix.reset();
        initPaint();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // textHeight is 100 dp in pixels. textWidth is the character count times the pixel size of
        // 10 dp: if 10 dp is 30 px, a 12-character name gives 360 px. Because it multiplies the
        // current textWidth, this relies on running only once.
        textHeight = AppUtils.dpToPx(fixedHeight, context);
        textWidth = waterMarkText.length() * AppUtils.dpToPx(textWidth, context);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void reset() {
        waterMarkMatrix.reset();
        invalidate();
    }

    public Matrix getWaterMarkMatrix() {
        return waterMarkMatrix;
    }

    /**
     * Both position getters return zero until the first visible draw sets them.
     */
    public float getWaterMarkPositionX() {
        return waterMarkX;
    }

    public float getWaterMarkPositionY() {
        return waterMarkY;
    }

    public String getWaterMarkText() {
        return waterMarkText;
    }

    public Paint getWaterMarkTextPaint() {
        return waterMarkTextPaint;
    }

    public void hide() {
        hidden = true;
        invalidate();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hidden) {
            // The box's right edge sits rightMargin in from the screen's right edge, and its
            // bottom is the scaled image's bottom.
            float x = screenWidth - rightMargin - textWidth;
            leftBound = x;
            rightBound = screenWidth - rightMargin;
            float y = bitmapTop + bitmapHeight - textHeight;
            topBound = y;
            bottomBound = bitmapTop + bitmapHeight;
            drawWaterMark(canvas, x, y);
        } else {
            // Zero bounds make both hit tests fail while the view is hidden.
            leftBound = 0;
            rightBound = 0;
            topBound = 0;
            bottomBound = 0;
        }
    }

    public interface OnWaterMarkClickListener {
        void onWaterMarkClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN inside the box is consumed, which also claims the rest of that
        // gesture; other touches return false and pass through. clickListener must be non-null,
        // since it is called without a check.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // the touch is inside the water mark text
                if (isInsideX(x) && isInsideY(y)) {
                    clickListener.onWaterMarkClick();
                    return true;
                }
                break;
        }
        return false;
    }
}
