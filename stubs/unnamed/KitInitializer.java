// Stand-in for the ad kit's start-up (the ad SDK is not served here): there is no ad network to
// set up, so it does nothing, and every later ad load fails as a load without network does.
package unnamed;

import android.content.Context;

public final class KitInitializer {
    private KitInitializer() {
    }

    public static void initialize(Context context, AdsCallback callback) {
    }
}
