package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollageArtActivityTest {

    @Test
    public void explore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("ASSETS " + java.util.Arrays.toString(context.getAssets().list("stickerDefault")) + " " + java.util.Arrays.toString(context.getAssets().list("stickerDefault/basic")) + " " + java.util.Arrays.toString(context.getAssets().list("")));
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "one.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, CollageArtActivity.class)
                .putExtra("selected_image_path", file.getAbsolutePath())
                .putExtra("photo_orientation_list", new int[]{0})
                .putExtra("is_scrap_book", false).putExtra("is_shape", false)
                .putExtra("wherefrom", CollageArtActivity.FROM_HOME);
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        for (int i = 0; i < 300 && activity.collageView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("view " + activity.collageView + " groups " + activity.collageView.cellGroups.size()
                + " cells " + activity.collageView.cellGroups.get(0).cells.length + " bounds "
                + activity.collageView.cellGroups.get(0).cells[0].bounds + " matrix " + activity.collageView.cellGroups.get(0).cells[0].matrix);
        assertEquals(71, activity.collageView.cellGroups.size());
    }
}
