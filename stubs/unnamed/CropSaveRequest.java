// Stand-in for SimpleCropView (not served here): writes a cropped bitmap to a content Uri in
// compressFormat and hands the Uri to the callback.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

public class CropSaveRequest {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private final Context context;
    private final Bitmap bitmap;

    public CropSaveRequest(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public void execute(Uri saveUri, ImageSaveCallback callback) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(saveUri)) {
            bitmap.compress(compressFormat, 100, out);
        }
        callback.onUriReceived(saveUri);
    }
}
