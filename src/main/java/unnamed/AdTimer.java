package unnamed;

import android.content.Context;

/** Keeps the time of the last ad in SharedPreferences. */
public class AdTimer {
    private final Context context;

    public AdTimer(Context context) {
        this.context = context;
    }

    public void setTime(long time) {
        context.getSharedPreferences("ad_timer", Context.MODE_PRIVATE).edit().putLong("time", time).apply();
    }
}
