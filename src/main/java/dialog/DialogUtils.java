/*
 * Static helpers that build an AlertDialog for confirmations and that add, replace or look up the
 * app's overlay fragments in an activity's support FragmentManager. Lookups go by class through
 * find, except for the shop, which is found by the tag addShopFragment gives it. Most transactions
 * use commitAllowingStateLoss, so they do not throw after the activity has saved its state. All of
 * them commit asynchronously, so a lookup right after an add may not yet see the new fragment.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import java.util.List;

import app.material.ui.MaterialDownloadedFragment;
import app.preview.PreviewFragment;
import editor.EditorFragment;
import fensazo.BlurEraserFragment;
import gallery.GalleryFragment;
import materials.shop.MaterialShopFragment;
import sweet.face.camera.live.filter.selfie.R;

/**
 * The confirm dialog, and finding, adding and showing the fragments that open over the screens
 * (shop, gallery, preview, downloaded materials and the buy-premium dialog).
 */
public class DialogUtils {
    /**
     * Shared by addShopFragment and findShopFragment; a shop added under any other tag is not
     * found.
     */
    private static final String SHOP_TAG = "ShopFragmentTag";

    /**
     * A dialog with the message, the positive button (which calls onPositive) and, when
     * showCancel is set, a cancel button that only closes it.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String positive,
                                         boolean showCancel, boolean cancelable,
                                         DialogInterface.OnClickListener onPositive) {
        // setCancelable decides whether the dialog can be dismissed with the back key.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, onPositive);
        // A null title leaves the dialog without a title.
        if (title != null) {
            builder.setTitle(title);
        }
        if (showCancel) {
            // A null listener makes the cancel button only close the dialog.
            builder.setNegativeButton(R.string.negative_dialog_button, null);
        }
        builder.show();
    }

    /**
     * Returns the first fragment of the given class among those directly in the activity's
     * manager, not those inside child managers; a null activity gives null.
     */
    private static <T> T find(FragmentActivity activity, Class<T> type) {
        if (activity == null) {
            return null;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static MaterialShopFragment findShopFragment(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        // A null activity gives null; otherwise the cast assumes only shops are ever added under
        // this tag.
        return (MaterialShopFragment) activity.getSupportFragmentManager().findFragmentByTag(SHOP_TAG);
    }

    /**
     * Adds the shop for the given request (2311 stickers, 2312 frames, 2313 backgrounds) under
     * the tag the other fragments look it up by.
     */
    public static void addShopFragment(FragmentActivity activity, int containerId,
                                       MaterialShopFragment.ShopCloseListener closeListener, int requestCode) {
        MaterialShopFragment fragment = new MaterialShopFragment();
        fragment.setFilterType(requestCode);
        fragment.setCloseListener(closeListener);
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, SHOP_TAG).commitAllowingStateLoss();
    }

    public static void showStickerShopFragment(FragmentActivity activity, int containerId,
                                               MaterialShopFragment.ShopCloseListener closeListener) {
        // The shop opens with request code 0 rather than one of the three codes listed for
        // addShopFragment.
        addShopFragment(activity, containerId, closeListener, 0);
    }

    public static MaterialDownloadedFragment findDownloadedFragment(FragmentActivity activity) {
        return find(activity, MaterialDownloadedFragment.class);
    }

    /**
     * Opens the downloaded materials; one already open is closed first by closeExisting.
     */
    public static void showFragment(FragmentActivity activity, int containerId, Runnable closeExisting) {
        // An open list is closed only when closeExisting is given. The new fragment is added in
        // either case, so without closeExisting two lists can be open at once.
        if (findDownloadedFragment(activity) != null && closeExisting != null) {
            closeExisting.run();
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, new MaterialDownloadedFragment()).commitAllowingStateLoss();
    }

    public static PreviewFragment findPreviewFragment(FragmentActivity activity) {
        return find(activity, PreviewFragment.class);
    }

    /**
     * Shows the items in the preview pager from position; it replaces an open preview.
     */
    public static void showPreviewFragment(FragmentActivity activity, int containerId, List<StickerItem> items,
                                           int position, boolean fromFrameList) {
        PreviewFragment fragment = PreviewFragment.newInstance(position, fromFrameList);
        fragment.setItems(items);
        // replace removes every fragment in that container, not only an earlier preview.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment).commitAllowingStateLoss();
    }

    public static DialogFragmentUtils findDialog(FragmentActivity activity) {
        return find(activity, DialogFragmentUtils.class);
    }

    public static void showDialog(FragmentActivity activity, int containerId, boolean cancelable,
                                  DialogFragmentUtils.DialogListener listener) {
        // As with the preview, replace clears the container before the dialog is shown in it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, DialogFragmentUtils.newInstance(cancelable, listener))
                .commitAllowingStateLoss();
    }

    public static GalleryFragment findGalleryFragment(FragmentActivity activity) {
        return find(activity, GalleryFragment.class);
    }

    /**
     * Adds a new gallery to the container and commits it; allowStateLoss commits even after the
     * activity saved its state.
     */
    public static GalleryFragment addGalleryFragment(FragmentActivity activity, int containerId, boolean allowStateLoss) {
        GalleryFragment fragment = new GalleryFragment();
        // Without allowStateLoss, commit throws IllegalStateException once the activity has saved
        // its state.
        if (allowStateLoss) {
            activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
        }
        // The fragment is returned at once, before the transaction has run, so its view does not
        // exist yet.
        return fragment;
    }

    public static EditorFragment findEditorFragment(FragmentActivity activity) {
        return find(activity, EditorFragment.class);
    }

    public static BlurEraserFragment findBlurEraserFragment(FragmentActivity activity) {
        return find(activity, BlurEraserFragment.class);
    }
}
