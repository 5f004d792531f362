/*
 * Lets the user lay a clothing overlay from one of five categories over a shared photo, then save
 * the result and move on to FaceEditingActivity. onCreate wires every view. Each category button
 * fills the horizontal thumbnail list from AppData.getCategoryImages plus any files unpacked
 * earlier into that category's temp folder. Tapping a thumbnail shows it in suitImage and switches
 * to the edit bar. A remote JSON list maps pack names to download links; the download button
 * fetches the pack whose name matches the current category. SuitDownloadListener then unpacks it
 * with p7zip on a background thread and rebuilds the list on the main thread.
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
import io.reactivex.functions.Consumer;
import unnamed.DownloadStatusListener;
import unnamed.DownloadTask;
import unnamed.Downloader;
import io.reactivex.ObservableEmitter;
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
 * Shared state links the handlers: selectedCategory is written by the category buttons and read by
 * the thumbnail, download and extraction callbacks. imagePaths is the list the current adapter
 * indexes by position.
 */
public class SuitActivity extends BaseActivity {

    ImageView photoImage, suitImage;
    RecyclerView recyclerView;
    ThumbnailAdapter adapter;
    ThumbnailAdapter.ThumbnailListener itemClickListener;
    /**
     * Replaced, not cleared, on each category switch, so each adapter keeps the list it was built
     * with.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    LinearLayout dressLayout, editLayout;
    private ImageView saveButton,backButton;
    private ImageView tshirtButton, suitButton, formalButton, traditionalButton, policeButton, cancelButton, doneButton;
    ImageView downloadButton;
    FrameLayout captureFrame, bannerAdContainer;
    /**
     * Last overlay decoded from a thumbnail tap, kept here after being set into suitImage.
     */
    Bitmap selectedBitmap;
    /**
     * Stays null until a category button is tapped; after that it holds one of "suit", "police",
     * "traditional", "t-shirt" or "formal".
     */
    String selectedCategory;
    /**
     * Tint used to mark the active category button; the other four get a null filter.
     */
    private int selectedColor;
    /**
     * A single listener instance is attached to every DownloadTask, so each callback compares task
     * ids with downloadId before touching the progress bar.
     */
    SuitDownloadListener downloadListener = new SuitDownloadListener();
    File appDir, tempDir;
    /**
     * Starts at 0 and is overwritten only when downloader.add accepts a new task.
     */
    private int downloadId;
    /**
     * Filled asynchronously by the Volley response in onCreate; until it arrives, the download
     * button loop finds no match and does nothing.
     */
    List<PhotoItem> suitItems = new ArrayList<>();
    private Downloader downloader;
    /**
     * Name of the pack last handed to the downloader; the completion handler uses it to find both
     * the zip and the extraction target.
     */
    private String selectedItemName;
   private Uri downloadUri;
    private ProgressBar progressBar;
    private LinearLayout bottomLayout;
    /**
     * Files listed from tempDir by the most recent category load.
     */
    File[] tempFiles;
    /**
     * Asks for confirmation before leaving. Yes finishes the activity, and No only cancels the
     * dialog. The on-screen back button also routes through here.
     */
    @Override
    public void onBackPressed()
    {


        final AlertDialog.Builder builder= new AlertDialog.Builder(SuitActivity.this);
        builder.setMessage("Exit from this page");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the whole screen in a fixed order. It starts a native ad load, binds views, shows the
     * shared photo in a square frame, and installs click handlers. Last, it requests the pack
     * list. itemClickListener is assigned after the category handlers are installed, but those
     * handlers read the field only when clicked, which happens after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suit);
        bannerAdContainer=(FrameLayout)findViewById(R.id.relative_banner_ad);
        // Ad setup is wrapped so that any exception during builder creation or loading is
        // swallowed and the rest of onCreate still runs.
        try {
            AdLoader.Builder builder1 = new AdLoader.Builder(this, AppData.nativeAdUnitId);

            // Only app-install native ads are requested. When one arrives, it is inflated into a
            // fresh view and replaces whatever the banner container held.
            builder1.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    NativeAppInstallAdView installAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.photo_item_banner, null);

                    // The asset views must be registered on the ad view before setNativeAd so the
                    // SDK knows which child views display which assets.
                    installAdView.setHeadlineView(installAdView.findViewById(R.id.appinstall_headline));
                    installAdView.setImageView(installAdView.findViewById(R.id.appinstall_image));
                    installAdView.setBodyView(installAdView.findViewById(R.id.appinstall_body));
                    installAdView.setCallToActionView(installAdView.findViewById(R.id.appinstall_call_to_action));
                    installAdView.setIconView(installAdView.findViewById(R.id.appinstall_app_icon));

                    ((TextView) installAdView.getHeadlineView()).setText(ad.getHeadline());

                    ((TextView) installAdView.getBodyView()).setText(ad.getBody());
                    ((Button) installAdView.getCallToActionView()).setText(ad.getCallToAction());
                    ((ImageView) installAdView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

                    // The large image is optional. With an empty list, the image view keeps its
                    // layout default.
                    List<NativeAd.Image> images = ad.getImages();

                    if (images.size() > 0) {
                        ((ImageView) installAdView.getImageView()).setImageDrawable(
                                images.get(0).getDrawable());
                    }

                    // Assign native ad object to the native view.
                    installAdView.setNativeAd(ad);

                    // Add the installAdView into the app's view hierarchy.
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.addView(installAdView);
                }
            });
            // Load failures are ignored, leaving the banner container as inflated.
            AdLoader adLoader = builder1.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
        catch (Exception e)
        {

        }
        suitButton = (ImageView) findViewById(R.id.suit);
        policeButton = (ImageView) findViewById(R.id.police);
        traditionalButton = (ImageView) findViewById(R.id.traditionl);
        formalButton = (ImageView) findViewById(R.id.formal);
        tshirtButton = (ImageView) findViewById(R.id.tshirt);
        photoImage = (ImageView) findViewById(R.id.image);
        suitImage = (ImageView) findViewById(R.id.suitimage);
        saveButton = (ImageView) findViewById(R.id.save);
        backButton = (ImageView)findViewById(R.id.back);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        doneButton = (ImageView) findViewById(R.id.done);
        dressLayout = (LinearLayout) findViewById(R.id.dress);
        editLayout = (LinearLayout) findViewById(R.id.imageedit);
        bottomLayout = (LinearLayout) findViewById(R.id.re);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        captureFrame = (FrameLayout) findViewById(R.id.getimage);
        downloadButton = (ImageView)findViewById(R.id.download);
        progressBar = (ProgressBar)findViewById(R.id.progress5);
        // The argument 0 is passed through to Downloader unchanged.
        downloader = new Downloader(0);
        selectedColor = getResources().getColor(R.color.selected_item);
        // App-specific external directory. Downloaded zips land directly in it as <name>.zip, and
        // extracted packs go under <name>/temp/.
        appDir = getExternalFilesDir("my musically");

        // Screen width in pixels, used to make the capture frame a square as wide as the display.
        // For example, a 1080-pixel-wide screen gives a 1080 × 1080 frame.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        photoImage.setBackground(null);
        photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Shows the bitmap currently held in AppData.sharedBitmap. Saving later overwrites that
        // same field with the composed frame.
        photoImage.setImageBitmap(AppData.sharedBitmap);
        captureFrame.getLayoutParams().height = width;
        captureFrame.getLayoutParams().width = width;

        // Save flow: snapshot the frame, show a non-cancelable wait dialog, then load an
        // interstitial. Whether the ad closes or fails to load, the result is the same:
        // FaceEditingActivity starts and this activity finishes.
        saveButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {

                                              final SuitActivity activity = SuitActivity.this;
                                              // The drawing cache of captureFrame includes both
                                              // photoImage and the suitImage overlay, so the
                                              // snapshot is the composed picture.
                                              activity.captureFrame.setDrawingCacheEnabled(true);
                                              // Copying gives an ARGB_8888 mutable bitmap that is
                                              // independent of the view's cache. This matters
                                              // because that cache can be rebuilt or freed once
                                              // the view changes or the activity finishes.
                                              AppData.sharedBitmap = activity.captureFrame.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

                                              // Non-cancelable, so the user cannot dismiss it
                                              // while the ad request is pending.
                                              final Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);
                                              dialog.setCancelable(false);
                                              LayoutInflater inflater = (LayoutInflater) getSystemService
                                                      (Context.LAYOUT_INFLATER_SERVICE);
                                              View dialogView = inflater.inflate(R.layout.dialog_please_wait, null);
                                              dialog.setContentView(dialogView);
                                              ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
                                              progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
                                              dialog.show();
                                              // Set after show because the dialog window is
                                              // available for styling only once the dialog has
                                              // been created.
                                              dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                              // A new interstitial is built per save tap, so
                                              // repeated taps each start their own request.
                                              final InterstitialAd ad = new InterstitialAd(activity);
                                              ad.setAdUnitId(AppData.interstitialAdUnitId);
                                              AdRequest adRequest = new AdRequest.Builder()
                                                      .build();
                                              ad.setAdListener(new AdListener() {
                                                  // Navigation happens only here or in
                                                  // onAdFailedToLoad. onAdLoaded just swaps the wait
                                                  // dialog for the ad, and closing the ad then lands
                                                  // here.
                                                  @Override
                                                  public void onAdClosed() {
                                                      super.onAdClosed();
                                                      dialog.dismiss();
                                                      Intent intent = new Intent(activity, FaceEditingActivity.class);
                                                      startActivity(intent);
                                                      finish();
                                                  }

                                                  @Override
                                                  public void onAdFailedToLoad(int i) {
                                                      super.onAdFailedToLoad(i);
                                                      dialog.dismiss();
                                                      Intent intent = new Intent(activity, FaceEditingActivity.class);
                                                      startActivity(intent);
                                                      finish();

                                                  }

                                                  @Override
                                                  public void onAdLoaded() {
                                                      dialog.dismiss();
                                                      ad.show();

                                                  }
                                              });

                                              ad.loadAd(adRequest);

                                          }
                                      }

        );

        // Done keeps the overlay in suitImage but returns to the category bar. It also detaches
        // the touch listener so the photo can no longer be moved.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dressLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.INVISIBLE);
                photoImage.setOnTouchListener(null);
            }
        });

        // Scans every remote item whose name equals the current category. An item is queued only
        // when its zip is not already on disk. For example, with category "suit", the zip is
        // appDir/suit.zip, and extraction later writes under appDir/suit/temp/.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, only a toast is shown and nothing is queued.
                if(AppData.isNetworkAvailable(SuitActivity.this)) {
                    for (int i = 0;  i < suitItems.size() ; i++) {

                        if(selectedCategory.equals(suitItems.get(i).name)) {

                            File file=new File(appDir + "/" + suitItems.get(i).name + ".zip");
                            if(!file.exists()) {

                                selectedItemName = suitItems.get(i).name;
                                Uri uri = Uri.parse(suitItems.get(i).link);
                                downloadUri = Uri.parse(appDir + "/" + suitItems.get(i).name + ".zip");
                                DownloadTask downloadTask = new DownloadTask(uri);
                                downloadTask.destinationUri= downloadUri;
                                downloadTask.priority = DownloadTask.DownloadPriority.HIGH;
                                downloadTask.tag = "Download6";
                                downloadTask.statusListener = downloadListener;
                                // A task is added only when the downloader reports
                                // STATUS_NOT_FOUND for the last stored id. While that earlier task
                                // is still known to the downloader, further taps queue nothing.
                                if (downloader.getStatus(downloadId) == Downloader.STATUS_NOT_FOUND) {
                                    downloadId = downloader.add(downloadTask);
                                }
                            }
                        }
                    }
                }else{
                    Toast.makeText(SuitActivity.this,"Check Internet Conaction",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Cancel discards the overlay by clearing suitImage, then returns to the category bar.
        // Unlike done, it does not remove the photo's touch listener.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suitImage.setImageBitmap(null);
                dressLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        // The five category handlers share one pattern; only the category string and the
        // highlighted button differ. The list starts from AppData.getCategoryImages, and unpacked
        // files are appended after it. For example, three built-in images plus two unpacked files
        // give positions 0–2 and 3–4.
        suitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "suit";
                imagePaths = new ArrayList<>();
                // Unpacked images are expected at appDir/<category>/temp/<category>. Because the
                // download extracts appDir/<category>.zip into appDir/<category>/temp/, this is
                // the folder inside that target named after the category.
                String appDirStr = appDir + "/" + selectedCategory + "/temp/" + selectedCategory;
                tempDir = new File(appDirStr);
                imagePaths = AppData.getCategoryImages(SuitActivity.this, selectedCategory);
                // An existing folder means the pack was already unpacked, so the download button
                // is hidden. Otherwise the button is shown and only the built-in images are
                // listed.
                if(tempDir.exists()) {

                    downloadButton.setVisibility(View.GONE);
                    // Files come in whatever order listFiles returns them; no sorting is applied.
                    // If anything in the try block throws, the catch leaves the previous adapter
                    // on screen.
                    tempFiles = tempDir.listFiles();
                    try
                    {
                        for(int i=0; i < tempFiles.length; i++)
                        {
                            String imgLoc = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imgLoc);
                        }
                        adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(horizontalManager);
                        recyclerView.setAdapter(adapter);

                    }
                    catch (Exception e)
                    {
                    }

                }else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(horizontalManager);
                }
                // Exactly one category button carries the tint at a time.
                suitButton.setColorFilter(selectedColor);
                policeButton.setColorFilter(null);
                traditionalButton.setColorFilter(null);
                tshirtButton.setColorFilter(null);
                formalButton.setColorFilter(null);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same flow as the suit handler, for the "police" category.
        policeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "police";
                imagePaths = new ArrayList<>();
                String appDirStr = appDir + "/" + selectedCategory + "/temp/" + selectedCategory;
                tempDir = new File(appDirStr);
                imagePaths = AppData.getCategoryImages(SuitActivity.this, selectedCategory);
                if(tempDir.exists()) {

                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try
                    {
                        for(int i=0; i < tempFiles .length; i++)
                        {
                            String imgLoc = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imgLoc);
                        }
                        adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(horizontalManager);
                        recyclerView.setAdapter(adapter);

                    }
                    catch (Exception e)
                    {
                    }

                }else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(horizontalManager);
                }
                suitButton.setColorFilter(null);
                policeButton.setColorFilter(selectedColor);
                traditionalButton.setColorFilter(null);
                tshirtButton.setColorFilter(null);
                formalButton.setColorFilter(null);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        // Same flow as the suit handler, for the "traditional" category.
        traditionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "traditional";
                imagePaths = new ArrayList<>();
                String appDirStr = appDir + "/" + selectedCategory + "/temp/" + selectedCategory;
                tempDir = new File(appDirStr);
                imagePaths = AppData.getCategoryImages(SuitActivity.this, selectedCategory);
                if(tempDir.exists()) {

                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try
                    {
                        for(int i=0; i < tempFiles .length; i++)
                        {
                            String imgLoc = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imgLoc);
                        }
                        adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(horizontalManager);
                        recyclerView.setAdapter(adapter);
                    }
                    catch (Exception e)
                    {
                    }

                }else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(horizontalManager);
                }
                suitButton.setColorFilter(null);
                policeButton.setColorFilter(null);
                traditionalButton.setColorFilter(selectedColor);
                tshirtButton.setColorFilter(null);
                formalButton.setColorFilter(null);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        // Same flow as the suit handler, for the "t-shirt" category, whose folder is
        // appDir/t-shirt/temp/t-shirt.
        tshirtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "t-shirt";
                imagePaths = new ArrayList<>();
                String appDirStr = appDir + "/" + selectedCategory + "/temp/" + selectedCategory;
                tempDir = new File(appDirStr);
                imagePaths = AppData.getCategoryImages(SuitActivity.this, selectedCategory);
                if(tempDir.exists()) {

                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try
                    {
                        for(int i=0; i < tempFiles .length; i++)
                        {
                            String imgLoc = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imgLoc);
                        }
                        adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(horizontalManager);
                        recyclerView.setAdapter(adapter);
                    }
                    catch (Exception e)
                    {
                    }

                }else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(horizontalManager);
                }
                suitButton.setColorFilter(null);
                policeButton.setColorFilter(null);
                traditionalButton.setColorFilter(null);
                tshirtButton.setColorFilter(selectedColor);
                formalButton.setColorFilter(null);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        // Same flow as the suit handler, for the "formal" category.
        formalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "formal";
                imagePaths = new ArrayList<>();
                String appDirStr = appDir + "/" + selectedCategory + "/temp/" + selectedCategory;
                tempDir = new File(appDirStr);
                imagePaths = AppData.getCategoryImages(SuitActivity.this, selectedCategory);
                if(tempDir.exists()) {

                    downloadButton.setVisibility(View.GONE);
                    tempFiles = tempDir.listFiles();
                    try
                    {
                        for(int i=0; i < tempFiles .length; i++)
                        {
                            String imgLoc = tempFiles[i].getAbsolutePath();
                            imagePaths.add(imgLoc);
                        }
                        adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                        LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(horizontalManager);
                        recyclerView.setAdapter(adapter);
                    }
                    catch (Exception e)
                    {
                    }

                }else {
                    downloadButton.setVisibility(View.VISIBLE);
                    adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(horizontalManager);
                }
                suitButton.setColorFilter(null);
                policeButton.setColorFilter(null);
                traditionalButton.setColorFilter(null);
                tshirtButton.setColorFilter(null);
                formalButton.setColorFilter(selectedColor);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Turns a thumbnail tap into the overlay and switches to the edit bar. The five branches
        // test distinct strings, so at most one runs. If no category matched, the edit bar still
        // appears with the previous overlay.
        itemClickListener = new ThumbnailAdapter.ThumbnailListener() {
            @Override
            public void onItemClick(int position) {


                if(selectedCategory.equals("suit")) {
                    // Positions 0–3 are loaded through AppData.loadBitmap, and later positions are
                    // decoded straight from their file path. For example, position 5 goes to
                    // BitmapFactory.decodeFile(imagePaths.get(5)).
                    if(position < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position), SuitActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    suitImage.setImageBitmap(selectedBitmap);
                    // A new ImageTouchListener is attached to the photo on each tap; the done
                    // button removes it again.
                    photoImage.setOnTouchListener(new ImageTouchListener());
                }
                if(selectedCategory.equals("police")) {

                    if(position < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position), SuitActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    suitImage.setImageBitmap(selectedBitmap);
                    photoImage.setOnTouchListener(new ImageTouchListener());
                }

                if(selectedCategory.equals("traditional")) {

                    if(position < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position), SuitActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    suitImage.setImageBitmap(selectedBitmap);
                    photoImage.setOnTouchListener(new ImageTouchListener());
                }

                if(selectedCategory.equals("t-shirt")) {
                    if(position < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position), SuitActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    suitImage.setImageBitmap(selectedBitmap);
                    photoImage.setOnTouchListener(new ImageTouchListener());
                }

                if(selectedCategory.equals("formal")) {
                    if(position < 4) {
                        selectedBitmap = AppData.loadBitmap(imagePaths.get(position), SuitActivity.this);
                    }else {
                        selectedBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    suitImage.setImageBitmap(selectedBitmap);
                    photoImage.setOnTouchListener(new ImageTouchListener());
                }
                // The edit bar (cancel and done) and the category bar share space: one is visible
                // while the other is INVISIBLE.
                editLayout.setVisibility(View.VISIBLE);
                dressLayout.setVisibility(View.INVISIBLE);
            }
        };

        // The list is reset here and filled only by the response below. Items are appended, so a
        // second response would add duplicates rather than replace the list.
        suitItems = new ArrayList<>();
        // GET request for a JSON array whose URL comes from CipherClient.hello(). Each element
        // must carry string fields id, name and link.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(CipherClient.hello(),

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        JSONObject jsonObject;
                        PhotoItem photoItem;
                        try {
                            // A malformed element throws out of the loop into the empty catch.
                            // Items parsed before it stay in suitItems, and later ones are
                            // skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                jsonObject = (JSONObject) jsonArray.get(i);
                                photoItem = new PhotoItem();
                                photoItem.id = jsonObject.getString("id");
                                photoItem.name = jsonObject.getString("name");
                                photoItem.link = jsonObject.getString("link");

                                suitItems.add(photoItem);

                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {

            // Any network or parse error from Volley shows a short "Failed" toast and leaves
            // suitItems empty.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SuitActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        // A new request queue is created for this single request.
        Volley.newRequestQueue(SuitActivity.this).add(jsonArrayRequest);
    }

    /**
     * Receives callbacks for every task this activity adds. The toasts fire for any task, while
     * progress bar updates and extraction happen only for the task whose id equals downloadId.
     */
    final class SuitDownloadListener implements DownloadStatusListener {

        @Override
        public void onDownloadComplete(DownloadTask downloadTask) {

            int id = downloadTask.id;
            Toast.makeText(SuitActivity.this,"Complete",Toast.LENGTH_SHORT).show();;
            if(id == downloadId) {
                progressBar.setVisibility(View.INVISIBLE);
                // unpack the downloaded zip in the background, then reload the selected category
                final String extractPath = ZipExtractor.getExtractCommand(appDir + "/" + selectedItemName +
                        ".zip", appDir + "/" + selectedItemName + "/temp/");
                // The 7-Zip command runs on the io scheduler, and its integer status is delivered
                // on the main thread, where views may be changed. Only onNext is emitted, with no
                // onComplete or error path.
                Observable.create(new ObservableOnSubscribe<Integer >() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // A status of 0 is treated as success; any other value leads to the zip
                        // being deleted.
                        int status = P7ZipApi.executeCommand(extractPath);
                        emitter.onNext(status);
                    }
                })  .subscribeOn(Schedulers.io())            .observeOn(AndroidSchedulers.mainThread())            .subscribe(new Consumer<Integer >() {
                    @Override
                    public void accept(Integer  value) throws Exception {
                        // A pack that does not unpack is deleted, so a later tap downloads it again.
                        if (value != 0) {
                            new File(appDir + "/" + selectedItemName + ".zip").delete();
                        }

                        // Rebuilds the list for whichever category is selected now, which can
                        // differ from selectedItemName if the user switched categories during the
                        // download. The steps mirror the category button handlers, except that the
                        // button tints and bottom bar are left alone.
                        imagePaths = new ArrayList<>();
                        String appDirStr = appDir + "/" + selectedCategory + "/temp/" + selectedCategory;
                        tempDir = new File(appDirStr);
                        imagePaths = AppData.getCategoryImages(SuitActivity.this, selectedCategory);
                        // After a successful unpack of the matching pack, this folder exists, so
                        // the download button hides and the new images are appended after the
                        // built-in ones.
                        if(tempDir.exists()) {

                            downloadButton.setVisibility(View.GONE);
                            tempFiles = tempDir.listFiles();
                            try
                            {
                                for(int i=0; i < tempFiles.length; i++)
                                {
                                    String imgLoc = tempFiles[i].getAbsolutePath();
                                    imagePaths.add(imgLoc);
                                }
                                adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                                LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                recyclerView.setLayoutManager(horizontalManager);
                                recyclerView.setAdapter(adapter);

                            }
                            catch (Exception e)
                            {
                            }

                        }else {
                            // Reached when the unpack failed or produced no folder of the expected
                            // name; the download button is shown again.
                            downloadButton.setVisibility(View.VISIBLE);
                            adapter = new ThumbnailAdapter(SuitActivity.this, imagePaths, itemClickListener);
                            recyclerView.setAdapter(adapter);
                            LinearLayoutManager horizontalManager = new LinearLayoutManager(SuitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(horizontalManager);
                        }

                    }
                });
            }
        }

        /**
         * Called repeatedly during a transfer. The bar is made visible for any task, but its value
         * is updated only for the tracked one.
         */
        @Override
        public void onProgress(DownloadTask downloadTask, long downloadedBytes, long totalBytes, int progress) {

            int id = downloadTask.id;

            progressBar.setVisibility(View.VISIBLE);
            // Logs every update with the task id, bytes so far, total bytes and percent to
            // standard output.
            System.out.println("######## onProgress ###### "+ id + " : " + downloadedBytes + " : " + totalBytes + " : " + progress);
            if(id == downloadId) {

                progressBar.setProgress(progress);

            }
        }

        /**
         * Only the tracked task resets the bar to 0 and hides it. The zip path was never created,
         * so the next download tap will queue the pack again.
         */
        @Override
        public void onDownloadFailed(DownloadTask downloadTask) {

            int id = downloadTask.id;
            Toast.makeText(SuitActivity.this,"Failed",Toast.LENGTH_SHORT).show();;

            if(id == downloadId) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);

            }
        }
    }
}
