/*
 * Shows the images found in the external "smarty man" folder as a vertical list, with a native
 * app-install ad in a banner frame. onCreate loads the ad, then calls requestStoragePermission,
 * which either fills the shared AppData.imageList by scanning or asks for the permission and
 * leaves the list unchanged. When the permission is granted, the activity is recreated so the scan
 * runs. The list is sorted, reversed and given to an ImageAdapter, whose selection callback stores
 * the chosen entry in AppData.selectedImage.
 */
package com.galnotor.manphotoeditor.activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.galnotor.manphotoeditor.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.ImageAdapter;

public class CreationActivity extends BaseActivity {
    private ImageView noVideoImage;
    private RecyclerView faceRecycler;
    private ImageView backButton;
    private TextView titleText;
    /**
     * Request code for the storage request, matched again in onRequestPermissionsResult.
     */
    private int permissionRequestCode = 2;
    ImageAdapter.OnItemSelectedListener itemSelectedListener;
    int selectedIndex;
    FrameLayout bannerContainer;

    private void requestStoragePermission() {
        // Below Android 6 the permission is granted at install, so the folder is scanned at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            refreshImageList();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            refreshImageList();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the request is made, the list is not refreshed. onCreate then shows whatever
            // AppData.imageList already holds until the grant recreates the screen.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /** Once the user grants the storage permission, the screen is built again with the list. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty result does nothing, so the screen stays as it is.
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    private void refreshImageList() {
        // Clearing first means the shared list holds only this scan's results, even though
        // onCreate calls this twice.
        AppData.imageList.clear();

        AppData.scanFolder(new File(Environment.getExternalStorageDirectory().toString() + "/smarty man"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);

        bannerContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);
        try {
            // Any exception while building or loading the ad is swallowed. The failure listener is
            // empty too, so a failed load leaves the banner frame unchanged.
            AdLoader.Builder builder = new AdLoader.Builder(this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Show the ad.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.photo_item_banner, null);
                    // Locate the view that will hold the headline, set its text, and call the
                    // NativeAppInstallAdView's setHeadlineView method to register it.

                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

                    List<NativeAd.Image> images = ad.getImages();

                    // Only the first image is used. With none, the ad's image view keeps its
                    // layout default.
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    // The ad is attached only after its asset views are registered. The container
                    // is emptied first, so it never holds more than one ad view.
                    adView.setNativeAd(ad);
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        noVideoImage = (ImageView) findViewById(R.id.novideoimg);
        backButton = (ImageView) findViewById(R.id.imageButton9);
        titleText = (TextView) findViewById(R.id.textview);
        Typeface font = Typeface.createFromAsset(getAssets(), "Montserrat-Medium.otf");
        titleText.setTypeface(font);
        titleText.setText("Creation");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        requestStoragePermission();
        // Only the placeholder is toggled here. The second check below sets both it and the list,
        // and its result is the one that stays.
        if (AppData.imageList.size() <= 0) {
            noVideoImage.setVisibility(View.VISIBLE);


        } else {
            noVideoImage.setVisibility(View.GONE);
        }
        noVideoImage = (ImageView) findViewById(R.id.novideoimg);
        faceRecycler = (RecyclerView) findViewById(R.id.facerecycler);
        // Scans again after the views are found, so the visibility below reflects the latest scan.
        requestStoragePermission();


        if (AppData.imageList.size() <= 0) {
            noVideoImage.setVisibility(View.VISIBLE);
            faceRecycler.setVisibility(View.GONE);
        } else {
            noVideoImage.setVisibility(View.GONE);
            faceRecycler.setVisibility(View.VISIBLE);
        }


        // Sorts in natural order and then reverses it, which gives descending order. For example,
        // a, c, b becomes c, b, a.
        Collections.sort(AppData.imageList);
        Collections.reverse(AppData.imageList);
        itemSelectedListener = new ImageAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                // pos is used directly as an index into the shared list, so it must lie within the
                // list's current size.
                selectedIndex = pos;
                AppData.selectedImage = AppData.imageList.get(selectedIndex);
            }
        };
        ImageAdapter imageAdapter = new ImageAdapter(this, AppData.imageList, itemSelectedListener);
        // If setting the adapter throws, the list is left without an adapter and shows nothing.
        try {

            faceRecycler.setAdapter(imageAdapter);
        } catch (Exception e) {
        }


        // A vertical, non-reversed layout, so the first entry after sorting appears at the top.
        RecyclerView.LayoutManager layoutManager =

                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);


        faceRecycler.setLayoutManager(layoutManager);

    }
}
