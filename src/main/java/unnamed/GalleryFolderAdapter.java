package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotor.manphotoeditor.R;

import java.util.List;

/** The gallery's folders, by name. */
public class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.Holder> {
    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }

    private final Context context;
    private final List<AppData.Folder> folders;
    private final OnFolderClickListener listener;

    public GalleryFolderAdapter(Context context, List<AppData.Folder> folders, OnFolderClickListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(folders.get(position).name);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
