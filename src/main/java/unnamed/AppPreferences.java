package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Loads the stored rooms when the app starts and saves them when an activity stops.
 */
public class AppPreferences {

    public Context context;

    public void attach(Context context) {
        this.context = context;
    }

    public void load(Context context) {
        ControlApplication.settings.load(context);
    }

    public void onActivityStopped(Activity activity) {
        ControlApplication.settings.save(activity);
    }

    public static boolean isScreenTimeoutAllowed() {
        return AppSettings.isScreenTimeoutEnabled();
    }
}
