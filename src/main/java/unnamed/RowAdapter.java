/*
 * Base for the app's list adapters: each row is inflated from one layout, subclasses fill it in
 * bind and receive taps in onItemClick. The tap listener is attached once per holder when it is
 * created, so a recycled row keeps it and reports whatever position it holds at tap time.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The rows of the app's lists: each is inflated from one layout, and a tap reports its position. */
abstract class RowAdapter extends RecyclerView.Adapter<RowAdapter.Holder> {
    final Context context;
    private final int layout;

    RowAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    abstract void bind(View row, int position);

    abstract void onItemClick(int position);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured, since a holder is rebound to
                // other positions; it can be NO_POSITION (-1) while an update is pending, and that
                // value is passed on unchanged.
                onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder.itemView, position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
