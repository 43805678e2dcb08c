package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that is on screen.
 */
public class ActivityLifecycle {

    public static WeakReference<Activity> current = new WeakReference<Activity>(null);

    public static void register(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }
}
