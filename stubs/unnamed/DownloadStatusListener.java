// Stand-in for a download manager library (not served here): the listener of unnamed.Downloader.
// Every call comes on the main thread.
package unnamed;

public interface DownloadStatusListener {
    void onDownloadComplete(DownloadTask task);

    void onProgress(DownloadTask task, long downloadedBytes, long totalBytes, int progress);

    void onDownloadFailed(DownloadTask task);
}
