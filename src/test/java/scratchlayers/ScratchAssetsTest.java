package scratchlayers;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchAssetsTest {
    @Test
    public void list() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        for (String p : new String[]{"", "stickerDefault", "stickerDefault/basic", "stickers", "stickers/hearts", "font_text", "pip/container", "frames/classic"})
            System.out.println("SCRATCH [" + p + "] " + Arrays.toString(c.getAssets().list(p)));
        System.out.println("SCRATCH open " + c.getAssets().open("stickerDefault/basic/sticker_1.png").available());
    }
}
