/*
 * Robolectric tests for StickerDownloader. Each test points ConfigHolder.baseUrl at a local
 * ContentServer that serves one directory, starts a download from a freshly built activity, and
 * waits for the status broadcast that the receiver registered in setUp records. The first test
 * checks how a full config fills AppData.editState and AppData.editorSettings. The second checks
 * that both an absent config file and an empty JSON array report status 2. tearDown stops the
 * server and resets the static config and AppData fields, so no test sees another test's state.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import ads.NativeAdMaterial;
import config.ConfigHolder;
import data.AppData;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StickerDownloaderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ContentServer server;
    /**
     * Holds the status code of every "beautyroom.download.action" broadcast, in arrival order.
     * Each test gets a new instance, so the list starts empty for each test.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a "status" extra is recorded as 0, which matches neither
                // expected status (1 or 2), so the assertions would fail.
                statuses.add(intent.getIntExtra("status", 0));
            }
        }, new IntentFilter("beautyroom.download.action"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // These static fields outlive a single test. Clearing them lets
        // missingOrEmptyConfigReportsFailure check that editState is still null after a failed
        // download.
        ConfigHolder.baseUrl = null;
        AppData.editState = null;
        AppData.editorSettings = null;
    }

    private void serve(java.nio.file.Path root) throws Exception {
        server = new ContentServer(0, root);
        server.start();
        // The downloader finds this server only through ConfigHolder.baseUrl, which is set after
        // start() so that baseUrl() reports the address in use.
        ConfigHolder.baseUrl = server.baseUrl();
    }

    private void downloadAndWait() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new StickerDownloader(activity).startDownload();
        // Polls up to 200 times at 25 ms, about 5 s in all, and idles the main looper each round
        // so callbacks posted there can run. It stops at the first recorded status. It does not
        // fail by itself on timeout; the caller's assertions catch an empty list.
        for (int i = 0; i < 200 && statuses.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void configFromTheServerFillsAppDataAndReportsSuccess() throws Exception {
        serve(Paths.get("stubs/server/content"));

        downloadAndWait();

        // Expects exactly one broadcast, with status 1; a repeated broadcast would make the list
        // longer and fail.
        assertEquals(List.of(1), statuses);
        List<StickerItem> items = AppData.editState.getItems();
        assertEquals(7, items.size());
        // Newest first; nothing is downloaded yet, so every item is a remote (kind 1) one.
        assertEquals("cat", items.get(0).getLabel());
        assertEquals(1, items.get(0).getKind());
        assertTrue(items.get(1).isPremium());
        // The item name is the cover URL: the server base followed by materials/<label>/cover.png.
        assertEquals(server.baseUrl() + "materials/cat/cover.png", items.get(0).getName());
        assertTrue(AppData.editState.getSelectedTags().contains("Frame"));
        assertEquals("promo.json", AppData.editorSettings.getAdsFileName());
        assertEquals(6, AppData.editorSettings.getHomeListSize());
        // The three native-ad requests all came back before the broadcast: slots 1, 4 and 7, the
        // second one being the own promo slot.
        assertEquals(List.of(1, 4, 7), new ArrayList<>(AppData.editState.getNativeAdMap().keySet()));
        NativeAdMaterial promoSlot = AppData.editState.getNativeAdMap().get(4);
        assertEquals(32, promoSlot.getKind());
        assertNotNull(promoSlot.getAd());
    }

    @Test
    public void missingOrEmptyConfigReportsFailure() throws Exception {
        // The empty temporary folder serves no config.json at all.
        serve(temp.getRoot().toPath());
        downloadAndWait();
        assertEquals(List.of(2), statuses);
        assertNull(AppData.editState);

        // The list is cleared so the second run's single status is checked on its own. The same
        // server keeps serving the folder, which now also holds the file.
        statuses.clear();
        // A config that parses but holds no entries must also report failure.
        Files.write(temp.newFile("config.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        downloadAndWait();
        assertEquals(List.of(2), statuses);
    }
}
