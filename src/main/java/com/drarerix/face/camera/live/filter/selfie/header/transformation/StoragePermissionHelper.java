/*
 * Gates nine MainActivity actions behind Android runtime permissions: file access, the gallery
 * fragment and image capture, each in an images, storage-read and storage-read/write variant. Each
 * request method runs its action at once when the permissions are already held. Otherwise it
 * stores a PermissionCallback in that variant's static slot. It then either asks the system under
 * a fixed code from 0 to 8, or, for storage variants where a rationale is due, hands the callback
 * to the activity. onPermissionResult takes the system answer, finds the slot by code, calls
 * grant() on success and empties the slot either way. Each callback holds MainActivity weakly and
 * replays the same action with the arguments captured at request time.
 */
package com.drarerix.face.camera.live.filter.selfie.header.transformation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permission.PermissionCallback;

import permission.PermissionUtils;

import java.lang.ref.WeakReference;

final class StoragePermissionHelper {
    /**
     * Arrays with equal contents are kept apart per flow, and each array goes to the system only
     * with its own request code, so the codes, not the contents, tell the nine flows apart.
     */
    private static final String[] storageRwPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] mediaPermissions = {android.Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] storageReadPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] storageRwGalleryPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] mediaGalleryPermissions = {android.Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] storageReadGalleryPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] storageRwCapturePermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] mediaCapturePermissions = {android.Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] storageReadCapturePermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * One pending callback per request code, shared by every MainActivity instance because it is
     * static; a second request of the same variant before an answer arrives replaces the first,
     * and only the latest can be granted.
     */
    private static PermissionCallback pendingStorageRwRequest;
    private static PermissionCallback pendingMediaRequest;
    private static PermissionCallback pendingStorageReadRequest;
    private static PermissionCallback pendingStorageRwGalleryRequest;
    private static PermissionCallback pendingMediaGalleryRequest;
    private static PermissionCallback pendingStorageReadGalleryRequest;
    private static PermissionCallback pendingStorageRwCaptureRequest;
    private static PermissionCallback pendingMediaCaptureRequest;
    private static PermissionCallback pendingStorageReadCaptureRequest;

    /**
     * Called when Activity gives us the result of a permission request.
     */

    static void onPermissionResult(@NonNull MainActivity activity, final int requestCode, final int[] grantResults) {
        // Dispatches on the code the system request was issued under; a code outside 0 to 8
        // matches no case and changes nothing.
        switch (requestCode) {
            case 0: {
                // grant() runs only when verifyPermissions accepts the results; on a refusal no
                // callback method is called, cancel() included.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // A result with nothing pending is dropped here, for example one caused by
                    // proceed() on a callback whose slot was already emptied.
                    if (pendingStorageRwRequest != null) {
                        pendingStorageRwRequest.grant();
                    }
                }
                // Emptied after both grant and refusal, so one stored request is replayed at most
                // once.
                pendingStorageRwRequest = null;
                return;
            }
            // Code 1: images file access, which is requested with no rationale step.
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaRequest != null) {
                        pendingMediaRequest.grant();
                    }
                }
                pendingMediaRequest = null;
                return;
            }
            // Code 2: storage-read file access.
            case 2: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageReadRequest != null) {
                        pendingStorageReadRequest.grant();
                    }
                }
                pendingStorageReadRequest = null;
                return;
            }
            // Code 3: read/write gallery fragment.
            case 3: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageRwGalleryRequest != null) {
                        pendingStorageRwGalleryRequest.grant();
                    }
                }
                pendingStorageRwGalleryRequest = null;
                return;
            }
            // Code 4: images gallery fragment.
            case 4: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaGalleryRequest != null) {
                        pendingMediaGalleryRequest.grant();
                    }
                }
                pendingMediaGalleryRequest = null;
                return;
            }
            // Code 5: storage-read gallery fragment.
            case 5: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageReadGalleryRequest != null) {
                        pendingStorageReadGalleryRequest.grant();
                    }
                }
                pendingStorageReadGalleryRequest = null;
                return;
            }
            // Code 6: read/write image capture.
            case 6: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageRwCaptureRequest != null) {
                        pendingStorageRwCaptureRequest.grant();
                    }
                }
                pendingStorageRwCaptureRequest = null;
                return;
            }
            // Code 7: images image capture.
            case 7: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaCaptureRequest != null) {
                        pendingMediaCaptureRequest.grant();
                    }
                }
                pendingMediaCaptureRequest = null;
                return;
            }
            // Code 8: storage-read image capture; as the last case it leaves the switch without a
            // return.
            case 8: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageReadCaptureRequest != null) {
                        pendingStorageReadCaptureRequest.grant();
                    }
                }
                pendingStorageReadCaptureRequest = null;
            }
        }
    }

    /**
     * requestCode is the caller's own code and passes through to the activity untouched, while the
     * system request here always uses code 1. No rationale check is made, so the system dialog is
     * requested directly.
     */
    static void requestImagesForFileAccess(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, mediaPermissions)) {
            activity.requestFileAccessWithImages(requestCode, callerActivity);
        } else {
            // Stored before the system request so that onPermissionResult can find it under code
            // 1.
            pendingMediaRequest = new ImagesFileAccessRequest(activity, requestCode, callerActivity);
            // Need to request some permissions
            ActivityCompat.requestPermissions(activity, mediaPermissions, 1);
        }
    }

    /**
     * When a rationale is due, the callback goes to onPermissionRequired and no system request is
     * made here; requesting under code 2 then depends on the activity calling proceed().
     */
    static void requestStorageReadForFileAccess(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageReadPermissions)) {
            activity.requestFileAccessWithStorageRead(requestCode, callerActivity);
        } else {
            pendingStorageReadRequest = new StorageReadFileAccessRequest(activity, requestCode, callerActivity);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageReadPermissions)) {
                activity.onPermissionRequired(pendingStorageReadRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageReadPermissions, 2);
            }
        }
    }

    /**
     * Example: permissions are missing and no rationale is due, so code 0 is requested. A granted
     * answer reaches case 0, whose grant() calls requestFileAccessWithStorageRw with the original
     * requestCode and caller, the same call the already-granted branch makes.
     */
    static void requestStorageRwForFileAccess(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRwPermissions)) {
            activity.requestFileAccessWithStorageRw(requestCode, callerActivity);
        } else {
            pendingStorageRwRequest = new StorageRwFileAccessRequest(activity, requestCode, callerActivity);
            // Read/write variants send the rationale to onPermissionRationale, while read-only
            // variants use onPermissionRequired.
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRwPermissions)) {
                activity.onPermissionRationale(pendingStorageRwRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageRwPermissions, 0);
            }
        }
    }

    /**
     * The three flags are captured unchanged, so a later grant shows the fragment as first asked.
     * There is no rationale check, and the request goes out under code 4.
     */
    static void requestImagesForGalleryFragment(@NonNull MainActivity activity, boolean allowCancel, boolean fullScreen, boolean animated) {
        if (PermissionUtils.hasSelfPermissions(activity, mediaGalleryPermissions)) {
            activity.showGalleryFragmentWithImages(allowCancel, fullScreen, animated);
        } else {
            pendingMediaGalleryRequest = new ImagesGalleryRequest(activity, allowCancel, fullScreen, animated);
            // Need to request some permissions
            ActivityCompat.requestPermissions(activity, mediaGalleryPermissions, 4);
        }
    }

    /**
     * Read-only gallery variant: a due rationale hands the callback to onPermissionRequired;
     * otherwise code 5 is requested.
     */
    static void requestStorageReadForGalleryFragment(@NonNull MainActivity activity, boolean allowCancel, boolean fullScreen, boolean animated) {
        if (PermissionUtils.hasSelfPermissions(activity, storageReadGalleryPermissions)) {
            activity.showGalleryFragmentWithStorageRead(allowCancel, fullScreen, animated);
        } else {
            pendingStorageReadGalleryRequest = new StorageReadGalleryRequest(activity, allowCancel, fullScreen, animated);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageReadGalleryPermissions)) {
                activity.onPermissionRequired(pendingStorageReadGalleryRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageReadGalleryPermissions, 5);
            }
        }
    }

    /**
     * Read/write gallery variant: a due rationale goes to onPermissionRationale; otherwise code 3
     * is requested. Gallery codes run 3 for read/write, 4 for images and 5 for read.
     */
    static void requestStorageRwForGalleryFragment(@NonNull MainActivity activity, boolean allowCancel, boolean fullScreen, boolean animated) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRwGalleryPermissions)) {
            activity.showGalleryFragmentWithStorageRw(allowCancel, fullScreen, animated);
        } else {
            pendingStorageRwGalleryRequest = new StorageRwGalleryRequest(activity, allowCancel, fullScreen, animated);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRwGalleryPermissions)) {
                activity.onPermissionRationale(pendingStorageRwGalleryRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageRwGalleryPermissions, 3);
            }
        }
    }

    /**
     * Capture with the images permission under code 7, with no rationale step; requestCode and
     * caller pass through to captureImageWithImages.
     */
    static void requestImagesForCaptureImage(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, mediaCapturePermissions)) {
            activity.captureImageWithImages(requestCode, callerActivity);
        } else {
            pendingMediaCaptureRequest = new ImagesCaptureRequest(activity, requestCode, callerActivity);
            // Need to request some permissions
            ActivityCompat.requestPermissions(activity, mediaCapturePermissions, 7);
        }
    }

    /**
     * Storage-read capture under code 8; the rationale path uses onPermissionRequired.
     */
    static void requestStorageReadForCaptureImage(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageReadCapturePermissions)) {
            activity.captureImageWithStorageRead(requestCode, callerActivity);
        } else {
            pendingStorageReadCaptureRequest = new StorageReadCaptureRequest(activity, requestCode, callerActivity);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageReadCapturePermissions)) {
                activity.onPermissionRequired(pendingStorageReadCaptureRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageReadCapturePermissions, 8);
            }
        }
    }

    /**
     * Read/write capture under code 6; the rationale path uses onPermissionRationale, as for the
     * other two read/write variants.
     */
    static void requestStorageRwForCaptureImage(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRwCapturePermissions)) {
            activity.captureImageWithStorageRw(requestCode, callerActivity);
        } else {
            pendingStorageRwCaptureRequest = new StorageRwCaptureRequest(activity, requestCode, callerActivity);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRwCapturePermissions)) {
                activity.onPermissionRationale(pendingStorageRwCaptureRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageRwCapturePermissions, 6);
            }
        }
    }

    /**
     * After a grant this replays requestFileAccessWithStorageRw with the same request code and caller as the
     * original call. That matches what the already-granted path does.
     */
    private static final class StorageRwFileAccessRequest implements PermissionCallback {
        /**
         * Weak, so a callback left in its static slot does not keep MainActivity reachable.
         */
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        /**
         * Holds the caller passed in at request time, through a plain reference unlike
         * MainActivity.
         */
        private final Activity activity;
        private StorageRwFileAccessRequest(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        @Override
        public void grant() {
            // If MainActivity has been collected, the grant is dropped with no action.
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The local named activity hides the field, so the caller is read as this.activity.
            // Dropping the prefix would still compile but would pass MainActivity as the caller.
            activity.requestFileAccessWithStorageRw(requestCode, this.activity);
        }

        /**
         * Re-issues the system request under code 0, so the answer lands in the same slot, which
         * still holds this object unless a newer request replaced it.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageRwPermissions, 0);
        }

        /**
         * Empty: declining leaves this object in its slot until a result for code 0 or a new
         * request replaces it.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This replays requestFileAccessWithImages under code 1. The flow itself never shows a rationale, so
     * proceed() runs only if the activity calls it.
     */
    private static final class ImagesFileAccessRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        /**
         * Holds the caller given to requestImagesForFileAccess, not MainActivity.
         */
        private final Activity activity;
        private ImagesFileAccessRequest(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        /**
         * Passes the stored requestCode and caller, so the replay matches the call the granted
         * branch would have made.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requestFileAccessWithImages(requestCode, this.activity);
        }

        /**
         * Asks again under code 1, the same code the first request used, so case 1 resolves it.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, mediaPermissions, 1);
        }

        /**
         * No-op; the slot for code 1 stays filled.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This replays requestFileAccessWithStorageRead under code 2 with the original request code and caller.
     */
    private static final class StorageReadFileAccessRequest implements PermissionCallback {
        /**
         * Weak, so MainActivity can be collected while this waits.
         */
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private StorageReadFileAccessRequest(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        /**
         * Returns without action when MainActivity is gone; otherwise it repeats the storage-read
         * file access with the captured arguments.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requestFileAccessWithStorageRead(requestCode, this.activity);
        }

        /**
         * Reached when the activity accepts the rationale given to onPermissionRequired; the
         * request then goes out under code 2.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageReadPermissions, 2);
        }

        /**
         * No-op; nothing is replayed and the slot for code 2 is left as it is.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This carries the three flags unchanged to showGalleryFragmentWithImages under code 4.
     */
    private static final class ImagesGalleryRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        /**
         * Only plain flag values are captured here, and no caller Activity.
         */
        private final boolean allowCancel;
        private final boolean fullScreen;
        private final boolean animated;
        private ImagesGalleryRequest(@NonNull MainActivity activity, boolean allowCancel, boolean fullScreen, boolean animated) {
            activityRef = new WeakReference<>(activity);
            this.allowCancel = allowCancel;
            this.fullScreen = fullScreen;
            this.animated = animated;
        }

        /**
         * Replays showGalleryFragmentWithImages only while MainActivity is still reachable.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showGalleryFragmentWithImages(allowCancel, fullScreen, animated);
        }

        /**
         * Asks under code 4, so case 4 resolves this same slot.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, mediaGalleryPermissions, 4);
        }

        /**
         * No-op; the gallery is not shown and the slot for code 4 stays filled.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This replays captureImageWithImages under code 7 with the original request code and caller.
     */
    private static final class ImagesCaptureRequest implements PermissionCallback {
        /**
         * Weak, so the pending capture does not keep MainActivity alive.
         */
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private ImagesCaptureRequest(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        /**
         * Repeats captureImageWithImages with the original requestCode and the caller read through
         * this.activity.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.captureImageWithImages(requestCode, this.activity);
        }

        /**
         * Asks under code 7, matching the code used by requestImagesForCaptureImage.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, mediaCapturePermissions, 7);
        }

        /**
         * No-op; the slot for code 7 keeps this object.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This carries the three flags unchanged to showGalleryFragmentWithStorageRead under code 5.
     */
    private static final class StorageReadGalleryRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean allowCancel;
        private final boolean fullScreen;
        private final boolean animated;
        private StorageReadGalleryRequest(@NonNull MainActivity activity, boolean allowCancel, boolean fullScreen, boolean animated) {
            activityRef = new WeakReference<>(activity);
            this.allowCancel = allowCancel;
            this.fullScreen = fullScreen;
            this.animated = animated;
        }

        /**
         * Shows the read-only gallery with the flags as first given, or does nothing if
         * MainActivity has been collected.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showGalleryFragmentWithStorageRead(allowCancel, fullScreen, animated);
        }

        /**
         * Reached from the rationale given to onPermissionRequired; code 5 routes the answer back
         * to this slot.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageReadGalleryPermissions, 5);
        }

        /**
         * No-op; the slot for code 5 is left filled.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This replays captureImageWithStorageRead under code 8 with the original request code and caller.
     */
    private static final class StorageReadCaptureRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private StorageReadCaptureRequest(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        /**
         * Repeats captureImageWithStorageRead with the captured requestCode and caller, if
         * MainActivity is still reachable.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.captureImageWithStorageRead(requestCode, this.activity);
        }

        /**
         * Asks under code 8, so case 8 resolves this callback.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageReadCapturePermissions, 8);
        }

        /**
         * No-op; nothing is captured and the slot for code 8 stays set.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This carries the three flags unchanged to showGalleryFragmentWithStorageRw under code 3.
     */
    private static final class StorageRwGalleryRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean allowCancel;
        private final boolean fullScreen;
        private final boolean animated;
        private StorageRwGalleryRequest(@NonNull MainActivity activity, boolean allowCancel, boolean fullScreen, boolean animated) {
            activityRef = new WeakReference<>(activity);
            this.allowCancel = allowCancel;
            this.fullScreen = fullScreen;
            this.animated = animated;
        }

        /**
         * Shows the read/write gallery with the original flags, or returns if MainActivity is
         * gone.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showGalleryFragmentWithStorageRw(allowCancel, fullScreen, animated);
        }

        /**
         * Reached from the rationale given to onPermissionRationale; code 3 brings the answer back
         * to this slot.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageRwGalleryPermissions, 3);
        }

        /**
         * No-op; the slot for code 3 keeps this object.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This replays captureImageWithStorageRw under code 6 with the original request code and caller.
     */
    private static final class StorageRwCaptureRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private StorageRwCaptureRequest(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        /**
         * Repeats captureImageWithStorageRw with the original requestCode and caller, matching the
         * already-granted branch.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.captureImageWithStorageRw(requestCode, this.activity);
        }

        /**
         * Asks under code 6, so case 6 resolves this same slot.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageRwCapturePermissions, 6);
        }

        /**
         * No-op; the slot for code 6 stays filled until a result or a newer request replaces it.
         */
        @Override
        public void cancel() {

        }
    }
}
