package scratchpb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.PipCanvasView;
import com.drarerix.face.camera.live.filter.selfie.properties.tabs.BrushView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.brush.BrushFragment;
import app.pip.PipFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class PbScratchTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    AppCompatActivity host() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        try { com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(a.getApplicationContext()).build()); } catch (Exception e) {}
        a.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        FrameLayout f = new FrameLayout(a); f.setId(4242); a.setContentView(f);
        return a;
    }
    Bitmap photo() {
        Bitmap p = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 300; y++)
            p.setPixel(x, y, y >= 150 ? Color.GREEN : (x / 10) % 2 == 0 ? Color.RED : Color.BLUE);
        return p;
    }

    @Test
    public void brush() {
        AppCompatActivity a = host();
        BrushFragment b = BrushFragment.newInstance();
        b.setBitmap(photo());
        b.setCallback(new BrushFragment.Callback() { public void onSave(Bitmap x) {} public void onBack() {} });
        a.getSupportFragmentManager().beginTransaction().add(4242, b).commitNow();
        idle();
        BrushView v = (BrushView) ((RelativeLayout) b.getView().findViewById(sweet.face.camera.live.filter.selfie.R.id.linear_brushes)).getChildAt(0);
        System.out.println("PB brushview " + v.getWidth() + "x" + v.getHeight() + " bmp " + v.getSourceBitmap().getWidth());
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 120, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 120, 0));
        System.out.println("PB brush px " + Integer.toHexString(v.getSourceBitmap().getPixel(50, 50)));
    }

    @Test
    public void pip() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppCompatActivity a = host();
        try {
            String[] l = a.getAssets().list("pip/container");
            System.out.println("PB list " + java.util.Arrays.toString(l) + " " + java.util.Arrays.toString(a.getAssets().list("brushes")));
            System.out.println("PB load " + bitmap.BitmapLoader.loadFromAssets(a, "pip/container/" + l[0], -1));
            System.out.println("PB decode " + android.graphics.BitmapFactory.decodeStream(a.getAssets().open("pip/container/" + l[0])));
        } catch (Throwable e) { e.printStackTrace(System.out); }
        PipFragment p = new PipFragment();
        p.setSourceBitmap(photo());
        p.setCallback(new editor.EditorHost.Callback() { public void onSave(Bitmap x) {} public void onDismiss(boolean h) {} });
        a.getSupportFragmentManager().beginTransaction().add(4242, p).commitNow();
        idle();
        RelativeLayout content = p.getView().findViewById(sweet.face.camera.live.filter.selfie.R.id.layoutContent);
        PipCanvasView v = (PipCanvasView) content.getChildAt(0);
        Bitmap s = v.getBitmap();
        for (int[] q : new int[][]{{60,50},{60,120},{16,80},{12,80},{11,15}})
            System.out.println("PB pip " + q[0] + "," + q[1] + " " + Integer.toHexString(s.getPixel(q[0], q[1])));
    }
}
