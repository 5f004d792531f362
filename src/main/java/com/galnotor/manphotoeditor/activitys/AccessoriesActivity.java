/*
 * Lets the user place accessory images (sunglasses, caps, stoles, ties, earrings) on the photo
 * held in AppData.sharedBitmap, shown inside a square container. Tapping a category icon fills a
 * horizontal thumbnail strip from AppData.getCategoryImages plus any files already unpacked for
 * that category. When no unpacked folder exists, a download button appears; it fetches the zip
 * named in a JSON catalog loaded at startup, unpacks it with p7zip and rebuilds the strip. Tapping
 * a thumbnail adds an ImageEditView sticker, done merges it into the base image, and save hands
 * the container image to FaceEditingActivity after an interstitial ad. The category field links
 * these steps: the thumbnail listener, the download button and the extraction callback all read
 * it.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.hzy.libp7zip.P7ZipApi;
import com.galnotor.manphotoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.AppData;
import unnamed.BaseActivity;
import io.reactivex.functions.Consumer;
import unnamed.DownloadStatusListener;
import unnamed.DownloadTask;
import unnamed.Downloader;
import io.reactivex.ObservableEmitter;
import unnamed.ImageEditView;
import com.android.volley.toolbox.JsonArrayRequest;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import unnamed.PhotoItem;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import io.reactivex.schedulers.Schedulers;
import unnamed.ThumbnailAdapter;
import com.android.volley.VolleyError;
import unnamed.ZipExtractor;

/**
 * State lives in fields shared by the click handlers, the catalog response and the download
 * callback; everything here runs on the main thread except the p7zip command.
 */
public class AccessoriesActivity extends BaseActivity{


    /**
     * Catalog entries parsed from the JSON response. The download button looks up the entry whose
     * name equals the current category, so it can only find something once the response has
     * arrived.
     */
    List<PhotoItem> items = new ArrayList<>();

    // UI Component
    DownloadCallback downloadCallback = new DownloadCallback();
    /**
     * Built in onCreate; downloadId starts at 0 and is replaced by the id that add returns.
     */
    private Downloader downloader;
    /**
     * Id of the latest queued download. The callbacks compare each task id with it, so progress,
     * completion and failure of other tasks leave the progress bar and thumbnail strip alone.
     */
    private int downloadId;
    private Uri downloadUri;
    ImageView backView,saveView,cancelView,doneView;
    ImageView sunglassView,capView,stolesView,tieView,earringView;
    ImageView mainImage;
    ImageView downloadView;
    /**
     * Shows download progress; made visible on the first progress report and hidden again on
     * completion or failure of the current download.
     */
    private ProgressBar progressBar;


    /**
     * Assigned near the end of onCreate, but the category handlers read this field only when
     * tapped, after onCreate has returned, so the adapters they build get the assigned listener.
     */
    ThumbnailAdapter.ThumbnailListener itemClickListener;
    /**
     * Tint applied to the selected category icon; the other four icons get their filter cleared.
     */
    private int selectedColor;
    private ArrayList<View> viewList;

    // MANAGER AND ADAPTOR
    ThumbnailAdapter adapter;
    RecyclerView recyclerView;

    // ANTHOR OBJECT
    RelativeLayout imageContainer;
    /**
     * categoryLayout holds the category icons, bottomLayout the thumbnail strip and download
     * button, imageedit the done and cancel controls; edit mode hides the first two and shows the
     * third.
     */
    LinearLayout categoryLayout,imageedit,bottomLayout;
    /**
     * Most recent sticker added to the container. The done and cancel handlers wrap their access
     * in try blocks, which covers the case where no thumbnail has been tapped yet.
     */
    ImageEditView stickerView;

    // BITMAP
    private Bitmap capturedBitmap;

    /**
     * storageDir is the app's external files folder where zips and their unpacked contents live;
     * tempDir is the unpacked folder for the current category.
     */
    File storageDir,tempDir;
    File[] tempFiles;
    /**
     * Paths handed to the current adapter. The thumbnail listener indexes this list with the
     * tapped position, so it must be the same list the adapter was built from.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * category holds the key set by the last tapped category icon and stays null until one is
     * tapped.
     */
    String category,assetFolder;
    FrameLayout bannerContainer;
    private Bitmap sourceBitmap;
    /**
     * fitBitmap is the photo scaled to the screen; its width and height become the size of every
     * sticker view.
     */
    Bitmap itemBitmap,fitBitmap;
    int stickerWidth,stickerHeight;
    /**
     * Name of the catalog entry being downloaded. It is taken from the entry whose name equals
     * category, so it names both the zip and its extraction folder.
     */
    private String itemName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessories);
        items = new ArrayList<>();

        bannerContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);
        // Any exception while building or requesting the native ad is swallowed, so ad setup
        // cannot stop the rest of onCreate.
        try {
            AdLoader.Builder builder = new AdLoader.Builder(AccessoriesActivity.this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // Each loaded ad gets a fresh view inflated from the banner layout, and its
                    // asset views are registered before the ad data is bound to them.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.photo_item_banner, null);
                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

                    ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
                    ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
                    ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

                    List<NativeAd.Image> images = appInstallAd.getImages();

                    // An ad may come with no images; the image view is then left as inflated.
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    // Call the NativeAppInstallAdView's setNativeAd method to register the
                    // NativeAd.
                    adView.setNativeAd(appInstallAd);
                    // Clearing first keeps only the latest loaded ad in the container.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            });
            // The empty failure handler leaves the container unchanged when no ad loads.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {

        }
        sunglassView = (ImageView) findViewById(R.id.sunglass);
        capView = (ImageView) findViewById(R.id.cap);
        stolesView = (ImageView) findViewById(R.id.stoles);
        tieView = (ImageView) findViewById(R.id.tie);
        earringView = (ImageView) findViewById(R.id.earring);
        mainImage = (ImageView) findViewById(R.id.mainimage);
        saveView = (ImageView) findViewById(R.id.save);
        imageContainer = (RelativeLayout) findViewById(R.id.getimage);
        cancelView = (ImageView) findViewById(R.id.cancel);
        doneView = (ImageView) findViewById(R.id.done);
        downloadView = (ImageView) findViewById(R.id.download);
        backView  = (ImageView) findViewById(R.id.back);
        categoryLayout = (LinearLayout) findViewById(R.id.face1);
        imageedit = (LinearLayout) findViewById(R.id.imageedit);
        bottomLayout = (LinearLayout) findViewById(R.id.re);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        progressBar = (ProgressBar) findViewById(R.id.progress5);
        // Colour resource applied as a tint to mark which category is active.
        selectedColor = getResources().getColor(R.color.selected_item);

        // List Item View
        viewList = new ArrayList<View>();
        downloader = new Downloader(0);
        // Logic
       storageDir = getExternalFilesDir("my musically");

        // Screen metrics give the side of the square image container.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Square side is the screen width minus 80 pixels; on a 1080-pixel-wide screen the
        // container becomes 1000 x 1000.
        int height = dm.widthPixels-80;


        //Image set
        mainImage.setBackground(null);
        // FIT_CENTER keeps the photo's aspect ratio inside the square, so it may leave empty bands
        // at the sides or top and bottom.
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainImage.setImageBitmap(AppData.sharedBitmap);
        imageContainer.getLayoutParams().height = height;
        imageContainer.getLayoutParams().width=height;

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the container, photo and sticker together, into a bitmap of the
                // container's current size and shows it as the base image, so later stickers stack
                // on an already merged picture.
                capturedBitmap = Bitmap.createBitmap(imageContainer.getWidth(),imageContainer.getHeight(),Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(capturedBitmap);
                imageContainer.draw(canvas);
                mainImage.setImageBitmap(capturedBitmap);

                try{
                    // Hiding the sticker after the merge keeps it from showing twice, once baked
                    // in and once as a movable view; it remains a child of the container.
                    if(stickerView.getVisibility()==View.VISIBLE)
                        stickerView.setVisibility(View.GONE);
                }catch (Exception e){

                }

                // Leaves edit mode: category icons and thumbnail strip come back, the done and
                // cancel bar is hidden.
                categoryLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                imageedit.setVisibility(View.INVISIBLE);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // Only a visible sticker is discarded, and the panels are restored only in
                    // that case; nothing is merged into the base image.
                    if(stickerView.getVisibility()==View.VISIBLE){
                        stickerView.setVisibility(View.GONE);
                        categoryLayout.setVisibility(View.VISIBLE);
                        imageedit.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }

                }catch (Exception e){

            }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so the toolbar back arrow asks for
                // the same confirmation.
                onBackPressed();
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap only shows a toast and no catalog lookup happens.
                if(AppData.isNetworkAvailable(AccessoriesActivity.this)){
                    // Scans the catalog for the entry named like the current category; with an
                    // empty catalog the loop body never runs and the tap does nothing.
                    for (int i = 0; i<items.size();i++){

                        if(category.equals(items.get(i).name)){
                            String zipPath = storageDir + "/" + items.get(i).name + ".zip";
                            // An existing zip means the pack was fetched before, so no request is
                            // made; a zip whose extraction fails is deleted later, which lets this
                            // check pass again.
                            if(!(new File(zipPath).exists())) {
                                itemName = items.get(i).name;
                                Uri uri =Uri.parse(items.get(i).link);
                                // The local file path is parsed as a Uri and used as the download
                                // destination.
                                downloadUri = Uri.parse(storageDir + "/" + items.get(i).name + ".zip");
                                DownloadTask task = new DownloadTask(uri);
                                task.destinationUri = downloadUri;
                                task.priority = DownloadTask.DownloadPriority.DEFAULT;
                                task.tag ="Download6";
                                task.statusListener = downloadCallback;
                                // a new download is queued only while the current id reports no download
                                if(downloader.getStatus(downloadId) == Downloader.STATUS_NOT_FOUND)
                                    downloadId = downloader.add(task);
                            }
                        }
                    }

                }else {

                    Toast.makeText(AccessoriesActivity.this, "Check Internet Conaction", Toast.LENGTH_SHORT).show();
                }


            }
        });



        // Each category handler runs the same steps with its own key: tint only its own icon,
        // rebuild imagePaths and the adapter, and show the download button only when no unpacked
        // folder exists.
        sunglassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "sunglass";
                sunglassView.setColorFilter(selectedColor);
                capView.setColorFilter(null);
                stolesView.setColorFilter(null);
                tieView.setColorFilter(null);
                earringView.setColorFilter(null);
                bottomLayout.setVisibility(View.VISIBLE);

                imagePaths = new ArrayList<>();
                // Unpacked files are read from storageDir/<category>/temp/<category>, while
                // extraction writes to storageDir/<itemName>/temp/; since itemName equals
                // category, this folder exists only if the archive holds a directory named after
                // the category.
                tempDir = new File(storageDir+"/"+category+"/temp/"+category);
                // The list from AppData.getCategoryImages replaces the empty one, and any unpacked
                // files are appended after its entries.
                imagePaths = AppData.getCategoryImages(AccessoriesActivity.this,category);
                assetFolder = "assets";

                // Horizontal RecyclerView
                if(tempDir.exists()) {
                    // An existing unpacked folder means the pack is present, so the download
                    // button is hidden.
                    downloadView.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try {
                        // listFiles returns null when the path cannot be listed; the resulting
                        // exception is caught and the previous adapter stays on screen.
                        for (int i = 0; i < tempFiles.length; i++) {

                            String imagePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imagePath);
                        }
                        adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);

                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }catch (Exception e){

                    }
                }else {
                    // Without unpacked files the strip shows only the entries from
                    // AppData.getCategoryImages, and the download button is offered.
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
            }
        });
        capView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the sunglass handler, with the key caps.
                category = "caps";
                sunglassView.setColorFilter(null);
                capView.setColorFilter(selectedColor);
                stolesView.setColorFilter(null);
                tieView.setColorFilter(null);
                earringView.setColorFilter(null);
                bottomLayout.setVisibility(View.VISIBLE);

                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir+"/"+category+"/temp/"+category);
                imagePaths = AppData.getCategoryImages(AccessoriesActivity.this,category);
                assetFolder = "assets";



                    if(tempDir.exists()){
                        downloadView.setVisibility(View.GONE);
                        tempFiles = tempDir.listFiles();
                        try {
                            for (int i = 0; i < tempFiles.length; i++) {

                                String imagePath = tempFiles[i].getAbsolutePath();
                                imagePaths.add(imagePath);
                            }
                            adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);

                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                        }catch (Exception e){

                        }
                    }else {
                        downloadView.setVisibility(View.VISIBLE);
                        adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);
                        recyclerView.setAdapter(adapter);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                    }

            }
        });
        stolesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the sunglass handler, with the key stoles.
                category = "stoles";
                sunglassView.setColorFilter(null);
                capView.setColorFilter(null);
                stolesView.setColorFilter(selectedColor);
                tieView.setColorFilter(null);
                earringView.setColorFilter(null);
                bottomLayout.setVisibility(View.VISIBLE);

                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir+"/"+category+"/temp/"+category);
                imagePaths = AppData.getCategoryImages(AccessoriesActivity.this,category);
                assetFolder = "assets";



                if(tempDir.exists()) {
                    downloadView.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {

                            String imagePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imagePath);
                        }
                        adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);

                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }catch (Exception e){

                    }
                }else {
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }

            }
        });
        tieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the sunglass handler, with the key ties.
                category = "ties";
                sunglassView.setColorFilter(null);
                capView.setColorFilter(null);
                stolesView.setColorFilter(null);
                tieView.setColorFilter(selectedColor);
                earringView.setColorFilter(null);
                bottomLayout.setVisibility(View.VISIBLE);


                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir+"/"+category+"/temp/"+category);
                imagePaths = AppData.getCategoryImages(AccessoriesActivity.this,category);
                assetFolder = "assets";



                if(tempDir.exists()) {
                    downloadView.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {

                            String imagePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imagePath);
                        }
                        adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);

                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }catch (Exception e){

                    }
                }else {
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }

            }
        });
        earringView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the sunglass handler; the key earringd is used for the catalog
                // lookup, the zip name and the folder paths alike.
                category = "earringd";
                sunglassView.setColorFilter(null);
                capView.setColorFilter(null);
                stolesView.setColorFilter(null);
                tieView.setColorFilter(null);
                earringView.setColorFilter(selectedColor);
                bottomLayout.setVisibility(View.VISIBLE);


                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir+"/"+category+"/temp/"+category);
                imagePaths = AppData.getCategoryImages(AccessoriesActivity.this,category);
                assetFolder = "assets";

                if(tempDir.exists()) {
                    downloadView.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {

                            String imagePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imagePath);
                        }
                        adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);

                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }catch (Exception e){

                    }
                }else {
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }

            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity  = AccessoriesActivity.this;

                // The container's drawing cache is copied to a mutable ARGB_8888 bitmap and
                // published through AppData.sharedBitmap for the next screen.
                imageContainer.setDrawingCacheEnabled(true);
                AppData.sharedBitmap = imageContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

                //alert Dialog box image loading time

                final Dialog dialog =new Dialog(AccessoriesActivity.this,R.style.AlertDialogCustom);
                // Not cancelable, so the wait dialog stays until the interstitial loads or fails
                // to load.
                dialog.setCancelable(false);
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = layoutInflater.inflate(R.layout.dialog_please_wait, null);
                dialog.setContentView(view1);
                ProgressBar pb = (ProgressBar) view1.findViewById(R.id.progress_bar);
                pb.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.please_wait));
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final InterstitialAd mAdRequest = new InterstitialAd(AccessoriesActivity.this);
                mAdRequest.setAdUnitId(AppData.interstitialAdUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                // Both onAdClosed and onAdFailedToLoad open FaceEditingActivity and finish this
                // one, so the flow continues whether or not an ad is shown.
                mAdRequest.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        Intent intent = new Intent(activity,FaceEditingActivity.class);
                        activity.startActivity(intent);
                        activity.finish();

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        dialog.dismiss();
                        Intent intent = new Intent(activity,FaceEditingActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onAdLoaded() {

                        // The wait dialog is dismissed before the ad appears; moving to the next
                        // screen waits for onAdClosed.
                        dialog.dismiss();
                        mAdRequest.show();
                    }
                });
                mAdRequest.loadAd(adRequest);
            }


        });

        // Turns a tapped thumbnail into a sticker for the current category; each category branch
        // does the same work, and only the one matching category runs.
        itemClickListener = new ThumbnailAdapter.ThumbnailListener() {
            @Override
            public void onItemClick(int position) {
                if(category.equals("sunglass")){
                    // Positions below 4 are loaded through AppData.loadBitmap; from position 4 on,
                    // paths are decoded directly with BitmapFactory.decodeFile.
                    if(position<4) {
                        itemBitmap = AppData.loadBitmap(imagePaths.get(position),AccessoriesActivity.this);

                    }else {
                        itemBitmap = BitmapFactory.decodeFile(imagePaths.get(position));

                    }
                    // Sticker bounds are the screen-fitted photo size, not the accessory image
                    // size; ImageEditView receives the accessory bitmap together with these
                    // bounds.
                    stickerWidth =fitBitmap.getWidth();
                    stickerHeight = fitBitmap.getHeight();


                    stickerView = new ImageEditView(AccessoriesActivity.this, itemBitmap,stickerWidth,stickerHeight);
                    stickerView.setLayoutParams(new ViewGroup.LayoutParams(stickerWidth,stickerHeight));
                    // Each tap adds another view to the container; earlier stickers stay as hidden
                    // children.
                    imageContainer.addView(stickerView);
                }
                if(category.equals("caps")){

                    if(position<4) {
                        itemBitmap = AppData.loadBitmap(imagePaths.get(position),AccessoriesActivity.this);

                    }else {
                        itemBitmap = BitmapFactory.decodeFile(imagePaths.get(position));

                    }
                    stickerWidth =fitBitmap.getWidth();
                    stickerHeight = fitBitmap.getHeight();

                    stickerView = new ImageEditView(AccessoriesActivity.this, itemBitmap,stickerWidth,stickerHeight);
                    stickerView.setLayoutParams(new ViewGroup.LayoutParams(stickerWidth,stickerHeight));
                    imageContainer.addView(stickerView);
                }
                if(category.equals("stoles")){
                    if(position<4) {
                        itemBitmap = AppData.loadBitmap(imagePaths.get(position),AccessoriesActivity.this);

                    }else {
                        itemBitmap = BitmapFactory.decodeFile(imagePaths.get(position));

                    }
                    stickerWidth =fitBitmap.getWidth();
                    stickerHeight = fitBitmap.getHeight();

                    stickerView = new ImageEditView(AccessoriesActivity.this, itemBitmap,stickerWidth,stickerHeight);
                    stickerView.setLayoutParams(new ViewGroup.LayoutParams(stickerWidth,stickerHeight));
                    imageContainer.addView(stickerView);
                }
                if(category.equals("ties")){

                    if(position<4) {
                        itemBitmap = AppData.loadBitmap(imagePaths.get(position),AccessoriesActivity.this);

                    }else {
                        itemBitmap = BitmapFactory.decodeFile(imagePaths.get(position));

                    }
                    stickerWidth =fitBitmap.getWidth();
                    stickerHeight = fitBitmap.getHeight();

                    stickerView = new ImageEditView(AccessoriesActivity.this, itemBitmap,stickerWidth,stickerHeight);
                    stickerView.setLayoutParams(new ViewGroup.LayoutParams(stickerWidth,stickerHeight));
                    imageContainer.addView(stickerView);
                }
                if(category.equals("earringd")){

                    if(position<4) {
                        itemBitmap = AppData.loadBitmap(imagePaths.get(position),AccessoriesActivity.this);

                    }else {
                        itemBitmap = BitmapFactory.decodeFile(imagePaths.get(position));

                    }
                    stickerWidth =fitBitmap.getWidth();
                    stickerHeight = fitBitmap.getHeight();

                    stickerView = new ImageEditView(AccessoriesActivity.this, itemBitmap,stickerWidth,stickerHeight);
                    stickerView.setLayoutParams(new ViewGroup.LayoutParams(stickerWidth,stickerHeight));

                    imageContainer.addView(stickerView);
                }

                // Enters edit mode: the done and cancel bar shows, and the category and thumbnail
                // bars are hidden until one of those two is pressed.
                imageedit.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
                categoryLayout.setVisibility(View.INVISIBLE);

            }
        };
        // Scales the shared photo to its own width and height, keeping its original dimensions, as
        // the base for the fit calculation below.
        sourceBitmap = Bitmap.createScaledBitmap(AppData.sharedBitmap, AppData.sharedBitmap.getWidth(), AppData.sharedBitmap.getHeight(), false);
        DisplayMetrics dp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dp);
        // The full display size is the area the photo is fitted into.
        float toolBarWidth = dp.widthPixels;
        float toolBarHeight = dp.heightPixels;
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();
        // Both ratios are kept so either side can be derived from the other: width from height, or
        // height from width.
        float ratioBitmap = bitmapWidth / bitmapHeight;
        float ratioInverse = bitmapHeight / bitmapWidth;

        // fit to the screen height only when the bitmap is taller but not wider than the screen
        float finalWidth;
        float finalHeight;
        // Example with a 1080 x 1920 screen and an 800 x 2400 bitmap: the width is not over 1080
        // and the height is over 1920, so the height becomes 1920 and the width 1920 x 800 / 2400
        // = 640.
        if (!(bitmapWidth > toolBarWidth) && bitmapHeight > toolBarHeight) {
            finalWidth = toolBarHeight*ratioBitmap;
            finalHeight = toolBarHeight;
        }else {
            // Every other case fits the width; a 2000 x 1000 bitmap on the same screen becomes
            // 1080 wide and 1080 x 0.5 = 540 high, even if that height exceeds the screen.
            finalHeight = toolBarWidth*ratioInverse;
            finalWidth = toolBarWidth;
        }
        // The int casts drop fractions, so 1919.9 becomes 1919.
        fitBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) finalWidth, (int) finalHeight, false);



        // Emptied just before the request, so only this response's entries end up in the catalog.
        items = new ArrayList<>();

        // The catalog URL comes from CipherClient.hello(); the response is a JSON array of objects
        // with id, name and link strings.
        final JsonArrayRequest request = new JsonArrayRequest(CipherClient.hello(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // An entry missing a field throws, and the catch ends the loop, so entries
                    // read before it stay in items and the rest are dropped.
                    for (int i = 0; i <response.length() ; i++) {
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        PhotoItem categoryItem = new PhotoItem();
                        categoryItem.id = jsonObject.getString("id");
                        categoryItem.name = jsonObject.getString("name");
                        categoryItem.link = jsonObject.getString("link");
                        items.add(categoryItem);
                    }

                }catch (Exception exception){


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any request error the catalog stays empty, so the download button does
                // nothing for the rest of this screen's life.
                Toast.makeText(AccessoriesActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        // A new request queue is created for this single request; Volley delivers both listeners
        // on the main thread.
        Volley.newRequestQueue(AccessoriesActivity.this).add(request);
    }



    @Override
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder.setMessage("Exit from this page");

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, close
                        // current activity
                        AccessoriesActivity.this.finish();
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    /**
     * Receives download events from the Downloader; completion of the current download unpacks the
     * zip off the main thread and then refreshes the thumbnail strip.
     */
    final class DownloadCallback implements DownloadStatusListener {
        @Override
        public void onDownloadComplete(DownloadTask task) {
            // The local id shadows the field; the outer field is read explicitly when comparing.
            int downloadId = task.id;
            Toast.makeText(AccessoriesActivity.this, "Complete", Toast.LENGTH_SHORT).show();

            // Completions of tasks other than the latest queued one only show the toast.
            if (downloadId == AccessoriesActivity.this.downloadId) {
                progressBar.setVisibility(View.INVISIBLE);

                // Builds a command that unpacks storageDir/<itemName>.zip into
                // storageDir/<itemName>/temp/.
                final String cmd = ZipExtractor.getExtractCommand(storageDir+"/"+itemName+".zip"  , storageDir+"/"+itemName+"/temp/");
                // The command runs on an io thread, and its exit code is delivered on the main
                // thread, where the view updates in accept are allowed.
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        int result = P7ZipApi.executeCommand(cmd);
                        emitter.onNext(result);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer exitCode) throws Exception {
                        // A pack that does not unpack is deleted, so a later tap downloads it again.
                        if (!exitCode.equals(0)) {
                            new File(storageDir+"/"+itemName+".zip").delete();
                        }
                        // Rebuilds the strip for the current category exactly as a category tap
                        // does, so unpacked files appear without another tap.
                        imagePaths = new ArrayList<>();
                        tempDir = new File(storageDir+"/"+category+"/temp/"+category);
                        imagePaths = AppData.getCategoryImages(AccessoriesActivity.this,category);
                        assetFolder = "assets";



                        // If the archive did not contain a folder named after the category, the
                        // folder is still missing here and the download button stays visible.
                        if(tempDir.exists()) {
                            downloadView.setVisibility(View.GONE);
                            tempFiles = tempDir.listFiles();
                            try {
                                for (int i = 0; i < tempFiles.length; i++) {

                                    String imagePath = tempFiles[i].getAbsolutePath();
                                    imagePaths.add(imagePath);
                                }
                                adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);

                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(adapter);
                            }catch (Exception e){

                            }
                        }else {
                            downloadView.setVisibility(View.VISIBLE);
                            adapter = new ThumbnailAdapter(AccessoriesActivity.this, imagePaths, itemClickListener);
                            recyclerView.setAdapter(adapter);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                        }
                    }
                });

            }
        }


        @Override
        public void onProgress(DownloadTask task, long finished, long total, int progress) {
            int downloadId = task.id;
            // The bar is shown for any task's progress report, but its value is set only for the
            // latest download.
            progressBar.setVisibility(View.VISIBLE);
            System.out.println("######## onProgress ###### " + downloadId + " : " + finished + " : " + total + " : " + progress);
            if (downloadId == AccessoriesActivity.this.downloadId) {
                // progress is written straight to the bar, so it is expected in the bar's range.
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            int downloadId = task.id;
            Toast.makeText(AccessoriesActivity.this,"Failed",Toast.LENGTH_SHORT).show();

            // A failure of the current download resets the bar to 0 and hides it; no zip check is
            // needed because a failed download leaves the tap path open.
            if (downloadId == AccessoriesActivity.this.downloadId) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


}
