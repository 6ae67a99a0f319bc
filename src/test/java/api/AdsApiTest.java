/*
 * Serves stub content files from a local ContentServer and points ConfigHolder.baseUrl at it. It
 * then opens the home screen and waits until the promo card at list position 4 shows the headline
 * and call-to-action text taken from that content. The static fields it touches are cleared in
 * finally, so later tests start from null.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.header.transformation.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import config.ConfigHolder;
import data.AppData;
import server.ContentServer;
import sweet.face.camera.live.filter.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class AdsApiTest {

    @Test
    public void thePromoJsonFillsTheCardOnTheHomeList() throws Exception {
        ContentServer server = new ContentServer(0, Paths.get("stubs/server/content"));
        server.start();
        try {
            ConfigHolder.baseUrl = server.baseUrl();
            // What the device does for the manifest's provider: Picasso gets its context.
            Robolectric.setupContentProvider(PicassoProvider.class);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.rcv_shop_free_list_home);
            TextView headline = null;
            // Polls up to 300 rounds, each running queued main-looper tasks and sleeping 25 ms so
            // background loading can finish. That is at most about 7.5 s of sleep, and the loop
            // stops as soon as the headline has text.
            for (int i = 0; i < 300 && (headline == null || headline.getText().length() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                // The second native-ad slot (position 4) is the own promo card.
                RecyclerView.ViewHolder card = list.getVisibility() == View.VISIBLE
                        ? list.findViewHolderForAdapterPosition(4) : null;
                headline = card == null ? null : card.itemView.findViewById(R.id.llMyAds).findViewById(R.id.ad_headline);
            }

            assertNotNull(headline);
            assertEquals("Collage Maker", headline.getText().toString());
            View card = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.llMyAds);
            assertEquals("Install", ((TextView) card.findViewById(R.id.ad_call_to_action)).getText().toString());
        } finally {
            // Cleared even when an assertion fails, so the server address and app state don't
            // reach other tests.
            ConfigHolder.baseUrl = null;
            AppData.editState = null;
            AppData.editorSettings = null;
            server.stop();
        }
    }
}
