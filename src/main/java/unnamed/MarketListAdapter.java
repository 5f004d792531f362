package unnamed;

import android.content.Context;

import java.util.List;

/** The market's list of the apps after the top six; rows as in the grid. */
public class MarketListAdapter extends MarketGridAdapter {
    public MarketListAdapter(Context context, List<MarketData.AppInfo> apps) {
        super(context, apps);
    }
}
