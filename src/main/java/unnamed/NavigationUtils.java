/*
 * Reads display sizes. The two getters query the activity's default display afresh on each call,
 * updateScreenSize copies the resources' display metrics into ControlApplication's static fields,
 * and getNavigationBarHeight looks up the platform's navigation_bar_height dimension.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of the screen the app draws on.
 */
public class NavigationUtils {

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // A new DisplayMetrics is filled on every call, so a size change between calls is seen.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Stores the current screen size in ControlApplication, as after a rotation.
     */
    public static void updateScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ControlApplication.screenWidth = metrics.widthPixels;
        ControlApplication.screenHeight = metrics.heightPixels;
    }

    /**
     * The height of the navigation bar, or 0 on a device without one.
     */
    public static int getNavigationBarHeight(Activity activity) {
        // getIdentifier returns 0 when the resource is absent, so the check keeps
        // getDimensionPixelSize from being called with an invalid id. The height is used only if
        // NavigationBarUtils also reports a bar.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return NavigationBarUtils.hasNavigationBar(activity) && resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
