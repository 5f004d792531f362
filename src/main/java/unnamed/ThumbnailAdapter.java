/*
 * Lists a category's items by path and reports taps by position. Positions below 4 are decoded
 * through AppData.loadBitmap; later positions use PathRowAdapter's bind.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/** A category's items: the first 4 are built-in assets, the rest downloaded files. */
public class ThumbnailAdapter extends PathRowAdapter {
    public interface ThumbnailListener {
        void onItemClick(int position);
    }

    private final ThumbnailListener listener;

    public ThumbnailAdapter(Context context, ArrayList<String> paths, ThumbnailListener listener) {
        super(context, paths);
        this.listener = listener;
    }

    @Override
    void bind(View row, int position) {
        // Only the index decides how an item loads, so the four built-in paths must come first in
        // the list.
        if (position < 4) {
            ((ImageView) row).setImageBitmap(AppData.loadBitmap(paths.get(position), context));
        } else {
            super.bind(row, position);
        }
    }

    @Override
    void onItemClick(int position) {
        listener.onItemClick(position);
    }
}
