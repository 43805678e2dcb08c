/*
 * Tracks the activity that is on screen through a static weak reference that register and release
 * update, so holding it never keeps a finished activity alive. It also gives three heights in
 * pixels, each measured from the given activity's window.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that is on screen, and measures its window.
 */
public class ActivityLifecycle {

    public static WeakReference<Activity> current = new WeakReference<Activity>(null);

    public static void register(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    public static void release(Activity activity) {
        // Clearing only when the same activity is still held keeps a late release from an old
        // screen from erasing a newer screen's registration.
        if (current.get() == activity) {
            current = new WeakReference<Activity>(null);
        }
    }

    /**
     * The height of the window's visible frame, which shrinks while the keyboard is up.
     */
    public static int getWindowHeight(BaseActivity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    /**
     * The height the soft keyboard covers: what of the window lies below its visible frame.
     */
    public static int getKeyboardHeight(Activity activity) {
        Rect frame = new Rect();
        View root = activity.getWindow().getDecorView();
        root.getWindowVisibleDisplayFrame(frame);
        // A 2000-pixel root whose visible frame ends at 1200 gives 800; the result is clamped to 0
        // when the frame reaches below the root.
        return Math.max(0, root.getRootView().getHeight() - frame.bottom);
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
