package com.drarerix.face.camera.live.filter.selfie.header.transformation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permission.PermissionCallback;

import permission.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Routes nine storage and media permission flows through MainActivity. When the permissions are
 * already held, the target action runs at once. Otherwise a callback that replays it waits in a
 * static slot until the result for that flow's request code arrives.
 */
final class StoragePermissionHelper {
    /**
     * Each flow has its own array even where the contents match another's. For one code, the array
     * used in the check, the request and proceed() must stay the same.
     */
    private static final String[] storageRwPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] mediaPermissions = {android.Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] storageReadPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] storageRwFlagsPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] mediaFlagsPermissions = {android.Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] storageReadFlagsPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] storageRwIntPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] mediaIntPermissions = {android.Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] storageReadIntPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * There is one pending callback per request code. A second request with the same code before
     * the result arrives replaces the first, so only the latest action runs after a grant.
     */
    private static PermissionCallback pendingStorageRwRequest;
    private static PermissionCallback pendingMediaRequest;
    private static PermissionCallback pendingStorageReadRequest;
    private static PermissionCallback pendingStorageRwFlagsRequest;
    private static PermissionCallback pendingMediaFlagsRequest;
    private static PermissionCallback pendingStorageReadFlagsRequest;
    private static PermissionCallback pendingStorageRwIntRequest;
    private static PermissionCallback pendingMediaIntRequest;
    private static PermissionCallback pendingStorageReadIntRequest;

    /**
     * Called when Activity gives us the result of a permission request.
     */

    static void onPermissionResult(@NonNull MainActivity activity, final int requestCode, final int[] grantResults) {
        // Each case must use the same code as its flow's initial request and its callback's
        // proceed(). If they drift apart, the callback is never run or cleared.
        switch (requestCode) {
            case 0: {
                // verifyPermissions decides success for every requested permission together. On
                // failure the stored action is not replayed.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageRwRequest != null) {
                        pendingStorageRwRequest.grant();
                    }
                }
                // The slot is cleared whether or not the permissions were granted. A denial drops
                // the pending action without calling cancel(), and a repeated result for the same
                // code runs nothing.
                pendingStorageRwRequest = null;
                return;
            }
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaRequest != null) {
                        pendingMediaRequest.grant();
                    }
                }
                pendingMediaRequest = null;
                return;
            }
            case 2: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageReadRequest != null) {
                        pendingStorageReadRequest.grant();
                    }
                }
                pendingStorageReadRequest = null;
                return;
            }
            case 3: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageRwFlagsRequest != null) {
                        pendingStorageRwFlagsRequest.grant();
                    }
                }
                pendingStorageRwFlagsRequest = null;
                return;
            }
            case 4: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaFlagsRequest != null) {
                        pendingMediaFlagsRequest.grant();
                    }
                }
                pendingMediaFlagsRequest = null;
                return;
            }
            case 5: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageReadFlagsRequest != null) {
                        pendingStorageReadFlagsRequest.grant();
                    }
                }
                pendingStorageReadFlagsRequest = null;
                return;
            }
            case 6: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageRwIntRequest != null) {
                        pendingStorageRwIntRequest.grant();
                    }
                }
                pendingStorageRwIntRequest = null;
                return;
            }
            case 7: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaIntRequest != null) {
                        pendingMediaIntRequest.grant();
                    }
                }
                pendingMediaIntRequest = null;
                return;
            }
            case 8: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageReadIntRequest != null) {
                        pendingStorageReadIntRequest.grant();
                    }
                }
                // The last case falls out of the switch without a return. Any code outside 0 to 8
                // is ignored.
                pendingStorageReadIntRequest = null;
            }
        }
    }

    static void requestImagesForFileAccessTwo(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, mediaPermissions)) {
            activity.requestFileAccessTwo(requestCode, callerActivity);
        } else {
            // The callback is stored before the request is sent, so onPermissionResult finds it
            // under code 1. READ_MEDIA_IMAGES flows never check for a rationale and always ask the
            // system directly.
            pendingMediaRequest = new ImageActivity(activity, requestCode, callerActivity);
            // Need to request some permissions
            ActivityCompat.requestPermissions(activity, mediaPermissions, 1);
        }
    }

    static void requestStorageReadForFileAccessThree(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageReadPermissions)) {
            activity.requestFileAccessThree(requestCode, callerActivity);
        } else {
            pendingStorageReadRequest = new StorageReadActivity(activity, requestCode, callerActivity);
            // When a rationale should be shown, no system request is sent here. It is sent only if
            // the activity later calls proceed() on the stored callback. Read-only flows hand the
            // callback to onPermissionRequired.
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageReadPermissions)) {
                activity.onPermissionRequired(pendingStorageReadRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageReadPermissions, 2);
            }
        }
    }

    static void requestStorageRwForFileAccessOne(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRwPermissions)) {
            activity.requestFileAccessOne(requestCode, callerActivity);
        } else {
            pendingStorageRwRequest = new StorageRwActivity(activity, requestCode, callerActivity);
            // Read-write flows hand the callback to onPermissionRationale instead of
            // onPermissionRequired; the request is still sent only through proceed().
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRwPermissions)) {
                activity.onPermissionRationale(pendingStorageRwRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageRwPermissions, 0);
            }
        }
    }

    /**
     * The three flags are passed unchanged, both when the fragment is shown at once and when it is
     * shown after a later grant.
     */
    static void requestImagesForGalleryFragmentTwo(@NonNull MainActivity activity, boolean isDeleteAction, boolean isUpdateAction, boolean isFolderOperationAction) {
        if (PermissionUtils.hasSelfPermissions(activity, mediaFlagsPermissions)) {
            activity.showGalleryFragmentTwo(isDeleteAction, isUpdateAction, isFolderOperationAction);
        } else {
            // This media flow never checks for a rationale, so the request under code 4 is always
            // sent directly.
            pendingMediaFlagsRequest = new ImageFlagsRequest(activity, isDeleteAction, isUpdateAction, isFolderOperationAction);
            // Need to request some permissions
            ActivityCompat.requestPermissions(activity, mediaFlagsPermissions, 4);
        }
    }

    static void requestStorageReadForGalleryFragmentThree(@NonNull MainActivity activity, boolean isDeleteAction, boolean isUpdateAction, boolean isFolderOperationAction) {
        if (PermissionUtils.hasSelfPermissions(activity, storageReadFlagsPermissions)) {
            activity.showGalleryFragmentThree(isDeleteAction, isUpdateAction, isFolderOperationAction);
        } else {
            pendingStorageReadFlagsRequest = new StorageReadFlagsRequest(activity, isDeleteAction, isUpdateAction, isFolderOperationAction);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageReadFlagsPermissions)) {
                activity.onPermissionRequired(pendingStorageReadFlagsRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageReadFlagsPermissions, 5);
            }
        }
    }

    static void requestStorageRwForGalleryFragmentOne(@NonNull MainActivity activity, boolean isDeleteAction, boolean isUpdateAction, boolean isFolderOperationAction) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRwFlagsPermissions)) {
            activity.showGalleryFragmentOne(isDeleteAction, isUpdateAction, isFolderOperationAction);
        } else {
            pendingStorageRwFlagsRequest = new StorageRwFlagsRequest(activity, isDeleteAction, isUpdateAction, isFolderOperationAction);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRwFlagsPermissions)) {
                activity.onPermissionRationale(pendingStorageRwFlagsRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageRwFlagsPermissions, 3);
            }
        }
    }

    static void requestImagesForCaptureImageTwo(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, mediaIntPermissions)) {
            activity.captureImageTwo(requestCode, callerActivity);
        } else {
            // This media flow never checks for a rationale, so the request under code 7 is always
            // sent directly.
            pendingMediaIntRequest = new ImageReadInt(activity, requestCode, callerActivity);
            // Need to request some permissions
            ActivityCompat.requestPermissions(activity, mediaIntPermissions, 7);
        }
    }

    static void requestStorageReadForCaptureImageThree(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageReadIntPermissions)) {
            activity.captureImageThree(requestCode, callerActivity);
        } else {
            pendingStorageReadIntRequest = new StorageReadInt(activity, requestCode, callerActivity);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageReadIntPermissions)) {
                activity.onPermissionRequired(pendingStorageReadIntRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageReadIntPermissions, 8);
            }
        }
    }

    static void requestStorageRwForCaptureImageOne(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRwIntPermissions)) {
            activity.captureImageOne(requestCode, callerActivity);
        } else {
            pendingStorageRwIntRequest = new StorageRwInt(activity, requestCode, callerActivity);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRwIntPermissions)) {
                activity.onPermissionRationale(pendingStorageRwIntRequest);
            } else {
                // Need to request some permissions
                ActivityCompat.requestPermissions(activity, storageRwIntPermissions, 6);
            }
        }
    }

    /**
     * After a grant this replays requestFileAccessOne with the same request code and caller as the
     * original call. That matches what the already-granted path does.
     */
    private static final class StorageRwActivity implements PermissionCallback {
        /**
         * The MainActivity is held weakly so the static slot does not keep it alive. If it has
         * been collected, grant() and proceed() do nothing.
         */
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private StorageRwActivity(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requestFileAccessOne(requestCode, this.activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The request is reissued with code 0 so the result reaches case 0 and clears this
            // callback's slot.
            ActivityCompat.requestPermissions(activity, storageRwPermissions, 0);
        }

        /**
         * Nothing happens here, and the static slot keeps this callback until a result for code 0
         * arrives.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * This replays requestFileAccessTwo under code 1. The flow itself never shows a rationale, so
     * proceed() runs only if the activity calls it.
     */
    private static final class ImageActivity implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private ImageActivity(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requestFileAccessTwo(requestCode, this.activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, mediaPermissions, 1);
        }

        @Override
        public void cancel() {

        }
    }

    /**
     * This replays requestFileAccessThree under code 2 with the original request code and caller.
     */
    private static final class StorageReadActivity implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private StorageReadActivity(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requestFileAccessThree(requestCode, this.activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageReadPermissions, 2);
        }

        @Override
        public void cancel() {

        }
    }

    /**
     * This carries the three flags unchanged to showGalleryFragmentTwo under code 4.
     */
    private static final class ImageFlagsRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean isDeleteAction;
        private final boolean isUpdateAction;
        private final boolean isFolderOperationAction;
        private ImageFlagsRequest(@NonNull MainActivity activity, boolean isDeleteAction, boolean isUpdateAction, boolean isFolderOperationAction) {
            activityRef = new WeakReference<>(activity);
            this.isDeleteAction = isDeleteAction;
            this.isUpdateAction = isUpdateAction;
            this.isFolderOperationAction = isFolderOperationAction;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showGalleryFragmentTwo(isDeleteAction, isUpdateAction, isFolderOperationAction);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, mediaFlagsPermissions, 4);
        }

        @Override
        public void cancel() {

        }
    }

    /**
     * This replays captureImageTwo under code 7 with the original request code and caller.
     */
    private static final class ImageReadInt implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private ImageReadInt(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.captureImageTwo(requestCode, this.activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, mediaIntPermissions, 7);
        }

        @Override
        public void cancel() {

        }
    }

    /**
     * This carries the three flags unchanged to showGalleryFragmentThree under code 5.
     */
    private static final class StorageReadFlagsRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean isDeleteAction;
        private final boolean isUpdateAction;
        private final boolean isFolderOperationAction;
        private StorageReadFlagsRequest(@NonNull MainActivity activity, boolean isDeleteAction, boolean isUpdateAction, boolean isFolderOperationAction) {
            activityRef = new WeakReference<>(activity);
            this.isDeleteAction = isDeleteAction;
            this.isUpdateAction = isUpdateAction;
            this.isFolderOperationAction = isFolderOperationAction;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showGalleryFragmentThree(isDeleteAction, isUpdateAction, isFolderOperationAction);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageReadFlagsPermissions, 5);
        }

        @Override
        public void cancel() {

        }
    }

    /**
     * This replays captureImageThree under code 8 with the original request code and caller.
     */
    private static final class StorageReadInt implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private StorageReadInt(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.captureImageThree(requestCode, this.activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageReadIntPermissions, 8);
        }

        @Override
        public void cancel() {

        }
    }

    /**
     * This carries the three flags unchanged to showGalleryFragmentOne under code 3.
     */
    private static final class StorageRwFlagsRequest implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean isDeleteAction;
        private final boolean isUpdateAction;
        private final boolean isFolderOperationAction;
        private StorageRwFlagsRequest(@NonNull MainActivity activity, boolean isDeleteAction, boolean isUpdateAction, boolean isFolderOperationAction) {
            activityRef = new WeakReference<>(activity);
            this.isDeleteAction = isDeleteAction;
            this.isUpdateAction = isUpdateAction;
            this.isFolderOperationAction = isFolderOperationAction;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showGalleryFragmentOne(isDeleteAction, isUpdateAction, isFolderOperationAction);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageRwFlagsPermissions, 3);
        }

        @Override
        public void cancel() {

        }
    }

    /**
     * This replays captureImageOne under code 6 with the original request code and caller.
     */
    private static final class StorageRwInt implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity activity;
        private StorageRwInt(@NonNull MainActivity activity, int requestCode, Activity callerActivity) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.activity = callerActivity;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.captureImageOne(requestCode, this.activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storageRwIntPermissions, 6);
        }

        @Override
        public void cancel() {

        }
    }
}
