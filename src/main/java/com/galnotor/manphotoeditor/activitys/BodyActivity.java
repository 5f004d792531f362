/*
 * Lets the user lay body overlays (chest, six or eight pack abs, tattoo, chain) over the photo
 * held in AppData.sharedBitmap and pass the composed picture on to FaceEditingActivity. onCreate
 * shows a native ad, sizes a square preview, fetches a JSON list of downloadable packs into items
 * and wires every button. A category tap sets bodyPart and fills the horizontal thumbnail list
 * from AppData.getCategoryImages plus any files already unpacked under storageDir; the download
 * button queues that category's zip, and DownloadCallback unpacks it on an io thread and rebuilds
 * the list on the main thread. Tapping a thumbnail adds an ImageEditView over the photo, done
 * flattens the container into mainImage, and save copies the container into AppData.sharedBitmap
 * before moving on. bodyPart is written only by the category buttons and read by the download,
 * thumbnail and unpack handlers.
 */
package com.galnotor.manphotoeditor.activitys;

import android.annotation.SuppressLint;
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
import unnamed.DownloadStatusListener;
import unnamed.DownloadTask;
import unnamed.Downloader;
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

public class BodyActivity extends BaseActivity {
    private ImageView backButton;
    ImageView doneButton;
    ImageView cancelButton;
    ImageView saveButton;
    ImageView downloadButton;
    /**
     * Id returned by downloader.add for the last queued task; the callbacks compare task.id with
     * it so events from any other task do not move the progress bar or start an unpack.
     */
    private int downloadId;
    private Downloader downloader;
    /**
     * One listener instance shared by every queued DownloadTask, so it tells tasks apart only
     * through downloadId.
     */
    DownloadCallback downloadCallback = new DownloadCallback();
    private Uri outputUri;
    /**
     * Pack name of the last queued download; onDownloadComplete rebuilds the zip path and the
     * unpack folder from it, so it must stay unchanged until that callback runs.
     */
    private String downloadName;
    /**
     * App-specific external folder; packs are saved as <name>.zip here and unpacked into
     * <name>/temp/.
     */
    File storageDir;
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    private int selectedColor;
    ImageView chestButton;
    ImageView sixPackButton;
    ImageView eightPackButton;
    ImageView tattooButton;
    ImageView chainButton;
    /**
     * Packs parsed from the JSON response; it is empty until the request answers, so a download
     * tap before then finds no match and does nothing.
     */
    List<PhotoItem> items = new ArrayList<>();
    /**
     * Read as storageDir/<part>/temp/<part>, one level below the unpack target
     * storageDir/<part>/temp/, so a pack only shows up if its archive yields a folder named
     * exactly like the category.
     */
    File tempDir;
    File[] tempFiles;
    /**
     * Paths backing the current ThumbnailAdapter; onItemClick indexes this same list, so it has to
     * be replaced together with the adapter.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Holds one of the five category strings, which must equal a pack's JSON "name" for the
     * download button to find its link.
     */
    String bodyPart;
    ThumbnailAdapter adapter;
    FrameLayout bannerContainer;
    FrameLayout imageContainer;
    LinearLayout bodyLayout;
    LinearLayout editLayout;
    /**
     * Most recently added overlay; it stays null until the first thumbnail tap, which is why
     * cancel and done touch it inside try blocks.
     */
    ImageEditView editView;
    ImageView mainImage;
    LinearLayout bottomLayout;
    private Bitmap savedBitmap;

    /**
     * Every exit, including the on-screen back button, goes through this confirmation; Yes
     * finishes the activity, while No, the back key or a tap outside only dismisses the dialog
     * because it is cancelable.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Exit from this page");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                (dialog, id) -> finish());

        builder.setNegativeButton(
                "No",
                (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body);
        bannerContainer = findViewById(R.id.relative_banner_ad);
        // Any exception while building or loading the native ad is swallowed and failures are
        // ignored, so the screen works the same without an ad.
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(ad -> {
                // A fresh ad view is inflated for each loaded ad, and its subviews are registered
                // with the SDK before setNativeAd so the SDK knows which views show which asset.
                NativeAppInstallAdView adView = (NativeAppInstallAdView)getLayoutInflater()
                        .inflate(R.layout.photo_item_banner, null);
                adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                adView.setImageView(adView.findViewById(R.id.appinstall_image));
                adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                ((TextView)adView.getHeadlineView()).setText(ad.getHeadline());
                ((TextView)adView.getBodyView()).setText(ad.getBody());
                ((Button)adView.getCallToActionView()).setText(ad.getCallToAction());
                ((ImageView)adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                List<NativeAd.Image> images = ad.getImages();
                // The ad may carry no images; only the first one is shown when there is any.
                if (images.size() > 0) {
                    ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }
                adView.setNativeAd(ad);
                // Clearing the container first means a later ad replaces the earlier one instead
                // of stacking under it.
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {

        }

        chestButton = findViewById(R.id.chast);
        sixPackButton = findViewById(R.id.six);
        eightPackButton = findViewById(R.id.eghit);
        tattooButton = findViewById(R.id.tatto);
        mainImage = findViewById(R.id.mainimage);
        saveButton = findViewById(R.id.save);
        imageContainer = findViewById(R.id.getimage);
        backButton = findViewById(R.id.back);
        cancelButton = findViewById(R.id.cancel);
        doneButton = findViewById(R.id.done);
        bodyLayout = findViewById(R.id.body);
        chainButton = findViewById(R.id.chain);
        downloadButton = findViewById(R.id.download);
        editLayout = findViewById(R.id.imageedit);
        bottomLayout = findViewById(R.id.re);
        recyclerView = findViewById(R.id.recycler);

        progressBar = findViewById(R.id.progress5);
        selectedColor = getResources().getColor(R.color.selected_item);
        downloader = new Downloader(0);
        // Same folder for every pack, so a zip downloaded once is found again by the file.exists
        // check on later visits.
        storageDir = getExternalFilesDir("my musically");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The preview is a square 80 pixels narrower than the screen; on a 1080-pixel-wide display
        // the container becomes 1000 by 1000.
        final int width = displaymetrics.widthPixels - 80;
        mainImage.setBackground(null);
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // AppData.sharedBitmap has to be set before this activity starts; the scaling code further
        // down divides by its width and height as well.
        mainImage.setImageBitmap(AppData.sharedBitmap);

        imageContainer.getLayoutParams().height = width;
        imageContainer.getLayoutParams().width = width;
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans items for the entry whose name equals bodyPart and only queues it when
                // <name>.zip is not yet on disk, so a pack is never downloaded twice once saved.
                if (AppData.isNetworkAvailable(BodyActivity.this)) {
                    for (int i = 0; i < items.size(); i++) {
                        if (bodyPart.equals(items.get(i).name)) {
                            // The zip path built here must match the one onDownloadComplete builds
                            // from downloadName.
                            File file = new File(storageDir + "/" + items.get(i).name + ".zip");
                            if (!file.exists()) {
                                downloadName = items.get(i).name;
                                Uri uri = Uri.parse(items.get(i).link);
                                outputUri = Uri.parse(storageDir + "/" + items.get(i).name + ".zip");
                                DownloadTask task = new DownloadTask(uri);
                                task.destinationUri = outputUri;
                                task.priority = DownloadTask.DownloadPriority.HIGH;
                                task.tag = "Download6";
                                task.statusListener = downloadCallback;
                                // a new download is only queued when the previous one reports no download
                                if (downloader.getStatus(downloadId) == Downloader.STATUS_NOT_FOUND) {
                                    // downloadId changes only when a task is actually queued, so
                                    // callbacks keep matching the task still running.
                                    downloadId = downloader.add(task);
                                }
                            }
                        }
                    }
                } else {
                    // Without a network nothing is queued; only this toast is shown.
                    Toast.makeText(BodyActivity.this, "Check Internet Conaction", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tints this button, clears the tint on the other four, then rebuilds the thumbnail list
        // for "chest".
        chestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bodyPart = "chest";
                chestButton.setColorFilter(selectedColor);
                sixPackButton.setColorFilter(null);
                eightPackButton.setColorFilter(null);
                tattooButton.setColorFilter(null);
                chainButton.setColorFilter(null);
                // The list starts from AppData.getCategoryImages, and unpacked pack files are
                // appended after it, so built-in images keep the lowest indices.
                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir + "/" + bodyPart + "/temp/" + bodyPart);
                imagePaths = AppData.getCategoryImages(BodyActivity.this, bodyPart);
                // An existing unpack folder means the pack is already on the device, so the
                // download button is hidden.
                if (tempDir.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    // If listFiles returns null the loop throws, the catch leaves the previous
                    // adapter in place and the list is not refreshed.
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String name = tempFiles[i].getAbsolutePath();
                            imagePaths.add(name);
                        }
                        adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception ignored) {

                    }
                } else {
                    // Without the unpack folder only the built-in images are listed, and the
                    // download button is offered.
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
                // The thumbnail bar is shown only after a category has been chosen.
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same flow as chest for "six pack abs"; this string must match the pack's JSON name and
        // is also the folder name under storageDir.
        sixPackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bodyPart = "six pack abs";
                chestButton.setColorFilter(null);
                sixPackButton.setColorFilter(selectedColor);
                eightPackButton.setColorFilter(null);
                tattooButton.setColorFilter(null);
                chainButton.setColorFilter(null);
                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir + "/" + bodyPart + "/temp/" + bodyPart);
                imagePaths = AppData.getCategoryImages(BodyActivity.this, bodyPart);
                if (tempDir.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String name = tempFiles[i].getAbsolutePath();
                            imagePaths.add(name);
                        }
                        adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception ignored) {

                    }
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same flow as chest for "eight pack abs", with the string used both to match JSON and to
        // name folders.
        eightPackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bodyPart = "eight pack abs";
                chestButton.setColorFilter(null);
                sixPackButton.setColorFilter(null);
                eightPackButton.setColorFilter(selectedColor);
                tattooButton.setColorFilter(null);
                chainButton.setColorFilter(null);
                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir + "/" + bodyPart + "/temp/" + bodyPart);
                imagePaths = AppData.getCategoryImages(BodyActivity.this, bodyPart);
                if (tempDir.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String name = tempFiles[i].getAbsolutePath();
                            imagePaths.add(name);
                        }
                        adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception ignored) {

                    }
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same flow as chest for "tattoo".
        tattooButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bodyPart = "tattoo";
                chestButton.setColorFilter(null);
                sixPackButton.setColorFilter(null);
                eightPackButton.setColorFilter(null);
                tattooButton.setColorFilter(selectedColor);
                chainButton.setColorFilter(null);
                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir + "/" + bodyPart + "/temp/" + bodyPart);
                imagePaths = AppData.getCategoryImages(BodyActivity.this, bodyPart);
                if (tempDir.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String name = tempFiles[i].getAbsolutePath();
                            imagePaths.add(name);
                        }
                        adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception ignored) {

                    }
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same flow as chest for "chain".
        chainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bodyPart = "chain";
                chestButton.setColorFilter(null);
                sixPackButton.setColorFilter(null);
                eightPackButton.setColorFilter(null);
                tattooButton.setColorFilter(null);
                chainButton.setColorFilter(selectedColor);
                imagePaths = new ArrayList<>();
                tempDir = new File(storageDir + "/" + bodyPart + "/temp/" + bodyPart);
                imagePaths = AppData.getCategoryImages(BodyActivity.this, bodyPart);
                if (tempDir.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String name = tempFiles[i].getAbsolutePath();
                            imagePaths.add(name);
                        }
                        adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception ignored) {

                    }
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        // The toolbar back button shares the confirmation dialog of the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawing cache renders the container with the photo and any visible overlays.
                imageContainer.setDrawingCacheEnabled(true);
                // A mutable ARGB_8888 copy is stored in AppData.sharedBitmap so the next activity
                // reads the composed picture.
                AppData.sharedBitmap = imageContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                // A non-cancelable wait dialog covers the screen until the interstitial either
                // loads or fails.
                Dialog dialog = new Dialog(BodyActivity.this, R.style.AlertDialogCustom);
                dialog.setCancelable(false);
                LayoutInflater layoutInflater = (LayoutInflater)BodyActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View promptView = layoutInflater.inflate(R.layout.dialog_please_wait, null);
                dialog.setContentView(promptView);
                ProgressBar progressBar = promptView.findViewById(R.id.progress_bar);
                progressBar.setIndeterminateDrawable(BodyActivity.this.getResources().getDrawable(R.drawable.please_wait));
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                InterstitialAd interstitialAd = new InterstitialAd(BodyActivity.this);
                interstitialAd.setAdUnitId(AppData.interstitialAdUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                // Three outcomes: a loaded ad closes the wait dialog and is shown; a failed load
                // or a closed ad both open FaceEditingActivity, so the user moves on either way.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        dialog.dismiss();
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        dialog.dismiss();
                        Intent intent = new Intent(BodyActivity.this, FaceEditingActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so back from the next activity does not
                        // return here.
                        finish();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        Intent intent = new Intent(BodyActivity.this, FaceEditingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                interstitialAd.loadAd(adRequest);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Hides the current overlay and brings back the category and thumbnail bars;
                    // the overlay stays a child of imageContainer, only set to GONE. The catch
                    // covers a tap before any overlay exists, when editView is null.
                    if (editView.getVisibility() == View.VISIBLE) {
                        editView.setVisibility(View.GONE);
                        bodyLayout.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {

                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Renders the whole container, photo plus every visible overlay, into a new bitmap
                // the size of the container.
                savedBitmap = Bitmap.createBitmap(imageContainer.getWidth(),
                        imageContainer.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(savedBitmap);
                imageContainer.draw(canvas);
                // The flattened picture becomes the base image, so the overlay's current placement
                // is baked in.
                mainImage.setImageBitmap(savedBitmap);
                try {
                    if (editView.getVisibility() == View.VISIBLE) {
                        // The live overlay is hidden so it is not drawn a second time over its
                        // flattened copy.
                        editView.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {

                }
                bodyLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Set after the category handlers are created; those handlers read this field when
        // clicked, by which time it holds this listener.
        thumbnailListener = new ThumbnailAdapter.ThumbnailListener() {
            @Override
            public void onItemClick(int index) {
                // The five branches differ only in the category string; indices below 4 are loaded
                // through AppData.loadBitmap and higher ones are decoded as plain files, matching
                // the list order where built-in images come first.
                if (bodyPart.equals("chest")) {
                    if (index < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), BodyActivity.this);
                    } else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    }
                    // The overlay view takes the size of scaledBitmap, the preview size worked out
                    // at the end of onCreate, not the size of the chosen image.
                    imageWidth = scaledBitmap.getWidth();
                    imageHeight = scaledBitmap.getHeight();
                    editView = new ImageEditView(BodyActivity.this, selectedBitmap, imageWidth, imageHeight);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
                    editView.setLayoutParams(layoutParams);
                    // Each tap adds a new overlay on top; earlier ones stay in the container until
                    // they are hidden.
                    imageContainer.addView(editView);
                }
                if (bodyPart.equals("six pack abs")) {
                    if (index < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), BodyActivity.this);
                    } else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    }
                    imageWidth = scaledBitmap.getWidth();
                    imageHeight = scaledBitmap.getHeight();
                    editView = new ImageEditView(BodyActivity.this, selectedBitmap, imageWidth, imageHeight);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
                    editView.setLayoutParams(layoutParams);
                    imageContainer.addView(editView);
                }
                if (bodyPart.equals("eight pack abs")) {
                    if (index < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), BodyActivity.this);
                    } else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    }
                    imageWidth = scaledBitmap.getWidth();
                    imageHeight = scaledBitmap.getHeight();
                    editView = new ImageEditView(BodyActivity.this, selectedBitmap, imageWidth, imageHeight);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
                    editView.setLayoutParams(layoutParams);
                    imageContainer.addView(editView);
                }
                if (bodyPart.equals("tattoo")) {
                    if (index < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), BodyActivity.this);
                    } else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    }
                    imageWidth = scaledBitmap.getWidth();
                    imageHeight = scaledBitmap.getHeight();
                    editView = new ImageEditView(BodyActivity.this, selectedBitmap, imageWidth, imageHeight);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
                    editView.setLayoutParams(layoutParams);
                    imageContainer.addView(editView);
                }
                if (bodyPart.equals("chain")) {
                    if (index < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), BodyActivity.this);
                    } else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    }
                    imageWidth = scaledBitmap.getWidth();
                    imageHeight = scaledBitmap.getHeight();
                    editView = new ImageEditView(BodyActivity.this, selectedBitmap, imageWidth, imageHeight);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
                    editView.setLayoutParams(layoutParams);
                    imageContainer.addView(editView);
                }
                // Switches to the edit bar with done and cancel, hiding the category and thumbnail
                // bars while an overlay is active.
                editLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
                bodyLayout.setVisibility(View.INVISIBLE);
            }
        };

        // Works out a size that keeps the photo's aspect ratio, used only to size overlay views.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float bitmapWidth = AppData.sharedBitmap.getWidth();
        float bitmapHeight = AppData.sharedBitmap.getHeight();
        float widthRatio = bitmapWidth / bitmapHeight;
        float heightRatio = bitmapHeight / bitmapWidth;
        // keep the preview's aspect ratio, fitting either the screen height or the screen width
        if (!(bitmapWidth > screenWidth) && bitmapHeight > screenHeight) {
            screenWidth = screenHeight * widthRatio;
        } else {
            screenHeight = screenWidth * heightRatio;
        }
        // The false argument turns bilinear filtering off; only this bitmap's width and height are
        // read later.
        scaledBitmap = Bitmap.createScaledBitmap(AppData.sharedBitmap, (int) screenWidth, (int) screenHeight, false);
        items = new ArrayList<>();
        // The request URL comes from CipherClient.hello(); Volley delivers the response on the
        // main thread, so items is filled there.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(CipherClient.hello(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    // Each element needs "id", "name" and "link"; a missing key throws, and the
                    // catch keeps only the entries added before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        PhotoItem item = new PhotoItem();
                        item.id = jsonObject.getString("id");
                        item.name = jsonObject.getString("name");
                        item.link = jsonObject.getString("link");
                        items.add(item);
                    }
                } catch (Exception ignored) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse error only a toast is shown, and items stays empty.
                Toast.makeText(BodyActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }

    /**
     * Receives events for every task queued by this activity and acts on the current download only
     * where the task id equals downloadId.
     */
    final class DownloadCallback implements DownloadStatusListener {
        @Override
        public void onDownloadComplete(DownloadTask task) {
            int id = task.id;
            // The toast is shown for any finished task, even one that is not the current download.
            Toast.makeText(BodyActivity.this, "Complete", Toast.LENGTH_SHORT).show();
            if (id == downloadId) {
                progressBar.setVisibility(View.INVISIBLE);
                // Builds an extract command that unpacks storageDir/<name>.zip into
                // storageDir/<name>/temp/.
                String extractCommand = ZipExtractor.getExtractCommand(storageDir + "/" + downloadName + ".zip", storageDir + "/" + downloadName + "/temp/");
                // The command runs on an io thread and its exit code is handled on the main
                // thread, since the handler touches views; a nonzero code counts as a failed
                // unpack.
                Observable.create((ObservableOnSubscribe<Integer>) emitter -> emitter.onNext(P7ZipApi.executeCommand(extractCommand)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(exitCode -> {
                            // A pack that does not unpack is deleted, so a later tap downloads it again.
                            if (exitCode != 0) {
                                new File(storageDir + "/" + downloadName + ".zip").delete();
                            }
                            // Rebuilds the list for whichever category is selected now, using the
                            // same steps as the category buttons, so freshly unpacked files appear
                            // after the built-in images.
                            imagePaths = new ArrayList<>();
                            tempDir = new File(storageDir + "/" + bodyPart + "/temp/" + bodyPart);
                            imagePaths = AppData.getCategoryImages(BodyActivity.this, bodyPart);
                            if (tempDir.exists()) {
                                downloadButton.setVisibility(View.GONE);
                                tempFiles = tempDir.listFiles();
                                try {
                                    for (int i = 0; i < tempFiles.length; i++) {
                                        String name = tempFiles[i].getAbsolutePath();
                                        imagePaths.add(name);
                                    }
                                    adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setAdapter(adapter);
                                } catch (Exception ignored) {

                                }
                            } else {
                                downloadButton.setVisibility(View.VISIBLE);
                                adapter = new ThumbnailAdapter(BodyActivity.this, imagePaths, thumbnailListener);
                                recyclerView.setAdapter(adapter);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BodyActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                recyclerView.setLayoutManager(layoutManager);
                            }
                        });
            }
        }

        @Override
        public void onProgress(DownloadTask task, long downloadBytes, long totalBytes, int progress) {
            int id = task.id;
            progressBar.setVisibility(View.VISIBLE);
            // Each progress event is logged with task id, bytes so far, total bytes and percent.
            System.out.println("######## onProgress ###### " + id + " : " + downloadBytes + " : " + totalBytes + " : " + progress);
            if (id == downloadId) {
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            int id = task.id;
            Toast.makeText(BodyActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            if (id == downloadId) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Assigned in onCreate and passed to every ThumbnailAdapter built afterwards.
     */
    ThumbnailAdapter.ThumbnailListener thumbnailListener;
    /**
     * Bitmap of the last tapped thumbnail, handed to the new ImageEditView.
     */
    Bitmap selectedBitmap;

    /**
     * Overlay view size, copied from scaledBitmap on each thumbnail tap.
     */
    int imageWidth;
    int imageHeight;
    /**
     * Aspect-preserving copy of the photo made in onCreate; only its dimensions are used.
     */
    Bitmap scaledBitmap;
}
