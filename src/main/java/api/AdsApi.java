package api;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.AdsResponse;
import com.photo.frame.network.APIClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches the promo-ad JSON; path is relative to the ad API's base URL.
 */
public class AdsApi {

    interface Service {
        @GET
        Call<AdsResponse> getAds(@Url String path);
    }

    public static void fetchAds(Callback<AdsResponse> callback, String path) {
        APIClient.getClient().create(Service.class).getAds(path).enqueue(callback);
    }
}
