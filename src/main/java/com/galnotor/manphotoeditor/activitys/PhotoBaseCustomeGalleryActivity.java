/*
 * Lets the user pick a photo in two steps: a vertical list of image folders, and a three-column
 * grid of the selected folder's images. onCreate loads the folders into AppData.imageFolders,
 * selects the first one and fills the grid through reloadSubGallery. A folder tap stores its path
 * in AppData.selectedFolder and rebuilds the grid. An image tap stores the image in
 * AppData.selectedImage, shows a wait dialog and an interstitial, then opens CropActivity and
 * finishes when the ad is closed or fails to load. A native ad fills the banner frame.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.galnotor.manphotoeditor.R;

import java.util.List;

import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.GalleryFolderAdapter;
import unnamed.GalleryImageAdapter;

public class PhotoBaseCustomeGalleryActivity extends BaseActivity implements View.OnClickListener {
    Context context;

    FrameLayout bannerAdLayout;

    /**
     * Reads AppData.selectedFolder, so it must run after a folder is chosen. If loadFolderImages
     * throws, folderImages keeps its previous contents and the grid shows those. The click
     * listener is recreated before the adapter, so the adapter always gets a non-null listener.
     */
    final void reloadSubGallery() {
        try {
            AppData.folderImages = AppData.loadFolderImages(context, AppData.selectedFolder);
        } catch (Exception e) {
        }

        try {
            initSubItemListener();
        } catch (Exception e) {
        }

        // The adapter and the click listener both index the same AppData.folderImages list, so
        // each position matches a tapped cell.
        subAdapter = new GalleryImageAdapter(context, AppData.folderImages, subItemListener);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        subRecycler.setLayoutManager(layoutManager);
        subRecycler.setAdapter(subAdapter);
    }

    ImageView backButton;

    TextView noImageText;

    RecyclerView mainRecycler;
    GalleryFolderAdapter mainAdapter;

    GalleryFolderAdapter.OnFolderClickListener categoryClickListener;

    RecyclerView subRecycler;
    GalleryImageAdapter subAdapter;

    GalleryImageAdapter.OnItemClickListener subItemListener;

    RecyclerView horizontalRecycler;

    String selectedName = "";

    private void initSubItemListener() {
        this.subItemListener = new GalleryImageAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // The position indexes AppData.folderImages, the list this grid's adapter was
                // built from in reloadSubGallery.
                AppData.selectedImage = AppData.folderImages.get(position);
                final Dialog dialog = new Dialog(PhotoBaseCustomeGalleryActivity.this, R.style.AlertDialogCustom);
                // Not cancelable: only the ad callbacks below dismiss this dialog.
                dialog.setCancelable(false);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.dialog_please_wait, null);
                dialog.setContentView(view);
                ProgressBar progressBar = view.findViewById(R.id.progress_bar);
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                final InterstitialAd interstitialAd = new InterstitialAd(PhotoBaseCustomeGalleryActivity.this);
                interstitialAd.setAdUnitId(AppData.interstitialAdUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public final void onAdLoaded() {
                        // Navigation waits for onAdClosed, so the user sees the ad before the crop
                        // screen opens.
                        dialog.dismiss();
                        interstitialAd.show();
                    }

                    @Override
                    public final void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        dialog.dismiss();
                        // A failed ad load still opens CropActivity, so picking an image reaches
                        // the crop screen whether or not an ad was shown.
                        Intent intent = new Intent(PhotoBaseCustomeGalleryActivity.this, CropActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        Intent intent = new Intent(PhotoBaseCustomeGalleryActivity.this, CropActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                interstitialAd.loadAd(adRequest);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The system back key finishes at once, with no ad.
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            // Calls the superclass behavior directly and bypasses the override above.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collage_custome_gallery);
        context = this;

        this.bannerAdLayout = findViewById(R.id.relative_banner_ad);

        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.photo_item_banner, null);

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
                    if (images.size() > 0) {
                        ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    appInstallAdView.setNativeAd(nativeAppInstallAd);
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

        this.noImageText = findViewById(R.id.txt_no_imageSelect);
        this.backButton = findViewById(R.id.img_back);
        this.mainRecycler = findViewById(R.id.recyclerview_main);
        this.subRecycler = findViewById(R.id.recyclerview_sub);
        this.horizontalRecycler =  findViewById(R.id.horizontall_list);

        try {
            // If loading throws, imageFolders keeps whatever it held before.
            AppData.imageFolders = AppData.loadImageFolders(context);
        } catch (Exception e) {
        }

        try {
            this.categoryClickListener = new GalleryFolderAdapter.OnFolderClickListener() {
                @Override
                public final void onFolderClick(int position) {
                    // Also sets the shared folderSelected flag to true before changing
                    // selectedFolder.
                    AppData.folderSelected = true;
                    AppData.selectedFolder = AppData.imageFolders.get(position).path;
                    mainRecycler.setVisibility(View.VISIBLE);
                    // Both lists are made visible on every folder tap.
                    subRecycler.setVisibility(View.VISIBLE);

                    try {
                        reloadSubGallery();
                    } catch (Exception e) {
                    }
                }
            };

            try {
                // The first folder is selected by default. With no folders, get(0) throws and is
                // caught, and selectedFolder keeps its previous value.
                AppData.selectedFolder = AppData.imageFolders.get(0).path;
            } catch (Exception e) {
            }

            // A vertical list, not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            this.mainRecycler.setLayoutManager(layoutManager);
            this.mainAdapter = new GalleryFolderAdapter(context, AppData.imageFolders, categoryClickListener);
            this.mainRecycler.setAdapter(this.mainAdapter);
            // Unlike inside the folder click, this call has no try of its own; an exception here
            // ends the outer block, skipping nothing except what follows it in that block.
            reloadSubGallery();
        } catch (Exception e) {
        }

        // This runs outside the try blocks, so the back icon works even if gallery setup failed.
        this.backButton.setOnClickListener(this);
    }
}
