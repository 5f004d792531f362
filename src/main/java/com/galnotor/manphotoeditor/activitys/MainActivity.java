/*
 * Runs the app's home screen. On creation it asks for storage and network permissions, starts a
 * background Play Store version check, loads one native ad into the banner container and fills a
 * three-column grid with up to six market entries from AppData. The start and creation buttons
 * share one flow: each stores a tag in pendingAction, shows a wait dialog and loads an
 * interstitial whose callbacks open the gallery or creation screen once the ad closes or fails.
 * VersionChecker reads the store page off the main thread, leaves the found version in a field,
 * and its main-thread callback may offer an update. Back opens a yes/no exit dialog.
 */
package com.galnotor.manphotoeditor.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galnotor.manphotoeditor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import unnamed.AppData;
import unnamed.MarketGridAdapter;
import unnamed.BaseActivity;

/**
 * Home activity; the three button fields it wires in onCreate are declared at the bottom of the
 * class.
 */
public class MainActivity extends BaseActivity {
    RecyclerView topRecycler;
    MarketGridAdapter adapter;
    RelativeLayout bannerAdLayout;
    /**
     * Tag read by the interstitial callbacks to choose the next screen; the initial value matches
     * neither "startNows" nor "creationsNows", so those callbacks launch nothing until a button
     * has set it.
     */
    String pendingAction = "45656";
    ImageView viewsButton;
    /**
     * Kept as a field so the "no" listener can dismiss the dialog built by the latest back press.
     */
    private Dialog exitDialog;

    /**
     * Replaces the default back behaviour: nothing closes until the user picks "yes"; each press
     * builds and shows a fresh dialog, and the field then points to that newest one.
     */
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.UserDialog);
        View exitView = getLayoutInflater().inflate(R.layout.askingforexit1, null);
        exitDialog.setContentView(exitView);
        exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView no = (ImageView) exitView.findViewById(R.id.no);
        ImageView yes = (ImageView) exitView.findViewById(R.id.yes);
        no.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MainActivity.this.exitDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, which ends the app's visible screens.
                MainActivity.this.finishAffinity();
            }
        });
        exitDialog.show();
    }

    /**
     * Order matters: the layout must be set before any findViewById, and the ad and grid steps
     * each run whether or not the permission request or version check succeeded.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        if (!(ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission
                        (this.getApplicationContext(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)) {
            // The request is asynchronous; onCreate does not wait for the user's answer and
            // carries on with ads and the grid at once. Request code 0 tags the result.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET
                    },
                    0);
        }
        try {
            PackageInfo packageInfo;
            PackageManager packageManager = getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(
                        getPackageName(),
                        0
                );
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // On lookup failure packageInfo stays null, so reading versionName below throws
                // and the outer empty catch skips the version check entirely.
                packageInfo = null;
            }
            String versionName = packageInfo.versionName;
            // Runs VersionChecker on a background thread with no parameters; the current version
            // name is handed over through its constructor instead.
            new VersionChecker(
                    versionName,
                    this
            ).execute(new String[0]);
        } catch (Exception e) {
        }
        bannerAdLayout = (RelativeLayout) findViewById(R.id.linear_google_ad);
        try {
            // Builds a loader for a single native ad; any exception while setting it up is
            // swallowed so the rest of the screen still loads.
            AdLoader.Builder builder = new AdLoader
                    .Builder(this, AppData.nativeAdUnitId);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                public final void onUnifiedNativeAdLoaded(final UnifiedNativeAd ad) {
                    // Runs on the main thread once an ad arrives; it inflates a fresh ad view,
                    // registers each asset view, fills it from the ad and swaps it into the banner
                    // container.
                    UnifiedNativeAdView unifiedNativeView = (UnifiedNativeAdView) MainActivity.this.getLayoutInflater().inflate(R.layout.ad_photo_unified_small_250, null);
                    VideoController videoController = ad.getVideoController();
                    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        public final void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
                    MediaView mediaView = (MediaView) unifiedNativeView.findViewById(R.id.ad_media);
                    ImageView normalView = (ImageView) unifiedNativeView.findViewById(R.id.ad_image);
                    // A video ad uses the MediaView and hides the still image; otherwise the
                    // ImageView is registered and the MediaView hidden, so exactly one of the two
                    // is shown.
                    if (videoController.hasVideoContent()) {
                        unifiedNativeView.setMediaView(mediaView);
                        normalView.setVisibility(View.GONE);
                    } else {
                        unifiedNativeView.setImageView(normalView);
                        mediaView.setVisibility(View.GONE);
                        List<NativeAd.Image> images = ad.getImages();
                        // An ad with no images makes get(0) throw; the catch leaves the image view
                        // empty instead of dropping the ad.
                        try {
                            normalView.setImageDrawable(images.get(0).getDrawable());
                        } catch (Exception e) {
                        }
                    }
                    unifiedNativeView.setHeadlineView(unifiedNativeView.findViewById(R.id.ad_headline));
                    unifiedNativeView.setBodyView(unifiedNativeView.findViewById(R.id.ad_body));
                    unifiedNativeView.setCallToActionView(unifiedNativeView.findViewById(R.id.ad_call_to_action));
                    unifiedNativeView.setIconView(unifiedNativeView.findViewById(R.id.ad_app_icon));
                    unifiedNativeView.setPriceView(unifiedNativeView.findViewById(R.id.ad_price));
                    unifiedNativeView.setStoreView(unifiedNativeView.findViewById(R.id.ad_store));
                    ((TextView) unifiedNativeView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView) unifiedNativeView.getBodyView()).setText(ad.getBody());
                    ((Button) unifiedNativeView.getCallToActionView()).setText(ad.getCallToAction());
                    // A missing icon is GONE and frees its space, while a missing price or store
                    // below is only INVISIBLE so the layout keeps its slot.
                    if (ad.getIcon() == null) {
                        unifiedNativeView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) unifiedNativeView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                        unifiedNativeView.getIconView().setVisibility(View.VISIBLE);
                    }
                    if (ad.getPrice() == null) {
                        unifiedNativeView.getPriceView().setVisibility(View.INVISIBLE);
                    } else {
                        unifiedNativeView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) unifiedNativeView.getPriceView()).setText(ad.getPrice());
                    }
                    if (ad.getStore() == null) {
                        unifiedNativeView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        unifiedNativeView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) unifiedNativeView.getStoreView()).setText(ad.getStore());
                    }
                    // Called after every asset view is registered and filled, so the ad is bound
                    // to the finished view.
                    unifiedNativeView.setNativeAd(ad);
                    // Clearing first keeps only one ad in the container if the listener fires
                    // again.
                    MainActivity.this.bannerAdLayout.removeAllViews();
                    MainActivity.this.bannerAdLayout.addView(unifiedNativeView);
                }
            });
            // Load failures are ignored, which leaves the banner container as the layout defines
            // it.
            builder.withAdListener(new AdListener() {
                public final void onAdFailedToLoad(int i) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e2) {
        }
        topRecycler = (RecyclerView) findViewById(R.id.recycler_top6);
        this.startButton = (ImageView) findViewById(R.id.start);
        this.creationButton = (ImageView) findViewById(R.id.creation);
        this.rateButton = (ImageView) findViewById(R.id.rate);
        viewsButton = (ImageView) findViewById(R.id.img_views);
        // Opens the full market screen directly, with no ad in between.
        viewsButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MarketActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        // Sets the "startNows" tag, then shows a non-cancelable wait dialog while an interstitial
        // loads; the gallery opens only after the ad is closed or fails to load.
        this.startButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MainActivity.this.pendingAction = "startNows";
                final Dialog dialog = new Dialog(MainActivity.this, R.style.AlertDialogCustom);
                dialog.setCancelable(false);
                View dialogView = ((LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_please_wait, null);
                dialog.setContentView(dialogView);
                ((ProgressBar) dialogView.findViewById(R.id.progress_bar)).setIndeterminateDrawable(MainActivity.this.getResources().getDrawable(R.drawable.please_wait));
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // A new interstitial is created on every tap, so each tap costs one ad request.
                final InterstitialAd interstitialAd = new InterstitialAd(MainActivity.this);
                interstitialAd.setAdUnitId(AppData.interstitialAdUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdListener(new AdListener() {
                    // Both closed and failed paths dismiss the wait dialog and branch on
                    // pendingAction as read now, not as it was at tap time, so the latest tap's
                    // tag picks the screen.
                    public final void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        if (MainActivity.this.pendingAction.equals("startNows")) {
                            Intent intent = new Intent(MainActivity.this, PhotoBaseCustomeGalleryActivity.class);
                            MainActivity.this.startActivity(intent);
                        } else if (MainActivity.this.pendingAction.equals("creationsNows")) {
                            Intent intent2 = new Intent(MainActivity.this, CreationActivity.class);
                            MainActivity.this.startActivity(intent2);
                        }
                    }

                    public final void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        dialog.dismiss();
                        if (MainActivity.this.pendingAction.equals("startNows")) {
                            Intent intent = new Intent(MainActivity.this, PhotoBaseCustomeGalleryActivity.class);
                            MainActivity.this.startActivity(intent);
                        } else if (MainActivity.this.pendingAction.equals("creationsNows")) {
                            Intent intent2 = new Intent(MainActivity.this, CreationActivity.class);
                            MainActivity.this.startActivity(intent2);
                        }
                    }

                    // On a loaded ad the wait dialog goes away before the ad is shown; navigation
                    // waits for onAdClosed.
                    public final void onAdLoaded() {
                        dialog.dismiss();
                        interstitialAd.show();
                    }
                });
                interstitialAd.loadAd(adRequest);
            }
        });
        // Same flow as the start button, with the "creationsNows" tag, so its callbacks open
        // CreationActivity.
        this.creationButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MainActivity.this.pendingAction = "creationsNows";
                final Dialog dialog = new Dialog(MainActivity.this, R.style.AlertDialogCustom);
                dialog.setCancelable(false);
                View dialogView = ((LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_please_wait, null);
                dialog.setContentView(dialogView);
                ((ProgressBar) dialogView.findViewById(R.id.progress_bar)).setIndeterminateDrawable(MainActivity.this.getResources().getDrawable(R.drawable.please_wait));
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final InterstitialAd interstitialAd = new InterstitialAd(MainActivity.this);
                interstitialAd.setAdUnitId(AppData.interstitialAdUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdListener(new AdListener() {
                    public final void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        if (MainActivity.this.pendingAction.equals("startNows")) {
                            Intent intent = new Intent(MainActivity.this, PhotoBaseCustomeGalleryActivity.class);
                            MainActivity.this.startActivity(intent);
                        } else if (MainActivity.this.pendingAction.equals("creationsNows")) {
                            Intent intent2 = new Intent(MainActivity.this, CreationActivity.class);
                            MainActivity.this.startActivity(intent2);
                        }
                    }

                    public final void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        dialog.dismiss();
                        if (MainActivity.this.pendingAction.equals("startNows")) {
                            Intent intent = new Intent(MainActivity.this, PhotoBaseCustomeGalleryActivity.class);
                            MainActivity.this.startActivity(intent);
                        } else if (MainActivity.this.pendingAction.equals("creationsNows")) {
                            Intent intent2 = new Intent(MainActivity.this, CreationActivity.class);
                            MainActivity.this.startActivity(intent2);
                        }
                    }

                    public final void onAdLoaded() {
                        dialog.dismiss();
                        interstitialAd.show();
                    }
                });
                interstitialAd.loadAd(adRequest);
            }
        });
        // Opens this app's Play Store page; the package name makes the link point at whatever
        // build is running.
        this.rateButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName()));
                    MainActivity.this.startActivity(intent);
                } catch (Exception e) {
                    // If the https link cannot be started, the same page is retried over http; an
                    // exception here is not caught.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName()));
                    MainActivity.this.startActivity(intent2);
                }
            }
        });
        // One counter serves whichever branch runs below. Both loops walk the whole list but copy
        // only indexes 0 to 5, e.g. 10 apps give 6 items in 2 rows of 3, and 4 apps give 4 items.
        int i = 0;
        // Show at most the first six items in the top grid.
        if (AppData.shouldUseCachedList(this)) {
            AppData.topItems = new ArrayList<>();
            // With an empty list the recycler gets no layout manager or adapter and stays blank.
            if (AppData.marketApps.size() > 0) {
                while (i < AppData.marketApps.size()) {
                    if (i < 6) {
                        AppData.topItems.add(AppData.marketApps.get(i));
                    }
                    i++;
                }
                // Three columns, so the six-item cap fills at most two rows.
                topRecycler.setLayoutManager(new GridLayoutManager(this, 3));
                adapter = new MarketGridAdapter(this, AppData.topItems);
                topRecycler.setAdapter(adapter);
            }
        } else {
            // This branch rebuilds the shared lists, taking the market list from
            // AppData.loadMarketApps under AppData.marketAppsKey before slicing the first six.
            AppData.marketApps = new ArrayList<>();
            AppData.topItems = new ArrayList<>();
            AppData.marketApps = AppData.loadMarketApps(this, AppData.marketAppsKey);
            if (AppData.marketApps.size() > 0) {
                while (i < AppData.marketApps.size()) {
                    if (i < 6) {
                        AppData.topItems.add(AppData.marketApps.get(i));
                    }
                    i++;
                }
                topRecycler.setLayoutManager(new GridLayoutManager(this, 3));
                adapter = new MarketGridAdapter(this, AppData.topItems);
                topRecycler.setAdapter(adapter);
            }
        }
    }

    /**
     * Inner task that uses MainActivity.this for the package name and to check whether the screen
     * is finishing; the version found on the worker thread passes to the main thread through the
     * latestVersion field, not through the returned JSONObject.
     */
    public final class VersionChecker extends AsyncTask<String, String, JSONObject> {
        Context context;
        private String currentVersion;
        private String latestVersion;

        public VersionChecker(
                String currentVersion,
                Context context
        ) {
            this.currentVersion = currentVersion;
            this.context = context;
        }

        // Reads the version shown on the app's Play Store page.
        private JSONObject fetchStoreInfo() {
            try {
                // Fetches the English store page with a 30000 ms (30 second) timeout and a desktop
                // browser user agent; an IOException is logged and leaves latestVersion null.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName() + "&hl=en").timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();
                if (document != null) {
                    // Every sibling of each element whose own text contains "Current Version" is
                    // read in turn, so the field ends up holding the text of the last sibling of
                    // the last match.
                    for (Element element : document.getElementsContainingOwnText("Current Version")) {
                        if (element.siblingElements() != null) {
                            Iterator<Element> it = element.siblingElements().iterator();
                            while (it.hasNext()) {
                                latestVersion = it.next().text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always returns an empty object; callers get nothing from it, and the result only
            // carries completion through to onPostExecute.
            return new JSONObject();
        }

        /**
         * Runs on the worker thread, so no views are touched here.
         */
        protected final JSONObject doInBackground(String... params) {
            return fetchStoreInfo();
        }

        /**
         * Runs on the main thread after doInBackground, which is why the dialog can be built here.
         */
        protected final void onPostExecute(JSONObject result) {
            // The check is a case-insensitive string comparison, so any difference in the store
            // text raises the dialog, not only a newer version. A null latestVersion, from a
            // failed fetch or a missing label, shows nothing, and so does a home screen that
            // has closed meanwhile.
            if (latestVersion != null && !currentVersion.equalsIgnoreCase(latestVersion)
                    && !MainActivity.this.isFinishing()) {
                View updateView = MainActivity.this.getLayoutInflater().inflate(R.layout.update_layout, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(updateView);
                // The dialog cannot be dismissed by back or outside taps; the user must choose
                // CANCEL or UPDATE.
                builder.setCancelable(false);
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the store app through a market URI for this package; unlike the
                        // rate button there is no http fallback.
                        VersionChecker.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + VersionChecker.this.context.getPackageName())));
                    }
                });
                builder.create().show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Bound to views in onCreate before their listeners are set; they are null until then.
     */
    private ImageView startButton;
    private ImageView creationButton;
    private ImageView rateButton;
}
