/*
 * Shows a market screen of other apps in two views: a three-column grid of the first six entries
 * and a vertical list of the rest. When online and the shared AppData.marketApps list is empty,
 * onCreate fetches a JSON list, appends it to marketApps, saves it, then builds both views. When
 * offline, each setup method instead reloads the saved copy with AppData.loadMarketApps. A native
 * app-install ad fills the banner layout. Pressing back or tapping the ad image shows a wait
 * dialog and an interstitial, and the activity finishes with RESULT_OK once that ad is closed or
 * fails to load.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.galnotor.manphotoeditor.R;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.MarketData;
import unnamed.MarketGridAdapter;
import unnamed.MarketListAdapter;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public class MarketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate before anything else runs; the dialog, adapters, network
     * checks and request queue all take it.
     */
    Context context;

    RecyclerView top6Recycler;
    MarketGridAdapter top6Adapter;

    RecyclerView allRecycler;
    MarketListAdapter allAdapter;

    ImageView adImage;

    RelativeLayout bannerAdLayout;

    /**
     * The wait dialog is not cancelable, so it stays up until the listener reacts to the ad
     * loading or failing. The activity ends only in onAdFailedToLoad or onAdClosed, never right
     * after the ad is shown.
     */
    private void showInterstitialAd() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AppData.interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded() {
                // The spinner is dismissed before the ad is shown, so it is not left on screen
                // behind the ad; finishing waits for onAdClosed.
                dialog.dismiss();
                interstitialAd.show();
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                // Both the close path and the failure path return RESULT_OK, so the caller cannot
                // tell whether an ad was shown.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public final void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    // Fills the list with every app after the ones shown in the top grid
    final void setupAllList() {
        MarketListAdapter adapter;
        LinearLayoutManager layoutManager;
        // Online, the list in memory is used as it is. Offline, the saved copy stored under
        // marketAppsKey replaces it first. Example: with 10 apps, indices 6 to 9 become 4 list
        // rows; with 6 or fewer apps the list is empty.
        if (AppData.isNetworkAvailable(context)) {
            // The grid setup also assigns shownMarketApps, so after both setups run this slice is
            // the one left there.
            AppData.shownMarketApps = new ArrayList<>();
            for (int i = 0; i < AppData.marketApps.size(); i++) {
                if (i >= 6) {
                    AppData.shownMarketApps.add(AppData.marketApps.get(i));
                }
            }
            layoutManager = new LinearLayoutManager(context);
            allRecycler.setLayoutManager(layoutManager);
            adapter = new MarketListAdapter(context, AppData.shownMarketApps);
        } else {
            // This empty list is replaced at once by the result of loadMarketApps.
            AppData.marketApps = new ArrayList<>();
            AppData.marketApps = AppData.loadMarketApps(context, AppData.marketAppsKey);
            AppData.shownMarketApps = new ArrayList<>();
            for (int i = 0; i < AppData.marketApps.size(); i++) {
                if (i >= 6) {
                    AppData.shownMarketApps.add(AppData.marketApps.get(i));
                }
            }
            layoutManager = new LinearLayoutManager(context);
            allRecycler.setLayoutManager(layoutManager);
            adapter = new MarketListAdapter(context, AppData.shownMarketApps);
        }

        allAdapter = adapter;
        allRecycler.setAdapter(allAdapter);
    }

    // Fills the grid with the first six apps
    final void setupTop6Grid() {
        MarketGridAdapter adapter;
        GridLayoutManager layoutManager;
        // The same online/offline split as in setupAllList. Example: with 8 apps, indices 0 to 5
        // go into the grid and 6 and 7 are left for the list.
        if (AppData.isNetworkAvailable(context)) {
            AppData.shownMarketApps = new ArrayList<>();
            for (int i = 0; i < AppData.marketApps.size(); i++) {
                if (i < 6) {
                    AppData.shownMarketApps.add(AppData.marketApps.get(i));
                }
            }
            // Three columns, so six items fill exactly two rows.
            layoutManager = new GridLayoutManager(context, 3);
            top6Recycler.setLayoutManager(layoutManager);
            adapter = new MarketGridAdapter(context, AppData.shownMarketApps);
        } else {
            AppData.marketApps = new ArrayList<>();
            AppData.shownMarketApps = new ArrayList<>();
            AppData.marketApps = AppData.loadMarketApps(context, AppData.marketAppsKey);
            for (int i = 0; i < AppData.marketApps.size(); i++) {
                if (i < 6) {
                    AppData.shownMarketApps.add(AppData.marketApps.get(i));
                }
            }
            layoutManager = new GridLayoutManager(context, 3);
            top6Recycler.setLayoutManager(layoutManager);
            adapter = new MarketGridAdapter(context, AppData.shownMarketApps);
        }

        top6Adapter = adapter;
        top6Recycler.setAdapter(top6Adapter);
    }

    @Override
    public void onBackPressed() {
        try {
            showInterstitialAd();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Only adImage is given this listener, in onCreate.
        if (view.getId() == R.id.img_ad) {
            try {
                showInterstitialAd();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_market);
        // This must be assigned before any setup method or ad call below, since they all read
        // context.
        context = this;

        allRecycler = findViewById(R.id.recyclerview_all);
        adImage = findViewById(R.id.img_ad);
        top6Recycler = findViewById(R.id.recycler_top6);
        bannerAdLayout = findViewById(R.id.relative_banner_ad_small);
        adImage.setOnClickListener(this);

        if (AppData.isNetworkAvailable(context)) {
            try {
                // Fetches only when the in-memory list is empty, so an already filled list is
                // reused without a new request.
                if (AppData.isNetworkAvailable(context) && AppData.marketApps.size() == 0) {
                    // Reset before the request is queued; onResponse appends to this list.
                    AppData.marketApps = new ArrayList<>();
                    JsonObjectRequest serviceRequest = new JsonObjectRequest(
                            CipherClient.services1(),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public final void onResponse(JSONObject responseObject) {
                                    try {
                                        // Each element of the "data" array must carry the id,
                                        // app_name, app_icon and app_link strings. A missing key
                                        // throws and is caught below, which leaves the earlier
                                        // items in marketApps but saves and shows nothing.
                                        JSONArray data = responseObject.getJSONArray("data");
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject item = data.getJSONObject(i);
                                            MarketData.AppInfo appInfo = new MarketData.AppInfo();
                                            appInfo.id = item.getString("id");
                                            appInfo.appName = item.getString("app_name");
                                            appInfo.appIcon = item.getString("app_icon");
                                            appInfo.appLink = item.getString("app_link");
                                            AppData.marketApps.add(appInfo);
                                        }
                                        // Saving before building the views gives the offline
                                        // branches of the setup methods this same list to reload
                                        // later.
                                        AppData.saveMarketApps(context, AppData.marketApps, AppData.marketAppsKey);
                                        try {
                                            // The grid is built before the list, matching the
                                            // order of the calls at the end of onCreate.
                                            setupTop6Grid();
                                        } catch (Exception e) {
                                        }
                                        setupAllList();
                                    } catch (Exception e) {
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // This shows on any Volley error, whatever its cause.
                            Toast.makeText(context, "Please connect Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // A new request queue is created each time a fetch is needed.
                    Volley.newRequestQueue(context).add(serviceRequest);
                } else {
                    try {
                        setupTop6Grid();
                    } catch (Exception e) {
                    }
                    setupAllList();
                }
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(context, "Please connect Internet Connection", Toast.LENGTH_SHORT).show();
        }

        try {
            // Failures from the ad loader are ignored, so bannerAdLayout simply stays as laid out.
            AdLoader.Builder builder = new AdLoader.Builder(this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.item_download_small_banner, null);

                    appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
                    appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
                    appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
                    appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
                    appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));

                    ((TextView) appInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                    ((TextView) appInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
                    ((Button) appInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
                    ((ImageView) appInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

                    List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                    // When the ad supplies no images, the image view keeps its layout default.
                    if (images.size() > 0) {
                        ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    // The asset views are registered and filled before setNativeAd binds the ad to
                    // this view.
                    appInstallAdView.setNativeAd(nativeAppInstallAd);
                    // Clearing first keeps at most one ad view in the banner if this callback
                    // fires again.
                    bannerAdLayout.removeAllViews();
                    bannerAdLayout.addView(appInstallAdView);
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                }
            })
                .build()
                .loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        // These calls run on every path. After a fetch was just queued, marketApps may still be
        // empty, and onResponse builds both views again when the data arrives.
        try {
            setupTop6Grid();
        } catch (Exception e) {
        }

        try {
            setupAllList();
        } catch (Exception e) {
        }
    }
}
