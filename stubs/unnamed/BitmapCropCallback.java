// Stand-in for SimpleCropView (not served here): a callback of the crop view.
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCropCallback {
    void onBitmapCropped(Bitmap bitmap);
}
