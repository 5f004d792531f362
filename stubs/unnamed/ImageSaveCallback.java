// Stand-in for SimpleCropView (not served here): a callback of the crop view.
package unnamed;

import android.net.Uri;

public interface ImageSaveCallback {
    void onUriReceived(Uri uri);
}
