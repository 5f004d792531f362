// Stand-in for Google Mobile Ads (not served by any registry here). There is no ad network on this machine:
// every load answers onAdFailedToLoad on the main thread, and the app goes on as after a failed load.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the asset views that an ad layout registers; no ad ever fills them here. */
abstract class AdAssetsView extends FrameLayout {
    private View headlineView, imageView, bodyView, callToActionView, iconView;

    AdAssetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getHeadlineView() { return headlineView; }

    public void setImageView(View view) { imageView = view; }

    public View getImageView() { return imageView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getBodyView() { return bodyView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setIconView(View view) { iconView = view; }

    public View getIconView() { return iconView; }
}
