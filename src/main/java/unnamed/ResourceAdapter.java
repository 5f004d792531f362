/*
 * Shows a fixed array of drawable resource ids as thumbnail rows and reports taps to a listener by
 * row position. RowAdapter inflates each row and wires the tap, while this class fills the image
 * and gives the count.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galnotor.manphotoeditor.R;

/** Built-in drawables: stickers, effect overlays and backgrounds. */
public class ResourceAdapter extends RowAdapter {
    public interface ResourceListener {
        void onResourceClick(int position);
    }

    private final int[] resources;
    private final ResourceListener listener;

    public ResourceAdapter(Context context, int[] resources, ResourceListener listener) {
        super(context, R.layout.item_thumbnail);
        this.resources = resources;
        this.listener = listener;
    }

    /**
     * Casts the row's root view, so the root of item_thumbnail must be an ImageView or binding
     * throws ClassCastException.
     */
    @Override
    void bind(View row, int position) {
        ((ImageView) row).setImageResource(resources[position]);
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
