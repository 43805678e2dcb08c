package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmetix.control.util.App;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings, in the shared preferences file AppStrings.VtlpPrefsName. The rooms
 * themselves are kept by ControlApplication.settings.
 */
public class AppSettings {

    public static final int DEFAULT_APP_STATE = 2;
    public static String autoRotateDisabledKey = "AutoRotateDisabled";
    public static String autoLockKey = "AutoLock";

    public static SharedPreferences getPreferences() {
        return App.getAppContext().getSharedPreferences(AppStrings.VtlpPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * The screen the app opens on: 2 a room's page, 5 the room manager.
     */
    public static int getConnectionType() {
        return getPreferences().getInt(AppStrings.CurrentApplicationStateKey, DEFAULT_APP_STATE);
    }

    public static void setAppState(int state) {
        getPreferences().edit().putInt(AppStrings.CurrentApplicationStateKey, state).apply();
    }

    public static void setStartupState(int state) {
        getPreferences().edit().putInt(AppStrings.PreviousApplicationStateKey, state).apply();
    }

    /**
     * No portrait lock is stored: only landscape can be locked.
     */
    public static boolean isPortraitOnly() {
        return false;
    }

    public static boolean isOrientationLocked() {
        return getPreferences().getBoolean(AppStrings.OrientationLandscapeLockedKey, false);
    }

    public static void setAutoRotateDisabled(boolean disabled) {
        getPreferences().edit().putBoolean(autoRotateDisabledKey, disabled).apply();
    }

    public static boolean isScreenTimeoutEnabled() {
        return getPreferences().getBoolean(autoLockKey, true);
    }

    public static boolean isSystemBarsShown() {
        return getPreferences().getBoolean(AppStrings.StatusBarKey, true);
    }

    public static boolean useDefaultLayout() {
        return getPreferences().getBoolean(AppStrings.DemoModeKey, false);
    }

    public static int getHostCount() {
        return ControlApplication.settings.getRooms().getList().size();
    }

    /**
     * The selected room's position in the room list; -1 when none is selected.
     */
    public static int getSelectedRoom() {
        return getPreferences().getInt(AppStrings.CurrentRoomIndexKey, -1);
    }

    public static void setSelectedRoom(int index) {
        getPreferences().edit().putInt(AppStrings.CurrentRoomIndexKey, index).apply();
    }

    /**
     * The selected room, or null when there is none at the stored index.
     */
    public static HostSettings getSelectedHost() {
        List<HostSettings> rooms = ControlApplication.settings.getRooms().getList();
        int index = getSelectedRoom();

        if (index < 0 || index >= rooms.size()) {
            return null;
        }
        return rooms.get(index);
    }

    /**
     * The position of the room with the given id, or -1.
     */
    public static int indexOfRoom(int roomId) {
        List<HostSettings> rooms = ControlApplication.settings.getRooms().getList();
        for (int i = 0; i < rooms.size(); ++i) {
            if (rooms.get(i).id == roomId) {
                return i;
            }
        }
        return -1;
    }

    public static List<HostSettings> createRoomList() {
        return new ArrayList<HostSettings>();
    }

    public static List<Integer> createIndexList() {
        return new ArrayList<Integer>();
    }
}
