/*
 * Static reads with no caching; getValue and isEnabled need App's context to be available when
 * they are called.
 */
package unnamed;

import android.os.Build;
import android.provider.Settings;

import com.ralmetix.control.util.App;

/**
 * Reads the device's build properties and secure settings for the start-up checks.
 */
public class SettingsReader {

    /**
     * A device counts as verified when it runs a build signed with release keys.
     */
    public static boolean isDeviceVerified() {
        // A substring test on the build tags; null tags count as not verified.
        return Build.TAGS != null && Build.TAGS.contains("release-keys");
    }

    /**
     * A system property, or "" when it is not set or cannot be read.
     */
    public static String getProperty(String key) {
        try {
            // SystemProperties is a hidden class, so it is reached by reflection; any failure
            // along the way lands in the catch.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getValue(String key) {
        // Returns null when the setting does not exist.
        return Settings.Secure.getString(App.getAppContext().getContentResolver(), key);
    }

    public static boolean isEnabled() {
        // A missing setting reads as 0, so it counts as off.
        return Settings.Secure.getInt(App.getAppContext().getContentResolver(), Strings.KEY_PRIMARY_SETTING, 0) != 0;
    }
}
