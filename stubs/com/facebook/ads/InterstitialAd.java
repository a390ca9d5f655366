// Stand-in for the Facebook Audience Network ad SDK, which is not served: no network, no ads.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // This calls back at once on the calling thread, whereas the SDK loads over the network
        // and calls back later.
        listener.onAdLoaded(this);
    }

    public void show() {
        Log.i("InterstitialAd", "interstitial ad shown");
    }
}
