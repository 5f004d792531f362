package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.galnotor.manphotoeditor.R;

import java.util.List;

/** "More apps": each app's icon and name; a tap opens the app's link. */
public class MarketGridAdapter extends RecyclerView.Adapter<MarketGridAdapter.Holder> {
    private final Context context;
    private final List<MarketData.AppInfo> apps;
    private RequestQueue iconQueue;

    public MarketGridAdapter(Context context, List<MarketData.AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_market, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = apps.get(holder.getAdapterPosition()).appLink;
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MarketData.AppInfo app = apps.get(position);
        holder.name.setText(app.appName);
        holder.icon.setImageDrawable(null);
        if (iconQueue == null) {
            iconQueue = Volley.newRequestQueue(context);
        }
        iconQueue.add(new ImageRequest(app.appIcon, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap icon) {
                holder.icon.setImageBitmap(icon);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
        }
    }
}
