// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads), which cannot be
// had here. Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
