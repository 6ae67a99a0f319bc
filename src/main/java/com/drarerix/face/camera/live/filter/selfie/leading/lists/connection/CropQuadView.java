/*
 * Lets the user drag the four corners of a quadrilateral over a bitmap and shows that bitmap
 * warped in perspective into the quad. The constructor starts both the source and destination
 * corners at the bitmap's full rectangle. Touches are mapped through the inverse of the sticker's
 * canvasMatrix into bitmap coordinates, move the grabbed destination corner, and push srcFlat and
 * dstFlat to the StickerView. onDraw builds a polyToPoly matrix from those arrays, draws the
 * outline and handles in screen space, and redraws the warped bitmap into resultBitmap, which
 * getSourceBitmap returns.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropQuadView extends View {

    /**
     * Same size and config as inputBitmap; it is cleared and redrawn with the warp on each onDraw,
     * so it reflects the corners as of the last draw.
     */
    Bitmap resultBitmap;
    Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sticker scale read once in the constructor; later zoom changes do not alter the corner hit
     * radius.
     */
    float viewScale;
    Canvas resultCanvas;
    Bitmap inputBitmap;
    StickerView stickerView;
    float bottom;
    float right;
    float top;
    float left;
    /**
     * The starting rectangle corners in bitmap coordinates, ordered top-left, top-right,
     * bottom-right, bottom-left; the warp maps each one to the dstCorners entry of the same index.
     */
    float srcCorners[][] = new float[4][2];
    private float[] touchPoint = new float[2];
    /**
     * Maps screen touches into bitmap coordinates; it is recomputed in onDraw so it follows the
     * current canvasMatrix.
     */
    private Matrix inverseMatrix = new Matrix();
    private RectF bounds;
    /**
     * Corner positions the user has dragged to, in bitmap coordinates, kept in step with dstFlat.
     */
    private float[][] dstCorners = new float[4][2];
    Paint borderPaint;
    private Matrix polyMatrix = new Matrix();
    private boolean dragCorner0;
    private boolean dragCorner1;
    private boolean dragCorner2;
    private boolean dragCorner3;
    /**
     * Flat x,y pairs in the layout that setPolyToPoly and the sticker's quad setters take; dstFlat
     * is replaced by a new array on each move.
     */
    private float srcFlat[];
    private float dstFlat[];

    public CropQuadView(Context context, StickerView sticker, Bitmap bitmap
    ) {

        super(context);

        this.stickerView = sticker;

        inputBitmap = bitmap;

        stickerView.savedStickerData.canvasMatrix.invert(inverseMatrix);

        cornerPaint.setColor(Color.WHITE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        viewScale = stickerView.getScale();
        initDefaults();
        initCorners();
        resultBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),
                inputBitmap.getHeight(), inputBitmap.getConfig());
        resultCanvas = new Canvas(resultBitmap);
        dstCorners[0][0] = srcCorners[0][0];
        dstCorners[0][1] = srcCorners[0][1];
        dstCorners[1][0] = srcCorners[1][0];
        dstCorners[1][1] = srcCorners[1][1];
        dstCorners[2][0] = srcCorners[2][0];
        dstCorners[2][1] = srcCorners[2][1];
        dstCorners[3][0] = srcCorners[3][0];
        dstCorners[3][1] = srcCorners[3][1];

        // Built once from the starting rectangle and not changed in this class afterwards, so the
        // warp starts from the full bitmap.
        srcFlat = new float[]{srcCorners[0][0], srcCorners[0][1],
                srcCorners[1][0], srcCorners[1][1], srcCorners[2][0],
                srcCorners[2][1], srcCorners[3][0], srcCorners[3][1]};
        dstFlat = new float[]{srcCorners[0][0], srcCorners[0][1],
                srcCorners[1][0], srcCorners[1][1], srcCorners[2][0],
                srcCorners[2][1], srcCorners[3][0], srcCorners[3][1]};

    }

    /**
     * Needs bounds, so initDefaults must run first; a 400x300 bitmap gives corners (0,0), (400,0),
     * (400,300), (0,300).
     */
    private void initCorners() {

        srcCorners[0][0] = bounds.left;
        srcCorners[0][1] = bounds.top;
        srcCorners[1][0] = bounds.right;
        srcCorners[1][1] = bounds.top;
        srcCorners[2][0] = bounds.right;
        srcCorners[2][1] = bounds.bottom;
        srcCorners[3][0] = bounds.left;
        srcCorners[3][1] = bounds.bottom;

    }

    private void initBounds() {
        bounds = new RectF(left, top, right, bottom);
    }

    private void initDefaults() {

        left = 0;
        top = 0;
        right = inputBitmap.getWidth();
        bottom = inputBitmap.getHeight();
        initBounds();

    }

    // a corner is hit within 30 screen pixels, converted to image space by the view scale
    public boolean isNearCorner0(float x, float y) {
        // Squared distances are compared, so no square root is taken; with viewScale 2 the limit
        // is 900/4 = 225, a radius of 15 bitmap pixels.
        return !(((x - dstCorners[0][0]) * (x - dstCorners[0][0])
                + (y - dstCorners[0][1]) * (y - dstCorners[0][1])) >= (900.0f
                / (viewScale * viewScale)));
    }

    public boolean isNearCorner1(float x, float y) {
        return !(((x - dstCorners[1][0]) * (x - dstCorners[1][0])
                + (y - dstCorners[1][1]) * (y - dstCorners[1][1])) >= (900.0f
                / (viewScale * viewScale)));
    }

    public boolean isNearCorner2(float x, float y) {
        return !(((x - dstCorners[2][0]) * (x - dstCorners[2][0])
                + (y - dstCorners[2][1]) * (y - dstCorners[2][1])) >= (900.0f
                / (viewScale * viewScale)));
    }

    public boolean isNearCorner3(float x, float y) {
        return !(((x - dstCorners[3][0]) * (x - dstCorners[3][0])
                + (y - dstCorners[3][1]) * (y - dstCorners[3][1])) >= (900.0f
                / (viewScale * viewScale)));
    }

    public Bitmap getSourceBitmap() {
        return resultBitmap;

    }

    /**
     * Uses the sticker's saved destination quad (getDstQuad) and writes srcFlat and dstFlat back.
     * Does nothing when it is null.
     */
    public void restoreCorners() {

        // A null from getDstQuad leaves dstFlat null, which makes onDraw return before drawing
        // anything.
        dstFlat = null;
        dstFlat = stickerView.getDstQuad();
        if(dstFlat != null){

            dstCorners[0][0] = dstFlat[0];
            dstCorners[0][1] = dstFlat[1];
            dstCorners[1][0] = dstFlat[2];
            dstCorners[1][1] = dstFlat[3];
            dstCorners[2][0] = dstFlat[4];
            dstCorners[2][1] = dstFlat[5];
            dstCorners[3][0] = dstFlat[6];
            dstCorners[3][1] = dstFlat[7];
            stickerView.setSrcQuad(srcFlat);
            stickerView.setDstQuad(dstFlat);
            invalidate();

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (dstFlat == null)
            return;
        // srcFlat.length >> 1 is 4, the number of point pairs, which gives a full perspective
        // mapping from the rectangle to the dragged quad.
        polyMatrix.setPolyToPoly(srcFlat, 0, dstFlat, 0, srcFlat.length >> 1);

        canvas.setMatrix(stickerView.savedStickerData.canvasMatrix);
        // Refreshing the inverse here keeps onTouchEvent's mapping in step with any change to
        // canvasMatrix since the last frame.
        stickerView.savedStickerData.canvasMatrix.invert(inverseMatrix);
        // With the matrix reset, the corners are mapped to screen pixels by hand below, so the 2
        // px outline and 10 px handles keep their size at any zoom.
        canvas.setMatrix(null);
        float[] dst0 = new float[]{dstFlat[0], dstFlat[1]};
        float[] dst1 = new float[]{dstFlat[2], dstFlat[3]};
        float[] dst2 = new float[]{dstFlat[4], dstFlat[5]};
        float[] dst3 = new float[]{dstFlat[6], dstFlat[7]};
        stickerView.savedStickerData.canvasMatrix.mapPoints(dst0);
        stickerView.savedStickerData.canvasMatrix.mapPoints(dst1);
        stickerView.savedStickerData.canvasMatrix.mapPoints(dst2);
        stickerView.savedStickerData.canvasMatrix.mapPoints(dst3);

        // draw border
        Path quad = new Path();
        quad.moveTo(dst0[0], dst0[1]);
        quad.lineTo(dst1[0], dst1[1]);
        quad.lineTo(dst2[0], dst2[1]);
        quad.lineTo(dst3[0], dst3[1]);
        quad.lineTo(dst0[0], dst0[1]);
        canvas.drawPath(quad, borderPaint);

        // draw corners
        canvas.drawCircle(dst0[0], dst0[1], 10, cornerPaint);
        canvas.drawCircle(dst1[0], dst1[1], 10, cornerPaint);
        canvas.drawCircle(dst2[0], dst2[1], 10, cornerPaint);
        canvas.drawCircle(dst3[0], dst3[1], 10, cornerPaint);

        // Clearing first matters because once a corner moves inward the warped bitmap no longer
        // covers the whole rectangle, and the previous frame would show through.
        resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        resultCanvas.drawBitmap(inputBitmap, polyMatrix, null);
        // resultBitmap is in bitmap coordinates, so it is drawn back under canvasMatrix.
        canvas.setMatrix(stickerView.savedStickerData.canvasMatrix);
        canvas.drawBitmap(resultBitmap, 0, 0, null);

    }

    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();

        float y = event.getY();
        touchPoint[0] = x;
        touchPoint[1] = y;

        // Mapped in place, so from here on touchPoint holds bitmap coordinates.
        inverseMatrix.mapPoints(touchPoint, touchPoint);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Each flag is tested separately, so overlapping corners can set several; the move
                // branch then follows the lowest index. Flags keep their values after ACTION_UP
                // until the next ACTION_DOWN.
                dragCorner0 = isNearCorner0(touchPoint[0], touchPoint[1]);
                dragCorner1 = isNearCorner1(touchPoint[0], touchPoint[1]);
                dragCorner2 = isNearCorner2(touchPoint[0], touchPoint[1]);
                dragCorner3 = isNearCorner3(touchPoint[0], touchPoint[1]);
                break;

            case MotionEvent.ACTION_UP:

                break;

            case MotionEvent.ACTION_MOVE:

                if (dragCorner0) {

                    dstCorners[0][0] = touchPoint[0];
                    dstCorners[0][1] = touchPoint[1];

                } else if (dragCorner1) {

                    dstCorners[1][0] = touchPoint[0];
                    dstCorners[1][1] = touchPoint[1];

                } else if (dragCorner2) {

                    dstCorners[2][0] = touchPoint[0];
                    dstCorners[2][1] = touchPoint[1];

                } else if (dragCorner3) {

                    dstCorners[3][0] = touchPoint[0];
                    dstCorners[3][1] = touchPoint[1];

                }
                // Rebuilt and sent to the sticker on every move, even when no corner was grabbed,
                // so the sticker holds the current quad.
                dstFlat = new float[]{
                        dstCorners[0][0], dstCorners[0][1],
                        dstCorners[1][0], dstCorners[1][1],
                        dstCorners[2][0], dstCorners[2][1],
                        dstCorners[3][0], dstCorners[3][1]
                };
                stickerView.setSrcQuad(srcFlat);
                stickerView.setDstQuad(dstFlat);

                break;

        }

        invalidate();

        // Returning true for every action keeps the following MOVE and UP events coming to this
        // view.
        return true;

    }

}
