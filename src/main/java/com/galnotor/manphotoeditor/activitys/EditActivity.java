/*
 * Photo editing screen that shows the shared bitmap on a square canvas and lets the user layer a
 * background image, movable stickers and an overlay picture over it. It then captures the canvas
 * into AppData.sharedBitmap and moves on to FaceEditingActivity, with an interstitial ad shown in
 * between. The field mode records which tool was tapped ("background", "sticker" or "over") and
 * decides what the RecyclerView lists and what a tap on an item does. The field selection records
 * what was last applied, so the cancel and done buttons know what to undo. Background packs are
 * listed from a JSON array that Volley fetches into items. A download tap queues the zip whose
 * name matches mode; DownloadListener unpacks it with P7ZipApi on an io thread and then calls
 * loadImages to rescan the unpacked folder. Erase and blur hand the current picture over through
 * AppData.sharedBitmap, and blur's result comes back through onActivityResult.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import unnamed.Downloader;
import unnamed.DownloadTask;
import unnamed.ImageEditView;
import com.android.volley.toolbox.JsonArrayRequest;
import unnamed.ImageTouchListener;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import unnamed.PhotoItem;
import unnamed.ResourceAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import io.reactivex.schedulers.Schedulers;
import unnamed.StickerView;
import unnamed.ThumbnailAdapter;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import unnamed.ZipExtractor;

public class EditActivity extends BaseActivity {
    /**
     * The one sticker that shows its edit controls; addStickerView and onEdit move this role from
     * one sticker to another.
     */
    StickerView currentSticker;
    /**
     * App-specific external folder set in onCreate; pack zips are saved as appDir/<name>.zip and
     * unpacked under appDir/<name>/temp/.
     */
    File appDir;
    /**
     * Folder that loadImages checks for unpacked images, built as appDir/<mode>/temp/<mode>; for
     * mode "background" that is appDir/background/temp/background.
     */
    File tempDir;
    File[] tempFiles;
    ImageEditView overlayView;
    ThumbnailAdapter adapter;
    /**
     * Packs parsed from the JSON response; the list is filled asynchronously, so a download tap
     * made before the response arrives finds no entry and queues nothing.
     */
    List<PhotoItem> items = new ArrayList<>();
    /**
     * Background thumbnails: the built-in category entries first, then any unpacked files; the
     * position passed to adapterListener indexes this list.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Stickers on the canvas in the order onTop keeps, with the most recently raised sticker last.
     */
    ArrayList<View> stickerViews;
    FrameLayout canvasFrame;
    FrameLayout bannerContainer;
    /**
     * Current tool, set by the background, sticker and effect buttons and read by both item
     * listeners and by the download button.
     */
    String mode;
    /**
     * Last applied choice ("background", "sticker" or "bgthumb"), which cancel and done inspect.
     */
    String selection;

    /**
     * One listener instance is shared by every download task; it tells tasks apart by comparing
     * task.id with downloadId.
     */
    DownloadListener downloadListener = new DownloadListener();
    /**
     * Id returned by the last downloader.add call, used to ignore callbacks from other tasks; it
     * stays 0 until the first download is queued.
     */
    private int downloadId;
    private Downloader downloader;

    ThumbnailAdapter.ThumbnailListener adapterListener;
    ResourceAdapter.ResourceListener stickerListener;

    private ImageView eraseButton;
    private ImageView blurButton;
    private ImageView stickerButton;
    private ImageView effectButton;
    private ImageView backButton;
    private ImageView saveButton;
    ImageView mainImage;
    ImageView backgroundImage;
    private ImageView bgButton;
    private ImageView cancelButton;
    private ImageView doneButton;

    ImageView addButton;
    ImageView downloadButton;

    RecyclerView recyclerView;
    LinearLayout mainPanel;
    LinearLayout editPanel;
    private LinearLayout toolPanel;
    /**
     * bg1 scaled to fit the screen in onCreate; only its width and height are used, as the layout
     * size of every new sticker view.
     */
    Bitmap scaledBitmap;
    Bitmap backgroundBitmap;
    /**
     * Tint applied to the active tool button; the other two tool buttons have their filter
     * cleared.
     */
    private int selectedColor;
    private ProgressBar downloadProgress;
    private Uri zipUri;
    /**
     * Name of the pack last queued; the completion callback reads it to find the zip and the
     * extraction folder, so it always refers to the most recently queued pack.
     */
    private String zipName;
    /**
     * Created at the end of onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Binds each ad slot of the inflated view to its child by id, fills the headline, body, button
     * text and icon from the ad, and finally attaches the ad object.
     */
    static void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                     NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView())
                .setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown; an ad with no images leaves the image view as it was
        // inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Wraps the bitmap in a StickerView, wires its delete, edit and raise callbacks, adds it to
     * the canvas and makes it the sticker in edit.
     */
    private void addStickerView(Bitmap bm) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bm);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // The sticker is removed from both the list and the frame, so the two stay in
                // step.
                stickerViews.remove(stickerView);
                canvasFrame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Edit mode moves from the previously current sticker to the tapped one, so only
                // one sticker shows its controls at a time.
                try {
                    currentSticker.setInEdit(false);
                    currentSticker = stickerView;
                    currentSticker.setInEdit(true);
                } catch (Exception e) {

                }
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews: for [a, b, c], onTop(a) removes
                // index 0, leaving [b, c], then appends a at index 2 to give [b, c, a]; a sticker
                // that is already last returns at once.
                int position = stickerViews.indexOf(stickerView);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                StickerView sticker = (StickerView) stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), sticker);
            }


        });
        // Every sticker view gets the width and height of scaledBitmap, not the size of its own
        // bitmap.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());

        canvasFrame.addView(stickerView, layout);

        stickerViews.add(stickerView);
        // Clears edit mode on the previous sticker before the new one takes it, so only the newest
        // sticker shows controls.
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = stickerView;
        currentSticker.setInEdit(true);
    }

    /**
     * Rebuilds imagePaths for the current mode and installs a fresh horizontal ThumbnailAdapter;
     * it is called by the background button and again after a pack has been unpacked.
     */
    private void loadImages() {
        imagePaths = new ArrayList<>();
        tempDir = new File(appDir + "/" + mode + "/temp/" + mode);
        imagePaths = AppData.getCategoryImages(this, mode);
        // An existing unpacked folder means the pack is present, so the download button is hidden
        // and the folder's files are appended after the built-in entries; without the folder only
        // the built-in entries are shown and the button is offered.
        if (tempDir.exists()) {
            downloadButton.setVisibility(View.GONE);
            tempFiles = tempDir.listFiles();
            try {
                // Files are added in the order listFiles returns, which the file system decides;
                // with four built-in entries and three files, positions 4 to 6 are the files.
                for (int j = 0; j < tempFiles.length; j++) {
                    String path = tempFiles[j].getAbsolutePath();
                    imagePaths.add(path);
                }
                adapter = new ThumbnailAdapter(this, imagePaths, adapterListener);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(adapter);

            } catch (Exception e) {
            }
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            adapter = new ThumbnailAdapter(this, imagePaths, adapterListener);
            recyclerView.setAdapter(adapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
        }
    }

    /**
     * Asks for confirmation before leaving; Yes finishes the activity and No only closes the
     * dialog. The back button in the toolbar routes here too.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(EditActivity.this);
        alert.setMessage("Exit from this page");
        alert.setCancelable(true);

        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        EditActivity.this.finish();

                    }
                });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Wires every view and listener, sizes the canvas, scales the reference bitmap and starts the
     * pack list request. Both item listeners are assigned near the end of this method; tool taps,
     * which read them, can only arrive after it returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        bannerContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);

        // Loads a native app-install ad into bannerContainer, replacing whatever the container
        // held; a load failure is ignored, so the editor works without the ad.
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.photo_item_banner, null);
                    populateAppInstallAd(ad, adView);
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

        } catch (Exception E) {

        }
        eraseButton = (ImageView) findViewById(R.id.erase);
        bgButton = (ImageView) findViewById(R.id.bg);
        blurButton = (ImageView) findViewById(R.id.blur);
        stickerButton = (ImageView) findViewById(R.id.sticker);
        effectButton = (ImageView) findViewById(R.id.effect);
        backButton = (ImageView) findViewById(R.id.back);
        saveButton = (ImageView) findViewById(R.id.save);
        mainImage = (ImageView) findViewById(R.id.image);
        backgroundImage = (ImageView) findViewById(R.id.bgimage);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        addButton = (ImageView) findViewById(R.id.add);
        downloadButton = (ImageView) findViewById(R.id.download);
        doneButton = (ImageView) findViewById(R.id.done);
        canvasFrame = (FrameLayout) findViewById(R.id.getimage);
        editPanel = (LinearLayout) findViewById(R.id.imageedit);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        mainPanel = (LinearLayout) findViewById(R.id.big);

        toolPanel = (LinearLayout) findViewById(R.id.e);
        selectedColor = getResources().getColor(R.color.selected_item);
        downloadProgress = (ProgressBar) findViewById(R.id.progress5);

        downloader = new Downloader(0);
        appDir = getExternalFilesDir("my musically");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The canvas is a square whose side is the screen width minus 80 px; a 1080 px wide screen
        // gives a 1000 by 1000 canvas.
        int width = displaymetrics.widthPixels;

        width -= 80;

        mainImage.setBackground(null);
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainImage.setImageBitmap(AppData.sharedBitmap);
        canvasFrame.getLayoutParams().height = width;
        canvasFrame.getLayoutParams().width = width;
        // Scales bg1 to the screen while keeping its aspect ratio.
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);
        float maxHeight = 0;
        float maxWidth = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        maxHeight = dm.heightPixels;
        maxWidth = dm.widthPixels;
        float width2 = bg.getWidth(), height2 = bg.getHeight();
        float ratioBitmap = width2 / height2;
        float ratioInverse = height2 / width2;
        // Width follows the screen height only when the bitmap is taller than the screen but not wider.
        if (!(width2 > maxWidth) && height2 > maxHeight) {
            // Example: an 1000 by 2400 bitmap on a 1080 by 1920 screen is not wider but is taller,
            // so the width becomes 1920 × (1000 / 2400) = 800, giving 800 by 1920.
            maxWidth = maxHeight * ratioBitmap;
        } else {
            // Example: an 800 by 1200 bitmap on the same screen takes this branch, so the height
            // becomes 1080 × 1.5 = 1620, giving 1080 by 1620.
            maxHeight = maxWidth * ratioInverse;
        }
        scaledBitmap = Bitmap.createScaledBitmap(bg, (int) maxWidth, (int) maxHeight, false);
        if (!TextUtils.isEmpty(AppData.imageUri)) {
            mainImage.setImageURI(Uri.parse(AppData.imageUri));
        }
        mainImage.setImageBitmap(AppData.sharedBitmap);
        // With a network available, this looks for the pack whose name equals mode and whose zip
        // is not yet on disk. It queues that zip only when the downloader reports no task under
        // downloadId, so a tap while the tracked download is still known queues nothing.
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.isNetworkAvailable(EditActivity.this)) {
                    for (int j = 0; j < items.size(); j++) {
                        if (mode.equals(items.get(j).name) && !new File(appDir + "/" + items.get(j).name + ".zip").exists()) {
                            zipName = items.get(j).name;
                            Uri uri = Uri.parse(items.get(j).link);
                            // The destination is the path appDir/<name>.zip, the same path that
                            // the existence check above and the extraction step use.
                            zipUri = Uri.parse(appDir + "/" + items.get(j).name + ".zip");
                            DownloadTask downloadObj = new DownloadTask(uri);
                            downloadObj.destinationUri = zipUri;
                            downloadObj.priority = DownloadTask.DownloadPriority.DEFAULT;
                            downloadObj.tag = "Download6";
                            downloadObj.statusListener = downloadListener;
                            int status = downloader.getStatus(downloadId);
                            if (status == Downloader.STATUS_NOT_FOUND) {
                                downloadId = downloader.add(downloadObj);
                            }
                        }
                    }
                } else {
                    Toast.makeText(EditActivity.this, "Check Internet Conaction", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Passes the displayed picture to EraserActivity through AppData.sharedBitmap; the cast
        // expects a BitmapDrawable, as setImageBitmap provides.
        eraseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditActivity.this, EraserActivity.class);
                AppData.sharedBitmap = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                startActivity(intent);
            }
        });

        // Switches to background mode, shows the tool panel, lists the background thumbnails and
        // tints only this button.
        bgButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mode = "background";
                toolPanel.setVisibility(View.VISIBLE);
                loadImages();
                bgButton.setColorFilter(selectedColor);
                stickerButton.setColorFilter(null);
                effectButton.setColorFilter(null);
            }
        });

        // Same hand-over as erase, but started for a result with request code 1, which
        // onActivityResult checks.
        blurButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditActivity.this, Blur.class);
                AppData.sharedBitmap = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                startActivityForResult(intent, 1);
            }
        });

        // Any touch that reaches the canvas frame clears edit mode on the current sticker;
        // returning false leaves the event unconsumed, so the frame's normal touch handling still
        // runs.
        canvasFrame.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }
                return false;
            }
        });

        // Lists the built-in sticker resources; tapping one goes through stickerListener with mode
        // "sticker".
        stickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "sticker";
                downloadButton.setVisibility(View.GONE);
                bgButton.setColorFilter(null);
                stickerButton.setColorFilter(selectedColor);
                effectButton.setColorFilter(null);
                toolPanel.setVisibility(View.VISIBLE);
                ResourceAdapter adapter = new ResourceAdapter(EditActivity.this, AppData.stickers, stickerListener);
                recyclerView.setAdapter(adapter);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
            }
        });

        // Lists the overlay resources; tapping one goes through stickerListener with mode "over".
        effectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolPanel.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                bgButton.setColorFilter(null);
                stickerButton.setColorFilter(null);
                effectButton.setColorFilter(selectedColor);
                mode = "over";
                ResourceAdapter adapter = new ResourceAdapter(EditActivity.this, AppData.overlays, stickerListener);
                recyclerView.setAdapter(adapter);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Captures the whole canvas, including background, photo and stickers, waits on a
        // non-cancelable dialog while an interstitial loads, then goes on to FaceEditingActivity.
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditActivity activity = EditActivity.this;

                canvasFrame.setDrawingCacheEnabled(true);

                // The drawing cache is copied into a mutable ARGB_8888 bitmap, so the shared
                // bitmap is separate from the cache, which the view owns and may redraw.
                AppData.sharedBitmap = canvasFrame.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

                final Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);
                dialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_please_wait, null);
                dialog.setContentView(view);
                ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_bar);
                pb.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.please_wait));
                dialog.show();
                // The window background is made transparent after show, so only the dialog's own
                // layout is visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
                mInterstitialAd.setAdUnitId(AppData.interstitialAdUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();

                // Navigation happens either when the loaded ad is closed or when loading fails; in
                // both cases the dialog is dismissed and this activity finishes, so the user
                // cannot come back to the editor.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        Intent intent = new Intent(activity, FaceEditingActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        dialog.dismiss();
                        Intent intent = new Intent(activity, FaceEditingActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    // A loaded ad only dismisses the wait dialog and shows the ad; moving on is
                    // left to onAdClosed.
                    public void onAdLoaded() {
                        dialog.dismiss();
                        mInterstitialAd.show();
                    }
                });
                mInterstitialAd.loadAd(adRequest);
            }
        });

        // What is undone depends on selection, which is set by the last applied thumbnail or
        // resource.
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selection.equals("sticker")) {
                    try {
                        if (overlayView.getVisibility() == View.VISIBLE) {
                            overlayView.setVisibility(View.GONE);
                            mainPanel.setVisibility(View.VISIBLE);
                            editPanel.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
                // Undoing a background clears the background image and returns from the edit panel
                // to the main panel.
                if (selection.equals("background")) {
                    backgroundImage.setImageBitmap(null);
                    mainPanel.setVisibility(View.VISIBLE);
                    editPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Closes the edit panel in every case; after a "bgthumb" choice it also removes the touch
        // listener, so the main image is fixed where the user left it.
        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selection.equals("bgthumb")) {
                    mainImage.setOnTouchListener(null);
                    editPanel.setVisibility(View.INVISIBLE);
                    mainPanel.setVisibility(View.VISIBLE);
                }
                editPanel.setVisibility(View.INVISIBLE);
                mainPanel.setVisibility(View.VISIBLE);
            }
        });


        // Handles taps on ThumbnailAdapter items. In background mode it loads the chosen image
        // into backgroundImage and puts an ImageTouchListener on mainImage; in every mode it then
        // swaps the main panel for the edit panel.
        adapterListener = new ThumbnailAdapter.ThumbnailListener() {
            @Override
            public void onItemClick(int position) {

                if (mode.equals("background")) {
                    selection = "background";
                    Bitmap bg;
                    // Positions below 4 are treated as built-in entries and go through
                    // AppData.loadBitmap; higher positions are unpacked files decoded straight
                    // from their path.
                    if (position < 4) {
                        bg = AppData.loadBitmap(imagePaths.get(position), EditActivity.this);
                    } else {
                        bg = BitmapFactory.decodeFile(imagePaths.get(position));
                    }
                    backgroundBitmap = bg;
                    backgroundImage.setImageBitmap(backgroundBitmap);
                    mainImage.setOnTouchListener(new ImageTouchListener());
                }
                editPanel.setVisibility(View.VISIBLE);
                mainPanel.setVisibility(View.INVISIBLE);
            }
        };

        // Handles taps on ResourceAdapter items by branching on mode: "over" sets the add button's
        // image, "sticker" decodes the resource and adds a new sticker, and "bgthumb" sets a
        // built-in background and makes the main image touch-movable.
        stickerListener = new ResourceAdapter.ResourceListener() {
            @Override
            public void onResourceClick(final int position) {
                if (mode.equals("over")) {
                    addButton.setImageResource(AppData.overlays[position]);
                }

                if (mode.equals("sticker")) {
                    selection = "sticker";
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), AppData.stickers[position]);
                    addStickerView(bmp);
                }

                if (mode.equals("bgthumb")) {
                    selection = "bgthumb";

                    backgroundImage.setImageResource(AppData.backgrounds[position]);
                    mainImage.setOnTouchListener(new ImageTouchListener());
                }
            }
        };

        // items and stickerViews are created here, before the request is queued and before any
        // sticker can be added.
        items = new ArrayList<>();

        stickerViews = new ArrayList<>();

        // Fetches a JSON array from the URL that CipherClient.hello() returns. Each element must
        // hold "id", "name" and "link" strings; the first element missing one ends the loop, and
        // the packs added before it are kept.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(CipherClient.hello(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                PhotoItem pItem = new PhotoItem();
                                pItem.id = jsonObject.getString("id");
                                pItem.name = jsonObject.getString("name");
                                pItem.link = jsonObject.getString("link");
                                items.add(pItem);
                            }
                        } catch (Exception E) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only shows a toast, and items stays empty.
                        Toast.makeText(EditActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                });
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so that no queued request is dispatched after the screen is gone.
        requestQueue.stop();
    }

    /** Blur ends with RESULT_OK and the saved file's Uri under "erase_image": the editor shows it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled blur, leaves the displayed image unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mainImage.setImageURI(Uri.parse(data.getStringExtra("erase_image")));
        }
    }

    /**
     * Download callbacks shared by every task; each of them compares task.id with downloadId
     * before touching the progress bar or starting extraction.
     */
    final class DownloadListener implements DownloadStatusListener {
        @Override
        public void onDownloadComplete(DownloadTask task) {
            // Shows a toast for any finished task, but only the tracked one is unpacked. For
            // zipName "background", appDir/background.zip is extracted into
            // appDir/background/temp/, and loadImages then looks in
            // appDir/background/temp/background.
            int id = task.id;
            Toast.makeText(EditActivity.this, "Complete", Toast.LENGTH_SHORT).show();
            if (id == downloadId) {
                downloadProgress.setVisibility(View.INVISIBLE);
                final EditActivity activity = EditActivity.this;
                final String command = ZipExtractor.getExtractCommand(appDir + "/" + zipName + ".zip",
                        appDir + "/" + zipName + "/temp/");
                // The 7-Zip command runs on an io thread, and its status is delivered on the main
                // thread because loadImages changes views.
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        int status = P7ZipApi.executeCommand(command);
                        emitter.onNext(status);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer status) throws Exception {
                        // A pack that does not unpack is deleted, so a later tap downloads it again.
                        if (status != 0) {
                            new File(appDir + "/" + zipName + ".zip").delete();
                        }
                        // Runs whatever the status was, so the list is refreshed and the download
                        // button is shown again when nothing was unpacked.
                        activity.loadImages();
                    }
                });
            }
        }

        @Override
        public void onProgress(DownloadTask task, long reportedBytes, long totalBytes, int progress) {
            int id = task.id;
            downloadProgress.setVisibility(View.VISIBLE);
            System.out.println("######## onProgress ###### " + id + " : " + reportedBytes + " : " + totalBytes + " : " + progress);
            if (id == downloadId) {
                downloadProgress.setProgress(progress);
            }

        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            // A failed download of the tracked task resets the bar to 0 and hides it; the zip path
            // is not created, so a later tap can queue the pack again.
            int id = task.id;
            Toast.makeText(EditActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            if (id == downloadId) {
                downloadProgress.setProgress(0);
                downloadProgress.setVisibility(View.INVISIBLE);
            }
        }

    }
}
