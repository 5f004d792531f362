// Stand-in for a download manager library (not served here): one download of unnamed.Downloader,
// from its Uri to the file that destinationUri names.
package unnamed;

import android.net.Uri;

public class DownloadTask {
    public enum DownloadPriority { DEFAULT, HIGH }

    public final Uri uri;
    public int id;
    public Uri destinationUri;
    public DownloadPriority priority = DownloadPriority.DEFAULT;
    public String tag;
    public DownloadStatusListener statusListener;

    public DownloadTask(Uri uri) {
        this.uri = uri;
    }
}
