package com.drarerix.face.camera.live.filter.selfie.plugins.log.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CutPathView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EraserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class CutActivityTest {

    static File writePhoto(String name, int w, int h) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void experiment() throws IOException {
        File photo = writePhoto("photo.png", 640, 480);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("path", photo.getAbsolutePath()).putExtra("orientationImage", 0);
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        idle();
        View view = activity.container.getChildAt(0);
        System.out.println("child " + view + " bmp " + activity.currentBitmap.getWidth() + "x" + activity.currentBitmap.getHeight()
            + " px " + Integer.toHexString(activity.currentBitmap.getPixel(10, 10)) + " matrix " + CutActivity.imageMatrix);
        touch(view, MotionEvent.ACTION_DOWN, 50, 100);
        touch(view, MotionEvent.ACTION_MOVE, 250, 100);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_MOVE, 50, 250);
        touch(view, MotionEvent.ACTION_UP, 50, 100);
        idle();
        System.out.println("after child " + activity.container.getChildAt(0) + " root " + activity.atRoot
            + " px in " + Integer.toHexString(activity.currentBitmap.getPixel(100, 100)) + " px out " + Integer.toHexString(activity.currentBitmap.getPixel(5, 5)));
        EraserView eraser = (EraserView) activity.container.getChildAt(0);
        eraser.draw(new android.graphics.Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        System.out.println("after draw px in " + Integer.toHexString(activity.currentBitmap.getPixel(100, 100)) + " px out " + Integer.toHexString(activity.currentBitmap.getPixel(5, 5)));
    }
}
