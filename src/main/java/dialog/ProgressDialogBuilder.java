/*
 * Builds and drives a non-cancelable progress dialog whose bar and text view are created once and
 * reused. Progress and text setters write straight into those views, so they work whether or not
 * the dialog is showing. The AlertDialog itself is built on the first show and reused afterwards.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import sweet.face.camera.live.filter.selfie.R;

/**
 * A download progress dialog: a message, a 0..100 bar, a progress text and a cancel button.
 */
public class ProgressDialogBuilder {
    private final Context context;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private String message;
    private DialogInterface.OnClickListener cancelListener;
    /**
     * Null until the first show, which is the only moment message and cancelListener are read into
     * it.
     */
    private AlertDialog dialog;

    public ProgressDialogBuilder(Context context) {
        this.context = context;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With max 100, setProgress values act as percentages.
        progressBar.setMax(100);
        progressText = new TextView(context);
    }

    public void setMessage(String message) {
        this.message = message;
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void show() {
        if (dialog == null) {
            // 16dp in pixels, for example 32 at density 2.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, 0);
            layout.addView(progressBar);
            layout.addView(progressText);
            // setCancelable(false) keeps it open on back or outside taps, so the negative button
            // is the way out; a listener set after this build is not used.
            dialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setView(layout)
                    .setCancelable(false)
                    .setNegativeButton(R.string.negative_dialog_button, cancelListener)
                    .create();
        }
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show or when already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
