// Stand-in for SimpleCropView (not served here): the load task that CropActivity submits to the view's
// executor. It decodes the photo of a content Uri off the main thread and shows it in the view.
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

import unnamed.ImageLoadCallback;

public class CropImageView$6 implements Runnable {
    private final CropImageView view;
    private final Uri uri;

    public CropImageView$6(CropImageView view, Uri uri, RectF initialFrameRect, boolean loadFlag, ImageLoadCallback callback) {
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
