/*
 * Adapts the list of gallery folders. Each row's text is the folder's name, and a tap reports the
 * row's position to the listener, which indexes the same list it passed in.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnotor.manphotoeditor.R;

import java.util.List;

/** The gallery's folders, by name. */
public class GalleryFolderAdapter extends RowAdapter {
    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }

    private final List<AppData.Folder> folders;
    private final OnFolderClickListener listener;

    public GalleryFolderAdapter(Context context, List<AppData.Folder> folders, OnFolderClickListener listener) {
        super(context, R.layout.item_folder);
        this.folders = folders;
        this.listener = listener;
    }

    /**
     * The row layout's root must itself be a TextView, or this cast fails.
     */
    @Override
    void bind(View row, int position) {
        ((TextView) row).setText(folders.get(position).name);
    }

    @Override
    void onItemClick(int position) {
        listener.onFolderClick(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
}
