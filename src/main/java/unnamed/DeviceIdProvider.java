/*
 * Gives the device id from Android's secure settings; the kind argument is never read, so every
 * kind returns the same text.
 */
package unnamed;

import android.provider.Settings;

import com.ralmetix.control.util.App;

/**
 * The ids this device gives the controller.
 */
public class DeviceIdProvider {

    public static final int HARDWARE_ID = 0;
    // The kinds of id there are; the page tries each in turn, from the last.
    public static int count = 1;

    /**
     * The device's Android id; every kind of id is that one here.
     */
    public static String getId(int kind) {
        String id = Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from the settings provider becomes the empty text, so callers never receive null.
        return id != null ? id : "";
    }
}
