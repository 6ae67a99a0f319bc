/*
 * Drives the dialog helpers through Robolectric on a blank fragment activity. A confirmation
 * dialog must invoke its listener only from the positive button. The premium offer, when its
 * upgrade button is clicked, must run the supplied callback with an unpaid purchase state and then
 * remove itself. After each click the main looper is idled so posted dismissals and fragment
 * transactions take effect before asserting.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import premium.AppNameHolder;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {
    /**
     * Created per test instance, since JUnit builds a fresh object for every test, so no dialog or
     * fragment carries over between tests.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * Records what the callbacks pass in: the button code in the first test, and 1 or 0 for
     * premium state in the second.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Test
    public void confirmDialogCallsBackOnlyFromThePositiveButton() {
        DialogUtils.showConfirmDialog(activity, null, "Discard the unsaved changes?", "Discard", true, true,
                (dialog, which) -> clicks.add(which));
        // The latest alert dialog is the one the helper just showed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(clicks.isEmpty());

        // A second dialog is needed because the first was dismissed; only this click should reach
        // the list.
        DialogUtils.showConfirmDialog(activity, null, "Discard the unsaved changes?", "Discard", true, true,
                (d, which) -> clicks.add(which));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void buyPremiumDialogRechecksAnUnpaidPurchaseAndCloses() {
        // The premium dialog is attached to a container by id, so the activity needs one with a
        // real generated id as its content.
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        DialogUtils.showDialog(activity, container.getId(), false,
                () -> clicks.add(AppNameHolder.isPremium(activity) ? 1 : 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DialogUtils.findDialog(activity));

        // Clicking upgrade should call back once with isPremium false, recorded as 0, and the
        // dialog should then be gone.
        activity.findViewById(R.id.btn_premium_upgrade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The billing stand-in never completes a purchase.
        assertEquals(List.of(0), clicks);
        assertNull(DialogUtils.findDialog(activity));
    }
}
