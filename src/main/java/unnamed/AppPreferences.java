/*
 * Connects lifecycle events to the stored settings: load and onActivityStopped hand the room list
 * to ControlApplication.settings, while the other methods read the current room and flags through
 * AppSettings.
 */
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

    /**
     * Writes the settings to disk at once, so they hold when the app stops right after.
     */
    public void applySettings(Context context) {
        // commit writes synchronously and returns only once done, unlike the apply calls that
        // AppSettings uses.
        context.getSharedPreferences(AppStrings.VtlpPrefsName, Context.MODE_PRIVATE).edit().commit();
    }

    public static boolean isScreenTimeoutAllowed() {
        return AppSettings.isAutoLock();
    }

    /**
     * The selected room, with its panels.
     */
    public RoomInfo getCurrentRoom() {
        // The selected host may be null when no room is selected, and RoomInfo receives it as it
        // is.
        return new RoomInfo(AppSettings.getSelectedHost());
    }

    /**
     * The drawer row the page scrolls to: the selected panel's.
     */
    public int getPendingScrollIndex() {
        return AppSettings.getSelectedHostIndex();
    }
}
