// Stand-in for Google Mobile Ads (not served by any registry here). There is no ad network on this machine:
// every load answers onAdFailedToLoad on the main thread, and the app goes on as after a failed load.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
