/*
 * Static helpers that check app-op permissions across Android versions. On API 29 and later,
 * checkOpPermission checks the op for the calling uid and, if that is allowed, for the given uid
 * under this context's op package. Older versions fall back to noteProxyOp, which returns 1 below
 * API 23.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

public final class AppOpsCompat {
    public static class AppOpsHelper {
        public static AppOpsManager getAppOpsManager(Context context) {
            return context.getSystemService(AppOpsManager.class);
        }

        public static int checkOp(AppOpsManager appOpsManager, String op, int uid, String packageName) {
            if (appOpsManager == null) {
                // A missing AppOpsManager gives 1, the MODE_IGNORED code, so the op counts as not
                // allowed.
                return 1;
            }
            // The NoThrow variant returns a mode instead of throwing SecurityException.
            return appOpsManager.checkOpNoThrow(op, uid, packageName);
        }

        public static String getPackageForOp(Context context) {
            return context.getOpPackageName();
        }
    }

    public static String toAppOp(String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            // permissionToOp returns null when the permission has no op; below API 23 this method
            // always returns null.
            return AppOpsManager.permissionToOp(permission);
        }
        return null;
    }

    public static int noteProxyOp(Context context, String op, String packageName) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
        }
        return 1;
    }

    public static int checkOpPermission(Context context, int uid, String op, String packageName) {
        int result;
        if (Build.VERSION.SDK_INT >= 29) {
            AppOpsManager appOpsManager = AppOpsHelper.getAppOpsManager(context);
            result = AppOpsHelper.checkOp(appOpsManager, op, Binder.getCallingUid(), packageName);
            // 0 is MODE_ALLOWED. The second check runs only then, so a denial for the caller is
            // returned as it is.
            if (result == 0) {
                return AppOpsHelper.checkOp(appOpsManager, op, uid, AppOpsHelper.getPackageForOp(context));
            }
            return result;
        }
        result = noteProxyOp(context, op, packageName);
        return result;
    }
}
