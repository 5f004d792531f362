// Stand-in for Google Mobile Ads (not served by any registry here). There is no ad network on this machine:
// every load answers onAdFailedToLoad on the main thread, and the app goes on as after a failed load.
package com.google.android.gms.ads;

public final class AdRequest {
    /** No network answers a request here. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Posts the failed load on the main thread, as the real kit reports it. */
    static void failLater(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
