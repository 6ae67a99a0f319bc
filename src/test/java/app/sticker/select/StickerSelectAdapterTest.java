/*
 * A single Robolectric test of how StickerSelectAdapter reuses view holders. One holder is bound
 * first to an asset item (kind 3, "frames/classic.png") whose cover loads through Picasso. It is
 * then rebound to a kind 0 item whose file path does not exist. The test waits for the first cover
 * to appear, then checks that rebinding clears the image view at once, instead of leaving the
 * previous row's cover showing.
 */
package app.sticker.select;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import sweet.face.camera.live.filter.selfie.R;

/** The frame tool's list, as RecyclerView hands one holder on from row to row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerSelectAdapterTest {

    @Test
    public void aRowWithNoCoverToLoadDoesNotShowThePreviousRowsCover() throws InterruptedException {
        // Picasso gets its context from this provider, which Robolectric does not start on its
        // own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerItem asset = new StickerItem(-1, "frames/classic.png");
        asset.setKind(3);
        StickerItem gone = new StickerItem(-1, "/nowhere/frame.png");
        gone.setKind(0);
        StickerSelectAdapter adapter = new StickerSelectAdapter(Arrays.asList(asset, gone), activity, false, R.layout.ritem_frame_02);
        StickerSelectAdapter.ItemHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        adapter.onBindViewHolder(holder, 0);
        // Picasso decodes off the main thread. Each round sleeps briefly and advances the main
        // looper's clock by 50 ms, for up to 200 rounds, until the cover is delivered.
        for (int i = 0; i < 200 && holder.cover.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(holder.cover.getDrawable());
        adapter.onBindViewHolder(holder, 1);
        // Checked right after binding, with no idling, so the clearing must happen synchronously
        // inside onBindViewHolder.
        assertNull(holder.cover.getDrawable());
    }
}
