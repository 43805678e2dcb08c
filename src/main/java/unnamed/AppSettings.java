package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmetix.control.util.App;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's stored settings, in the shared preferences file AppStrings.VtlpPrefsName.
 */
public class AppSettings {

    public static final int DEFAULT_CONNECTION_TYPE = 2;

    public static SharedPreferences getPreferences() {
        return App.getAppContext().getSharedPreferences(AppStrings.VtlpPrefsName, Context.MODE_PRIVATE);
    }

    public static int getConnectionType() {
        return getPreferences().getInt(AppStrings.CurrentApplicationStateKey, DEFAULT_CONNECTION_TYPE);
    }

    public static void setConnectionType(int type) {
        getPreferences().edit().putInt(AppStrings.CurrentApplicationStateKey, type).apply();
    }

    /**
     * No portrait lock is stored: only landscape can be locked.
     */
    public static boolean isPortraitOnly() {
        return false;
    }

    public static boolean isLandscapeOnly() {
        return getPreferences().getBoolean(AppStrings.OrientationLandscapeLockedKey, false);
    }

    public static boolean useDefaultLayout() {
        return getPreferences().getBoolean(AppStrings.DemoModeKey, false);
    }

    public static JSONArray getHosts() {
        try {
            return new JSONArray(getPreferences().getString(AppStrings.RoomListKey, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static int getHostCount() {
        return getHosts().length();
    }

    public static int getSelectedHostIndex() {
        return getPreferences().getInt(AppStrings.CurrentRoomIndexKey, 0);
    }

    public static void setSelectedHostIndex(int index) {
        getPreferences().edit().putInt(AppStrings.CurrentRoomIndexKey, index).apply();
    }

    /**
     * The selected room, or null when there is none at the stored index.
     */
    public static HostSettings getSelectedHost() {
        JSONArray hosts = getHosts();
        int index = getSelectedHostIndex();

        if (index < 0 || index >= hosts.length() || hosts.optJSONObject(index) == null) {
            return null;
        }
        return new HostSettings(hosts.optJSONObject(index));
    }
}
