// Stand-in for SimpleCropView's CropImageView (not served here), with the members CropActivity calls:
// the executor that runs the photo load (LoadTask), the crop mode, rotateImage, crop(Uri) that crops
// the square frame, and save(Bitmap) that saves the result.
// The frame is the centred square of the rotated photo, initialFrameScale of its shorter side.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BitmapCropCallback;
import unnamed.CropSaveRequest;
import unnamed.ImageLoadCallback;

public class CropImageView extends ImageView {
    /** Crop modes; the app uses the square frame. */
    public enum CropMode { SQUARE }

    /** Rotation steps. */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    Bitmap photo;
    float frameScale = 1.0f;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialFrameScale(float scale) {
        frameScale = scale;
    }

    /** The square frame is the only mode, and the crop always uses it. */
    public void setCropMode(CropMode mode) {
    }

    /** Called on the main thread once LoadTask has decoded the photo. */
    void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        setImageBitmap(bitmap);
    }

    public void rotateImage(RotateDegrees rotation) {
        if (photo == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation.degrees);
        setPhoto(Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true));
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest();
    }

    public CropSaveRequest save(Bitmap cropped) {
        return new CropSaveRequest(getContext(), cropped);
    }

    public final class CropRequest {
        public void execute(BitmapCropCallback callback) {
            int side = (int) (Math.min(photo.getWidth(), photo.getHeight()) * frameScale);
            int left = (photo.getWidth() - side) / 2;
            int top = (photo.getHeight() - side) / 2;
            callback.onBitmapCropped(Bitmap.createBitmap(photo, left, top, side, side));
        }
    }

    /** Decodes the photo of a content Uri off the main thread and shows it in the view. */
    public static class LoadTask implements Runnable {
        private final CropImageView view;
        private final Uri uri;

        public LoadTask(CropImageView view, Uri uri, RectF initialFrameRect, boolean loadFlag, ImageLoadCallback callback) {
            this.view = view;
            this.uri = uri;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap photo = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> view.setPhoto(photo));
        }
    }
}
