/*
 * Shows a saved image, passed in as a URI string, and offers actions on it: a zoomable preview,
 * sharing to a chosen app or through the system chooser, setting it as wallpaper, returning to
 * editing or going home. initViews reads the intent extras and builds the fields that the public
 * on* handlers use later. Those handlers take a View, the shape of click handlers. Wallpaper
 * decoding runs on an AsyncTask that shows and hides a loading indicator through progressHelper.
 * The home menu item can show an ad before leaving, depending on the IsShow extra.
 */
package com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;
import com.drarerix.face.camera.live.filter.selfie.header.transformation.MainActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.AbstractActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.BaseListActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TouchImageView;

import helper.ActivityHelper;

import bitmap.BitmapLoader;

import screen.ScreenSize;

import ads.AdHelper;

import display.DisplayUtils;

import dialog.DialogUtils;

import utils.AppUtils;

import java.io.IOException;

import sweet.face.camera.live.filter.selfie.R;

public class SaveAndShareActivity extends BaseListActivity {

    /**
     * Created in initViews; SetWallpaperTask uses it to show loading before its work and hide it
     * afterwards.
     */
    private ActivityHelper progressHelper;

    private String title;
    /**
     * Parsed from the KEY_CHOOSE extra and reused by the preview, the wallpaper task, every share
     * path and onEditMore.
     */
    private Uri imageUri;
    /**
     * Taken from the IsShow extra, false when absent; it decides whether AdHelper.showThen runs
     * before goHome.
     */
    private boolean isShow;
    /**
     * Taken from the fromAct extra, -1 when absent; only the value 1 makes onEditMore reopen
     * MainActivity.
     */
    private int sourceAct;
    private ImageView imageView;
    /**
     * Sent as the text extra to WhatsApp and Snapchat: two blank lines, a created-with sentence
     * naming the app label, then the store listing address ending in this package name.
     */
    private String shareMessage;
    /**
     * The hashtag string plus a trailing space, used for Twitter and Instagram.
     */
    private String twitterText;


    /**
     * Each package name is checked for installation and then set as the explicit target of the
     * share intent.
     */
    private String messengerPackage = "com.facebook.orca";
    private String instagramPackage = "com.instagram.android";

    private String whatsappPackage = "com.whatsapp";
    private String twitterPackage = "com.twitter.android";
    private String facebookPackage = "com.facebook.katana";
    private String snapchatPackage = "com.snapchat.android";

    // Logs the call and skips a null intent before starting the activity
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onPreSetup() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ractivity_share;
    }

    @Override
    protected void initViews() {
        // With no intent, the activity finishes before any field is set.
        if (getIntent() == null) {
            finish();
            return;
        }
        String chooseImage = getIntent().getStringExtra("KEY_CHOOSE");
        title = getIntent().getStringExtra("param_title");
        isShow = getIntent().getBooleanExtra("IsShow", false);
        sourceAct = getIntent().getIntExtra("fromAct", -1);
        // Uri.parse throws NullPointerException on null, so the KEY_CHOOSE extra must be present.
        imageUri = Uri.parse(chooseImage);
        // This decoded copy is used only for the on-screen image; the preview decodes again with
        // the same arguments.
        Bitmap bitmap = BitmapLoader.loadBitmap(SaveAndShareActivity.this, imageUri, 0.0f, 1500);
        imageView = findViewById(R.id.img_choose);
        progressHelper = new ActivityHelper(SaveAndShareActivity.this);
        shareMessage = "\n\n" + getString(R.string.save_image_created) + " " + getAppName(this) + ".\n\n https://play.google.com/store/apps/details?id=" + getPackageName();
        twitterText = getString(R.string.hashtag_twitter) + " ";

        // The cast requires the image view's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        // Square size with equal margins on all four sides, both taken from ScreenSize.
        params.height = ScreenSize.getImageSize();
        params.width = ScreenSize.getImageSize();
        params.setMargins(
                ScreenSize.getMargin(),
                ScreenSize.getMargin(),
                ScreenSize.getMargin(),
                ScreenSize.getMargin());

        imageView.setLayoutParams(params);
        // If decoding fails, a placeholder background colour is shown instead of an empty view.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setBackgroundColor(
                    ContextCompat.getColor(SaveAndShareActivity.this, R.color.place_holder_even));
        }

        AdHelper.showNativeAd(this, findViewById(R.id.fml_save_sponsored),
                2);
        imageView.setOnClickListener(v -> {
            showPreview(v);
        });
    }


    @Override
    protected void onPostSetup() {
        // Falls back to the save string when param_title is missing or empty.
        setToolbarTitle(!TextUtils.isEmpty(title) ? title : getString(R.string.save));
    }

    /**
     * Shares only if the package is installed; otherwise shows a toast with appName filled into
     * the format, e.g. "Snapchat".
     */
    private void shareToApp(String thirdPartyPackage, @Nullable String text,
                            String appName) {
        if (DisplayUtils.isAppInstalled(thirdPartyPackage, getPackageManager())) {
            shareToPackage(thirdPartyPackage, text);
        } else {
            Toast.makeText(SaveAndShareActivity.this,
                    String.format(getString(R.string.no_messager_app), appName), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the label's resource id, so the application label must be a string resource; for a
     * literal label, labelRes is 0 and getString fails.
     */
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    private void showPreview(View v) {
        showImagePreview(imageView.getContext());
    }

    public void showImagePreview(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewPreview = inflater.inflate(R.layout.rdialog_view_image_previewer, null);

        // The layout's imvPreviewer must be a TouchImageView.
        TouchImageView imvPreviewer = viewPreview.findViewById(R.id.imvPreviewer);
        View imvClose = viewPreview.findViewById(R.id.imvClose);
        // Decoded again each time the preview opens; if it returns null, the dialog still shows
        // with an empty previewer.
        Bitmap bitmap = BitmapLoader.loadBitmap(SaveAndShareActivity.this, imageUri, 0.0f, 1500);
        if (bitmap != null) {
            imvPreviewer.setImageBitmap(bitmap);
        }

        final Dialog dialogPreview = new Dialog(context, R.style.ImagePreviewerTheme);
        dialogPreview.setContentView(viewPreview);
        dialogPreview.show();
        imvClose.setOnClickListener(v -> {
            dismissDialog(dialogPreview, v);
        });
        // Raised above the previewer so the close button stays on top and receives touches.
        imvClose.bringToFront();
    }


    private static void dismissDialog(Dialog dialogPreview, View v) {
        // cancel also dismisses the dialog.
        dialogPreview.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rsave, menu);
        MenuItem itemSave = menu.findItem(R.id.save_home);
        // The menu item must have an action view. Clicks on that view are routed through
        // performMenuAction so they reach onOptionsItemSelected.
        itemSave.getActionView().setOnClickListener(
                v -> {
                    performMenuAction(menu, itemSave, v);
                });
        return true;
    }

    private static void performMenuAction(Menu menu, MenuItem itemSave, View v) {
        // performIdentifierAction dispatches save_home as if the item itself were selected,
        // landing in onOptionsItemSelected.
        menu.performIdentifierAction(itemSave.getItemId(), 0);
    }

    public void onSetWallpaper(View v) {
        // Only the positive button's listener starts the wallpaper task.
        DialogUtils.showConfirmDialog(SaveAndShareActivity.this, null, "Do you want to set wallpaper?", "Ok", true,
                true,
                (dialog, which) -> {
                    SaveAndShareActivity.this.startSetWallpaper(dialog,
                            which);
                }
        );
    }

    private void startSetWallpaper(DialogInterface dialog, int which) {
        // A new task is created per confirmation, since an AsyncTask instance can execute only
        // once.
        new SetWallpaperTask().execute();
    }

    private class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressHelper.showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Decoded off the UI thread, with a larger limit than the preview.
            Bitmap bitmap = BitmapLoader.loadBitmap(SaveAndShareActivity.this, imageUri, 0.0f, 4000);
            if (bitmap != null) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                try {
                    wallpaperManager.setBitmap(bitmap);
                    return true;
                } catch (IOException ex) {
                    // reported as a failure below
                }
            }
            // Reached when decoding returned null or setBitmap threw IOException, and both give
            // the error toast.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressHelper.hideLoading();
            // Runs on the UI thread after doInBackground and picks the success or error message
            // from the result.
            DisplayUtils.showToast(context, result ? R.string.photo_has_been_set_wallpaper
                    : R.string.error_set_wallpaper);
        }
    }

    public void onEditMore(View v) {
        // The activity always closes. Only when sourceAct is 1 does it also restart MainActivity
        // with editMore and the image path.
        finish();
        if (sourceAct == 1) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("editMore", true);
            intent.putExtra("imagePath", imageUri.toString());
            // CLEAR_TOP removes the activities above an existing MainActivity instead of stacking
            // a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivitySafely(this, intent);

        }
    }

    public void onFacebook(View v) {
        // Facebook receives only the image, with no text extra.
        shareToApp(facebookPackage,
                null, "Facebook");
    }

    public void onInstagram(View v) {
        // Instagram gets the hashtag text rather than shareMessage.
        shareToApp(instagramPackage,
                twitterText, "Instagram");
    }

    public void onMessenger(View v) {
        shareToApp(messengerPackage, null, "Messenger");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_home) {
            if (isShow) {
                // With isShow set, goHome runs as the callback given to AdHelper.showThen instead
                // of immediately; true marks the item as handled either way.
                AdHelper.showThen(SaveAndShareActivity.this, () -> {
                    goHome();
                });
            } else {
                goHome();
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }


    public void onShare(View v) {
        shareImage();
    }

    public void onSnapchat(View v) {
        shareToApp(snapchatPackage,
                shareMessage, "Snapchat");
    }

    public void onTwitter(View v) {

        // Twitter goes through AppUtils.shareToTwitter rather than shareToPackage, though the
        // install check and toast match shareToApp.
        if (DisplayUtils.isAppInstalled(twitterPackage, getPackageManager())) {
            AppUtils.shareToTwitter(this,
                    twitterText, imageUri);
        } else {
            Toast.makeText(SaveAndShareActivity.this,
                    String.format(getString(R.string.no_messager_app), "Twitter"), Toast.LENGTH_SHORT).show();
        }
    }

    public void onWhatsapp(View v) {
        shareToApp(whatsappPackage,
                shareMessage, "Whatsapp");
    }

    private void shareImage() {
        Intent shareIntent;
        try {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("image/jpeg");
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.N) {
                // setFlags replaces the flags rather than adding to them, so on API 24 and above
                // only the read grant remains and NEW_TASK is dropped.
                shareIntent.setFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The chooser wraps the send intent so the user picks the target; any exception while
            // building or starting it shows the toast below.
            startActivitySafely(this, Intent.createChooser(shareIntent, "Share"));

        } catch (Exception e) {
            Toast toast = Toast.makeText(this, getString(R.string.no_email_intent), Toast.LENGTH_LONG);
            // Centred, with half of the toast's default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    private void shareToPackage(String thirdPartyPackage, @Nullable String
            text) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            // Text is attached only when non-empty, so a null or empty text gives an image-only
            // share.
            if (!TextUtils.isEmpty(text)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // setPackage limits resolution to that one app; if it cannot handle the intent,
            // starting it throws and the catch shows the toast.
            shareIntent.setPackage(thirdPartyPackage);
            startActivitySafely(this, shareIntent);

        } catch (Exception e) {
            Toast toast = Toast.makeText(this, getString(R.string.no_app_install), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);

            toast.show();
        }
    }


    private void goHome() {
        // Finishes first, then starts MainActivity with CLEAR_TOP so an existing instance is
        // brought forward.
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(this, intent);
    }

    @Override
    protected AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NAVI;
    }
}
