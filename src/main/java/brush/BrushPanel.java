/*
 * Turns taps and slider moves into calls on a BrushPanelListener, while undo and redo go to a
 * separate OnConfirmDismissListener. The mode and history state lives in four booleans, and
 * refreshButtons copies them onto the views. Availability callbacks and onUpdate can arrive before
 * the view exists, so the flags are kept and applied once onCreateView calls refreshButtons. The
 * panel is built through newInstance so the starting size and hardness travel in its arguments.
 */
package brush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnConfirmDismissListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnUpdateListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnVisibilityListener;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Eraser brush panel: erase / restore, edit / zoom mode, undo / redo, size and hardness sliders.
 * It is also the undo-state listener of the eraser, enabling the undo and redo buttons.
 */
public class BrushPanel extends Fragment implements OnUpdateListener, OnVisibilityListener {
    private BrushPanelListener listener;
    private OnConfirmDismissListener undoClickListener;
    private View eraseButton, restoreButton, zoomButton, undoButton, redoButton;
    private SeekBar sizeSeekBar, hardnessSeekBar;
    private TextView sizeCountView, hardnessCountView;
    /**
     * editMode true means drawing, and restoreMode false means erasing. undoEnabled and
     * redoEnabled remember the reported history state so a view created later starts with the
     * right buttons enabled.
     */
    private boolean editMode = true, restoreMode = false, undoEnabled = false, redoEnabled = false;

    /**
     * onCreateView reads these values back and uses 50 for either one when the arguments or the
     * key are missing.
     */
    public static BrushPanel newInstance(int size, int hardness) {
        BrushPanel panel = new BrushPanel();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        panel.setArguments(args);
        return panel;
    }

    /**
     * Hands this panel out as the undo-state listener at once, so the host has it before it
     * builds the eraser.
     */
    public void setBrushPanelListener(BrushPanelListener listener) {
        this.listener = listener;
        if (listener != null) listener.onStickerInfoChanged(this);
    }

    public void setOnUndoClickListener(OnConfirmDismissListener undoClickListener) {
        this.undoClickListener = undoClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rcut_brush_fragment, container, false);
        eraseButton = rootView.findViewById(R.id.btn_eraser_cut);
        restoreButton = rootView.findViewById(R.id.btn_redraw_cut);
        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        undoButton = rootView.findViewById(R.id.btn_eraser_undo);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo);
        sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);
        sizeCountView = rootView.findViewById(R.id.tvSizeCount);
        hardnessCountView = rootView.findViewById(R.id.tvHardnessCount);

        // The saved values are shown before the slider listeners are attached, so they are not
        // reported back to the host.
        int size = getArguments() != null ? getArguments().getInt("size", 50) : 50;
        int hardness = getArguments() != null ? getArguments().getInt("hardness", 50) : 50;
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        sizeCountView.setText(String.valueOf(size));
        hardnessCountView.setText(String.valueOf(hardness));
        // Applies any flags set by onUpdate or the availability callbacks while there was no view
        // yet.
        refreshButtons();

        // Each button sets restoreMode and refreshes the selection before notifying the host, so
        // the buttons show the new mode even when no listener is set.
        eraseButton.setOnClickListener(v -> {
            restoreMode = false;
            refreshButtons();
            if (listener != null) listener.onEraseMode();
        });
        restoreButton.setOnClickListener(v -> {
            restoreMode = true;
            refreshButtons();
            if (listener != null) listener.onRestoreMode();
        });
        // The zoom button toggles instead of selecting a fixed mode. It is shown selected while
        // editMode is false, that is, while zooming.
        zoomButton.setOnClickListener(v -> {
            editMode = !editMode;
            refreshButtons();
            if (listener != null) listener.onEditModeChanged(editMode);
        });
        // Undo and redo bypass BrushPanelListener, and a tap does nothing until
        // setOnUndoClickListener has been called.
        undoButton.setOnClickListener(v -> {
            if (undoClickListener != null) undoClickListener.undo();
        });
        redoButton.setOnClickListener(v -> {
            if (undoClickListener != null) undoClickListener.redo();
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any setProgress made after the listeners are attached is
                // also reported to the host, unlike the starting values.
                sizeCountView.setText(String.valueOf(progress));
                if (listener != null) listener.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider sends one end signal, separate from the onSizeChanged calls
                // made at every step while dragging.
                if (listener != null) listener.onSizeSeekEnd();
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessCountView.setText(String.valueOf(progress));
                if (listener != null) listener.onHardnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onHardnessSeekEnd();
            }
        });
        return rootView;
    }

    /**
     * Before onCreateView the views are null. Only the flags change then, and the views pick them
     * up later.
     */
    private void refreshButtons() {
        if (eraseButton == null) return;
        eraseButton.setSelected(!restoreMode);
        restoreButton.setSelected(restoreMode);
        zoomButton.setSelected(!editMode);
        undoButton.setEnabled(undoEnabled);
        redoButton.setEnabled(redoEnabled);
    }

    /**
     * Back to the drawing step: the next eraser starts in erase and edit mode with no history.
     */
    @Override
    public void onUpdate() {
        restoreMode = false;
        editMode = true;
        undoEnabled = false;
        redoEnabled = false;
        refreshButtons();
    }

    @Override
    public void onUndoAvailable(boolean available) {
        // The flag is stored even without a view, so the next refreshButtons keeps the button in
        // step.
        undoEnabled = available;
        if (undoButton != null) undoButton.setEnabled(available);
    }

    @Override
    public void onRedoAvailable(boolean available) {
        redoEnabled = available;
        if (redoButton != null) redoButton.setEnabled(available);
    }

    /**
     * Edit mode true means drawing, false zooming.
     */
    public interface BrushPanelListener {
        void onSizeChanged(int size);

        void onEraseMode();

        void onRestoreMode();

        /**
         * Receives the panel itself from setBrushPanelListener as soon as a listener is set.
         */
        void onStickerInfoChanged(OnVisibilityListener info);

        void onHardnessChanged(int hardness);

        void onEditModeChanged(boolean editMode);

        void onSizeSeekEnd();

        void onHardnessSeekEnd();
    }
}
