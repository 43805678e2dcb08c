package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The display settings the app keeps while it runs: the rotation lock read from the system at
 * start, and whether the screen may time out. They are saved when an activity stops.
 */
public class AppPreferences {

    public static String rotationLockedKey = "RotationLocked";
    public static String autoLockKey = "AutoLock";
    public static boolean rotationLocked = false;
    public static boolean screenTimeoutAllowed = true;
    public Context context;

    public void attach(Context context) {
        this.context = context;
    }

    public void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AppStrings.VtlpPrefsName, Context.MODE_PRIVATE);
        screenTimeoutAllowed = preferences.getBoolean(autoLockKey, true);
    }

    public void onActivityStopped(Activity activity) {
        activity.getSharedPreferences(AppStrings.VtlpPrefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(rotationLockedKey, rotationLocked)
                .putBoolean(autoLockKey, screenTimeoutAllowed)
                .apply();
    }

    public static void setRotationLocked(boolean locked) {
        rotationLocked = locked;
    }

    public static boolean isScreenTimeoutAllowed() {
        return screenTimeoutAllowed;
    }
}
