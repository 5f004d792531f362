// Stand-in for a download manager library (not served here). add() downloads the task's Uri over
// HTTP on a worker thread into the file of its destinationUri and returns the new id; the listener
// hears of progress, completion and failure on the main thread. getStatus answers STATUS_NOT_FOUND
// (64) for an id that is neither queued nor running.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
    public static final int STATUS_RUNNING = 4;
    public static final int STATUS_NOT_FOUND = 64;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Set<Integer> active = Collections.synchronizedSet(new HashSet<Integer>());
    private int lastId;

    /** The library's thread-count argument; one worker serves every download here. */
    public Downloader(int threads) {
    }

    public int getStatus(int id) {
        return active.contains(id) ? STATUS_RUNNING : STATUS_NOT_FOUND;
    }

    public synchronized int add(final DownloadTask task) {
        task.id = ++lastId;
        active.add(task.id);
        worker.execute(() -> download(task));
        return task.id;
    }

    private void download(final DownloadTask task) {
        boolean ok = false;
        File target = new File(task.destinationUri.getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.uri.toString()).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final long total = connection.getContentLengthLong();
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long bytes = done;
                        final int percent = total > 0 ? (int) (100 * done / total) : 0;
                        mainThread.post(() -> task.statusListener.onProgress(task, bytes, total, percent));
                    }
                }
                ok = true;
            }
            connection.disconnect();
        } catch (Exception e) {
            target.delete();
        }
        active.remove(task.id);
        final boolean completed = ok;
        mainThread.post(() -> {
            if (completed) {
                task.statusListener.onDownloadComplete(task);
            } else {
                task.statusListener.onDownloadFailed(task);
            }
        });
    }
}
