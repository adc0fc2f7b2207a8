// Stand-in for the ads SDK's AdListener (old interstitial API), with only the members this app calls.
// No ad service is rebuilt here: see InterstitialAd.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
