package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ScratchFrameTest {
    @Test
    public void run() throws Exception {
        android.content.res.AssetManager a = RuntimeEnvironment.getApplication().getAssets();
        for (String p : new String[]{"", "frames", "frames/classic", "stickers", "stickers/hearts", "glitch", "fonts"})
            System.out.println("LIST '" + p + "' " + Arrays.toString(a.list(p)));
        System.out.println("picasso ctx " + com.squareup.picasso.PicassoProvider.class);
        try { a.open("frames/classic/frame_01.png").close(); System.out.println("open ok"); } catch (Exception e) { System.out.println("open fail " + e); }
    }
}
