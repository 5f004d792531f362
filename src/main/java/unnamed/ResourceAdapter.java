package unnamed;

import android.content.Context;
import android.widget.ImageView;

/** Built-in drawables: stickers, effect overlays and backgrounds. */
public class ResourceAdapter extends ImageRowAdapter {
    public interface ResourceListener {
        void onResourceClick(int position);
    }

    private final int[] resources;
    private final ResourceListener listener;

    public ResourceAdapter(Context context, int[] resources, ResourceListener listener) {
        super(context);
        this.resources = resources;
        this.listener = listener;
    }

    @Override
    void show(ImageView view, int position) {
        view.setImageResource(resources[position]);
    }

    @Override
    void onItemClick(int position) {
        listener.onResourceClick(position);
    }

    @Override
    public int getItemCount() {
        return resources.length;
    }
}
