/*
 * Binds each app's name and icon into a row and fetches icons through one Volley queue that the
 * adapter creates on first use. A tap opens the app's link with a view intent, so the system picks
 * what handles it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.galnotor.manphotoeditor.R;

import java.util.List;

/** "More apps": each app's icon and name; a tap opens the app's link. */
public class MarketGridAdapter extends RowAdapter {
    private final List<MarketData.AppInfo> apps;
    private RequestQueue iconQueue;

    public MarketGridAdapter(Context context, List<MarketData.AppInfo> apps) {
        super(context, R.layout.item_market);
        this.apps = apps;
    }

    @Override
    void bind(View row, int position) {
        MarketData.AppInfo app = apps.get(position);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.appName);
        final ImageView icon = row.findViewById(R.id.app_icon);
        // Clearing first keeps a reused row from showing the previous app's icon until the new one
        // arrives.
        icon.setImageDrawable(null);
        if (iconQueue == null) {
            iconQueue = Volley.newRequestQueue(context);
        }
        // A maximum width and height of zero ask Volley not to scale the icon down. With a null
        // error listener, a failed download leaves the icon empty.
        iconQueue.add(new ImageRequest(app.appIcon, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null));
    }

    @Override
    void onItemClick(int position) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).appLink)));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
