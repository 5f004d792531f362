/*
 * Shows thumbnails of the saved creations' paths. A tap passes its position to the listener, which
 * maps it back onto the same path list.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/** The saved creations. */
public class ImageAdapter extends PathRowAdapter {
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final OnItemSelectedListener listener;

    public ImageAdapter(Context context, List<String> paths, OnItemSelectedListener listener) {
        super(context, paths);
        this.listener = listener;
    }

    @Override
    void onItemClick(int position) {
        listener.onItemSelected(position);
    }
}
