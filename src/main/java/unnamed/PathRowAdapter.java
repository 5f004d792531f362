/*
 * Shows each path as a thumbnail, decoding the full file on every bind. The count follows the
 * list's current size.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.galnotor.manphotoeditor.R;

import java.util.List;

/** A list of image files, each shown as a thumbnail. */
abstract class PathRowAdapter extends RowAdapter {
    final List<String> paths;

    PathRowAdapter(Context context, List<String> paths) {
        super(context, R.layout.item_thumbnail);
        this.paths = paths;
    }

    /**
     * decodeFile returns null for a missing or unreadable file, which leaves the row blank. The
     * row's root must be an ImageView.
     */
    @Override
    void bind(View row, int position) {
        ((ImageView) row).setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
