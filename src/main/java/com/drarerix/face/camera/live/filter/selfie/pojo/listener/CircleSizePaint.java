/*
 * Draws a preview of a brush tip: the whole view is filled with a gray color, and a filled circle
 * is drawn over it from an offscreen bitmap. The circle uses the color read from the theme, has
 * radius size, is centered in the view, and has its edge softened by a blur that grows as hardness
 * falls. onDraw rebuilds the paint on every pass, so the setters only store a value and call
 * invalidate. Touches are never consumed.
 */
package com.drarerix.face.camera.live.filter.selfie.pojo.listener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.attrs.AttributeIds;

import sweet.face.camera.live.filter.selfie.R;

public class CircleSizePaint extends View {

  int color = Color.WHITE;
  int size = 50;
  int hardness = 100;
  boolean show = true;
  private int alphaPaint = 255;

  int screenWidth;
  int screenHeight;

  Paint paint;

  public CircleSizePaint(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleSizePaint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Below Android Q the attributes are not read and color stays white; paint is still built
    // later because onDraw calls updatePaint.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      TypedArray a =
          context.getTheme().obtainStyledAttributes(attrs, AttributeIds.circleSizePaint, defStyleAttr, 0);
      readAttributes(a);
      a.recycle();
    }

    screenWidth = getResources().getDisplayMetrics().widthPixels;
    screenHeight = getResources().getDisplayMetrics().heightPixels;
  }

  private void updatePaint() {
    paint = new Paint();
    paint.setColor(color);
    // This forces full opacity whatever alpha the color had; any see-through effect comes from
    // alphaPaint when the bitmap is drawn.
    paint.setAlpha(255);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(this.size);
    paint.setMaskFilter(null);

    // Lower hardness gives a wider blur around the circle edge
    if (this.hardness < 100 && this.size > 0) {
      if (this.hardness > 0) {
        paint.setMaskFilter(
            new BlurMaskFilter(
                this.size * (100 - this.hardness) * 1.8f / 200.0f,
                BlurMaskFilter.Blur.NORMAL));
      } else {
        // At hardness 0 or below the radius is fixed at the hardness-0 value of the formula: size
        // 50 gives 45.
        paint.setMaskFilter(new BlurMaskFilter(this.size * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
      }
    }
  }

  private void readAttributes(TypedArray a) {
    // The first entry of the styled attribute array is read as the circle color.
    color = a.getColor(0, Color.WHITE);
    updatePaint();
  }

  public int getAlphaPaint() {
    return alphaPaint;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false lets touches fall through to whatever lies under this view.
    return false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // When hidden, nothing is drawn, not even the gray background.
    if(!show) return;
      updatePaint();

      Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      Canvas tempCanvas = new Canvas(bitmap);
      Path pathClear = new Path();
      // size is used as the radius, so the circle's diameter is twice size.
      pathClear.addCircle(getWidth() / 2, getHeight() / 2, size, Path.Direction.CW);
      tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
      tempCanvas.drawPath(pathClear, paint);

      canvas.drawColor(this.getResources().getColor(R.color.gay_50));

      Paint p = new Paint();
      // This alpha fades the whole circle bitmap as it is drawn over the gray fill.
      p.setAlpha(alphaPaint);
      canvas.drawBitmap(bitmap, 0f, 0f, p);

  }

  public void setAlphaPaint(int alphaPaint) {
    this.alphaPaint = alphaPaint;
    invalidate();
  }

  public void setHardness(int hardness){
    this.hardness = hardness;
    invalidate();
  }

  public void setShow(boolean show) {
    this.show = show;
    invalidate();
  }

  public void setSize(int size){
    this.size = size;
    invalidate();
  }
}
