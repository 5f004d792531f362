/*
 * Lets the user place a frame over the photo held in AppData.sharedBitmap, pick frames by
 * category, download extra frame packs, and pass the composed image on to FaceEditingActivity.
 * onCreate wires everything: a native ad, five category buttons that fill a horizontal thumbnail
 * list, a thumbnail listener that draws the chosen frame, a download button, and a Volley request
 * that fills the list of downloadable packs. A download goes to Downloader with
 * FrameDownloadListener. When it finishes, the listener unpacks the zip with P7ZipApi on a
 * background thread and rebuilds the thumbnails on the main thread. These paths share state
 * through fields, chiefly selectedFrame, imagePaths, adapter, frameName and downloadId.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.galnotor.manphotoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import com.hzy.libp7zip.P7ZipApi;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.Downloader;
import unnamed.DownloadTask;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;
import unnamed.ImageTouchListener;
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
 * Screen that composes a photo with a frame. The fields below carry state between the click
 * handlers, the JSON callback and the download listener, and each of them touches views only on
 * the main thread.
 */
public class FrameActivity extends BaseActivity{
    private ImageView beachButton;
    private ImageView loveButton;
    private ImageView birthdayButton;
    private ImageView borderButton;
    private ImageView saveButton;

    ImageView photoView;
    /**
     * Shows the chosen frame bitmap, drawn FIT_CENTER. onCreate first fills it with the incoming
     * photo, and a thumbnail pick later replaces that.
     */
    ImageView frameImage;
    RelativeLayout getImageLayout;
    /**
     * Category key set by the five category buttons: "magazine", "beach", "love", "birthday" or
     * "border". It stays null until one of them is tapped, and the download handler, the thumbnail
     * listener and the unpack callback all compare against it.
     */
    String selectedFrame;
    Bitmap selectedBitmap;
    LinearLayout frameListLayout;
    /**
     * Paths listed as thumbnails. onItemClick indexes into this field, so it must be the same list
     * the current adapter was built from. Every rebuild keeps that true by assigning the field
     * first and then creating the adapter from it.
     */
    ArrayList<String> imagePaths;
    ThumbnailAdapter adapter;
    /**
     * Folder of the current category's unpacked frames: externalDir/<category>/temp/<category>.
     * Whether it exists decides if the download button is hidden.
     */
    File tempFolder;
    File tempFiles[];
    RecyclerView recyclerView;
    /**
     * Click handler handed to every ThumbnailAdapter. It is assigned near the end of onCreate, and
     * adapters are only created from taps or callbacks that run after onCreate returns, so they
     * receive it already set.
     */
    ThumbnailAdapter.ThumbnailListener itemClickListener;
    private ImageView magazineButton;
    /**
     * Tint for the active category button. The other four buttons get a null filter.
     */
    private int selectedColor;
    /**
     * App-specific external directory. Packs are saved here as <name>.zip and unpacked into
     * <name>/temp/.
     */
    File externalDir;
    FrameLayout bannerAdContainer;
    private Downloader downloadManager;
    /**
     * Id of the last download added. It starts at 0 and changes only when Downloader reports
     * STATUS_NOT_FOUND for the stored id. The listener compares every callback's task id against
     * it.
     */
    private int downloadId;
    FrameDownloadListener downloadListener=new FrameDownloadListener();
    private ProgressBar progressBar;
    /**
     * Downloadable packs parsed from the JSON response. It is empty until the request succeeds, so
     * a download tap before then matches nothing.
     */
    List<PhotoItem> frames;
    ImageView downloadButton;
    /**
     * Name of the pack being downloaded. The unpack step builds both the zip path and the target
     * folder from it, but the thumbnail rebuild uses selectedFrame.
     */
    private String frameName;
    /**
     * Destination of the current download, externalDir/<name>.zip, the same path the existence
     * check tests.
     */
    private Uri downloadUri;
    private ImageView backButton;
    /**
     * Back asks for confirmation instead of leaving at once. Yes finishes the activity and No only
     * cancels the dialog. Because the dialog is cancelable, tapping outside it dismisses it too.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Exit from this page");
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();

}
    /**
     * Builds the screen and registers every handler. Almost all of this work runs later, on taps
     * or network callbacks, so the order mostly matters for the window setup and the listener
     * field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before a content view is set, so the title removal and
        // the fullscreen flags come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        imagePaths = new ArrayList<>();
        frames=new ArrayList<>();
        bannerAdContainer = findViewById(R.id.relative_banner_ad_small);
        // Loads one native app-install ad into the small banner container. Any exception while
        // building or loading it is swallowed and a failed load does nothing, so the screen works
        // without an ad.
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView)getLayoutInflater()
                            .inflate(R.layout.photo_item_banner, null);
                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                    ((TextView)adView.getHeadlineView()).setText(appInstallAd.getHeadline());
                    ((TextView)adView.getBodyView()).setText(appInstallAd.getBody());
                    ((Button)adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
                    ((ImageView)adView.getIconView()).setImageDrawable(
                            appInstallAd.getIcon().getDrawable());
                    // Only the first ad image is shown. When the ad has no images, the image view
                    // keeps whatever the layout gave it.
                    List<NativeAd.Image> images = appInstallAd.getImages();

                    if (images.size() > 0) {
                        ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    // The ad is bound to its view after every asset view is filled. The view then
                    // replaces whatever the container held.
                    adView.setNativeAd(appInstallAd);
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.addView(adView);
                }})
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode){}})
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        } catch (Exception e){}
        magazineButton = findViewById(R.id.magzin);
        beachButton = findViewById(R.id.beach);
        loveButton = findViewById(R.id.love);
        birthdayButton = findViewById(R.id.birthday);
        borderButton = findViewById(R.id.border);
        photoView= findViewById(R.id.image);
        frameImage= findViewById(R.id.suitimage);
        saveButton = findViewById(R.id.save);
        backButton= findViewById(R.id.back);
        frameListLayout = findViewById(R.id.rec);
        recyclerView = findViewById(R.id.recycler);
        selectedColor = getResources().getColor(R.color.selected_item);
        progressBar= findViewById(R.id.progress5);
        downloadManager = new Downloader(0);
        externalDir = getExternalFilesDir("my musically");
        downloadButton = findViewById(R.id.download);
        getImageLayout = findViewById(R.id.getimage);
        // The photo area is a square whose side is the screen width minus 80 pixels. For example,
        // a 1080-pixel-wide display gives a 1000 × 1000 layout.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = width-80;
        frameImage.setBackground(null);
        frameImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The frame view starts out showing the incoming photo. The photo view gets the same
        // bitmap after the listeners are set.
        frameImage.setImageBitmap(AppData.sharedBitmap);
        getImageLayout.getLayoutParams().height = height;
        getImageLayout.getLayoutParams().width = height;
        // Save snapshots the composed layout, waits on an interstitial ad, then opens
        // FaceEditingActivity.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The drawing cache holds the layout's rendered pixels. copy() makes a separate
                // mutable ARGB_8888 bitmap, which is stored in AppData.sharedBitmap for the next
                // screen.
                getImageLayout.setDrawingCacheEnabled(true);
                AppData.sharedBitmap = getImageLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
            final Dialog dialog = new Dialog(FrameActivity.this, R.style.AlertDialogCustom);
            // The wait dialog is not cancelable, so the user waits until an ad callback dismisses
            // it.
            dialog.setCancelable(false);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = mInflater.inflate(R.layout.dialog_please_wait, null);
            dialog.setContentView(dialogView);
            ProgressBar mProgressBar = dialogView.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
            dialog.show();
            // A transparent window background leaves only the progress drawable visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            final InterstitialAd interstitialAd = new InterstitialAd(FrameActivity.this);
            interstitialAd.setAdUnitId(AppData.interstitialAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();

            // Every callback path dismisses the wait dialog. A loaded ad is shown and navigation
            // waits for it to close, while a failed load navigates at once. Both navigation paths
            // finish this activity, so Back from the next screen does not return here.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    dialog.dismiss();
                    Intent intent = new Intent(FrameActivity.this, FaceEditingActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdLoaded() {

                    dialog.dismiss();
                    interstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    dialog.dismiss();
                    Intent intent = new Intent(FrameActivity.this, FaceEditingActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            interstitialAd.loadAd(adRequest);
            }
        });
        // Goes through the same confirmation dialog as the system Back key.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FrameActivity.this.onBackPressed();
            }
        });
        // Starts a download for each pack whose name equals the selected category and whose zip is
        // not already in externalDir. With no network it only shows a toast.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppData.isNetworkAvailable(FrameActivity.this)) {
                    // Before adding, each matching entry re-checks the status of the stored id, so
                    // the decision to add a task always rests on the most recent downloadId.
                    for (int j = 0; j < frames.size(); j++)
                        if ((selectedFrame.equals(frames.get(j).name)) && (!new File(externalDir + "/" + frames.get(j).name + ".zip").exists())) {
                            frameName = frames.get(j).name;
                            Uri uri = Uri.parse(frames.get(j).link);
                            // This destination matches the path used by the existence check above
                            // and by the unpack step.
                            downloadUri = Uri.parse(externalDir + "/" + frames.get(j).name + ".zip");
                            DownloadTask downloadTask = new DownloadTask(uri);
                            downloadTask.destinationUri = downloadUri;
                            downloadTask.priority = DownloadTask.DownloadPriority.DEFAULT;
                            downloadTask.tag = "Download6";
                            // All tasks report to the single FrameDownloadListener, which tells
                            // them apart by id.
                            downloadTask.statusListener = downloadListener;
                            int  downloadStatus = downloadManager.getStatus(downloadId);
                            // a new download starts only when the stored id reports no download
                            if (downloadStatus == Downloader.STATUS_NOT_FOUND) {
                                downloadId = downloadManager.add(downloadTask);
                            }
                        }
                }
                else {
                    Toast.makeText(FrameActivity.this,"Check Internet Conaction",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Selects the magazine category. It highlights this button, lists the bundled frames, and
        // appends unpacked ones if the pack has been extracted.
        magazineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedFrame = "magazine";
                magazineButton.setColorFilter(selectedColor);
                beachButton.setColorFilter(null);
                loveButton.setColorFilter(null);
                birthdayButton.setColorFilter(null);
                borderButton.setColorFilter(null);
                imagePaths = new ArrayList<>();
                // This folder is where extracted frames are expected for this category. Whether it
                // exists decides if the download button is needed.
                tempFolder = new File(externalDir + "/" + selectedFrame+"/"+"temp"+"/"+selectedFrame);
                // Bundled entries come first from AppData.getCategoryImages. Unpacked files are
                // appended after them and so get the higher indexes.
                imagePaths = AppData.getCategoryImages(FrameActivity.this, selectedFrame);
                if (tempFolder.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    // If listFiles returns null, the loop throws. The empty catch swallows it, and
                    // the recycler keeps its previous adapter and layout manager.
                    tempFiles = tempFolder.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String filePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(filePath);
                        }
                        // A new adapter is built over the list just assigned to imagePaths, which
                        // keeps onItemClick's indexes in step with what is shown.
                        adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                }
                else{
                    // Without the unpacked folder, the download button is shown and only the
                    // bundled entries are listed.
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
                // The thumbnail strip stays hidden until the first category tap.
                frameListLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same steps as the magazine handler, for the "beach" category.
        beachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFrame = "beach";
                magazineButton.setColorFilter(null);
                beachButton.setColorFilter(selectedColor);
                loveButton.setColorFilter(null);
                birthdayButton.setColorFilter(null);
                borderButton.setColorFilter(null);
                imagePaths = new ArrayList<>();
                tempFolder = new File(externalDir + "/" + selectedFrame+"/"+"temp"+"/"+selectedFrame);
                imagePaths = AppData.getCategoryImages(FrameActivity.this, selectedFrame);
                if (tempFolder.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempFolder.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String filePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(filePath);
                        }
                        adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                }
                else{
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
                frameListLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same steps as the magazine handler, for the "love" category.
        loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFrame = "love";
                magazineButton.setColorFilter(null);
                beachButton.setColorFilter(null);
                loveButton.setColorFilter(selectedColor);
                birthdayButton.setColorFilter(null);
                borderButton.setColorFilter(null);
                imagePaths = new ArrayList<>();
                tempFolder = new File(externalDir + "/" + selectedFrame+"/"+"temp"+"/"+selectedFrame);
                imagePaths = AppData.getCategoryImages(FrameActivity.this, selectedFrame);
                if (tempFolder.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempFolder.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String filePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(filePath);
                        }
                        adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                }
                else{
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
                frameListLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same steps as the magazine handler, for the "birthday" category.
        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFrame = "birthday";
                magazineButton.setColorFilter(null);
                beachButton.setColorFilter(null);
                loveButton.setColorFilter(null);
                birthdayButton.setColorFilter(selectedColor);
                borderButton.setColorFilter(null);
                imagePaths = new ArrayList<>();
                tempFolder = new File(externalDir + "/" + selectedFrame+"/"+"temp"+"/"+selectedFrame);
                imagePaths = AppData.getCategoryImages(FrameActivity.this, selectedFrame);
                if (tempFolder.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempFolder.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String filePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(filePath);
                        }
                        adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                }
                else{
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
                frameListLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same steps as the magazine handler, for the "border" category.
        borderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFrame = "border";
                magazineButton.setColorFilter(null);
                beachButton.setColorFilter(null);
                loveButton.setColorFilter(null);
                birthdayButton.setColorFilter(null);
                borderButton.setColorFilter(selectedColor);
                imagePaths = new ArrayList<>();
                tempFolder = new File(externalDir + "/" + selectedFrame+"/"+"temp"+"/"+selectedFrame);
                imagePaths = AppData.getCategoryImages(FrameActivity.this, selectedFrame);
                if (tempFolder.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempFolder.listFiles();
                    try {
                        for (int i = 0; i < tempFiles.length; i++) {
                            String filePath = tempFiles[i].getAbsolutePath();
                            imagePaths.add(filePath);
                        }
                        adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                }
                else{
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(FrameActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrameActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                }

                frameListLayout.setVisibility(View.VISIBLE);
            }
        });

        // The photo view shows the incoming bitmap underneath the frame view.
        photoView.setImageBitmap(AppData.sharedBitmap);
        // Draws the tapped thumbnail as the frame. It is assigned here, before any adapter exists,
        // because adapters copy the field when they are built.
        itemClickListener = new ThumbnailAdapter.ThumbnailListener() {
            @Override
            public void onItemClick(int index) {

                // The five branches differ only in the category they match, and just one matches
                // because selectedFrame holds a single value. Indexes below 4 load through
                // AppData.loadBitmap, while higher ones are decoded straight from the file path.
                // For example, if getCategoryImages gave four entries, index 5 decodes the second
                // unpacked file.
                if (selectedFrame.equals("magazine")) {
                    if (index<4)
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), FrameActivity.this);
                    else
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    frameImage.setImageBitmap(selectedBitmap);
                    // A new ImageTouchListener is attached to the photo view on every pick,
                    // replacing the previous one.
                    photoView.setOnTouchListener(new ImageTouchListener());
                }
                if (selectedFrame.equals("beach")) {
                    if (index<4)
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), FrameActivity.this);
                    else
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    frameImage.setImageBitmap(selectedBitmap);
                    photoView.setOnTouchListener(new ImageTouchListener());
                }
                if (selectedFrame.equals("love")) {
                    if (index<4)
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), FrameActivity.this);
                    else
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    frameImage.setImageBitmap(selectedBitmap);
                    photoView.setOnTouchListener(new ImageTouchListener());
                }
                if (selectedFrame.equals("birthday")) {
                    if (index<4)
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), FrameActivity.this);
                    else
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    frameImage.setImageBitmap(selectedBitmap);
                    photoView.setOnTouchListener(new ImageTouchListener());
                }

                if (selectedFrame.equals("border")) {
                    if (index<4)
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(index), FrameActivity.this);
                    else
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                    frameImage.setImageBitmap(selectedBitmap);
                    photoView.setOnTouchListener(new ImageTouchListener());
                    // Only this branch re-shows the strip, which is already visible after any
                    // category tap.
                    frameListLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        // frames is reset just before the request, so the response is the only thing that fills
        // it.
        frames = new ArrayList<>();
        // Fetches the pack list from the URL returned by CipherClient.hello(). Volley delivers
        // both the response and the error on the main thread.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(CipherClient.hello(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    // Each element needs id, name and link. The first element missing one throws
                    // and ends the loop, and the items parsed before it stay in frames.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject ob = (JSONObject) jsonArray.get(i);
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.id = ob.getString("id");
                        photoItem.name = ob.getString("name");
                        photoItem.link = ob.getString("link");
                        frames.add(photoItem);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure frames stays empty, so download taps find no match.
                Toast.makeText(FrameActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        // A new request queue is made each time onCreate runs, and the request starts once it is
        // added.
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }

    /**
     * Receives Downloader callbacks for every task added from this screen. It updates the UI only
     * for the task whose id matches the stored downloadId, except that any progress callback makes
     * the bar visible.
     */
    final class FrameDownloadListener implements unnamed.DownloadStatusListener {

        /**
         * On completion of the tracked task, this hides the bar, unpacks the zip off the main
         * thread, then rebuilds the thumbnails. The "Complete" toast appears for any task.
         */
        @Override
        public final void onDownloadComplete(DownloadTask downloadTask) {
            // This local shadows the field, so the comparison below names
            // FrameActivity.this.downloadId explicitly.
            final int downloadId = downloadTask.id;
            Toast.makeText(FrameActivity.this,"Complete",Toast.LENGTH_SHORT).show();
            if (downloadId == FrameActivity.this.downloadId) {
                progressBar.setVisibility(View.GONE);
                final FrameActivity activity=FrameActivity.this;
                // The command reads externalDir/<frameName>.zip and writes into
                // externalDir/<frameName>/temp/. The rebuild below looks in
                // externalDir/<selectedFrame>/temp/<selectedFrame>, so the new files appear only
                // when the archive holds a folder named after that category and that category is
                // still selected.
                final String zipCommand=ZipExtractor.getExtractCommand(externalDir+"/"+frameName+".zip",externalDir+"/"+frameName+"/temp/");
                // executeCommand blocks, so it runs on the io scheduler. Its exit state is
                // observed on the main thread, where views may be changed.
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        int state = P7ZipApi.executeCommand(zipCommand);
                        emitter.onNext(state);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer outputState) throws Exception {
                                // A pack that does not unpack is deleted, so a later tap downloads it again.
                                if (!outputState.equals(0)) {
                                    new File(externalDir + "/" + frameName + ".zip").delete();
                                }

                                // Rebuilds the list for whichever category is selected now, using
                                // the same steps as a category tap.
                                imagePaths = new ArrayList<>();
                                tempFolder = new File(externalDir + "/" + selectedFrame+"/"+"temp"+"/"+selectedFrame);
                                imagePaths = AppData.getCategoryImages(activity, selectedFrame);
                                if (tempFolder.exists()) {
                                    downloadButton.setVisibility(View.GONE);
                                    tempFiles = tempFolder.listFiles();
                                    try {
                                        for (int i = 0; i < tempFiles.length; i++) {
                                            String filePath = tempFiles[i].getAbsolutePath();
                                            imagePaths.add(filePath);
                                        }
                                        adapter = new ThumbnailAdapter(activity, imagePaths, itemClickListener);
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                        recyclerView.setLayoutManager(linearLayoutManager);
                                        recyclerView.setAdapter(adapter);
                                    } catch (Exception e) {
                                    }
                                }
                                else{
                                    downloadButton.setVisibility(View.VISIBLE);
                                    adapter = new ThumbnailAdapter(activity, imagePaths, itemClickListener);
                                    recyclerView.setAdapter(adapter);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                }

                            }
                        });
            }
        }

        /**
         * A failure for the tracked task resets and hides the progress bar. Since no zip was
         * written, whether a retry tap adds a new task depends on what Downloader.getStatus
         * reports for the stored id.
         */
        @Override
        public final void onDownloadFailed(DownloadTask downloadTask) {
            // This local shadows the field; the check below compares against
            // FrameActivity.this.downloadId.
            final int downloadId = downloadTask.id;
            Toast.makeText(FrameActivity.this,"Failed",Toast.LENGTH_SHORT).show();
            if (downloadId == FrameActivity.this.downloadId) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);

            }
        }
        /**
         * Any task's progress makes the bar visible, but only the tracked task sets its value. The
         * progress figure goes straight to setProgress, so the bar's maximum sets the scale.
         */
        @Override
        public final void onProgress(DownloadTask downloadTask, long  curBytes, long  totalBytes, int progress) {
            final int downloadId = downloadTask.id;
            progressBar.setVisibility(View.VISIBLE);
            // Logs the id, byte counts and percentage for every task to standard output.
            System.out.println("######## onProgress ###### "+downloadId+" : "+curBytes+" : "+totalBytes+" : "+progress);
            if (downloadId == FrameActivity.this.downloadId) {
                progressBar.setProgress(progress);
            }

        }

    }

    }
