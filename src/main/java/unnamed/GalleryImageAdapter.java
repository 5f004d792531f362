/*
 * Shows thumbnails of the selected folder's photo paths and forwards the position of a tap to the
 * caller's listener, which reads the path from its own list.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/** The photos of the gallery's selected folder. */
public class GalleryImageAdapter extends PathRowAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final OnItemClickListener listener;

    public GalleryImageAdapter(Context context, List<String> paths, OnItemClickListener listener) {
        super(context, paths);
        this.listener = listener;
    }

    @Override
    void onItemClick(int position) {
        listener.onItemClick(position);
    }
}
