// Stand-in for SimpleCropView (not served here): what CropActivity reads to start the photo load.
package unnamed;

import android.graphics.RectF;
import android.net.Uri;

import com.isseiaoki.simplecropview.CropImageView;

public class CropLoadRequest {
    public final CropImageView cropImageView;
    public final Uri sourceUri;
    public RectF initialFrameRect;
    public float initialFrameScale = 1.0f;
    public boolean loadFlag;

    public CropLoadRequest(CropImageView cropImageView, Uri sourceUri) {
        this.cropImageView = cropImageView;
        this.sourceUri = sourceUri;
    }
}
