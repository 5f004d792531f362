/*
 * Builds the face-decoration screen: the user picks a category (hair, mustache, beard, eyebrow or
 * eyelence), taps a thumbnail, and an ImageEditView overlay with that image is added on top of the
 * shared photo inside imageContainer. Thumbnails come from AppData.getCategoryImages plus any
 * files unpacked from a downloaded zip pack under the app's external files directory. A Volley
 * request fills items with each pack's name and link; the download button matches the selected
 * category against those names, queues the zip with Downloader, and DownloadCallback unpacks it on
 * an RxJava io thread with P7ZipApi before refreshing the thumbnail strip on the main thread.
 * Saving snapshots the container into AppData.sharedBitmap, shows an interstitial ad, and then
 * opens FaceEditingActivity.
 */
package com.galnotor.manphotoeditor.activitys;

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

import org.json.JSONArray;
import org.json.JSONObject;

import net.idik.lib.cipher.so.CipherClient;

import unnamed.AppData;
import unnamed.ImageEditView;
import unnamed.PhotoItem;
import unnamed.ThumbnailAdapter;
import unnamed.ZipExtractor;
import unnamed.DownloadTask;
import unnamed.DownloadStatusListener;
import unnamed.Downloader;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import unnamed.BaseActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

/**
 * Screen state is kept in mutable fields that the click handlers, the thumbnail listener and
 * DownloadCallback read and replace, all on the main thread; only the 7z extraction runs off it.
 */
public class FaceActivity extends BaseActivity {
    /**
     * Five icons select a category and get the highlight tint, mainImageView shows the photo, and
     * cancelView and doneView end an overlay edit session.
     */
    ImageView backView, mainImageView, downloadView, saveView, hairView, mustacheView, beardView, eyebrowView, eyeballView, cancelView, doneView;
    private ProgressBar progressBar;
    LinearLayout faceLayout, imageEditLayout, bottomLayout;
    ImageEditView overlayView;
    RecyclerView recyclerView;
    RelativeLayout imageContainer;
    /**
     * Downloader is created once in onCreate with argument 0; downloadId holds the id that
     * downloader.add returned, and the callbacks react fully only to that id.
     */
    private Downloader downloader;
    DownloadCallback downloadCallback = new DownloadCallback();
    private Uri downloadUri;
    private int downloadId;
    /**
     * storageDir is the app-specific external folder that holds downloaded zips and their unpacked
     * contents; categoryDir is recomputed on each category tap as
     * storageDir/category/temp/category.
     */
    File storageDir, categoryDir;
    private String downloadName;
    /**
     * Stays null until a category icon is tapped; the download button and the thumbnail listener
     * both call equals on it.
     */
    String selectedCategory;
    private Bitmap editedBitmap;

    /**
     * Filled asynchronously by the Volley success listener; until the response arrives it is empty
     * and the download button finds no matching pack.
     */
    List<PhotoItem> items = new ArrayList<PhotoItem>();
    /**
     * Replaced, not cleared, on each category tap, so the adapter built for the previous category
     * keeps its own list while the new one is assembled.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * Assigned near the end of onCreate, after the handlers that pass it to ThumbnailAdapter,
     * which is fine because those handlers only read the field when clicked, after onCreate has
     * returned.
     */
    ThumbnailAdapter.ThumbnailListener itemClickListener;

    /**
     * selectedBitmap is the overlay image last picked; templateBitmap is the shared photo fitted
     * to the screen, and its size becomes the size of each overlay view.
     */
    Bitmap selectedBitmap,templateBitmap;

    File[] partFiles;
    ThumbnailAdapter adapter;

    /**
     * Copied from templateBitmap on each thumbnail tap and passed both to ImageEditView and to its
     * layout params.
     */
    int overlayWidth,overlayHeight;

    FrameLayout bannerAdContainer;

    /**
     * Tint applied to the active category icon; the other four get a null filter so exactly one
     * stays highlighted.
     */
    private int selectedColor;

    @Override
    public void onBackPressed() {
        // Asks before leaving; the back icon also routes here, so both exits share this
        // confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Exit from this page");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the positive button closes the activity; cancelling the dialog or
                        // tapping No leaves the user on the screen.
                        finish();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called when the activity is first created. *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);

        // A native app-install ad is loaded into this container; any exception while building the
        // loader is swallowed so the editor still opens without an ad.
        bannerAdContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // Show the app install ad.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.photo_item_banner, null);

                    // The asset views must be registered on the NativeAppInstallAdView before
                    // setNativeAd so the SDK can track clicks and impressions on them.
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

                    // The ad may come with no images, in which case the image view keeps whatever
                    // the layout gives it.
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    adView.setNativeAd(appInstallAd);

                    // Clearing first keeps only one ad view in the container if the listener fires
                    // more than once.
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.addView(adView);
                }
            });

            // Load failures are ignored; the container simply stays without an ad.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            };

            AdLoader adLoader = builder.withAdListener(adListener).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }catch (Exception e){

        }
        hairView=findViewById(R.id.hairstyle);
        backView = (ImageView) findViewById(R.id.back);
        mustacheView = (ImageView) findViewById(R.id.mustache);
        beardView = (ImageView) findViewById(R.id.beard);
        eyebrowView = (ImageView) findViewById(R.id.eyebrowse);
        eyeballView = (ImageView) findViewById(R.id.eyeball);
        mainImageView = (ImageView) findViewById(R.id.mainimage);
        saveView = (ImageView) findViewById(R.id.save);
        imageContainer = (RelativeLayout) findViewById(R.id.getimage);
        cancelView = (ImageView) findViewById(R.id.cancel);
        doneView = (ImageView) findViewById(R.id.done);
        faceLayout = (LinearLayout) findViewById(R.id.face);
        imageEditLayout = (LinearLayout) findViewById(R.id.imageedit);
        bottomLayout = (LinearLayout) findViewById(R.id.re);
        recyclerView = findViewById(R.id.recycler);
        downloadView = findViewById(R.id.download);
        progressBar = (ProgressBar) findViewById(R.id.progress5);

        // Resolved once here and reused by every category click handler.
        selectedColor=getResources().getColor(R.color.selected_item);
        // The progress bar and thumbnail refresh depend on DownloadCallback, which is attached per
        // task in the download handler rather than here.
        downloader = new Downloader(0);
        // The folder name is passed to getExternalFilesDir, so the directory lives inside the
        // app's own external storage area.
        storageDir = getExternalFilesDir("my musically");


        // Requires AppData.sharedBitmap to be set before this activity starts; a null value would
        // throw here before any view is wired.
        templateBitmap=Bitmap.createScaledBitmap(AppData.sharedBitmap,AppData.sharedBitmap.getWidth(),AppData.sharedBitmap.getHeight(),false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float width = displayMetrics.widthPixels;
        float height = displayMetrics.heightPixels;

        float imageWidth = templateBitmap.getWidth();
        float imageHeight = templateBitmap.getHeight();

        float imageWidthPerHeightRatio = imageWidth / imageHeight;
        float imageHeightPerWidthRatio = imageHeight / imageWidth;

        // Fits the photo to the screen while keeping its aspect ratio. On a 1080x1920 screen a
        // 2000x1500 photo is wider than the screen, so height becomes 1080*0.75 = 810 and width
        // stays 1080. A 500x2500 photo is not wider but is taller, so the else branch sets width
        // to 1920*0.2 = 384. A 500x800 photo is neither, so it is scaled up to the width: height
        // becomes 1080*1.6 = 1728.
        if (imageWidth > width || !(imageHeight > height)) {
            height = width * imageHeightPerWidthRatio;
        } else {
            width = height * imageWidthPerHeightRatio;
        }

        // The float results are truncated by the int casts, so a computed 810.9 gives 810 pixels.
        templateBitmap = Bitmap.createScaledBitmap(templateBitmap,(int) width,(int) height,false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The editing area is a square 80 pixels narrower than the screen, for example 1000x1000
        // on a 1080-pixel-wide display.
        int imageHeightWidth = dm.widthPixels-80;
        mainImageView.setBackground(null);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view shows the unscaled shared bitmap with FIT_CENTER, while templateBitmap is used
        // only to size the overlays.
        mainImageView.setImageBitmap(AppData.sharedBitmap);
        imageContainer.getLayoutParams().height = imageHeightWidth;
        imageContainer.getLayoutParams().width = imageHeightWidth;

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Renders the container and every child it holds, including any overlays, into a
                // bitmap of the container's laid-out size, then shows that flattened result in
                // mainImageView.
                editedBitmap = Bitmap.createBitmap(imageContainer.getWidth(), imageContainer.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(editedBitmap);
                imageContainer.draw(canvas);
                mainImageView.setImageBitmap(editedBitmap);
                try {
                    // overlayView refers only to the most recently added overlay; the try block
                    // covers the case where no thumbnail was tapped yet and overlayView is still
                    // null.
                    if (overlayView.getVisibility() == View.VISIBLE) {
                        overlayView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
                // Switches the toolbars back from the edit controls to the category row.
                faceLayout.setVisibility(View.VISIBLE);
                imageEditLayout.setVisibility(View.INVISIBLE);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the latest overlay and restores the category toolbar and thumbnail strip;
                // when no overlay exists yet the null access is caught and nothing changes.
                try {
                    if (overlayView.getVisibility() == View.VISIBLE) {
                        overlayView.setVisibility(View.GONE);
                        faceLayout.setVisibility(View.VISIBLE);
                        imageEditLayout.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        });


        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection no download is queued and only a toast is shown.
                if (AppData.isNetworkAvailable(FaceActivity.this)) {
                    // Scans all packs returned by the server for the one whose name equals the
                    // selected category; more than one match would queue one task per match.
                    for (int i = 0; i < items.size(); i++) {
                        if (selectedCategory.equals(items.get(i).name)) {
                            File zipFile = new File(storageDir + "/" + items.get(i).name + ".zip");
                            // An existing zip means the pack was already fetched, so nothing is
                            // queued; a zip whose extraction failed is deleted by DownloadCallback
                            // so this check lets it be fetched again.
                            if (!zipFile.exists()) {
                                downloadName = items.get(i).name;
                                Uri uri = Uri.parse(items.get(i).link);
                                // The destination is built from the storage path and the pack
                                // name, the same path that onDownloadComplete later hands to the
                                // extractor.
                                downloadUri = Uri.parse(storageDir + "/" + items.get(i).name + ".zip");
                                DownloadTask task = new DownloadTask(uri);
                                task.destinationUri = downloadUri;
                                task.priority = DownloadTask.DownloadPriority.DEFAULT;
                                task.tag = "Download6";
                                task.statusListener = downloadCallback;
                                // start a new download only when the downloader reports no download for the current id
                                if (downloader.getStatus(downloadId) == Downloader.STATUS_NOT_FOUND) {
                                    // Storing the new id is what lets DownloadCallback tell this
                                    // task's progress and completion apart from any other task.
                                    downloadId = downloader.add(task);
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(FaceActivity.this, "Check Internet Conaction", Toast.LENGTH_SHORT).show();
                }
            }
        });
        hairView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category string doubles as a folder name and as the key the thumbnail
                // listener compares against, so it must match exactly in both places.
                selectedCategory = "hair";
                hairView.setColorFilter(selectedColor);
                mustacheView.setColorFilter(null);
                beardView.setColorFilter(null);
                eyebrowView.setColorFilter(null);
                eyeballView.setColorFilter(null);
                imagePaths = new ArrayList<>();
                // Unpacked packs are expected under storageDir/hair/temp/hair; only when that
                // folder exists is the download button hidden.
                categoryDir = new File(storageDir + "/" + selectedCategory+"/temp/"+selectedCategory);
                // Built-in images come first in the list and downloaded files are appended after
                // them, which is the order the thumbnail positions follow.
                imagePaths= AppData.getCategoryImages(FaceActivity.this,selectedCategory);
                if (categoryDir.exists()) {
                    downloadView.setVisibility(View.GONE);
                    // listFiles returns null when the path is not a readable directory; the catch
                    // block then leaves the previous adapter in place.
                    partFiles=categoryDir.listFiles();
                    try {
                        for (int j = 0; j < partFiles.length; j++) {
                            final String pathname = partFiles[j].getAbsolutePath();
                            imagePaths.add(pathname);
                        }
                        // A fresh adapter and horizontal layout manager are attached each time, so
                        // the strip always reflects the list just built.
                        adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(adapter);

                    }catch (Exception e){
                    }
                }else {
                    // With no unpacked folder the strip shows only the built-in images and the
                    // download button is offered.
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(llm);
                }
                // The thumbnail strip is shown in both branches, even when the list is empty.
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same steps as the hair handler, with the mustache category string and icon.
        mustacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCategory = "mustache";
                hairView.setColorFilter(null);
                mustacheView.setColorFilter(selectedColor);
                beardView.setColorFilter(null);
                eyebrowView.setColorFilter(null);
                eyeballView.setColorFilter(null);
                imagePaths = new ArrayList<>();
                categoryDir = new File(storageDir + "/" + selectedCategory+"/temp/"+selectedCategory);
                imagePaths= AppData.getCategoryImages(FaceActivity.this,selectedCategory);
                if (categoryDir.exists()) {
                    downloadView.setVisibility(View.GONE);
                    partFiles=categoryDir.listFiles();
                    try {
                        for (int j = 0; j < partFiles.length; j++) {
                            final String pathname = partFiles[j].getAbsolutePath();
                            imagePaths.add(pathname);
                        }
                        adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(adapter);

                    }catch (Exception e){
                    }
                }else {
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(llm);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        // Same steps as the hair handler, with the beard category string and icon.
        beardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCategory = "beard";
                hairView.setColorFilter(null);
                mustacheView.setColorFilter(null);
                beardView.setColorFilter(selectedColor);
                eyebrowView.setColorFilter(null);
                eyeballView.setColorFilter(null);
                imagePaths = new ArrayList<>();
                categoryDir = new File(storageDir + "/" + selectedCategory+"/temp/"+selectedCategory);
                imagePaths= AppData.getCategoryImages(FaceActivity.this,selectedCategory);
                if (categoryDir.exists()) {
                    downloadView.setVisibility(View.GONE);
                    partFiles=categoryDir.listFiles();
                    try {
                        for (int j = 0; j < partFiles.length; j++) {
                            final String pathname = partFiles[j].getAbsolutePath();
                            imagePaths.add(pathname);
                        }
                        adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(adapter);

                    }catch (Exception e){
                    }
                }else {
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(llm);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        // Same steps as the hair handler, with the eyebrow category string and icon.
        eyebrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCategory = "eyebrow";
                hairView.setColorFilter(null);
                mustacheView.setColorFilter(null);
                beardView.setColorFilter(null);
                eyebrowView.setColorFilter(selectedColor);
                eyeballView.setColorFilter(null);
                imagePaths = new ArrayList<>();
                categoryDir = new File(storageDir + "/" + selectedCategory+"/temp/"+selectedCategory);
                imagePaths= AppData.getCategoryImages(FaceActivity.this,selectedCategory);
                if (categoryDir.exists()) {
                    downloadView.setVisibility(View.GONE);
                    partFiles=categoryDir.listFiles();
                    try {
                        for (int j = 0; j < partFiles.length; j++) {
                            final String pathname = partFiles[j].getAbsolutePath();
                            imagePaths.add(pathname);
                        }
                        adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(adapter);

                    }catch (Exception e){
                    }
                }else {
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(llm);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        eyeballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This exact spelling is used for the folder path, the pack name match and the
                // thumbnail listener check.
                selectedCategory = "eyelence";
                hairView.setColorFilter(null);
                mustacheView.setColorFilter(null);
                beardView.setColorFilter(null);
                eyebrowView.setColorFilter(null);
                eyeballView.setColorFilter(selectedColor);
                imagePaths = new ArrayList<>();
                categoryDir = new File(storageDir + "/" + selectedCategory+"/temp/"+selectedCategory);
                imagePaths= AppData.getCategoryImages(FaceActivity.this,selectedCategory);
                if (categoryDir.exists()) {
                    downloadView.setVisibility(View.GONE);
                    partFiles=categoryDir.listFiles();
                    try {
                        for (int j = 0; j < partFiles.length; j++) {
                            final String pathname = partFiles[j].getAbsolutePath();
                            imagePaths.add(pathname);
                        }
                        adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(adapter);

                    }catch (Exception e){
                    }
                }else {
                    downloadView.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FaceActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager llm = new LinearLayoutManager(FaceActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(llm);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FaceActivity activity = FaceActivity.this;

                // The drawing cache of the container, overlays included, is copied into a mutable
                // ARGB_8888 bitmap and published through AppData.sharedBitmap for the next screen.
                activity.imageContainer.setDrawingCacheEnabled(true);
                AppData.sharedBitmap = activity.imageContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

                final Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);

                // The wait dialog cannot be dismissed by the user; only the ad listener callbacks
                // close it.
                dialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_please_wait, null);

                dialog.setContentView(dialogView);

                ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
                progressBar.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.please_wait));

                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                final InterstitialAd interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(AppData.interstitialAdUnitId);

                AdRequest adRequest = new AdRequest.Builder().build();

                // Every path leads to FaceEditingActivity: a failed load goes there at once, and a
                // loaded ad is shown first and navigation happens when it is closed.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The wait dialog is dismissed before the interstitial appears so it does
                        // not remain behind the ad.
                        dialog.dismiss();
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // finish is called after starting the next activity, so this screen is
                        // removed from the back stack.
                        super.onAdFailedToLoad(errorCode);
                        dialog.dismiss();
                        Intent it = new Intent(activity, FaceEditingActivity.class);
                        activity.startActivity(it);
                        activity.finish();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        // Same navigation as the failure path, reached after the user closes a
                        // shown ad.
                        Intent it = new Intent(activity, FaceEditingActivity.class);
                        activity.startActivity(it);
                        activity.finish();
                    }
                });

                interstitialAd.loadAd(adRequest);
            }
        });

        // Decodes the tapped image and stacks a new ImageEditView on the container; earlier
        // overlays are not removed, so repeated taps layer several images.
        itemClickListener = new ThumbnailAdapter.ThumbnailListener() {
            @Override
            public void onItemClick(int position) {
                if (selectedCategory.equals("hair")) {
                    // Positions 0 to 3 are loaded through AppData.loadBitmap; positions from 4 on
                    // are decoded with BitmapFactory straight from the file path appended from
                    // categoryDir.
                    if (position<4){
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position),FaceActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    // The overlay takes the screen-fitted photo size, for example 1080x810, not
                    // the square container size.
                    overlayWidth = templateBitmap.getWidth();
                    overlayHeight = templateBitmap.getHeight();

                    overlayView = new ImageEditView(FaceActivity.this, selectedBitmap, overlayWidth, overlayHeight);
                    overlayView.setLayoutParams(new ViewGroup.LayoutParams(overlayWidth, overlayHeight));
                    // Adding to imageContainer is what makes the overlay part of the bitmap
                    // captured by the done and save handlers.
                    imageContainer.addView(overlayView);

                }
                // The five category blocks are identical apart from the string tested; a
                // selectedCategory matching none of them adds no overlay but still switches the
                // toolbars below.
                if (selectedCategory.equals("mustache")) {
                    if (position<4){
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position),FaceActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    overlayWidth = templateBitmap.getWidth();
                    overlayHeight = templateBitmap.getHeight();

                    overlayView = new ImageEditView(FaceActivity.this, selectedBitmap, overlayWidth, overlayHeight);
                    overlayView.setLayoutParams(new ViewGroup.LayoutParams(overlayWidth, overlayHeight));
                    imageContainer.addView(overlayView);

                }
                if (selectedCategory.equals("beard")) {
                    if (position<4){
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position),FaceActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    overlayWidth = templateBitmap.getWidth();
                    overlayHeight = templateBitmap.getHeight();

                    overlayView = new ImageEditView(FaceActivity.this, selectedBitmap, overlayWidth, overlayHeight);
                    overlayView.setLayoutParams(new ViewGroup.LayoutParams(overlayWidth, overlayHeight));
                    imageContainer.addView(overlayView);

                }
                if (selectedCategory.equals("eyebrow")) {
                    if (position<4){
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position),FaceActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    overlayWidth = templateBitmap.getWidth();
                    overlayHeight = templateBitmap.getHeight();

                    overlayView = new ImageEditView(FaceActivity.this, selectedBitmap, overlayWidth, overlayHeight);
                    overlayView.setLayoutParams(new ViewGroup.LayoutParams(overlayWidth, overlayHeight));
                    imageContainer.addView(overlayView);

                }
                if (selectedCategory.equals("eyelence")) {
                    if (position<4){
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position),FaceActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    overlayWidth = templateBitmap.getWidth();
                    overlayHeight = templateBitmap.getHeight();

                    overlayView = new ImageEditView(FaceActivity.this, selectedBitmap, overlayWidth, overlayHeight);
                    overlayView.setLayoutParams(new ViewGroup.LayoutParams(overlayWidth, overlayHeight));
                    imageContainer.addView(overlayView);

                }
                // Enters edit mode: the done and cancel controls are shown and the category row
                // and thumbnail strip are hidden until one of them is tapped.
                imageEditLayout.setVisibility(View.VISIBLE);
                faceLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
            }
        };

        // The request below fills this list once per activity start; the pack list is not fetched
        // again later.
        items = new ArrayList<PhotoItem>();
        Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
            public void onResponse(JSONArray array) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        // Each element must be an object with id, name and link strings; getString
                        // throws on a missing key, which stops the loop and keeps the items parsed
                        // before it.
                        JSONObject object = (JSONObject) array.get(i);
                        PhotoItem cat = new PhotoItem();
                        cat.id = object.getString("id");
                        cat.name = object.getString("name");
                        cat.link = object.getString("link");
                        items.add(cat);
                    }
                } catch (Exception e) {

                }

            }
        };
        // On a network or parse error only a toast is shown and items stays empty, so the download
        // button does nothing.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(FaceActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        };
        // The request URL is the string returned by CipherClient.hello, and the response is
        // expected to be a JSON array.
        final JsonArrayRequest jsonRequest = new JsonArrayRequest(CipherClient.hello(), successListener, errorListener);
        Volley.newRequestQueue(FaceActivity.this).add(jsonRequest);
    }

    /**
     * Receives Downloader status events for tasks queued by the download button; every event shows
     * its toast or progress bar, but state changes are tied to downloadId.
     */
    final class DownloadCallback implements DownloadStatusListener {

        @Override
        public void onDownloadComplete(DownloadTask downloadTask) {
            final int taskId = downloadTask.id;
            Toast.makeText(FaceActivity.this, "Complete", Toast.LENGTH_SHORT).show();
            // Events from any other task id are ignored after the toast.
            if (taskId == downloadId) {
                progressBar.setVisibility(View.INVISIBLE);
                // Extracts downloadName.zip into storageDir/downloadName/temp/; the thumbnail
                // refresh then looks under storageDir/category/temp/category, so the pack must
                // contain a folder named after its category.
                final String extractCommand = ZipExtractor.getExtractCommand(storageDir + "/" + downloadName + ".zip", storageDir + "/" + downloadName + "/temp/");
                final FaceActivity activity=FaceActivity.this;
                // The 7z command runs on an io thread and its exit code is delivered on the main
                // thread, where views may be touched.
                Observable
                        .create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                int ret = P7ZipApi.executeCommand(extractCommand);
                                emitter.onNext(ret);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer exitCode) throws Exception {
                                // A pack that does not unpack is deleted, so a later tap downloads it again.
                                if (!exitCode.equals(0)) {
                                    new File(storageDir + "/" + downloadName + ".zip").delete();
                                }
                                // The refresh uses the category selected at completion time, not
                                // downloadName, so a category switch during the download refreshes
                                // the current category instead.
                                imagePaths = new ArrayList<>();
                                categoryDir = new File(storageDir + "/" + selectedCategory + "/temp/" + selectedCategory);
                                imagePaths = AppData.getCategoryImages(activity, selectedCategory);
                                // Same listing steps as the category click handlers: built-in
                                // images first, then the unpacked files, with the download button
                                // hidden once the folder exists.
                                if (categoryDir.exists()) {
                                    downloadView.setVisibility(View.GONE);
                                    partFiles = categoryDir.listFiles();
                                    try {
                                        for (int j = 0; j < partFiles.length; j++) {
                                            final String pathname = partFiles[j].getAbsolutePath();
                                            imagePaths.add(pathname);
                                        }
                                        adapter = new ThumbnailAdapter(activity, imagePaths, itemClickListener);
                                        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                        recyclerView.setLayoutManager(llm);
                                        recyclerView.setAdapter(adapter);

                                    } catch (Exception e) {
                                    }
                                } else {
                                    downloadView.setVisibility(View.VISIBLE);
                                    adapter = new ThumbnailAdapter(activity, imagePaths, itemClickListener);
                                    recyclerView.setAdapter(adapter);
                                    LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                    recyclerView.setLayoutManager(llm);
                                }
                            }
                        });
            }
        }

        @Override
        public void onProgress(DownloadTask downloadTask, long downloadedBytes, long totalBytes, int progress) {
            final int taskId = downloadTask.id;
            // The bar becomes visible for any task, but its value is set only from the task this
            // screen queued last.
            progressBar.setVisibility(View.VISIBLE);
            System.out.println("######## onProgress ###### " + taskId + " : " + downloadedBytes + " : " + totalBytes + " : " + progress);
            // progress is passed straight to setProgress, so it is read on the progress bar's own
            // scale.
            if (taskId == downloadId) {
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask downloadTask) {
            final int taskId = downloadTask.id;
            Toast.makeText(FaceActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            // A failed current task resets and hides the bar; no zip is left behind unless the
            // downloader wrote one, in which case the exists check would skip it next time.
            if (taskId == downloadId) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
