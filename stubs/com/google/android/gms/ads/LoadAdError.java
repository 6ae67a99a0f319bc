// Stand-in for the Google Mobile Ads SDK's LoadAdError (com.google.android.gms.ads).
package com.google.android.gms.ads;

public class LoadAdError {
}
