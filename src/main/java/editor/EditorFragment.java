package editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.MaskView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnVisibilityListener;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Motion editor: the photo lies over a motion-streaked copy of itself in a MaskView, so where the
 * user brushes, the photo is erased and the motion shows. Save hands the result to the callback;
 * Back (and the host's back) asks the callback to close, telling it whether anything was brushed.
 */
public class EditorFragment extends Fragment implements OnVisibilityListener {
    private Bitmap sourceBitmap;
    private SaveCallback callback;
    private MaskView maskView;
    private boolean hasChanges;

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rfragment_motion_editor, container, false);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        Bitmap photo = Bitmap.createScaledBitmap(sourceBitmap, screenW,
                Math.max(1, sourceBitmap.getHeight() * screenW / sourceBitmap.getWidth()), true);
        maskView = new MaskView(getContext(), createMotion(photo), photo);
        maskView.setOnUndoStateListener(this);
        maskView.setStrokeWidth(getContext().getSharedPreferences("setting", 0).getInt("size", 50));
        ((RelativeLayout) rootView.findViewById(R.id.linear)).addView(maskView);
        rootView.findViewById(R.id.btnSave).setOnClickListener(v -> {
            if (callback != null) callback.saveBitmap(maskView.getOriginalBitmap());
        });
        rootView.findViewById(R.id.btnBack).setOnClickListener(v -> requestClose());
        return rootView;
    }

    /** The photo streaked sideways: the running mean of copies shifted step by step. */
    private static Bitmap createMotion(Bitmap photo) {
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int steps = 12;
        float step = photo.getWidth() / 80f;
        for (int i = 1; i < steps; i++) {
            paint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(photo, -i * step, 0, paint);
        }
        return result;
    }

    public void requestClose() {
        if (callback != null) callback.close(hasChanges);
    }

    @Override
    public void onUndoAvailable(boolean undoAvailable) {
        hasChanges = undoAvailable;
    }

    @Override
    public void onRedoAvailable(boolean redoAvailable) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        maskView.release();
    }

    public interface SaveCallback {
        void saveBitmap(Bitmap bitmap);

        void close(boolean hasChanges);
    }
}
