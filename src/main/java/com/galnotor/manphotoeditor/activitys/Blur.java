/*
 * Lets the user paint a blurred or unblurred copy of AppData.sharedBitmap onto a DrawingView, then
 * returns the painted image to the caller as a PNG file Uri. onCreate scales the shared bitmap to
 * the screen, sizes the parent layout to match, gives DrawingView a mutable copy, and wires the
 * tool buttons and three seekbars. Blur and intensity changes set the brush texture to
 * BlurEffect.apply of the shared bitmap. Unblur sets the texture to the shared bitmap itself. The
 * done button renders the view, saves it through saveTempBitmap, sets the result, replaces
 * AppData.sharedBitmap and finishes.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galnotor.manphotoeditor.AllClass.DrawingView;
import com.galnotor.manphotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AdTimer;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.BlurEffect;

public class Blur extends BaseActivity {
    Bitmap bmp;
    ImageButton blurButton, unBlurButton, brushButton;
    DrawingView drawingView;
    ImageView backView, doneView;
    public static String backPressedTag = "OnBackPressed";
    /**
     * Tint color read in onCreate. The active tool button gets it and the other two are cleared.
     */
    private int selectedColor;
    float density;
    /**
     * Set from the offset seekbar as progress + 50, so it is never below 50.
     */
    int offsetDistance;
    RelativeLayout parentLayout, seekbarLayout;
    SeekBar intensitySeekBar, brushSeekBar, offsetSeekBar;
    int brushSize;
    ProgressDialog progressDialog;
    /**
     * Created with the activity, so it posts to the main thread; the done button uses it to delay
     * the render.
     */
    Handler handler = new Handler();

    // Scales the bitmap to fit inside the given size while keeping its aspect ratio
    private Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
        // Any exception returns src unchanged. This covers a null source and a target that rounds
        // down to zero pixels, which createScaledBitmap rejects.
        try {

            int width = src.getWidth();
            int height = src.getHeight();
            float maxWidthF = maxWidth;
            float maxHeightF = maxHeight;
            // The smaller of the two ratios is used, so the result fits both limits and can also
            // enlarge a small image. Example: 1000x500 into 1080x1680 gives ratios 1.08 and 3.36,
            // so 1.08 is used and the result is 1080x540.
            if (height != maxHeight || width != maxWidth) {
                float widthRatio = maxWidthF / width;
                float ratio = maxHeightF / height;
                if (widthRatio < ratio) {
                    ratio = widthRatio;
                }
                maxWidthF = width * ratio;
                maxHeightF = height * ratio;
            }

            // The int casts truncate, so a size such as 539.9 becomes 539.
            return Bitmap.createScaledBitmap(src, (int) maxWidthF, (int) maxHeightF, true);
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * Filled from the display metrics in onCreate and used only for the fit-to-screen scaling.
     */
    int screenWidth, screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_blur);
        new AdTimer(this).setTime(0);
        selectedColor = getResources().getColor(R.color.selected_item);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = getResources().getDisplayMetrics().density;

        blurButton = (ImageButton) findViewById(R.id.blur);
        unBlurButton = (ImageButton) findViewById(R.id.un_blur);
        brushButton = (ImageButton) findViewById(R.id.brush);

        backView = (ImageView) findViewById(R.id.back);
        doneView = (ImageView) findViewById(R.id.done);

        drawingView = (DrawingView) findViewById(R.id.drawing);
        parentLayout = (RelativeLayout) findViewById(R.id.parenrlayout);
        seekbarLayout = (RelativeLayout) findViewById(R.id.seekbar_layout);
        seekbarLayout.setVisibility(View.INVISIBLE);

        intensitySeekBar = (SeekBar) findViewById(R.id.intensity_seekbar);
        brushSeekBar = (SeekBar) findViewById(R.id.seek_brush);
        offsetSeekBar = (SeekBar) findViewById(R.id.seek_offset);

        // 120dp of height is held back for the toolbars. At density 2.0 on a 1920 px tall screen
        // the bitmap must fit 1680 px. This overwrites the shared AppData.sharedBitmap, so later
        // blur and unblur textures use the scaled copy.
        AppData.sharedBitmap = scaleBitmap(AppData.sharedBitmap, screenWidth, (int) (screenHeight - (120 * density)));

        // The layout is exactly the size of the scaled bitmap and centered, so the drawing area
        // lines up with the bitmap's pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppData.sharedBitmap.getWidth(), AppData.sharedBitmap.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parentLayout.setLayoutParams(layoutParams);

        Bitmap source = AppData.sharedBitmap;
        int sourceHeight = source.getHeight();
        int sourceWidth = AppData.sharedBitmap.getWidth();
        // The size fields are set before the copy below, because the scale call reads them back.
        drawingView.bitmap = source;
        drawingView.bitmapHeight = sourceHeight;
        drawingView.bitmapWidth = sourceWidth;
        System.out.println("Canvas canvasBitmap@@@@@@@@@@" + drawingView.bitmap.getWidth() + "Canvas canvasBitmap" + drawingView.bitmap.getHeight());
        // Scaling to the same size and then calling copy(..., true) gives a mutable ARGB_8888
        // bitmap that is a separate object from AppData.sharedBitmap.
        drawingView.bitmap = Bitmap.createScaledBitmap(drawingView.bitmap, drawingView.bitmapWidth, drawingView.bitmapHeight, true).copy(Bitmap.Config.ARGB_8888, true);

        // No tool is selected at start. Zoom stays on until one of the three buttons turns it off.
        drawingView.setEraserMode(false);
        drawingView.zoomMode = true;

        blurButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blurButton.setColorFilter(selectedColor);
                unBlurButton.setColorFilter(null);
                brushButton.setColorFilter(null);
                seekbarLayout.setVisibility(View.INVISIBLE);
                drawingView.setEraserMode(true);
                drawingView.zoomMode = false;
                // The blur texture is computed again on each tap from the scaled shared bitmap at
                // the current intensity.
                drawingView.setBrushTexture(BlurEffect.apply(AppData.sharedBitmap, intensitySeekBar.getProgress()));
            }
        });

        unBlurButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                unBlurButton.setColorFilter(selectedColor);
                blurButton.setColorFilter(null);
                brushButton.setColorFilter(null);
                seekbarLayout.setVisibility(View.INVISIBLE);
                drawingView.setEraserMode(true);
                drawingView.zoomMode = false;
                // The scaled, unblurred shared bitmap is used directly as the brush texture.
                drawingView.setBrushTexture(AppData.sharedBitmap);


            }

        });

        brushButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                brushButton.setColorFilter(selectedColor);
                unBlurButton.setColorFilter(null);
                blurButton.setColorFilter(null);

                // Each tap toggles the seekbar panel. Eraser mode is true only when the tap makes
                // the panel visible, and a second tap hides the panel and turns eraser mode off.
                // The brush texture is left as it was.
                boolean isEraserMode = false;
                drawingView.zoomMode = false;
                if (seekbarLayout.getVisibility() == View.INVISIBLE) {
                    seekbarLayout.setVisibility(View.VISIBLE);
                    isEraserMode = true;
                } else
                    seekbarLayout.setVisibility(View.INVISIBLE);

                drawingView.setEraserMode(isEraserMode);
            }
        });


        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();

            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is shown first. The work below runs 500 ms later on the main thread,
                // which gives the dialog time to draw before that thread is busy.
                progressDialog = ProgressDialog.show(Blur.this, "Please Wait", "Image is processing");
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The cursor paints are made transparent before rendering, so any cursor
                        // drawn with them is invisible in the saved image.
                        drawingView.mode = 1;
                        drawingView.cursorFillPaint.setColor(Color.TRANSPARENT);
                        drawingView.cursorStrokePaint.setColor(Color.TRANSPARENT);

                        // The view's scale becomes the inverse of the detector's last factor. For
                        // example, a factor of 2.0 becomes 0.5.
                        drawingView.scaleFactor = drawingView.scaleDetector.getScaleFactor();
                        System.out.println("##################### mScaleFactor" + " " + drawingView.scaleFactor);
                        drawingView.scaleFactor = (1 / drawingView.scaleFactor);
                        System.out.println("##################### 1f/mScaleFactor" + " " + drawingView.scaleFactor);

                        drawingView.invalidate();

                        // signBitmap is allocated at the bitmap's size before saveSignature runs.
                        // The bitmap that call returns is what gets saved.
                        drawingView.signBitmap = Bitmap.createBitmap(drawingView.bitmapWidth, drawingView.bitmapHeight, Bitmap.Config.ARGB_8888);
                        System.out.println("canvasWidth" + "" + drawingView.offsetX + "canvasHeight" + "" + drawingView.offsetY);

                        Bitmap smallBitmap = drawingView.saveSignature();


                        Uri uri = saveTempBitmap(smallBitmap);
                        Intent intent = new Intent(Blur.this, EditActivity.class);
                        // The caller reads the saved file's Uri string under the key
                        // "erase_image". A failed save returns no result.
                        if (uri != null) {
                            intent.putExtra("erase_image", uri.toString());
                            setResult(RESULT_OK, intent);
                        } else {
                            Toast.makeText(Blur.this, "Failed", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed and the activity finishes whether or not the
                        // save worked.
                        progressDialog.dismiss();
                        parentLayout.setDrawingCacheEnabled(true);
                        // The shared bitmap is replaced by a copy of the layout's drawing cache,
                        // which the view recycles when the activity closes.
                        AppData.sharedBitmap = parentLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                        finish();

                    }
                }, 500);


            }
        });

        // Setting the background color
        brushSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.selected_item), android.graphics.PorterDuff.Mode.SRC_IN);

        // Setting the thumb color
        brushSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.selected_item), android.graphics.PorterDuff.Mode.SRC_IN);
        // The brush seekbar is made visible here, but it only shows when the brush button makes
        // its parent panel visible.
        brushSeekBar.setVisibility(View.VISIBLE);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress value is passed to the view unchanged as the brush size.
                brushSize = progress;
                drawingView.setBrushSize(brushSize);
                System.out.println(".....333......." + progress);
            }
        });

        offsetSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.selected_item), android.graphics.PorterDuff.Mode.SRC_IN);

        // Setting the thumb color
        offsetSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.selected_item), android.graphics.PorterDuff.Mode.SRC_IN);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 0 gives an offset of 50, and progress 30 gives 80.
                offsetDistance = progress + 50;
                drawingView.setOffsetDistanceSize(offsetDistance);
                System.out.println(".....333......." + progress);
            }
        });

        // Setting the background color
        intensitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.selected_item), android.graphics.PorterDuff.Mode.SRC_IN);

        // Setting the thumb color
        intensitySeekBar.getThumb().setColorFilter(getResources().getColor(R.color.selected_item), android.graphics.PorterDuff.Mode.SRC_IN);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The blur is computed again on every progress change, whether it comes from the
                // user or from code. This makes the blurred texture current even if unblur was the
                // last tool picked.
                drawingView.setBrushTexture(BlurEffect.apply(AppData.sharedBitmap, intensitySeekBar.getProgress()));

            }
        });
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the
     * first child that cannot be deleted and returns false, so later siblings stay. A null or
     * missing path returns false.
     */
    private static boolean deleteRecursively(File dirOrFile) {
        if (dirOrFile != null && dirOrFile.isDirectory()) {
            String[] children = dirOrFile.list();
            for (String child : children) {
                boolean success = deleteRecursively(new File(dirOrFile, child));
                if (!success) {
                    return false;
                }
            }
            // The directory itself is removed after all its children.
            return dirOrFile.delete();

        } else if (dirOrFile != null && dirOrFile.isFile()) {
            return dirOrFile.delete();
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles bmp only if it is set, then nulls it.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        // removeAllViewsInLayout empties the root layout without requesting a new layout pass.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.blur_layout);
        layout.removeAllViewsInLayout();

        try {
            // The whole app cache directory is removed. Any exception is swallowed so the teardown
            // below still runs.
            deleteRecursively(getCacheDir());
        } catch (Exception e) {
        }

        // Runs pending finalizers and then asks for a garbage collection; neither call is
        // guaranteed to free memory at once.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        new AdTimer(this).setTime(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        new AdTimer(this).setTime(0);
    }


    /**
     * Always writes the same file, Smarty/Temp/temp_100.png, so each call overwrites the last one.
     * It also adds a MediaStore row each time. Returns null for a null or recycled bitmap, or when
     * the file cannot be written.
     */
    public final Uri saveTempBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            String root = String.valueOf(Environment.getExternalStorageDirectory());
            File myDir = new File(root + "/Smarty/Temp");
            // mkdirs creates missing parent folders too, and its result is not checked. A folder
            // that cannot be created shows up as a write failure below.
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            String fileName = String.format("%s_%d.png", "temp", 100);
            File file = new File(myDir, fileName);

            // An existing file is deleted and created again empty. If the delete fails,
            // FileOutputStream still truncates the file when it opens it.
            if (file.exists()) {
                if (file.delete()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Throwable e) {
                // Any Throwable during open, compress or close returns null. The caller treats
                // that as a failed save.
                return null;
            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "temp");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = Uri.fromFile(file.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return uri;
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        // Asks the user before leaving. Yes finishes without setting a result here, so the caller
        // gets RESULT_CANCELED unless done already set one.
        AlertDialog.Builder builder = new AlertDialog.Builder(Blur.this);

        builder.setMessage("Exit from this page");

        // With cancelable set, pressing back or tapping outside the dialog closes it, the same as
        // No.
        builder.setCancelable(true);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Blur.this.finish();

                    }
                });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
