package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.ArrayList;

/** A category's items: the first 4 are built-in assets, the rest downloaded files. */
public class ThumbnailAdapter extends ImageRowAdapter {
    public interface ThumbnailListener {
        void onItemClick(int position);
    }

    private final ArrayList<String> paths;
    private final ThumbnailListener listener;

    public ThumbnailAdapter(Context context, ArrayList<String> paths, ThumbnailListener listener) {
        super(context);
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    void show(ImageView view, int position) {
        String path = paths.get(position);
        view.setImageBitmap(position < 4 ? AppData.loadBitmap(path, context) : BitmapFactory.decodeFile(path));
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
