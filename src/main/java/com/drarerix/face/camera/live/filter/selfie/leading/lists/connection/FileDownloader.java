/*
 * Downloads an archive and a second file over HTTP while a cancellable progress dialog is shown,
 * then extracts the archive beside where it was saved and reports through DownloadCallback.
 * download builds both target files, starts both fetches without waiting on either, and hands the
 * archive to ZipExtractTask when its fetch succeeds. One AtomicBoolean is shared by the dialog's
 * cancel button and the extraction step. A cancel therefore stops pending HTTP requests and also
 * turns a finished extraction into a failure.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dialog.ProgressDialogBuilder;
import config.ConfigHolder;
import download.HttpClient;
import download.ZipExtractTask;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

public class FileDownloader {
    /**
     * Used only to build the archive's target file; the second file and the dialog use
     * downloadContext instead.
     */
    private Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    public void download(final Context downloadContext, String jsonPath,
                         final String downloadPath, String title, final String fileName,
                         final DownloadCallback downloadCallback, String cachePath) {
        // An empty cache path fails at once through the callback, before any file, dialog or
        // request is created.
        if (AppUtils.isEmptyPath(cachePath)) {
            if (downloadCallback != null) {
                downloadCallback.onFailure();
            }
            return;
        }
        // The archive file is built from fileName + ".io" and cachePath + fileName; the same ".io"
        // name is passed to the extractor at the end.
        final File file = AppUtils.buildFile(fileName + ".io", context, cachePath + fileName, "");
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        // If the archive file cannot be placed in an existing directory, this returns without
        // calling the callback, so the caller gets no result in that case.
        if (file == null || !file.getParentFile().isDirectory()) {
            return;
        }
        final File jsonFile = AppUtils.buildFile(ConfigHolder.toDirName(fileName), downloadContext, cachePath, "");
        final ProgressDialogBuilder dialog = new ProgressDialogBuilder(downloadContext);
        dialog.setMessage(title);
        dialog.setProgress(0);
        // Only the first tap cancels this context's HTTP requests. The flag is then set so that
        // onDone below also sees the cancel.
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!cancelled.get()) {
                    HttpClient.cancelRequests(downloadContext);
                }
                cancelled.set(true);
                // A cancelled download is incomplete, so it is reported as a failure.
                if (downloadCallback != null) {
                    downloadCallback.onFailure();
                }
            }
        });
        dialog.show();
        // This fetch has empty handlers, so its outcome is never checked here; onDone later moves
        // whatever landed in jsonFile.
        HttpClient.fetch(downloadContext, jsonPath, null, new FileAsyncHttpResponseHandler(jsonFile) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {}

            @Override
            public void onSuccess(int i, Header[] headers, File file) {}
        });
        HttpClient.fetch(downloadContext, downloadPath, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                float written = bytesWritten;
                float total = totalSize;
                // A percentage is set only when the size is known: 2,500,000 of 10,000,000 bytes
                // sets 25. An unknown size (0 or less) leaves the bar where it is but still
                // updates the text.
                if (totalSize > 0) {
                    dialog.setProgress((int) (100.0F * written / total));
                }
                String s = AppUtils.formatProgress(written, total);
                dialog.setProgressText(s);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                if (downloadCallback != null) {
                    downloadCallback.onFailure();
                }
                if (downloadContext != null) {
                    Toast.makeText(downloadContext, R.string.download_failure, Toast.LENGTH_SHORT).show();
                }
                // An IllegalArgumentException from dismissing the dialog is ignored; the callback
                // has already run by then.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                final String absolutePath = file.getAbsolutePath();
                // Keeps the path up to and including the last separator, e.g.
                // "/cache/pack/pack.io" gives "/cache/pack/".
                final String destinationDir = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator) + 1);
                final ZipExtractTask extractTask = new ZipExtractTask();
                extractTask.setCancelFlag(cancelled);
                extractTask.setExtractListener(new ZipExtractTask.OnExtractListener() {
                    @Override
                    public void onDone() {
                        // Success requires that no cancel happened. In that case the second file's
                        // contents move into the archive's directory, and then onSuccess is
                        // called.
                        if (!cancelled.get()) {
                            AppUtils.moveContents(jsonFile, destinationDir);
                            if (downloadCallback != null) {
                                downloadCallback.onSuccess();
                            }
                        } else {
                            if (downloadCallback != null) {
                                downloadCallback.onFailure();
                            }
                            if (downloadContext != null) {
                                Toast.makeText(downloadContext, R.string.download_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                        }
                    }

                    @Override
                    public void onFilesLoaded(List<String> frameFiles) {
                        if (downloadCallback != null) {
                            // A null frame list counts as a failure; otherwise the list is passed
                            // on unchanged.
                            if (frameFiles == null) {
                                downloadCallback.onFailure();
                            } else {
                                downloadCallback.onFilesLoaded(frameFiles);
                            }
                        }
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                });
                // The arguments are a string built from ConfigHolder.encodedPath, the extraction
                // directory and the archive's file name.
                extractTask.execute(new String(ConfigHolder.encodedPath), destinationDir, fileName + ".io");
            }
        });
    }

    /**
     * onFailure covers an empty cache path, an HTTP failure, a cancel and a null file list.
     * onSuccess follows a completed, uncancelled extraction, and onFilesLoaded carries the
     * extractor's file list.
     */
    public interface DownloadCallback {
        void onFailure();

        void onSuccess();

        void onFilesLoaded(List<String> frameFiles);
    }
}
