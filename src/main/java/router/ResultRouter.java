package router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the image picked for a request, copies it to an app-private file off the main thread and
 * reports the file's path through the listener.
 */
public class ResultRouter {
    private final Context context;
    private ResultListener resultListener;
    public String path;

    public ResultRouter(Context context) {
        this.context = context;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * A result with no image, or one that cannot be read, ends the loading without a result.
     */
    public void handleResult(Intent data, int requestCode) {
        final Uri uri = data != null ? data.getData() : null;
        final File target = new File(context.getFilesDir(), "picked_" + requestCode);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                resultListener.onLoadingStarted();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                if (uri == null) return false;
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean copied) {
                resultListener.onLoadingFinished();
                if (copied) {
                    path = target.getAbsolutePath();
                    resultListener.onImageReady();
                }
            }
        }.execute();
    }

    public interface ResultListener {
        void onImageReady();

        void onLoadingFinished();

        void onLoadingStarted();
    }
}
