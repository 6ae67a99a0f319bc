/*
 * Lets the user either pan and zoom a bitmap or trace a freehand outline on it, and cuts the
 * traced region out into a new bitmap. Both modes share the static CutActivity.imageMatrix, which
 * maps bitmap coordinates to the screen; inverseMatrix, refreshed in onDraw, maps touches back. In
 * trace mode each gesture builds strokePath in bitmap coordinates, and onDraw paints it dashed
 * over a copy of sourceBitmap. On lift, commitPath fills the path as a mask, keeps only the source
 * pixels inside it and hands the result to CutActivity. applyStrokeBlur repeats that cut and then
 * draws over the edge along strokePath.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.drarerix.face.camera.live.filter.selfie.plugins.log.state.CutActivity;

import styles.PaintStyles;
import utils.AppUtils;

/**
 * Shows sourceBitmap through the shared CutActivity.imageMatrix. In translate mode, touches pan and
 * pinch-zoom that matrix. Otherwise they trace a path in bitmap coordinates, which is committed on
 * lift only if the finger moved more than 20 screen pixels.
 */
public class CutPathView extends View implements View.OnTouchListener {

   Bitmap blurBitmap;
   Canvas cacheCanvas;
   /**
    * The bitmap drawn to the screen; it starts as the cache that cacheCanvas targets and is
    * replaced by the cut result in commitPath or by setBitmap.
    */
   private Bitmap cutBitmap;
   Canvas blurCanvas;

   private Path strokePath;
   private Paint paint;
   private Region clipRegion;
   private Region pathRegion;
   Context context;
   ScaleGestureDetector scaleDetector;
   private float scaleFactor;
   /**
    * True between gestures, so the next ACTION_DOWN starts the path with moveTo.
    */
   boolean firstPoint = true;
   boolean applied = false;
   Bitmap sourceBitmap;
   boolean blurMode = false;
   Matrix inverseMatrix = new Matrix();
   float focusPoint[] = {0, 0};
   private PointF lastTouch = new PointF();
   private boolean scaling = false;

   private boolean translateMode = false;
   float matrixValues[] = new float[9];

   // screen position of the last ACTION_DOWN, used to detect a real drag
   float downX = 0;
   float downY = 0;
   private boolean moved = false;


   /**
    * Zooms around the centre of the current path's bounds, or of the bitmap when there is no path,
    * mapped to screen, not around the fingers. Zooming out is refused once the scale is below 0.2:
    * at 0.15 a factor of 0.9 is replaced by 1, while a factor of 1.1 still applies.
    */
   private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
         scaling = true;
         scaleFactor = detector.getScaleFactor();
         focusPoint[0] = getCenterX();
         focusPoint[1] = getCenterY();
         CutActivity.imageMatrix.mapPoints(focusPoint, focusPoint);
         scaleFactor = detector.getScaleFactor();
         if (getScale() < 0.2f && scaleFactor < 1) {
            scaleFactor = 1;
         }
         CutActivity.imageMatrix.postScale(scaleFactor, scaleFactor, focusPoint[0],
                 focusPoint[1]);
         // Keeps the touch mapping current without waiting for the next onDraw.
         CutActivity.imageMatrix.invert(inverseMatrix);
         invalidate();
         return true;
      }
   }

   public CutPathView(Context context, Bitmap sourceBitmap) {
      super(context);
      this.context = context;
      this.sourceBitmap = sourceBitmap;
      scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
      pathRegion = new Region();
      setOnTouchListener(this);
      initCache();

      strokePath = new Path();

      CutActivity.imageMatrix.invert(inverseMatrix);
   }

   private void initPaint() {
      paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setPathEffect(PaintStyles.createPathEffect());
      paint.setStrokeWidth(5f);
      paint.setColor(PaintStyles.strokeColor);
   }

   /**
    * cacheCanvas stays bound to this first bitmap even after cutBitmap is reassigned.
    */
   private void initCache() {
      cutBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
              sourceBitmap.getHeight(), sourceBitmap.getConfig());
      cacheCanvas = new Canvas(cutBitmap);
      cacheCanvas.drawBitmap(sourceBitmap, 0, 0, null);
   }


   /**
    * The path is filled with a default opaque paint, which closes it implicitly, and SRC_IN then
    * keeps source pixels only where that mask is set, leaving everything else transparent. Blur
    * mode only passes the result to setCurrentBitmap; the other mode also sets applied, sends the
    * bitmap and path to CutActivity and redraws.
    */
   private void commitPath() {
      if (blurMode) {

         blurBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                 sourceBitmap.getHeight(), sourceBitmap.getConfig());
         blurCanvas = new Canvas(blurBitmap);

         Paint bluredPaint = new Paint();
         blurCanvas.drawPath(strokePath, bluredPaint);

         bluredPaint.setXfermode(
                 new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         blurCanvas.drawBitmap(sourceBitmap, 0, 0, bluredPaint);
         cutBitmap = blurBitmap;

         ((CutActivity) context).setCurrentBitmap(cutBitmap);

      } else {

         blurBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                 sourceBitmap.getHeight(), sourceBitmap.getConfig());
         blurCanvas = new Canvas(blurBitmap);

         Paint bluredPaint = new Paint();
         blurCanvas.drawPath(strokePath, bluredPaint);

         bluredPaint.setXfermode(
                 new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         blurCanvas.drawBitmap(sourceBitmap, 0, 0, bluredPaint);
         applied = true;

         ((CutActivity) context).onBitmapReady(blurBitmap);
         ((CutActivity) context).setCropPath(strokePath);

         cutBitmap = blurBitmap;
         invalidate();

      }
   }

   /**
    * The 0.1 floor keeps the result positive for identical points; onTouch only tests it against
    * 20, so a move from (0,0) to (12,16) gives exactly 20 and does not count as a drag.
    */
   private double distance(float x1, float y1, float x2, float y2) {
      double dist = Math.sqrt(((x1 - x2) * (x1 - x2)) + (y1 - y2) * (y1 - y2));
      if (dist == 0)
         return 0.1;
      return dist;
   }

   private void redrawCache() {
      cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      cacheCanvas.drawBitmap(sourceBitmap, 0, 0, null);
   }

   public void recycleBitmaps() {
      AppUtils.recycleBitmap(blurBitmap);
      AppUtils.recycleBitmap(cutBitmap);
   }

   /**
    * strokePath must hold a path when this is called, since onTouch clears it on lift, and
    * commitPath must run first because it creates the blurCanvas drawn into here. Widths under 20
    * use a 22 px stroke with blur radius 10; larger widths use the width itself, with half of it
    * as the radius by integer division, so 35 gives 17.
    */
   public void applyStrokeBlur(int strokeWidth) {
      commitPath();


      paint = new Paint();
      paint.setAlpha(0);
      paint.setStyle(Paint.Style.STROKE);

      paint.setStrokeWidth(strokeWidth < 20 ? 22 : strokeWidth);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
      if (strokeWidth < 20)
         paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
      else paint.setMaskFilter(new BlurMaskFilter(strokeWidth/2, BlurMaskFilter.Blur.NORMAL));

      blurCanvas.drawPath(strokePath, paint);

      invalidate();

   }

   /**
    * Uses the bounds of the path clipped to the bitmap, halved in integer arithmetic, so bounds
    * from 10 to 25 give 17. Without a path, which is the case after every lift unless setPath was
    * called, it falls back to half the bitmap width.
    */
   public float getCenterX() {

      if (strokePath != null) {
         clipRegion = new Region(0, 0, cutBitmap.getWidth(), cutBitmap.getHeight());
         pathRegion.setPath(strokePath, clipRegion);
         Rect bounds = pathRegion.getBounds();
         return ((bounds.right + bounds.left) / 2);
      }

      return cutBitmap.getWidth() / 2;

   }

   /**
    * Same rule as getCenterX on the vertical axis.
    */
   public float getCenterY() {

      if (strokePath != null) {
         clipRegion = new Region(0, 0, cutBitmap.getWidth(), cutBitmap.getHeight());
         pathRegion.setPath(strokePath, clipRegion);
         Rect bounds = pathRegion.getBounds();
         return ((bounds.bottom + bounds.top) / 2);
      }

      return cutBitmap.getHeight() / 2;
   }

   public Path getPath() {
      return strokePath;
   }

   /**
    * Length of the matrix's x axis vector, so rotation does not change it: a 90 degree rotation at
    * scale 2 has scaleX 0 and skewY 2 and still yields 2.
    */
   float getScale() {
      CutActivity.imageMatrix.getValues(matrixValues);
      float scalex = matrixValues[Matrix.MSCALE_X];
      float skewy = matrixValues[Matrix.MSKEW_Y];
      float scale = (float) Math.sqrt((scalex * scalex) + (skewy * skewy));
      return scale;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // clean
      redrawCache();

      // translate and scale & rotate canvas

      canvas.setMatrix(CutActivity.imageMatrix);

      // Refreshed every frame, so onTouch follows pans and zooms made in translate mode or by
      // setScaleFit.
      CutActivity.imageMatrix.invert(inverseMatrix);

      // draw current path on it
      if (strokePath != null) {
         // The dashed outline is drawn into the cache in bitmap coordinates, so it scales with the
         // image; once commitPath has replaced cutBitmap, the screen shows the cut result instead
         // of this cache.
         initPaint();
         cacheCanvas.drawPath(strokePath, paint);
      }

      // draw cache on screen
      canvas.drawBitmap(cutBitmap, 0, 0, null);
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {

      Log.i("ada", "onTouch: " + event.getX() + " | " + event.getY());

      // Blur mode consumes every touch, so neither panning nor tracing happens.
      if (blurMode)
         return true;

      float xx, yy;

      xx = event.getX();
      yy = event.getY();
      if (translateMode) {
         // The detector sees every event. Panning is skipped while scaling is set, and scaling is
         // cleared only on ACTION_UP, so after a pinch the rest of that gesture does not pan.
         scaleDetector.onTouchEvent(event);
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               lastTouch.set(xx, yy);
               break;
            case MotionEvent.ACTION_MOVE:
               if (!scaling) {
                  CutActivity.imageMatrix.postTranslate(xx - lastTouch.x, yy - lastTouch.y);
                  lastTouch.set(xx, yy);
               }
               break;
            case MotionEvent.ACTION_UP:
               scaling = false;
               break;
         }

      } else {
         // map touch point to image
         float eventXY[] = new float[]{event.getX(), event.getY()};
         // Converts screen to bitmap coordinates so the path lines up with the bitmap at any zoom.
         inverseMatrix.mapPoints(eventXY);
         float imgX = eventXY[0];
         float imgY = eventXY[1];

         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               downX = event.getX();
               downY = event.getY();
               // Each gesture starts a fresh path, so only the latest outline is cut.
               strokePath = new Path();
               moved = false;
               if (firstPoint) {
                  strokePath.moveTo(imgX, imgY);
                  firstPoint = false;
               } else {
                  strokePath.lineTo(imgX, imgY);
               }
               break;
            case MotionEvent.ACTION_MOVE:
               strokePath.lineTo(imgX, imgY);
               // Measured in screen pixels from the down point, so the 20 px threshold does not
               // change with zoom.
               if (distance(event.getX(), event.getY(), downX, downY) > 20)
                  moved = true;
               break;
            case MotionEvent.ACTION_UP:
               strokePath.lineTo(imgX, imgY);
               firstPoint = true;
               // Taps and tiny drags leave the bitmap unchanged; in both cases the path is
               // dropped.
               if (moved)
                  commitPath();
               strokePath = null;
               break;
            default:
               // Other actions, such as ACTION_CANCEL, return false without a redraw and leave
               // firstPoint as it was.
               return false;
         }
      }
      invalidate();
      return true;
   }


   public void setBitmap(Bitmap bitmap) {

      this.cutBitmap = bitmap;
      invalidate();

   }

   public void setPath(Path path) {
      strokePath = path;
   }

   /**
    * Scales about the same centre as the pinch; inverseMatrix is refreshed only by the onDraw that
    * this invalidate triggers.
    */
   public void setScaleFit(float scaleFit) {
      focusPoint[0] = getCenterX();
      focusPoint[1] = getCenterY();
      CutActivity.imageMatrix.mapPoints(focusPoint, focusPoint);
      CutActivity.imageMatrix.postScale(scaleFit, scaleFit, focusPoint[0],
              focusPoint[1]);
      invalidate();
   }

   /**
    * Only the reference changes; the cache keeps the size it got at construction, and the new
    * source is drawn into it from the origin on the next onDraw.
    */
   public void setSourceBitmap(Bitmap res) {
      this.sourceBitmap = res;
      invalidate();
   }

   public void setStateBlur(boolean blurState) {

      this.blurMode = blurState;

   }

   public void setTranslate(boolean translateState) {
      this.translateMode = translateState;
      invalidate();
   }
}
