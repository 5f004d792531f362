// Stand-in for Google Mobile Ads (not served by any registry here). There is no ad network on this machine:
// every load answers onAdFailedToLoad on the main thread, and the app goes on as after a failed load.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(listener);
    }

    public void show() {
    }
}
