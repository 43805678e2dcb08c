/*
 * Reads and writes the app's preferences through one static accessor per setting. Each accessor
 * opens the shared preferences file through the application context and writes with apply, which
 * returns before the value reaches disk. Every read supplies its own default, so a missing key
 * never fails. Rooms come from the list held by ControlApplication.settings, and the selected room
 * is stored as an index into that list, so reordering or shrinking the list changes which room the
 * index picks.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmetix.control.util.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings, in the shared preferences file AppStrings.VtlpPrefsName. The rooms
 * themselves are kept by ControlApplication.settings.
 */
public class AppSettings {

    /**
     * Used whenever no state has been stored yet.
     */
    public static final int DEFAULT_APP_STATE = 2;
    public static String autoRotateDisabledKey = "AutoRotateDisabled";

    public static SharedPreferences getPreferences() {
        return App.getAppContext().getSharedPreferences(AppStrings.VtlpPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * The screen the app opens on: 2 a room's page, 5 the room manager.
     */
    public static int getAppState() {
        return getPreferences().getInt(AppStrings.CurrentApplicationStateKey, DEFAULT_APP_STATE);
    }

    public static void setAppState(int state) {
        // apply queues the write, and a read right after it already sees the new value from
        // memory.
        getPreferences().edit().putInt(AppStrings.CurrentApplicationStateKey, state).apply();
    }

    /**
     * The screen the app opened on before the demo: 5 when the room manager's Demo opened it.
     */
    public static int getStartupState() {
        return getPreferences().getInt(AppStrings.PreviousApplicationStateKey, 0);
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

    public static boolean isLandscapeOnly() {
        return getPreferences().getBoolean(AppStrings.OrientationLandscapeLockedKey, false);
    }

    /**
     * True while the system's auto-rotate is off, as the screens' rotation observers store it.
     */
    public static boolean isOrientationLocked() {
        return getPreferences().getBoolean(autoRotateDisabledKey, false);
    }

    public static void setAutoRotateDisabled(boolean disabled) {
        getPreferences().edit().putBoolean(autoRotateDisabledKey, disabled).apply();
    }

    /**
     * With auto lock on, the screen may time out; off keeps it on.
     */
    public static boolean isAutoLock() {
        return getPreferences().getBoolean(AppStrings.AutoLockKey, true);
    }

    public static void setAutoLock(boolean enabled) {
        getPreferences().edit().putBoolean(AppStrings.AutoLockKey, enabled).apply();
    }

    public static boolean isAutoReconnect() {
        return getPreferences().getBoolean(AppStrings.AutoConnectKey, true);
    }

    public static void setAutoReconnect(boolean enabled) {
        getPreferences().edit().putBoolean(AppStrings.AutoConnectKey, enabled).apply();
    }

    public static boolean isPinManagerEnabled() {
        return getPreferences().getBoolean(AppStrings.PinManagerKey, false);
    }

    public static void setPinManagerEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(AppStrings.PinManagerKey, enabled).apply();
    }

    /**
     * The room manager's PIN, or null when none is set.
     */
    public static String getStoredPin() {
        return getPreferences().getString(AppStrings.PinKey, null);
    }

    public static void setManagerPin(String pin) {
        getPreferences().edit().putString(AppStrings.PinKey, pin).apply();
    }

    public static boolean isTablet() {
        // The threshold is 600 dp on the shorter side, so a phone turned to landscape still counts
        // by its shorter width.
        return App.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isStatusBarVisible() {
        return getPreferences().getBoolean(AppStrings.StatusBarKey, true);
    }

    public static void setStatusBarVisible(boolean visible) {
        getPreferences().edit().putBoolean(AppStrings.StatusBarKey, visible).apply();
    }

    /**
     * The port of the controllers' web end, 443 unless the settings say otherwise.
     */
    public static int getDefaultWebPort() {
        return getPreferences().getInt(AppStrings.WebPortKey, 443);
    }

    public static void setDefaultWebPort(int port) {
        getPreferences().edit().putInt(AppStrings.WebPortKey, port).apply();
    }

    public static boolean isDemoMode() {
        return getPreferences().getBoolean(AppStrings.DemoModeKey, false);
    }

    public static int getHostCount() {
        // This counts the rooms in the shared list, not anything in the preferences file.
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

        // The stored index can go stale when rooms are removed, so it is checked against the list:
        // with 3 rooms, an index of 3 or -1 gives null.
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
        // The scan is linear by the room's id field, and the first match wins if ids repeat.
        for (int i = 0; i < rooms.size(); ++i) {
            if (rooms.get(i).id == roomId) {
                return i;
            }
        }
        return -1;
    }

    public static List<HostSettings> createRoomList() {
        // Each call returns a new, empty, mutable list.
        return new ArrayList<HostSettings>();
    }

    public static List<Integer> createIndexList() {
        return new ArrayList<Integer>();
    }

    /**
     * Registers the project of the panel list the wizard fetched, under the room name the user
     * typed, for each panel host; the room manager finds it there by the chosen panel's host.
     */
    public static String buildNewRoom(String roomName) {
        // currentPanelFile must already hold the fetched panel list, or this line throws a
        // NullPointerException.
        PanelFile panelFile = ControlApplication.currentPanelFile;
        Project project = panelFile.toProject(roomName);
        // Every panel host maps to the same Project object, and an entry already registered for a
        // host is overwritten.
        for (String host : panelFile.getPanelHosts()) {
            ControlApplication.projectRegistry.projects.put(host, project);
        }
        try {
            // Returns the fetched panel file's JSON with the room name added. If the contents do
            // not parse, the caller gets an empty string, although the projects above are
            // registered anyway.
            return new JSONObject(panelFile.contents.toString()).put(ConfigKeys.RoomName, roomName).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Like buildNewRoom, for a stored room the wizard edited.
     */
    public static String buildEditedRoom(String roomName, HostSettings room) {
        // buildNewRoom is called here only for its registry side effect; its returned JSON is
        // discarded in favour of the stored room's own JSON under the new name.
        buildNewRoom(roomName);
        try {
            return room.toJson().put(ConfigKeys.RoomName, roomName).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The panel of the selected room that the page shows; the room's own when none was chosen.
     */
    public static int getSelectedHostIndex() {
        HostSettings room = getSelectedHost();
        // The room's layoutIndex is only the default. Once a live index has been stored, it is
        // returned even after another room is selected, until it is set again. With no room
        // selected, the default is 0.
        return getPreferences().getInt(AppStrings.CurrentRoomLiveIndexKey, room != null ? room.layoutIndex : 0);
    }

    public static void setSelectedHostIndex(int index) {
        getPreferences().edit().putInt(AppStrings.CurrentRoomLiveIndexKey, index).apply();
    }

    public static int getCurrentPage() {
        return getPreferences().getInt(AppStrings.CurrentPageKey, 0);
    }

    public static void setCurrentPage(int page) {
        getPreferences().edit().putInt(AppStrings.CurrentPageKey, page).apply();
    }

    /**
     * The page's title: the selected room's name.
     */
    public static String getTitleText() {
        HostSettings room = getSelectedHost();
        return room != null ? room.roomName : "";
    }

    public static ConnectionProfile getActiveProfile() {
        // The profile is built even when no room is selected, in which case it receives null.
        return new ConnectionProfile(getSelectedHost());
    }

    /**
     * Whether a screen the app opened on before is recorded.
     */
    public static boolean hasCachedState() {
        // contains tells a key that was never written from one that holds 0, which getStartupState
        // alone cannot do.
        return getPreferences().contains(AppStrings.PreviousApplicationStateKey);
    }

    public static boolean isToolbarShown() {
        return getPreferences().getBoolean(AppStrings.ShowActionBarKey, true);
    }

    public static boolean wasDrawerShown() {
        return getPreferences().getBoolean(AppStrings.NavigationDrawerLearnedKey, false);
    }

    public static void setDrawerShown(boolean shown) {
        getPreferences().edit().putBoolean(AppStrings.NavigationDrawerLearnedKey, shown).apply();
    }

    public static void setSyncEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(ConfigKeys.SyncLocalActions, enabled).apply();
    }

    /**
     * The page's zoom, kept with the selected room: zoomed out it shows the touch panel in its
     * frame.
     */
    public static boolean isZoomedOut() {
        HostSettings room = getSelectedHost();
        // A zoomMode of 1 means zoomed out; any other value, or no selected room, reads as zoomed
        // in.
        return room != null && room.zoomMode == 1;
    }

    public static void setZoomedOut(boolean zoomedOut) {
        HostSettings room = getSelectedHost();
        if (room != null) {
            room.zoomMode = zoomedOut ? 1 : 0;
            // The zoom is stored on the room object, so the whole room list is saved to keep it;
            // with no selected room, nothing is stored.
            ControlApplication.settings.save(App.getAppContext());
        }
    }
}
