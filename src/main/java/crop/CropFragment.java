/*
 * Shows a photo with a shaded crop rectangle that can be dragged by a corner or moved whole, and
 * hands the rounded rectangle, in photo pixels, to a listener on apply. The fragment keeps the
 * bitmap until its view exists. The inner view holds the rectangle in photo coordinates and uses a
 * fit matrix and its inverse to draw it and to map touches back.
 */
package crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Crops one collage photo: a rectangle over the photo whose corners can be dragged and which can
 * be moved as a whole. Apply reports it in the photo's own pixels.
 */
public class CropFragment extends Fragment {
    private CropListener cropListener;
    private Bitmap bitmap;
    private CropView cropView;

    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        // The bitmap is stored so onCreateView can pass it to a view created later. When the view
        // already exists it is updated at once, which also resets the rectangle to cover the whole
        // photo.
        this.bitmap = bitmap;
        if (cropView != null) cropView.setBitmap(bitmap);
    }

    /**
     * Same as the cancel button.
     */
    public void close() {
        // With a listener set, closing is left to its onCancel; only without a listener does the
        // fragment remove itself.
        if (cropListener != null) {
            cropListener.onCancel();
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rfragment_crop, container, false);
        cropView = new CropView(getContext());
        ((FrameLayout) root.findViewById(R.id.crop_view_container)).addView(cropView);
        if (bitmap != null) cropView.setBitmap(bitmap);
        root.findViewById(R.id.crop_cancel).setOnClickListener(v -> close());
        root.findViewById(R.id.crop_apply).setOnClickListener(v -> {
            // The values are rounded to whole photo pixels; with no listener set, the button does
            // nothing.
            RectF r = cropView.crop;
            if (cropListener != null)
                cropListener.onCropApplied(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        });
        return root;
    }

    public interface CropListener {
        void onCancel();

        void onCropApplied(int left, int top, int right, int bottom);
    }

    /**
     * The photo fitted into the view; crop is kept in photo pixels.
     */
    static class CropView extends View {
        final RectF crop = new RectF();
        private Bitmap bitmap;
        private final Matrix toView = new Matrix();
        private final Matrix toBitmap = new Matrix();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        // 0..3 a corner (left-top, right-top, right-bottom, left-bottom), 4 the whole rectangle
        private int dragged = -1;
        private float lastX, lastY;

        CropView(Context context) {
            super(context);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3f);
            framePaint.setColor(Color.WHITE);
            shadePaint.setColor(0x88000000);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            fit();
            invalidate();
        }

        private void fit() {
            // Before layout the width is 0, so the matrices are computed later, in onSizeChanged.
            if (bitmap == null || getWidth() == 0) return;
            // CENTER keeps the aspect ratio: a 2000x1000 photo in a 1000x1000 view is scaled by
            // 0.5 and drawn at 1000x500, starting 250 px down.
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            toView.invert(toBitmap);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            fit();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            canvas.drawBitmap(bitmap, toView, null);
            RectF r = new RectF(crop);
            toView.mapRect(r);
            // Four bands, above, below, left and right of the rectangle in view coordinates, shade
            // everything outside the crop.
            canvas.drawRect(0, 0, getWidth(), r.top, shadePaint);
            canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
            canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shadePaint);
            canvas.drawRect(r, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) return false;
            float[] p = {event.getX(), event.getY()};
            toBitmap.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
                    // Converts 48 view pixels into photo pixels so the grab radius looks the same
                    // at any scale; at scale 0.5 it becomes 96.
                    float reach = toBitmap.mapRadius(48f);
                    // A touch inside the rectangle moves it whole, but a corner within reach
                    // overrides that, and where corners overlap the later one in the loop wins. A
                    // touch elsewhere leaves dragged at -1, and then moves change nothing.
                    dragged = crop.contains(p[0], p[1]) ? 4 : -1;
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(p[0] - corners[2 * i], p[1] - corners[2 * i + 1]) <= reach) dragged = i;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The finger position is clamped to the photo, and each dragged edge stays at
                    // least 1 px from the opposite edge.
                    float x = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
                    float y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
                    if (dragged == 0 || dragged == 3) crop.left = Math.min(x, crop.right - 1);
                    if (dragged == 1 || dragged == 2) crop.right = Math.max(x, crop.left + 1);
                    if (dragged == 0 || dragged == 1) crop.top = Math.min(y, crop.bottom - 1);
                    if (dragged == 2 || dragged == 3) crop.bottom = Math.max(y, crop.top + 1);
                    if (dragged == 4) {
                        // The offset is clamped so the rectangle stays inside the photo: with left
                        // at 10 and a move of -30, dx becomes -10.
                        float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, p[0] - lastX));
                        float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, p[1] - lastY));
                        crop.offset(dx, dy);
                    }
                    invalidate();
                    break;
            }
            // The last point is stored after every event, so each move uses the distance since the
            // previous event.
            lastX = p[0];
            lastY = p[1];
            // Returning true for every event keeps the rest of the gesture's events coming to this
            // view.
            return true;
        }
    }
}
