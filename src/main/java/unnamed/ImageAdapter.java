package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.List;

/** The saved creations. */
public class ImageAdapter extends ImageRowAdapter {
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final List<String> paths;
    private final OnItemSelectedListener listener;

    public ImageAdapter(Context context, List<String> paths, OnItemSelectedListener listener) {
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
        listener.onItemSelected(position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
