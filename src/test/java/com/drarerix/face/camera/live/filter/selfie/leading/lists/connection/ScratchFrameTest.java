package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.photo.frame.collageFunction.helper.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ScratchFrameTest {
    public static class Host extends AppCompatActivity implements FilterFragment.OnFilterActionListener {
        FilterFragment f;
        Bitmap applied;
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            setTheme(sweet.face.camera.live.filter.selfie.R.style.AppTheme);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            Bitmap bm = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            bm.eraseColor(Color.rgb(100, 100, 100));
            f = new FilterFragment();
            Bundle args = new Bundle();
            args.putParcelable(getString(sweet.face.camera.live.filter.selfie.R.string.effect_parameter_bundle_name), new Parameter());
            f.setArguments(args);
            f.setOriginalBitmap(bm);
            f.setFilterListener(this);
            this.root = root; this.bm = bm;
        }
        FrameLayout root; Bitmap bm;
        void open() {
            getSupportFragmentManager().beginTransaction().add(root.getId(), f).commitNow();
            new android.os.Handler().post(() -> f.updateBitmap(bm, null));
        }
        public void myClickHandler(View v) { f.myClickHandler(v); }
        public void onCancel() {}
        public void onApply(Bitmap bitmap, Parameter p) { applied = bitmap; }
        public void onIndexChanged(int i) {}
    }

    @Test
    public void run() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        host.open();
        shadowOf(Looper.getMainLooper()).idle();
        FilterEffectFragment child = host.f.filterListFragment;
        RecyclerView overlays = child.getView().findViewById(sweet.face.camera.live.filter.selfie.R.id.overlay_RecyclerView);
        System.out.println("overlay count " + overlays.getAdapter().getItemCount() + " children " + overlays.getChildCount());
        overlays.findViewHolderForAdapterPosition(2).itemView.performClick();
        for (int i = 0; i < 50; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("filtered " + host.f.filteredBitmap + " px " + Integer.toHexString(host.f.filteredBitmap.getPixel(10, 10)));
        RecyclerView beauty = child.getView().findViewById(sweet.face.camera.live.filter.selfie.R.id.beauty_RecyclerView);
        System.out.println("beauty " + beauty.getAdapter().getItemCount() + " children " + beauty.getChildCount());
        beauty.findViewHolderForAdapterPosition(1).itemView.findViewById(sweet.face.camera.live.filter.selfie.R.id.thumbnaill).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("beauty px " + Integer.toHexString(host.f.filteredBitmap.getPixel(10, 10)));
        host.findViewById(sweet.face.camera.live.filter.selfie.R.id.button_apply_filter).performClick();
        System.out.println("applied " + host.applied);
    }
}
