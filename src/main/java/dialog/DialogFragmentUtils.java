/*
 * Builds a full-screen dimmed panel in code, with a title and two buttons, and shows it as an
 * ordinary fragment inside a container. Upgrade launches the purchase flow, then calls the
 * listener, then removes the fragment. Cancel, and a tap on the dimmed area when the dialog is
 * cancelable, only remove it.
 */
package dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import billing.BillingStandIn;
import sweet.face.camera.live.filter.selfie.R;

/**
 * The buy-premium dialog, shown as a fragment over its container. "Upgrade" starts the purchase
 * and tells the listener, which checks the purchase state again; "Cancel" only closes it.
 */
public class DialogFragmentUtils extends Fragment {
    private DialogListener listener;
    private boolean cancelable;

    public interface DialogListener {
        void onConfirm();
    }

    static DialogFragmentUtils newInstance(boolean cancelable, DialogListener listener) {
        DialogFragmentUtils fragment = new DialogFragmentUtils();
        // cancelable decides whether a tap on the dimmed background closes the dialog; listener
        // may be null.
        fragment.cancelable = cancelable;
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Converts 24 dp to pixels and rounds the result: at density 3 the padding is 72 px.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.argb(170, 0, 0, 0));
        root.setPadding(padding, padding, padding, padding);
        // The dimmed area closes the dialog only when it was shown as cancelable.
        root.setOnClickListener(v -> {
            if (cancelable) {
                dismiss();
            }
        });
        TextView title = new TextView(getContext());
        title.setText(R.string.upgrade_premium);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        Button upgrade = new Button(getContext());
        upgrade.setId(R.id.btn_premium_upgrade);
        upgrade.setText(R.string.positive_dialog_button);
        upgrade.setOnClickListener(v -> {
            // The listener runs right after the purchase launch call and before dismiss, while the
            // fragment is still added.
            BillingStandIn.launchPurchase(getActivity());
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        });
        root.addView(upgrade);
        Button cancel = new Button(getContext());
        cancel.setId(R.id.btn_premium_cancel);
        cancel.setText(R.string.negative_dialog_button);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);
        return root;
    }

    public void dismiss() {
        // The isAdded check makes a second dismiss, or one after the fragment has left its
        // manager, do nothing.
        if (isAdded()) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void dismissFragment() {
        dismiss();
    }
}
