/*
 * Unpacks a zip archive into the folder that holds it on a background thread, then reports to a
 * listener on the main thread. A shared AtomicBoolean is the cancel signal: it is checked before
 * each entry and after the last, and onPostExecute reads it again, so setting it even after
 * extraction finished still yields onDone instead of the file list.
 */
package download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a downloaded material archive into its folder off the main thread. On the main thread
 * afterwards: onDone when it was cancelled, else onFilesLoaded with the extracted files, or with
 * null when extraction failed.
 */
public class ZipExtractTask extends AsyncTask<String, Void, List<String>> {
    private AtomicBoolean cancelFlag = new AtomicBoolean(false);
    private OnExtractListener extractListener;

    public interface OnExtractListener {
        void onDone();

        void onFilesLoaded(List<String> files);
    }

    /**
     * Replaces the task's own flag, so whoever holds the passed flag can stop the task by setting
     * it.
     */
    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public void setExtractListener(OnExtractListener extractListener) {
        this.extractListener = extractListener;
    }

    /**
     * params: the archive key (plain archives have none), the destination folder, the archive's
     * file name inside it.
     */
    @Override
    protected List<String> doInBackground(String... params) {
        // params[0] is not read; params[1] is the folder and params[2] the archive name within it.
        File destDir = new File(params[1]);
        List<String> files = new ArrayList<>();
        // One 8 KB buffer serves every entry.
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(destDir, params[2])))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (cancelFlag.get()) {
                    return null;
                }
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates parent folders even when the archive lists no directory entry for them.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os, buffer);
                }
                // Only file entries are listed, as absolute paths.
                files.add(out.getAbsolutePath());
            }
        } catch (IOException e) {
            // Any read or write error returns null; files written so far stay on disk.
            return null;
        }
        return cancelFlag.get() ? null : files;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // Reads return -1 at the end of the current entry, ending this loop before the next one.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    @Override
    protected void onPostExecute(List<String> files) {
        if (extractListener == null) {
            return;
        }
        if (cancelFlag.get()) {
            extractListener.onDone();
        } else {
            extractListener.onFilesLoaded(files);
        }
    }
}
