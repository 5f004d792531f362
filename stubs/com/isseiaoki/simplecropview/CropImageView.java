// Stand-in for SimpleCropView's CropImageView (not served here), with the members CropActivity calls
// as it is written: the executor c that runs the photo load (CropImageView$6), the crop mode (enum a),
// rotation (enum b), a(Uri) that crops the square frame, and a(Bitmap) that saves the result.
// The frame is the centred square of the rotated photo, initialFrameScale of its shorter side.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BitmapCropCallback;
import unnamed.CropSaveRequest;

public class CropImageView extends ImageView {
    /** Crop modes; the app uses the square frame. */
    public enum a { SQUARE }

    /** Rotation steps. */
    public enum b {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        b(int degrees) {
            this.degrees = degrees;
        }
    }

    public final ExecutorService c = Executors.newSingleThreadExecutor();
    Bitmap photo;
    float frameScale = 1.0f;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialFrameScale(float scale) {
        frameScale = scale;
    }

    /** The square frame is the only mode, and the crop always uses it. */
    public void setCropMode(a mode) {
    }

    /** Called on the main thread once CropImageView$6 has decoded the photo. */
    void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        setImageBitmap(bitmap);
    }

    public void a(b rotation) {
        if (photo == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation.degrees);
        setPhoto(Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true));
    }

    public CropRequest a(Uri sourceUri) {
        return new CropRequest();
    }

    public CropSaveRequest a(Bitmap cropped) {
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
}
