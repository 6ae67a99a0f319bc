/*
 * Tests FileDownloader against a local ContentServer. A cover and a zip are fetched into a "/s/"
 * folder under the app's files directory, and the callback's reports are recorded. The first test
 * checks where the extracted files and the cover end up, then feeds the server's config.json to
 * StickerDownloader and checks that the matching item in AppData.editState is marked as downloaded
 * and points at the stored cover. The second test holds the extraction task back, cancels through
 * the dialog before the task runs, and checks that only a failure is reported. tearDown stops the
 * server and clears the static AppData fields the tests fill.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.download.StickerDownloader;
import data.AppData;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private ContentServer server;

    /**
     * Both static AppData fields are reset, so items built by handleResponse do not leak into the
     * next test.
     */
    @After
    public void tearDown() {
        server.stop();
        AppData.editState = null;
        AppData.editorSettings = null;
    }

    @Test
    public void archiveEndsExtractedInAppStorageAndTheNextConfigSeesItDownloaded() throws Exception {
        server = new ContentServer(0, Paths.get("stubs/server/content"));
        server.start();
        String base = server.baseUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<String>> loaded = new ArrayList<>();

        // The label and folder name are both "cat". The last argument is the folder under
        // getFilesDir() where the files go.
        new FileDownloader(activity).download(activity, base + "materials/cat/cover.png",
                base + "materials/cat/cat.zip", "cat", "cat", new FileDownloader.DownloadCallback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFilesLoaded(List<String> frameFiles) {
                        loaded.add(frameFiles);
                    }
                }, "/s/");
        // Waits up to 200 rounds of 25 ms for onFilesLoaded. The download runs off the main
        // thread, and the callback only fires once its posted task runs on an idled main looper.
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File folder = new File(activity.getFilesDir(), "s/cat");
        assertEquals(1, loaded.size());
        // The archive in the sample content holds three files, and each must be a real file
        // directly inside s/cat.
        assertEquals(3, loaded.get(0).size());
        for (String path : loaded.get(0)) {
            assertTrue(path, new File(path).isFile());
            assertEquals(folder.getAbsolutePath(), new File(path).getParent());
        }
        // The cover is kept beside the folder, where the lists look for it.
        assertTrue(new File(activity.getFilesDir(), "s/cat.dat").isFile());

        String config;
        // The \A delimiter makes next() return the whole response body as one token.
        try (Scanner in = new Scanner(new URL(base + "config.json").openStream(), "UTF-8")) {
            config = in.useDelimiter("\\A").next();
        }
        // The same config the app would download. With the archive already on disk, the cat item
        // should come out as kind 2.
        new StickerDownloader(activity).handleResponse(new JSONArray(config));
        StickerItem cat = null;
        // No break after a match, so if two items shared the label the last one would be kept.
        for (StickerItem item : AppData.editState.getItems()) {
            if ("cat".equals(item.getLabel())) {
                cat = item;
            }
        }
        assertNotNull(cat);
        assertEquals(2, cat.getKind());
        // fileName points at the saved cover, not at the extracted folder.
        assertEquals(new File(activity.getFilesDir(), "s/cat.dat").getAbsolutePath(), cat.getFileName());
    }

    @Test
    public void cancelDuringTheExtractionIsReportedAsAFailure() throws Exception {
        server = new ContentServer(0, Paths.get("stubs/server/content"));
        server.start();
        String base = server.baseUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Runnable> extraction = new ArrayList<>();
        // Queues the async task's work instead of running it, so the test can cancel after the
        // download and before the extraction.
        ShadowPausedAsyncTask.overrideExecutor(extraction::add);
        List<String> reported = new ArrayList<>();

        new FileDownloader(activity).download(activity, base + "materials/cat/cover.png",
                base + "materials/cat/cat.zip", "cat", "cat", new FileDownloader.DownloadCallback() {
                    @Override
                    public void onFailure() {
                        reported.add("failure");
                    }

                    @Override
                    public void onSuccess() {
                        reported.add("success");
                    }

                    @Override
                    public void onFilesLoaded(List<String> frameFiles) {
                        reported.add("files");
                    }
                }, "/s/");
        // Polls until the extraction work has been queued, which happens only after the download
        // finishes.
        for (int i = 0; i < 200 && extraction.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one queued task means the extraction was scheduled once.
        assertEquals(1, extraction.size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the extraction only after the cancel, then flushes its posted result.
        extraction.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        // The cancel must show as a failure, with neither success nor a file list reported.
        assertTrue(reported.contains("failure"));
        assertFalse(reported.contains("success"));
        assertFalse(reported.contains("files"));
    }
}
