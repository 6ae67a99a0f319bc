package com.drarerix.face.camera.live.filter.selfie.header.transformation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import server.ContentServer;
import sweet.face.camera.live.filter.selfie.R;

/**
 * The start command: serves the sample content at the app's content_base_url, starts the app
 * (AppController and MainActivity, as the manifest declares them), lets the home list load and
 * writes a screenshot of the home screen to target/home-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(8765, Paths.get("stubs/server/content"));
        server.start();
        try {
            // The host starts the providers the manifest declares; Robolectric leaves that to us.
            Robolectric.setupContentProvider(PicassoProvider.class);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View list = activity.findViewById(R.id.rcv_shop_free_list_home);
            for (int i = 0; i < 600 && list.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Lets the covers arrive (their loader batches on the clock, which idleFor moves).
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File file = new File("target/home-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home list " + (list.getVisibility() == View.VISIBLE ? "loaded" : "not loaded")
                    + "; home screen: " + file);
        } finally {
            server.stop();
        }
    }
}
