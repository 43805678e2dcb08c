/*
 * Detects an on-screen navigation bar, measures it, and hides or restores it through the system UI
 * visibility flags on an activity's decor view. Detection compares the default display's usable
 * size with its real size, and any gap is taken as a bar. hasSoftNavigationBar gates the
 * visibility and immersive methods: it counts every screen of 600dp smallest width or more, and on
 * smaller screens only KitKat or later with a size gap. Most methods exist twice, once for
 * BaseActivity and once for Activity, with identical bodies. exitImmersiveMode, isAutoHideEnabled
 * and updateNavigationBarState take only BaseActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public class NavigationBarUtils {

    /**
     * Without a soft bar this reports true, so callers treat a missing or hardware bar as shown.
     * Otherwise only the HIDE_NAVIGATION bit decides, and other flags such as IMMERSIVE make no
     * difference.
     */
    public static boolean isNavigationBarVisible(BaseActivity activity) {

        if (!hasSoftNavigationBar(activity))
            return true;

        View decorView = activity.getWindow().getDecorView();
        boolean isNavigationBarVisible;

        // Masking keeps just the hide bit: flags IMMERSIVE | HIDE_NAVIGATION give false, while
        // IMMERSIVE alone gives true.
        if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            isNavigationBarVisible = false;
        else
            isNavigationBarVisible = true;



        return isNavigationBarVisible;
    }

    /**
     * Same logic as the BaseActivity overload; a change to one must be copied to the other or the
     * two will disagree.
     */
    public static boolean isNavigationBarVisible(Activity activity) {

        if (!hasSoftNavigationBar(activity))
            return true;

        View decorView = activity.getWindow().getDecorView();
        boolean isNavigationBarVisible;

        if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            isNavigationBarVisible = false;
        else
            isNavigationBarVisible = true;



        return isNavigationBarVisible;
    }


    /**
     * getSize yields the usable area in pixels for the current rotation, which leaves out space
     * taken by system decorations. It is the smaller side of the comparison in
     * getNavigationBarSize. The default display is read through the application context, not
     * through the activity's own window.
     */
    public static Point getScreenSize(BaseActivity activity) {

        Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;

    }

    public static Point getScreenSize(Activity activity) {

        Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;

    }

    /**
     * Returns 0 when no bar is detected or on a landscape phone. Otherwise it returns the
     * platform's dimension for the current orientation, or the measured gap when that dimension is
     * missing.
     */
    public static int getNavigationBarHeight(BaseActivity activity) {

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        int resourceId;

        if (!hasNavigationBar(activity))
            return 0;

        // Phones in landscape get no height here
        if (resources.getConfiguration().smallestScreenWidthDp < 600 && orientation == Configuration.ORIENTATION_LANDSCAPE)
            return 0;

        // getIdentifier returns 0 when the name is not found. Any orientation other than portrait,
        // including undefined, picks the landscape name.
        resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        // Fallback trace: real 1080x1920 and usable 1080x1794 give getNavigationBarSize (1080,
        // 126), so this returns 126.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : getNavigationBarSize(activity).y;
    }

    /**
     * The width gap is checked first, so a side gap wins over a bottom one. Real 1920x1080 and
     * usable 1794x1080 give (126, 1080), which is the gap and the usable height. With no gap on
     * either axis the result is (0, 0).
     */
    public static Point getNavigationBarSize(BaseActivity activity) {

        Context context = activity.getApplicationContext();

        Point usableScreenSize = getScreenSize(activity);
        Point realScreenSize = getRealScreenSize(activity);

        if (usableScreenSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - usableScreenSize.x, usableScreenSize.y);
        }

        if (usableScreenSize.y < realScreenSize.y) {
            return new Point(usableScreenSize.x, realScreenSize.y - usableScreenSize.y);
        }

        // Also reached when getRealScreenSize could not fill the point, because a (0, 0) real size
        // is never larger than the usable size.
        return new Point();

    }

    public static Point getNavigationBarSize(Activity activity) {

        Context context = activity.getApplicationContext();

        Point usableScreenSize = getScreenSize(activity);
        Point realScreenSize = getRealScreenSize(activity);

        if (usableScreenSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - usableScreenSize.x, usableScreenSize.y);
        }

        if (usableScreenSize.y < realScreenSize.y) {
            return new Point(usableScreenSize.x, realScreenSize.y - usableScreenSize.y);
        }

        return new Point();

    }

    /**
     * Unlike the height, this ignores orientation and screen width. Whenever a bar is detected it
     * returns the platform's navigation_bar_width dimension, or 0 if that resource is absent.
     */
    public static int getNavigationBarWidth(BaseActivity activity) {

        if (!hasNavigationBar(activity))
            return 0;

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        int smallestWidth = resources.getConfiguration().smallestScreenWidthDp;
        int resourceId;


        resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;

    }

    /**
     * Fills the full display size in pixels, system decorations included. API 17 and up use
     * getRealSize, API 14 to 16 call getRawWidth and getRawHeight by reflection, and anything
     * older returns (0, 0).
     */
    public static Point getRealScreenSize(BaseActivity activity) {

        Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            display.getRealSize(size);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Each lookup's exceptions are swallowed, so if the width succeeds and the height
                // then fails, x is set and y stays 0.
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return size;
    }

    public static Point getRealScreenSize(Activity activity) {

        Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            display.getRealSize(size);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return size;
    }

    /**
     * Width and height are summed on both sides so the test holds in either rotation. Real
     * 1080+1920 = 3000 against metrics 1080+1794 = 2874 returns true. Below API 14 the real size
     * stays (0, 0), so any non-empty metrics also return true.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasNavigationBar(BaseActivity activity) {

        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point realScreenSize = getRealScreenSize(activity);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int realSize = realScreenSize.y + realScreenSize.x;
        int displayMetricsSize = metrics.heightPixels + metrics.widthPixels;

        return displayMetricsSize != realSize;

    }

    @SuppressWarnings("deprecation")
    public static boolean hasNavigationBar(Activity activity) {

        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point realScreenSize = getRealScreenSize(activity);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int realSize = realScreenSize.y + realScreenSize.x;
        int displayMetricsSize = metrics.heightPixels + metrics.widthPixels;

        return displayMetricsSize != realSize;

    }

    /**
     * Does nothing without a soft bar. setSystemUiVisibility replaces the whole flag set, so any
     * other flags already on the decor view are cleared here.
     */
    public static void enterImmersiveMode(BaseActivity activity) {

        if (!hasSoftNavigationBar(activity))
            return;

        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


        );

    }

    public static void enterImmersiveMode(Activity activity) {

        if (!hasSoftNavigationBar(activity))
            return;

        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


        );

    }

    /**
     * Screens with a smallest width of 600dp or more count as having a soft bar without measuring.
     * Smaller screens measure only from KitKat on and report false before it. Example: a 360dp
     * phone on API 19 whose usable and real sizes match returns false.
     */
    public static boolean hasSoftNavigationBar(BaseActivity activity) {

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        boolean applyBackgroundColor = false;

        if (resources.getConfiguration().smallestScreenWidthDp >= 600)
            applyBackgroundColor = true;
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                applyBackgroundColor = hasNavigationBar(activity);
        }

        return applyBackgroundColor;

    }

    public static boolean hasSoftNavigationBar(Activity activity) {

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        boolean applyBackgroundColor = false;

        if (resources.getConfiguration().smallestScreenWidthDp >= 600)
            applyBackgroundColor = true;
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                applyBackgroundColor = hasNavigationBar(activity);
        }

        return applyBackgroundColor;

    }

    /**
     * Clears only the hide bit and keeps every other flag, including the IMMERSIVE and
     * IMMERSIVE_STICKY bits set by enterImmersiveMode.
     */
    public static void exitImmersiveMode(BaseActivity activity) {

        if (!hasSoftNavigationBar(activity))
            return;

        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    /**
     * The app hides a soft navigation bar itself, and shows it only while a menu is open.
     */
    public static boolean isAutoHideEnabled(BaseActivity activity) {

        return hasSoftNavigationBar(activity);

    }

    /**
     * Only ever hides the bar. Nothing here calls exitImmersiveMode, so showing the bar again
     * needs that separate call.
     */
    public static void updateNavigationBarState(BaseActivity activity) {

        if (isAutoHideEnabled(activity))
            enterImmersiveMode(activity);

    }

}
