/*
 * Shows the image held in AppData.sharedBitmap, scaled to the screen, and acts as a hub from which
 * the user saves the visible layout as a PNG or moves to another editing screen. Each button
 * except back sets navigationTarget and calls showAdAndNavigate. That method shows a wait dialog
 * and loads an interstitial ad, then starts the screen named by navigationTarget once the ad
 * closes or fails to load. Images pass between screens through the static fields of AppData, not
 * through intent extras; only the save path also travels as an extra. onCreate must bind the views
 * and scale the image before any click can be handled.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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
import com.galnotor.manphotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.AppData;
import unnamed.BaseActivity;

/**
 * Registered in onCreate as the click listener of every button, so onClick must dispatch by
 * comparing the clicked view with the fields below.
 */
public class FaceEditingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView saveButton;
    /**
     * Displays the working image. The ad callbacks read its drawable back as a BitmapDrawable and
     * hand that bitmap to the next screen, so it must hold a bitmap-backed drawable by then.
     */
    private ImageView holdImage;
    private ImageView manStylesButton;
    private ImageView accessoriesButton,makeoverButton,dressesButton,eraserButton,framesButton,backButton;
    private Bitmap originalBitmap,scaledBitmap;
    public FrameLayout bannerAdContainer;
    private String selectedStyle;
    /**
     * The ad callbacks read this only when they fire, not when showAdAndNavigate is called, so its
     * value at that moment picks the next screen. The initial "5656" matches no branch, so no
     * screen would start for it.
     */
    private String navigationTarget = "5656";
    /**
     * Container whose drawing cache becomes the saved image, so the file holds whatever this
     * layout shows at save time.
     */
    private LinearLayout saveLayout;

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation. Yes starts MainActivity without
        // finishing this activity, while No, or a tap outside the cancelable dialog, keeps the
        // user here.
        AlertDialog.Builder alert = new AlertDialog.Builder(
                FaceEditingActivity.this);
        alert.setMessage("Exit from this page");

        alert.setCancelable(true);
        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        Intent intent = new Intent(
                                FaceEditingActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                    }
                });
        alert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = alert.create();
        alert11.show();

    }

    private void showAdAndNavigate() {
        // The user cannot dismiss the wait dialog; only the ad listener below closes it, once the
        // ad has loaded or failed.
        final Dialog dialog = new Dialog(FaceEditingActivity.this,
                R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(
                R.layout.dialog_please_wait, null);
        dialog.setContentView(dialogView);
        ProgressBar draw = (ProgressBar) dialogView
                .findViewById(R.id.progress_bar);
        draw.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.please_wait));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        // A new interstitial is created on each call, and it is final so that onAdLoaded can show
        // this same instance.
        final InterstitialAd mInterstitialAd = new InterstitialAd(
                FaceEditingActivity.this);
        mInterstitialAd
                .setAdUnitId(AppData.interstitialAdUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.setAdListener(new AdListener() {
            // Navigation happens here only after the user closes a shown ad. Every branch except
            // savingMode first copies the bitmap shown in holdImage into AppData.sharedBitmap,
            // which is where the target screen takes its input from.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                if (navigationTarget.equals("mamStart")) {
                    Intent in = new Intent(FaceEditingActivity.this,
                            FaceActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(in);
                } else if (navigationTarget.equals("savingMode")) {
                    // The save branch passes the path of the file written in onClick under the
                    // extra "face", instead of a bitmap.
                    Intent save = new Intent(FaceEditingActivity.this, ShareActivity.class);
                    save.putExtra("face", AppData.sharedImagePath);
                    startActivity(save);

                } else if (navigationTarget.equals("accessoriesModes")) {
                    Intent accessories = new Intent(FaceEditingActivity.this, AccessoriesActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(accessories);

                } else if (navigationTarget.equals("MakingdModes")) {
                    Intent maken = new Intent(FaceEditingActivity.this, BodyActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(maken);

                }
                else if (navigationTarget.equals("dressingModes")) {
                    Intent dress = new Intent(FaceEditingActivity.this, SuitActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(dress);

                }
                else if (navigationTarget.equals("eragerModes")) {
                    Intent erager = new Intent(FaceEditingActivity.this, EditActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(erager);

                }
                else if (navigationTarget.equals("framesModes")) {
                    Intent frames = new Intent(FaceEditingActivity.this, FrameActivity.class);


                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(frames);

                }
            }

            // A failed load runs the same branch table as onAdClosed, so navigation still happens
            // when no ad can be fetched.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                if (navigationTarget.equals("mamStart")) {
                    Intent in = new Intent(FaceEditingActivity.this,
                            FaceActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(in);
                } else if (navigationTarget.equals("savingMode")) {
                    Intent save = new Intent(FaceEditingActivity.this, ShareActivity.class);
                    save.putExtra("face", AppData.sharedImagePath);
                    startActivity(save);

                } else if (navigationTarget.equals("accessoriesModes")) {
                    Intent accessories = new Intent(FaceEditingActivity.this, AccessoriesActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(accessories);

                } else if (navigationTarget.equals("MakingdModes")) {
                    Intent maken = new Intent(FaceEditingActivity.this, BodyActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(maken);

                }
                else if (navigationTarget.equals("dressingModes")) {
                    Intent dress = new Intent(FaceEditingActivity.this, SuitActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(dress);

                }
                else if (navigationTarget.equals("eragerModes")) {
                    Intent erager = new Intent(FaceEditingActivity.this, EditActivity.class);
                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(erager);

                }
                else if (navigationTarget.equals("framesModes")) {
                    Intent frames = new Intent(FaceEditingActivity.this, FrameActivity.class);


                    BitmapDrawable drawable = (BitmapDrawable) holdImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    AppData.sharedBitmap = bitmap;

                    startActivity(frames);

                }
            }

            @Override
            public void onAdLoaded() {
                // The wait dialog goes away before the ad is shown, and navigation then waits for
                // onAdClosed.
                dialog.dismiss();
                mInterstitialAd.show();
            }
        });
        // Loading is asynchronous, so this method returns at once and one of the three callbacks
        // above later decides what happens.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Each check compares the clicked view by identity with a field bound in onCreate, so at most
     * one branch matches a click. The branches other than save and back only set navigationTarget
     * and defer to showAdAndNavigate.
     */
    public void onClick(View v) {
        if (v == manStylesButton) {
            navigationTarget = "mamStart";
            selectedStyle = "manstyles";
            showAdAndNavigate();
        }


        if (v == saveButton) {
            navigationTarget = "savingMode";

            // With the cache enabled, getDrawingCache renders saveLayout's current on-screen
            // content into a bitmap, and that same bitmap is also published in
            // AppData.drawnBitmap.
            saveLayout.setDrawingCacheEnabled(true);
            Bitmap layoutBitmap = saveLayout.getDrawingCache();
            AppData.drawnBitmap = layoutBitmap;
            String root = Environment.getExternalStorageDirectory()
                    .toString();

            // The timestamp is precise only to the second. Two saves within one second get the
            // same file name, and the delete below then replaces the first file with the second.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HH_mm_ss");
            String timestamp = dateFormat.format(new Date());

            File myDir = new File(root + "/" + AppData.folderName);
            myDir.mkdirs();

            String newFileName = "Love image_" + timestamp + ".png";

            File f = new File(myDir, newFileName);
            AppData.sharedImagePath = f.getPath();
            // At this point sharedUri is a plain parse of the path; a successful write replaces it
            // with a file-scheme Uri further down.
            AppData.sharedUri = Uri.parse(AppData.sharedImagePath);
            // Deleting an existing file and then creating it means the stream always writes into a
            // new, empty file.
            if (f.exists()) {
                f.delete();
            }
            try {
                if (!f.exists()) {
                    f.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(f);
                // PNG is lossless, so Bitmap.compress ignores the quality value 80 for this
                // format.
                layoutBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.close();
                // The cache is turned off only after compress has finished reading layoutBitmap.
                saveLayout.setDrawingCacheEnabled(false);

            } catch (Exception e) {
                // On any failure the method returns after the toast, so neither the media scan nor
                // the move to the share screen takes place.
                e.printStackTrace();
                Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Asks the media scanner to index the new file so it appears in galleries, once the
            // write above has succeeded.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(AppData.sharedImagePath);
            // Uri.fromFile yields the file-scheme Uri that the scanner broadcast takes as its
            // data, and it replaces the parsed Uri stored earlier.
            AppData.sharedUri = Uri.fromFile(file);
            intent.setData(AppData.sharedUri);
            this.sendBroadcast(intent);
            // The share screen is reached only after the file has been written, so the path it
            // receives points to a finished image.
            showAdAndNavigate();
        }


        if (v == accessoriesButton) {
            selectedStyle = "accessories";
            navigationTarget = "accessoriesModes";

            showAdAndNavigate();
        }

        if (v == makeoverButton) {
            selectedStyle = "makeover";
            navigationTarget = "MakingdModes";
            showAdAndNavigate();
        }
        if (v == dressesButton) {
            selectedStyle = "dresses";
            navigationTarget = "dressingModes";
            showAdAndNavigate();
        }
        if (v == eraserButton) {
            navigationTarget = "eragerModes";
            showAdAndNavigate();
        }
        if (v == framesButton) {
            navigationTarget = "framesModes";
            showAdAndNavigate();
        }
        // Routing through onBackPressed makes the on-screen back button ask the same confirmation
        // as the system back key.
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_editing);

        // The banner container receives a native app install ad if one loads. The surrounding try
        // swallows any exception from ad setup, so a failure there does not stop the view setup
        // further down.
        this.bannerAdContainer = (FrameLayout) findViewById(R.id.relative_banner_ad_small);
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, AppData.nativeAdUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // Show the app install ad.
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.photo_item_banner, null);
                    // Registering each child view with the ad view ties those views to the ad's
                    // assets, and setNativeAd at the end binds the ad to the registered views.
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
                    // The images list may be empty. Only its first image is used, and without one
                    // the image view keeps what the layout gives it.
                    if (images.size() > 0) {
                        ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    appInstallAdView.setNativeAd(nativeAppInstallAd);

                    // Clearing the container first makes a newly loaded ad replace any view
                    // already there rather than sit beside it.
                    FaceEditingActivity.this.bannerAdContainer.removeAllViews();
                    FaceEditingActivity.this.bannerAdContainer.addView(appInstallAdView);
                }
            });
            builder.withAdListener(new AdListener() {
                // Load failures are ignored, which leaves the container as the layout defines it.
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception exception) {
        }

        saveButton = (ImageView) findViewById(R.id.savedone);
        saveLayout= (LinearLayout) findViewById(R.id.savelayout);


        holdImage = (ImageView) findViewById(R.id.holdimage);
        manStylesButton = (ImageView) findViewById(R.id.manstyles);
        accessoriesButton = (ImageView) findViewById(R.id.accessories);
        makeoverButton = (ImageView) findViewById(R.id.makeover);
        dressesButton = (ImageView) findViewById(R.id.dresses);
        eraserButton = (ImageView) findViewById(R.id.bgeraser);
        framesButton = (ImageView) findViewById(R.id.frames);
        backButton = (ImageView) findViewById(R.id.back);

        holdImage.setImageBitmap(originalBitmap);
        saveButton.setOnClickListener(this);
        manStylesButton.setOnClickListener(this);
        accessoriesButton.setOnClickListener(this);
        makeoverButton.setOnClickListener(this);
        dressesButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        framesButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // AppData.sharedBitmap must already be set by the screen that starts this one, because the
        // size calculation below reads its width and height.
        holdImage.setImageBitmap(AppData.sharedBitmap);
        if (!TextUtils.isEmpty(AppData.sharedUriString)) {
            holdImage.setImageURI(Uri.parse(AppData.sharedUriString));
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float f_width = metrics.widthPixels;
        float f_height = metrics.heightPixels;
        float b_width=AppData.sharedBitmap.getWidth();
        float b_height=AppData.sharedBitmap.getHeight();
        // ratio_height is width over height and ratio_width is height over width. Each branch
        // multiplies the side it fixes by the ratio that keeps the image's proportions.
        float ratio_height=b_width/b_height;
        float ratio_width=b_height/b_width;

        // Fit to screen height only when the image is too tall but not too wide; otherwise fit to screen width
        if(b_width > f_width)
        {
            // Example on a 1080x1920 screen: a 2160x1080 bitmap is wider than the screen, so it
            // becomes 1080 wide and 1080*(1080/2160) = 540 tall.
            b_width = f_width;
            b_height = f_width*ratio_width;
        }
        else if(b_height > f_height)
        {
            // Example on a 1080x1920 screen: an 800x2400 bitmap fits the width but not the height,
            // so it becomes 1920 tall and 1920*(800/2400) = 640 wide.
            b_height = f_height;
            b_width = f_height * ratio_height;
        }
        else
        {
            // Example on a 1080x1920 screen: a 540x960 bitmap fits both ways and is still scaled
            // to 1080 wide and 1080*(960/540) = 1920 tall. Smaller images are therefore enlarged
            // to the screen width.
            b_width = f_width;
            b_height = f_width*ratio_width;
        }

        // The float sizes are truncated to int, and passing false turns off bilinear filtering
        // while scaling. The ad callbacks later read this scaled copy back from holdImage.
        scaledBitmap = Bitmap.createScaledBitmap(AppData.sharedBitmap, (int)(b_width), (int)(b_height), false);
        holdImage.setImageBitmap(scaledBitmap);
    }
}
