/*
 * Downloads the config with an asynchronous HTTP GET and parses the body as a JSON array. The
 * registered callback gets onSuccess only for a parseable, non-empty array, and onFailure for an
 * HTTP error, an unparseable body or an empty one. The callback field is read when the answer
 * arrives, so it may be set after request is called.
 */
package config;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches the config JSON array. The callback runs on the main thread: onSuccess with a
 * non-empty array, onFailure otherwise.
 */
public class ConfigRequester {
    private ResponseCallback callback;

    public interface ResponseCallback {
        void onSuccess(JSONArray jArray);

        void onFailure();
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void request(Activity activity, String url, int timeoutSeconds) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in seconds and the client takes milliseconds, so 10 becomes 10000.
        client.setTimeout(timeoutSeconds * 1000);
        client.get(activity, url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                JSONArray jArray;
                try {
                    jArray = new JSONArray(body);
                } catch (JSONException | NullPointerException e) {
                    jArray = null;
                }
                if (callback == null) {
                    return;
                }
                if (jArray != null && jArray.length() > 0) {
                    callback.onSuccess(jArray);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
