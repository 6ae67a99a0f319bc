package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.photo.frame.collageFunction.textsticker.BaseData;

/**
 * One text layer: the text, its font file under assets/font_text/, colour and size. The text is
 * drawn from the origin of canvasMatrix.
 */
public class TextData extends BaseData {
    String text;
    String fontName;
    Typeface typeface;
    int color;
    float textSize = 80f;
    boolean snapMode;

    /**
     * In snap mode the text is drawn without its own matrix.
     */
    public boolean getSnapMode() {
        return snapMode;
    }

    Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        return paint;
    }

    /**
     * The text's top-left corner is the origin of the canvas.
     */
    void draw(Canvas canvas) {
        Paint paint = textPaint();
        canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
    }
}
