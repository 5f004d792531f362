/*
 * Runs an editing screen where the user hides or restores parts of a picture taken from
 * AppData.sharedBitmap, then stores the cut-out result back in that same static field and moves on
 * to EditActivity. onCreate scales the incoming bitmap to fit between the top and bottom bars,
 * builds an EraserView over it and routes the tool buttons to the single onClick switch. onClick
 * sets the view's mode, brush size or magic-wand variant and tints the chosen button with
 * selectedColor. It also performs mirror, undo, redo and export directly on the view's bitmaps,
 * pixel arrays and history lists. The seek bar listener re-runs the magic-wand colour comparison
 * over the whole mask each time the slider is released.
 */
package com.galnotor.manphotoeditor.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.galnotor.manphotoeditor.R;

import unnamed.AppData;
import unnamed.EraserView;

/**
 * Acts as the click listener for the tool buttons itself; the back button and the seek bar get
 * their own anonymous listeners.
 */
public class EraserActivity extends Activity implements View.OnClickListener {

	/**
	 * Tint passed to setColorFilter to mark the active button, loaded in onCreate; other buttons
	 * are un-tinted with a null filter in each onClick case.
	 */
	private int selectedColor;

	/**
	 * Sub-toolbars for the eraser and magic-wand tools; opening either one in onClick hides the
	 * other.
	 */
	LinearLayout eraserLayout;
	LinearLayout magicWandLayout;

	RelativeLayout mainLayout;

	EraserView editorView;

	/**
	 * Starts as AppData.sharedBitmap and is replaced in onCreate by a copy scaled to bitmapWidth
	 * by bitmapHeight before it goes to the EraserView.
	 */
	private Bitmap sourceBitmap;

	/**
	 * Editing-area size in pixels: full screen width, and screen height minus both bar heights;
	 * bitmapWidth and bitmapHeight are the fitted image size inside that area.
	 */
	int screenWidth;
	int viewHeight;
	int bitmapWidth;
	int bitmapHeight;
	int topBarHeight;
	int bottomBarHeight;

	ImageView eraseButton;
	ImageView magicButton;
	ImageView mirrorButton;
	ImageView positionButton;
	ImageView backButton;

	ImageView eraseSubButton;
	ImageView unEraseSubButton;

	ImageView brushSize1Button;
	ImageView brushSize2Button;
	ImageView brushSize3Button;
	ImageView brushSize4Button;

	ImageView magicRemoveButton;
	ImageView magicRestoreButton;

	ImageView undoButton;
	ImageView redoButton;
	ImageView nextButton;

	/**
	 * Height-to-width ratios compared in onCreate to decide whether the image is limited by width
	 * or by height.
	 */
	double bitmapAspect;
	double viewAspect;
	double density;

	private ContentResolver contentResolver;
	private String lastImagePath;
	/**
	 * Sets the magic-wand colour tolerance; its value reaches the view only on release or through
	 * resetMagicThreshold.
	 */
	SeekBar magicSeekBar;

	/**
	 * Clears only the selected state of the four main tools; colour filters are handled separately
	 * in each onClick case.
	 */
	private void resetSelected() {
		eraseButton.setSelected(false);
		magicButton.setSelected(false);
		mirrorButton.setSelected(false);
		positionButton.setSelected(false);
	}

	private void resetEraseAndUneraseSelected() {
		eraseSubButton.setSelected(false);
		unEraseSubButton.setSelected(false);
	}

	private void resetMagicSubSelected() {
		magicRemoveButton.setSelected(false);
		magicRestoreButton.setSelected(false);
	}

	/**
	 * Called before one size is marked selected, so only the clicked size keeps the selected
	 * state.
	 */
	private void resetBrushSizeSelected() {
		brushSize1Button.setSelected(false);
		brushSize2Button.setSelected(false);
		brushSize3Button.setSelected(false);
		brushSize4Button.setSelected(false);
	}

	/**
	 * Zeroes both the slider and the view's threshold; called whenever the magic tool or its
	 * variant is chosen, so the previous tolerance is not carried over.
	 */
	public final void resetMagicThreshold() {
		this.magicSeekBar.setProgress(0);
		this.editorView.setMagicThreshold(0);
	}

	/**
	 * Enabled at full opacity when the view has a step to undo, otherwise disabled and dimmed to
	 * 30% opacity; updateRedoState follows the same pattern for redo.
	 */
	public final void updateUndoState() {
		if (this.editorView.canUndo()) {
			this.undoButton.setEnabled(true);
			this.undoButton.setAlpha(1.0f);
		} else {
			this.undoButton.setEnabled(false);
			this.undoButton.setAlpha(0.3f);
		}
	}

	public final void updateRedoState() {
		if (this.editorView.canRedo()) {
			this.redoButton.setEnabled(true);
			this.redoButton.setAlpha(1.0f);
		} else {
			this.redoButton.setEnabled(false);
			this.redoButton.setAlpha(0.3f);
		}
	}

	/**
	 * Asks for confirmation instead of leaving at once: Yes finishes the activity, while No, or
	 * dismissing the cancelable dialog, keeps the user on this screen.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Exit from this page");
		builder.setCancelable(true);

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog,
                                              int which) {
						EraserActivity.this.finish();
					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert11 = builder.create();
		alert11.show();
	}

	/**
	 * Refreshes the undo and redo buttons from the view's current history first, then dispatches
	 * on the clicked view's id; unknown ids reach default and do nothing more.
	 */
	@Override
	public void onClick(View v) {
		this.updateUndoState();
		this.updateRedoState();
		switch (v.getId()) {
		// Switches to magic-remove, toggles the magic sub-toolbar, hides the eraser one and
		// preselects the remove variant with a zero threshold, so the panel always opens in a
		// known state.
		case R.id.magicButton:

			editorView.setMode(EraserView.MODE_MAGIC_REMOVE);

			if (magicWandLayout.getVisibility() == View.VISIBLE)
				magicWandLayout.setVisibility(View.GONE);
			else
				magicWandLayout.setVisibility(View.VISIBLE);

			eraserLayout.setVisibility(View.GONE);
			resetSelected();
			resetMagicSubSelected();
			resetMagicThreshold();
			this.eraseButton.setColorFilter(null);
			this.mirrorButton.setColorFilter(null);

			magicRemoveButton.setSelected(true);
			magicRemoveButton.setColorFilter(this.selectedColor);

			magicButton.setSelected(true);
			magicButton.setColorFilter(this.selectedColor);

			this.positionButton.setColorFilter(null);

			break;
		// Switches to erase mode and marks the erase sub-button selected; the current brush size
		// is left unchanged.
		case R.id.eraseButton:

			editorView.setMode(EraserView.MODE_ERASE);

			if (eraserLayout.getVisibility() == View.VISIBLE)
				eraserLayout.setVisibility(View.GONE);
			else
				eraserLayout.setVisibility(View.VISIBLE);

			magicWandLayout.setVisibility(View.GONE);
			this.resetSelected();
			this.resetEraseAndUneraseSelected();
			this.eraseSubButton.setSelected(true);
			this.magicButton.setColorFilter(null);
			this.mirrorButton.setColorFilter(null);
			this.positionButton.setColorFilter(null);

			eraseButton.setSelected(true);
			eraseButton.setColorFilter(this.selectedColor);

			break;

		// The erase and unerase sub-buttons pick how brush strokes affect the mask; neither
		// changes sub-toolbar visibility.
		case R.id.erase_sub_button:

			editorView.setMode(EraserView.MODE_ERASE);

			this.resetEraseAndUneraseSelected();

			eraseSubButton.setSelected(true);
			eraseSubButton.setColorFilter(this.selectedColor);
			this.unEraseSubButton.setColorFilter(null);

			break;

		case R.id.unerase_sub_button:

			editorView.setMode(EraserView.MODE_UNERASE);

			this.resetEraseAndUneraseSelected();
			eraseSubButton.setColorFilter(null);

			this.unEraseSubButton.setColorFilter(this.selectedColor);
			unEraseSubButton.setSelected(true);

			break;

		// Each size passes a fixed value to setEraseOffset, 40, 60, 80 or 100 for sizes 1 to 4,
		// and tints only the chosen button.
		case R.id.brush_size_1_button:

			this.resetBrushSizeSelected();
			editorView.setEraseOffset(40);

			brushSize1Button.setSelected(true);

			brushSize1Button.setColorFilter(this.selectedColor);
			brushSize2Button.setColorFilter(null);
			brushSize3Button.setColorFilter(null);
			brushSize4Button.setColorFilter(null);

			break;

		case R.id.brush_size_2_button:

			this.resetBrushSizeSelected();
			editorView.setEraseOffset(60);

			brushSize2Button.setSelected(true);

			brushSize1Button.setColorFilter(null);
			brushSize2Button.setColorFilter(this.selectedColor);
			brushSize3Button.setColorFilter(null);
			brushSize4Button.setColorFilter(null);

			break;

		case R.id.brush_size_3_button:

			this.resetBrushSizeSelected();
			editorView.setEraseOffset(80);

			brushSize3Button.setSelected(true);

			brushSize1Button.setColorFilter(null);
			brushSize2Button.setColorFilter(null);
			brushSize3Button.setColorFilter(this.selectedColor);
			brushSize4Button.setColorFilter(null);

			break;

		case R.id.brush_size_4_button:

			this.resetBrushSizeSelected();
			editorView.setEraseOffset(100);

			brushSize4Button.setSelected(true);
			
			brushSize1Button.setColorFilter(null);
			brushSize2Button.setColorFilter(null);
			brushSize3Button.setColorFilter(null);
			brushSize4Button.setColorFilter(this.selectedColor);

			break;

		// The threshold is reset after the mode change, so switching variant never re-applies the
		// old tolerance to the new mode.
		case R.id.magic_remove_button:

			this.resetMagicSubSelected();
			magicRemoveButton.setSelected(true);
			magicRemoveButton.setColorFilter(this.selectedColor);
			magicRestoreButton.setColorFilter(null);

			editorView.setMode(EraserView.MODE_MAGIC_REMOVE);

			resetMagicThreshold();

			break;

		case R.id.magic_restore_button:

			this.resetMagicSubSelected();

			magicRestoreButton.setSelected(true);
			magicRestoreButton.setColorFilter(this.selectedColor);
			magicRemoveButton.setColorFilter(null);

			editorView.setMode(EraserView.MODE_MAGIC_RESTORE);

			resetMagicThreshold();

			break;
		// Switches to position mode and hides both sub-toolbars, looking them up again by id.
		case R.id.positionButton:
			this.positionButton.setColorFilter(this.selectedColor);
			this.mirrorButton.setColorFilter(null);
			this.eraseButton.setColorFilter(null);
			this.magicButton.setColorFilter(null);

			editorView.setMode(EraserView.MODE_POSITION);


			findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
			findViewById(R.id.eraser_layout).setVisibility(View.GONE);
			this.resetSelected();
			this.positionButton.setSelected(true);

			break;
		// Flips both the image and the mask, so the hidden areas stay aligned with the picture
		// after mirroring.
		case R.id.mirrorButton:

			this.mirrorButton.setColorFilter(this.selectedColor);
			this.eraseButton.setColorFilter(null);
			this.magicButton.setColorFilter(null);
			this.positionButton.setColorFilter(null);

			findViewById(R.id.eraser_layout).setVisibility(View.GONE);
			findViewById(R.id.magicWand_layout).setVisibility(View.GONE);

			EraserView mirrorEditor = this.editorView;

			// Flip the image and the mask horizontally
			Matrix mirrorMatrix = new Matrix();
			// A scale of -1 on x mirrors horizontally; createBitmap with this matrix returns a new
			// bitmap of the same size.
			mirrorMatrix.preScale(-1.0f, 1.0f);
			Bitmap mirroredBgBitmap = Bitmap.createBitmap(mirrorEditor.originalBitmap, 0, 0,
					mirrorEditor.originalBitmap.getWidth(), mirrorEditor.originalBitmap.getHeight(), mirrorMatrix, true);
			
			// The mirrored copy is stored before the old bitmap is recycled, because a recycled
			// bitmap can no longer be read or drawn.
			Bitmap oldMirrorBitmap = mirrorEditor.originalBitmap;
			mirrorEditor.originalBitmap = mirroredBgBitmap;
			oldMirrorBitmap.recycle();
			
			Bitmap mirroredEraseBmp = Bitmap.createBitmap(mirrorEditor.maskBitmap, 0, 0,
					mirrorEditor.maskBitmap.getWidth(), mirrorEditor.maskBitmap.getHeight(), mirrorMatrix, true);
			Bitmap oldEraserBitmap = mirrorEditor.maskBitmap;
			mirrorEditor.maskBitmap = mirroredEraseBmp;
			oldEraserBitmap.recycle();
			// originalPixels is refilled from the flipped image because the magic-wand passes read
			// colours from this array, not from the bitmap.
			mirrorEditor.originalBitmap.getPixels(mirrorEditor.originalPixels, 0, mirrorEditor.originalBitmap.getWidth(), 0, 0,
					mirrorEditor.originalBitmap.getWidth(), mirrorEditor.originalBitmap.getHeight());
			mirrorEditor.refreshPixels();

			// A Canvas is bound to one bitmap, so the static maskCanvas is rebuilt on the new mask
			// bitmap.
			EraserView.maskCanvas = new Canvas(mirrorEditor.maskBitmap);
			EraserView.maskCanvas.save();

			((EraserActivity) mirrorEditor.context).updateUndoState();
			mirrorEditor.invalidate();
			// Records the flipped mask as a history step, passing true; the undo and redo cases
			// check historyMirrored to know when the image must be flipped as well.
			mirrorEditor.saveHistory(true);

			break;
		// Steps one entry back through historyPixels and loads that mask; nothing changes with
		// empty history or at index 0. Example: three entries with historyIndex 2 gives index 1,
		// and if entry 2 was a mirror step the image is flipped back first.
		case R.id.undoButton:

			findViewById(R.id.eraser_layout).setVisibility(View.GONE);
			findViewById(R.id.magicWand_layout).setVisibility(View.GONE);

			EraserView undoEditor = this.editorView;

			undoEditor.prepareUndoRedo();

			if (undoEditor.historyPixels != null && undoEditor.historyPixels.size() > 0 && undoEditor.historyIndex > 0) {
				undoEditor.historyIndex--;
				// The undone step was a mirror: flip the image back
				if (undoEditor.historyMirrored.get(undoEditor.historyIndex + 1)) {
					Matrix undoMatrix = new Matrix();
					undoMatrix.preScale(-1.0f, 1.0f);
					// Only the image is flipped here: the history entry being loaded already holds
					// the mask as it was before the mirror.
					undoEditor.originalBitmap = Bitmap.createBitmap(undoEditor.originalBitmap, 0, 0, 
							undoEditor.originalBitmap.getWidth(), undoEditor.originalBitmap.getHeight(), undoMatrix, true);
					undoEditor.originalBitmap.getPixels(undoEditor.originalPixels, 0, undoEditor.originalBitmap.getWidth(), 0, 0,
							undoEditor.originalBitmap.getWidth(), undoEditor.originalBitmap.getHeight());
				}
				int[] undoPixels = undoEditor.historyPixels.get(undoEditor.historyIndex);
				// The mask is written using bitmapWidth and bitmapHeight as stride and size, so
				// each history array must hold at least bitmapWidth times bitmapHeight values.
				undoEditor.maskBitmap.setPixels(undoPixels, 0, undoEditor.bitmapWidth, 0, 0, undoEditor.bitmapWidth, undoEditor.bitmapHeight);
				undoEditor.invalidate();

			}

			if (editorView.canUndo()) {
				undoButton.setEnabled(true);
				undoButton.setAlpha(1.0f);
			} else {
				undoButton.setEnabled(false);
				undoButton.setAlpha(0.3f);
			}

			this.updateRedoState();

			break;
		// Moves forward only while historyIndex is below the last index: with three entries it can
		// go from 0 to 1 or 1 to 2, never past 2. If the entry reached is a mirror step, the image
		// is flipped again before its mask is loaded.
		case R.id.redoButton:
			findViewById(R.id.eraser_layout).setVisibility(View.GONE);
			findViewById(R.id.magicWand_layout).setVisibility(View.GONE);

			EraserView redoEditor = this.editorView;

			redoEditor.prepareUndoRedo();
			if (redoEditor.historyPixels != null && redoEditor.historyPixels.size() > 0) {
				if (redoEditor.historyIndex < redoEditor.historyPixels.size() - 1) {
					redoEditor.historyIndex++;
					// The redone step is a mirror: flip the image again
					if (redoEditor.historyMirrored.get(redoEditor.historyIndex)) {
						Matrix redoMatrix = new Matrix();
						redoMatrix.preScale(-1.0f, 1.0f);
						redoEditor.originalBitmap = Bitmap.createBitmap(redoEditor.originalBitmap, 0, 0,
								redoEditor.originalBitmap.getWidth(), redoEditor.originalBitmap.getHeight(), redoMatrix, true);
						redoEditor.originalBitmap.getPixels(redoEditor.originalPixels, 0, redoEditor.originalBitmap.getWidth(), 0, 0,
								redoEditor.originalBitmap.getWidth(), redoEditor.originalBitmap.getHeight());
					}
					int[] redoPixels = redoEditor.historyPixels.get(redoEditor.historyIndex);
					redoEditor.maskBitmap.setPixels(redoPixels, 0, redoEditor.bitmapWidth, 0, 0, redoEditor.bitmapWidth, redoEditor.bitmapHeight);
					redoEditor.invalidate();

				}
			}

			this.updateUndoState();
			this.updateRedoState();
			break;
		// startActivity and finish only schedule work on the main thread, so the result built
		// below is stored in AppData.sharedBitmap before this handler returns.
		case R.id.nextButton:

			startActivity(new Intent(EraserActivity.this, EditActivity.class));
			finish();
			EraserView nextEditor = this.editorView;

			// Keep only the image pixels that the mask leaves visible
			Bitmap resultBitmap = Bitmap.createBitmap(nextEditor.originalBitmap.getWidth(),
					nextEditor.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			// The image is drawn first, then the mask with DST_IN, which scales each drawn pixel
			// by the mask's alpha: 255 keeps it, 0 makes it transparent, 128 leaves it about half
			// opaque.
			Paint paint2 = new Paint();
			Canvas resultCanvas = new Canvas(resultBitmap);

			resultCanvas.save();
			resultCanvas.drawBitmap(nextEditor.originalBitmap, 0, 0, paint2);
			paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			resultCanvas.drawBitmap(nextEditor.maskBitmap, 0, 0, paint2);
			AppData.sharedBitmap = resultBitmap;

			lastImagePath = null;
			
			break;

		default:
			break;
		}
	}

	/**
	 * Requires AppData.sharedBitmap to be set before this screen starts, since its size is read
	 * without a null check.
	 */
	@SuppressLint({ "SdCardPath", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eraser);
		this.contentResolver = getContentResolver();
		this.selectedColor = getResources().getColor(R.color.selected_item);

		// Ask for storage write permission on Android 6.0+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Permission is only requested; onCreate carries on whether or not it is granted.
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						1);
			}
		}

		sourceBitmap = AppData.sharedBitmap;

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		// Bar heights are 110 dp and 60 dp in pixels. Example: a 1080x1920 screen at density 3.0
		// gives 330 and 180 px, a viewHeight of 1410 and a viewAspect of about 1.31.
		density = getResources().getDisplayMetrics().density;
		topBarHeight = (int) (110 * density);
		bottomBarHeight = (int) (60 * density);

		backButton = (ImageView) findViewById(R.id.back);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		viewHeight = getResources().getDisplayMetrics().heightPixels
				- topBarHeight - bottomBarHeight;
		viewAspect = (double) viewHeight / (double) screenWidth;

		bitmapAspect = (double) sourceBitmap.getHeight()
				/ (double) sourceBitmap.getWidth();

		// Fit the bitmap into the editing area, keeping its aspect ratio
		if (bitmapAspect < viewAspect) {
			// A wider image fills the width: 1000x500 (aspect 0.5) in a 1080-wide area becomes
			// 1080x540. A taller one fills the height: 600x1200 (aspect 2.0) with viewHeight 1410
			// becomes 705x1410.
			bitmapWidth = screenWidth;
			bitmapHeight = (int) (screenWidth * ((double) sourceBitmap
					.getHeight() / (double) sourceBitmap.getWidth()));
		} else {
			bitmapHeight = viewHeight;
			bitmapWidth = (int) (viewHeight * ((double) sourceBitmap
					.getWidth() / (double) sourceBitmap.getHeight()));
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Scaling with filtering off samples the nearest pixel; the view receives this scaled copy
		// together with the editing-area size.
		sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, bitmapWidth,
				bitmapHeight, false);
		editorView = new EraserView(this, sourceBitmap, bitmapWidth,
				bitmapHeight, screenWidth, viewHeight);
		// The view is sized to the whole editing area, not to the fitted image.
		editorView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, viewHeight));
		mainLayout.addView(editorView);

		eraseButton = (ImageView) findViewById(R.id.eraseButton);
		eraseButton.setOnClickListener(this);

		magicButton = (ImageView) findViewById(R.id.magicButton);
		magicButton.setOnClickListener(this);

		mirrorButton = (ImageView) findViewById(R.id.mirrorButton);
		mirrorButton.setOnClickListener(this);

		positionButton = (ImageView) findViewById(R.id.positionButton);
		positionButton.setOnClickListener(this);

		eraseSubButton = (ImageView) findViewById(R.id.erase_sub_button);
		eraseSubButton.setOnClickListener(this);

		unEraseSubButton = (ImageView) findViewById(R.id.unerase_sub_button);
		unEraseSubButton.setOnClickListener(this);

		brushSize1Button = (ImageView) findViewById(R.id.brush_size_1_button);
		brushSize1Button.setOnClickListener(this);

		brushSize2Button = (ImageView) findViewById(R.id.brush_size_2_button);
		brushSize2Button.setOnClickListener(this);

		brushSize3Button = (ImageView) findViewById(R.id.brush_size_3_button);
		brushSize3Button.setOnClickListener(this);

		brushSize4Button = (ImageView) findViewById(R.id.brush_size_4_button);
		brushSize4Button.setOnClickListener(this);

		magicSeekBar = (SeekBar) findViewById(R.id.magic_seekbar);
		// Starts at 15, but the view's threshold is set from the slider only when it is released,
		// or when a magic button resets both to 0.
		magicSeekBar.setProgress(15);
		magicSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Live changes are ignored; the mask is recomputed only on release, since each
					// pass visits every pixel.
					@Override
					public final void onProgressChanged(SeekBar seekBar,
                                                        int progress, boolean fromUser) {

					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar) {

					}

					/**
					 * Re-applies the magic wand around the last touched point
					 * with the new colour threshold.
					 */
					@Override
					public final void onStopTrackingTouch(SeekBar seekBar) {
						editorView.setMagicThreshold(seekBar.getProgress());

						// Remove pass, relative to the colour under magicTouchPoint: a pixel still
						// visible in the mask that is within the threshold on red, green and blue
						// is cleared. A hidden pixel that basePixels marks as visible and that
						// differs on any channel is restored, so lowering the slider gives back
						// pixels a higher value had removed.
						if (editorView.getMode() == EraserView.MODE_MAGIC_REMOVE) {
							EraserView magicView = editorView;
							int width = magicView.maskBitmap.getWidth();
							int height = magicView.maskBitmap.getHeight();
							if (magicView.magicTouchPoint != null) {
								int[] maskPixels = new int[magicView.maskBitmap.getWidth()
										* magicView.maskBitmap.getHeight()];
								magicView.maskBitmap.getPixels(maskPixels, 0, magicView.maskBitmap.getWidth(),
										0, 0, magicView.maskBitmap.getWidth(),
										magicView.maskBitmap.getHeight());
								int touchX = (int) magicView.magicTouchPoint.x;
								int touchY = (int) magicView.magicTouchPoint.y;
								// The touch point is checked against the mask size before it is
								// used to index originalPixels as touchY times width plus touchX.
								if (touchX < width && touchX >= 0
										&& touchY < height && touchY >= 0) {
									// Example with threshold 20 and target (200,100,50): a pixel
									// (210,95,60) differs by 10, 5 and 10, all below 20, so it is
									// cleared; (230,95,60) differs by 30 in red and is restored if
									// basePixels shows it visible.
									int targetRed = (magicView.originalPixels[touchY * width + touchX] >> 16)
											& 0xff;
									int targetGreen = (magicView.originalPixels[touchY * width + touchX] >> 8)
											& 0xff;
									int targetBlue = magicView.originalPixels[touchY * width + touchX] & 0xff;

									for (int row = 0; row < height; row++) {
										for (int col = 0; col < width; col++) {
											int maskAlpha = (maskPixels[row * width + col] >> 24) & 0xff;
											int alpha = (magicView.originalPixels[row * width + col] >> 24) & 0xff;
											int red = (magicView.originalPixels[row * width + col] >> 16) & 0xff;
											int green = (magicView.originalPixels[row * width + col] >> 8) & 0xff;
											int blue = magicView.originalPixels[row * width + col] & 0xff;
											int baseAlpha = (magicView.basePixels[row * width + col] >> 24) & 0xff;

											if (maskAlpha > 0 && Math.abs(red - targetRed) < magicView.magicThreshold
													&& Math.abs(green - targetGreen) < magicView.magicThreshold
													&& Math.abs(blue - targetBlue) < magicView.magicThreshold) {
												// Zero has zero alpha, so DST_IN on export drops
												// this pixel.
												maskPixels[row * width + col] = 0;
											} else if (baseAlpha > 0
													&& maskAlpha == 0
													&& (Math.abs(red - targetRed) >= magicView.magicThreshold
															|| Math.abs(green - targetGreen) >= magicView.magicThreshold || Math
															.abs(blue - targetBlue) >= magicView.magicThreshold)) {
												// Restored pixels copy the image's own ARGB value,
												// so their mask alpha matches the image's alpha at
												// that point.
												maskPixels[row * width + col] = (alpha << 24)
														| (red << 16)
														| (green << 8) | blue;
											}
										}
									}
									// The whole array is written back in one call; the view is
									// redrawn after either branch.
									magicView.maskBitmap.setPixels(maskPixels, 0, width, 0, 0, width, height);
								}
							}
						} else if (editorView.getMode() == EraserView.MODE_MAGIC_RESTORE) {
							// Restore pass, mirroring the remove pass: hidden pixels within the
							// threshold on every channel are restored from originalPixels. Visible
							// pixels that basePixels marks as hidden and that differ on any
							// channel are cleared again.
							EraserView magicView = editorView;
							int width = magicView.maskBitmap.getWidth();
							int height = magicView.maskBitmap.getHeight();
							if (magicView.magicTouchPoint != null) {
								int[] maskPixels = new int[magicView.maskBitmap.getWidth()
										* magicView.maskBitmap.getHeight()];
								magicView.maskBitmap.getPixels(maskPixels, 0, magicView.maskBitmap.getWidth(),
										0, 0, magicView.maskBitmap.getWidth(),
										magicView.maskBitmap.getHeight());
								int touchX = (int) magicView.magicTouchPoint.x;
								int touchY = (int) magicView.magicTouchPoint.y;
								if (touchX < width && touchX >= 0 && touchY < height
										&& touchY >= 0) {
									int targetRed = (magicView.originalPixels[touchY * width + touchX] >> 16) & 0xff;
									int targetGreen = (magicView.originalPixels[touchY * width + touchX] >> 8) & 0xff;
									int targetBlue = magicView.originalPixels[touchY * width + touchX] & 0xff;

									for (int row = 0; row < height; row++) {
										for (int col = 0; col < width; col++) {
											int maskAlpha = (maskPixels[row * width + col] >> 24) & 0xff;
											int baseAlpha = (magicView.basePixels[row * width + col] >> 24) & 0xff;

											if (maskAlpha == 0) {
												int alpha = (magicView.originalPixels[row * width + col] >> 24) & 0xff;
												int red = (magicView.originalPixels[row * width + col] >> 16) & 0xff;
												int green = (magicView.originalPixels[row * width + col] >> 8) & 0xff;
												int blue = magicView.originalPixels[row * width + col] & 0xff;

												if (Math.abs(red - targetRed) < magicView.magicThreshold
														&& Math.abs(green - targetGreen) < magicView.magicThreshold
														&& Math.abs(blue - targetBlue) < magicView.magicThreshold) {
													maskPixels[row * width + col] = (alpha << 24)
															| (red << 16)
															| (green << 8) | blue;
												}
											} else if (maskAlpha > 0
													&& baseAlpha == 0) {
												int red = (magicView.originalPixels[row * width + col] >> 16) & 0xff;
												int green = (magicView.originalPixels[row * width + col] >> 8) & 0xff;
												int blue = magicView.originalPixels[row * width + col] & 0xff;
												if (Math.abs(red - targetRed) >= magicView.magicThreshold
														|| Math.abs(green - targetGreen) >= magicView.magicThreshold
														|| Math.abs(blue - targetBlue) >= magicView.magicThreshold) {
													maskPixels[row * width + col] = 0;
												}
											}
										}
									}
									magicView.maskBitmap.setPixels(maskPixels, 0, width, 0, 0, width, height);
								}
							}
						}
						// Runs in every mode, so releasing the slider in other modes only redraws.
						editorView.invalidate();
					}
				});

		magicRemoveButton = (ImageView) findViewById(R.id.magic_remove_button);
		magicRemoveButton.setOnClickListener(this);

		magicRestoreButton = (ImageView) findViewById(R.id.magic_restore_button);
		magicRestoreButton.setOnClickListener(this);

		nextButton = (ImageView) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		undoButton = (ImageView) findViewById(R.id.undoButton);
		undoButton.setOnClickListener(this);

		redoButton = (ImageView) findViewById(R.id.redoButton);
		redoButton.setOnClickListener(this);
		// Run once after setup so both buttons start in the state that the freshly built view's
		// history gives.
		this.updateUndoState();
		this.updateRedoState();

		eraserLayout = (LinearLayout) findViewById(R.id.eraser_layout);
		magicWandLayout = (LinearLayout) findViewById(R.id.magicWand_layout);

		// Only the selected state is set here; the eraser button is not tinted until it is
		// clicked.
		eraseButton.setSelected(true);
	}
}
