package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of the screen the app draws on.
 */
public class NavigationUtils {

    public static int getScreenWidth(BaseActivity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(BaseActivity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static DisplayMetrics getMetrics(BaseActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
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
}
