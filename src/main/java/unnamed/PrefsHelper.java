package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads the "var_" + package preferences file that the consent screen writes. */
public class PrefsHelper {
    public SharedPreferences preferences;
    public Context prefsContext;
    public Context context;

    public PrefsHelper(Context context) {
        this.context = context;
        this.prefsContext = context;
    }

    /** The stored string, or "" when absent. */
    public String getString(String key) {
        preferences = prefsContext.getSharedPreferences("var_" + context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
}
