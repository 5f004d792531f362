package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnotor.manphotoeditor.R;

/** The image rows that the thumbnail, photo and resource lists share: a tap reports its position. */
abstract class ImageRowAdapter extends RecyclerView.Adapter<ImageRowAdapter.Holder> {
    final Context context;

    ImageRowAdapter(Context context) {
        this.context = context;
    }

    abstract void show(ImageView view, int position);

    abstract void onItemClick(int position);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        show((ImageView) holder.itemView, position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
