package download;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One shared client for material downloads; requests are grouped by the Context that made them.
 */
public class HttpClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void fetch(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, params, handler);
    }

    public static void cancelRequests(Context context) {
        client.cancelRequests(context, true);
    }
}
