package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.List;

/** The photos of the gallery's selected folder. */
public class GalleryImageAdapter extends ImageRowAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<String> paths;
    private final OnItemClickListener listener;

    public GalleryImageAdapter(Context context, List<String> paths, OnItemClickListener listener) {
        super(context);
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    void show(ImageView view, int position) {
        view.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
    }

    @Override
    void onItemClick(int position) {
        listener.onItemClick(position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
