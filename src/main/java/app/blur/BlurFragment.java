/*
 * Shows a seek bar for choosing a blur level, mirrors its value in a text label and forwards each
 * change to a BlurListener. The maximum and the listener need to be set before the view is
 * created, because the maximum is applied only while the layout is inflated.
 */
package app.blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import sweet.face.camera.live.filter.selfie.R;

public class BlurFragment extends Fragment {
    View rootView;
    SeekBar seekBar;
    TextView blurCountView;
    BlurListener listener;
    /**
     * Upper bound of the seek bar; it reaches the bar only in onCreateView, so calling setMaxValue
     * after the view exists does not change the bar.
     */
    int maxValue = 100;

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setListener(BlurListener listener) {
        this.listener = listener;
    }

    public  interface BlurListener{
        void  onBlurChanged(int level);
    }

    public void setBlurLevel(int progress) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rcut_blur_fragment,container,false);
        seekBar = rootView.findViewById(R.id.seekbar_blur_cut);
        blurCountView = rootView.findViewById(R.id.tvBlurCount);
        seekBar.setMax(maxValue);
        // Bar and label both start at 10. The change listener is attached only after setProgress,
        // so the listener is not told about this starting value.
        blurCountView.setText(String.valueOf(10));
        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                blurCountView.setText(String.valueOf(i));
                // Reads the value back from the bar, which here equals i; a listener has to be set
                // before the user first moves the bar.
                listener.onBlurChanged(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return rootView;
    }
}
