/*
 * Static helpers that read or change the given activity's window flags and resources. Nothing is
 * cached, so each call reflects the window as it is at that moment.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.WindowManager;

/**
 * The status bar: its height, and showing or hiding it with the window's full-screen flag; and
 * whether the window keeps the screen on.
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the system's status bar dimension by name. getIdentifier returns 0 when it is
        // absent, which yields 0 here and makes isStatusBarAvailable false.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void hideSystemBars(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showSystemBars(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isFullScreen(Activity activity) {
        // Reads only FLAG_FULLSCREEN, the flag that hideSystemBars and showSystemBars toggle; bars
        // hidden by other means are not seen.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isStatusBarAvailable(Activity activity) {
        return getStatusBarHeight(activity) > 0;
    }

    /**
     * The bottom of the window's visible frame, which rises while the keyboard is up.
     */
    public static int getContentHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // bottom is a screen coordinate, not a height measured from the window's top. With no
        // navigation bar, a 2000-pixel screen and a 700-pixel keyboard give 1300.
        return frame.bottom;
    }

    /**
     * Whether the content starts below a shown status bar.
     */
    public static boolean needsTopInset(Activity activity) {
        return !isFullScreen(activity);
    }

    public static boolean isScreenKeptOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void releaseScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Whether the activity shares the screen with another one.
     */
    public static boolean isDetached(Activity activity) {
        // isInMultiWindowMode exists from API level 24.
        return activity.isInMultiWindowMode();
    }
}
