package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import java.util.ArrayList;

/**
 * The promo JSON: {"arrayAds": [ ... ]}.
 */
public class AdsResponse {
    private ArrayList<Ads> arrayAds;

    public ArrayList<Ads> getArrayAds() {
        return arrayAds;
    }
}
