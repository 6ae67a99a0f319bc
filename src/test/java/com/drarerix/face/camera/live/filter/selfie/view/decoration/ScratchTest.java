package com.drarerix.face.camera.live.filter.selfie.view.decoration;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class, shadows = ShadowAssetList.class)
public class ScratchTest {
    @Test
    public void run() throws Exception {
        android.content.res.AssetManager a = RuntimeEnvironment.getApplication().getAssets();
        for (String p : new String[]{"frames", "frames/classic", "stickers"})
            System.out.println("LIST '" + p + "' " + Arrays.toString(a.list(p)));
    }
}
