/*
 * Shows the picked photo in a square crop view, lets the user rotate it, and crops it after a
 * full-screen ad step when Done is pressed. onCreate resolves the chosen path to a MediaStore
 * content Uri, or to a file Uri if the path has no row, and queues the load on the crop view. Done
 * opens a wait dialog and loads an interstitial ad, and cropping starts only when that ad closes
 * or fails to load. The cropped bitmap goes to BitmapCropListener, which saves it as JPEG to a
 * cache file. CropCompleteListener then decodes that file and opens the next screen.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;
import com.galnotor.manphotoeditor.R;

import java.io.File;
import java.io.IOException;

import unnamed.AppData;
import unnamed.BitmapCropCallback;
import unnamed.CropLoadRequest;
import unnamed.CropSaveRequest;
import unnamed.ImageLoadCallback;
import unnamed.ImageSaveCallback;

/**
 * Crops the image at AppData.selectedImage and passes the result to FaceEditingActivity
 * through AppData.sharedBitmap.
 */
public class CropActivity extends Activity {
	/**
	 * Shared by onCreate and all three listener classes, which load, rotate, crop and save through
	 * this one view.
	 */
	CropImageView cropImageView;
	private final OnClickListener buttonClickListener = new CropButtonClickListener();
	/**
	 * Copied into each save request, so the cache file is written as JPEG.
	 */
	private CompressFormat outputFormat = CompressFormat.JPEG;
	final BitmapCropCallback bitmapCallback  = new BitmapCropListener();
	/**
	 * Nothing in this class assigns it, so it stays null and the load in onCreate falls back to
	 * the request's initial frame scale.
	 */
	private RectF initialFrameRect = null;
	private final ImageLoadCallback emptyCallback   = new EmptyCropListener();
    private final ImageSaveCallback  uriCallback    = new CropCompleteListener();
    /**
     * Set once in onCreate and reused by both ad callbacks, so the crop reads the same image that
     * was loaded.
     */
    Uri sourceUri = null;
    /**
     * Starts as the cache target and is replaced by the Uri the save reports back.
     */
    private Uri croppedUri;
    private ImageView backButton;
    
    @Override
	public void onBackPressed() { super.onBackPressed(); };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hcrop);

		backButton = (ImageView) findViewById(R.id.back);		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		
		findViewById(R.id.buttonDone).setOnClickListener(buttonClickListener);
		findViewById(R.id.button1_1).setOnClickListener(buttonClickListener);
		findViewById(R.id.buttonRotateLeft).setOnClickListener(buttonClickListener);
		findViewById(R.id.buttonRotateRight).setOnClickListener(buttonClickListener);
		
		String imagePath = AppData.selectedImage;
		Uri images = MediaStore.Images.Media.getContentUri("external");
		String[] projection = { MediaStore.Images.ImageColumns._ID };
		// Finds the MediaStore row whose DATA column matches the chosen path, and reads only the
		// first row's _ID. A photo with no row is loaded from its file.
		Cursor cur = getContentResolver().query(images, projection,
				MediaStore.Images.ImageColumns.DATA + " LIKE ?",
				new String[] { imagePath }, null);
		// An empty result makes moveToFirst return false. For a row with _ID 42, the Uri becomes
		// the external images Uri followed by "/42".
		if (cur != null && cur.moveToFirst()) {
			long imageId = cur.getLong(cur.getColumnIndex(projection[0]));
			sourceUri = Uri.parse(images.toString() + "/" + imageId);
		} else {
			sourceUri = Uri.fromFile(new File(imagePath));
		}
		if (cur != null) {
			cur.close();
		}
		// The crop is saved to its own file, so the photo the user picked stays as it was.
		croppedUri = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
		
		/* Load the image into the crop view */
		CropLoadRequest  cropLoader = new CropLoadRequest(cropImageView, sourceUri);
		// Copying the null frame rect makes the next check true, so the request's initial frame
		// scale is applied to the view before loading.
		cropLoader.initialFrameRect = this.initialFrameRect;
		ImageLoadCallback loadCallback = emptyCallback;
		if (cropLoader.initialFrameRect == null) {
			cropLoader.cropImageView.setInitialFrameScale(cropLoader.initialFrameScale);
		}
		// The load request is not run through a helper. A LoadTask is submitted straight to the
		// view's executor with the empty callback, so the outcome of the load is not acted on
		// here.
		cropLoader.cropImageView.executor.submit(new CropImageView.LoadTask(cropLoader.cropImageView,
				cropLoader.sourceUri, cropLoader.initialFrameRect, cropLoader.loadFlag, loadCallback));

		// This sets the same square mode that the 1:1 button restores later.
		cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
	}
	
	
	/**
	 * Receives the crop result and saves it to croppedUri in outputFormat. The saved Uri then goes
	 * to CropCompleteListener.
	 */
	final class BitmapCropListener implements BitmapCropCallback {
	    @Override
		public void onBitmapCropped(final Bitmap bitmap) {
	        try {
	        	CropSaveRequest bitmapCroper = cropImageView.save(bitmap);
	        	bitmapCroper.compressFormat =  CropActivity.this.outputFormat;
	        	bitmapCroper.execute(CropActivity.this.croppedUri, CropActivity.this.uriCallback);
			} catch (Exception e) {
				// If the first save throws, the same save runs once more. Only a second failure
				// shows the toast, and the user then stays on this screen.
				try {
					CropSaveRequest bitmapCroper = cropImageView.save(bitmap);
		        	bitmapCroper.compressFormat =  CropActivity.this.outputFormat;
		        	bitmapCroper.execute(CropActivity.this.croppedUri, CropActivity.this.uriCallback);
				} catch (Exception e1) {
					Toast.makeText(CropActivity.this, "Please Select Another Image", Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}
	

    /**
     * Declares no methods of its own and exists only to satisfy the load call's callback
     * parameter.
     */
    final class EmptyCropListener implements ImageLoadCallback {}

	
    final class CropCompleteListener implements ImageSaveCallback {
        @Override
		public void onUriReceived(final Uri uri) {
            // The Uri reported by the save is kept, and it is also the one decoded below.
            croppedUri = uri;  
            Intent intent = new Intent(CropActivity.this,FaceEditingActivity.class);
            try {
				// If decoding throws, the user is asked to pick another image and stays here.
				AppData.sharedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(CropActivity.this, "Please Select Another Image", Toast.LENGTH_SHORT).show();
				return;
			}
            // Calling finish after starting the editor removes this screen from the back stack, so
            // Back from the editor does not return to the crop.
            startActivity(intent);
            finish();
        }
	}
	

	/**
	 * One instance handles four buttons by switching on the clicked view's id. Ids not listed do
	 * nothing.
	 */
	final class CropButtonClickListener implements OnClickListener {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			
			case R.id.buttonDone:

				// Because the dialog can't be cancelled, it blocks input until the ad loads or
				// fails, and then one of the callbacks dismisses it.
				final Dialog dialog = new Dialog(CropActivity.this,
						R.style.AlertDialogCustom);
				dialog.setCancelable(false);
				LayoutInflater li = (LayoutInflater) CropActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vi = li.inflate(R.layout.dialog_please_wait, null);
				dialog.setContentView(vi);

				ProgressBar pb = (ProgressBar) vi
						.findViewById(R.id.progress_bar);
				pb.setIndeterminateDrawable(getResources().getDrawable(
						R.drawable.please_wait));

				dialog.show();
				Window window = dialog.getWindow();
				// A transparent window background leaves only the inflated progress layout
				// visible.
				window.setBackgroundDrawableResource(android.R.color.transparent);

				/* InterstitialAd load */
				final InterstitialAd ad = new InterstitialAd(CropActivity.this);
				ad.setAdUnitId(AppData.interstitialAdUnitId);

				AdRequest adRequest = new AdRequest.Builder().build();

				// The crop is started only from onAdClosed or onAdFailedToLoad, so one of those
				// two events must arrive before the user moves on.
				ad.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						dialog.dismiss();
						
					/* Crop the current image */
						cropImageView.crop(sourceUri).execute(bitmapCallback);
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						dialog.dismiss();

						cropImageView.crop(sourceUri).execute(bitmapCallback);
					}

					@Override
					public void onAdLoaded() {
						// The dialog is dismissed before the ad is shown. Cropping waits until the
						// ad is closed.
						dialog.dismiss();
						
						ad.show();
					}
				});

				// Each Done press builds a new dialog and a new ad, and then requests an ad here.
				ad.loadAd(adRequest);

				break;

				case R.id.button1_1:
				// This restores the square frame after the user has changed it.
				cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
				break;

			case R.id.buttonRotateLeft:
				// Rotates the image 90 degrees the other way from the right-rotate button. The
				// crop frame stays in its current mode.
				cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
				break;

			case R.id.buttonRotateRight:
				cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
				break;
			}

		}
	}
	


}
