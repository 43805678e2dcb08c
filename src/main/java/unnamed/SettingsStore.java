/*
 * save and load round-trip the rooms through RoomCollection's export JSON, which leaves out the id
 * that the dump adds.
 */
package unnamed;

import android.content.Context;

/**
 * Keeps the room list in the app's preferences, under AppStrings.RoomListKey.
 */
public class SettingsStore {

    public RoomCollection rooms = new RoomCollection();

    public RoomCollection getRooms() {
        return rooms;
    }

    public void save(Context context) {
        // apply writes to disk in the background; the in-memory preferences change at once.
        context.getSharedPreferences(AppStrings.VtlpPrefsName, Context.MODE_PRIVATE).edit()
                .putString(AppStrings.RoomListKey, rooms.toExportJson()).apply();
    }

    /**
     * Reads the list again; the preferences file is reloaded when it changed on disk, as after a
     * restore.
     */
    public void load(Context context) {
        // Cleared first, so if the stored text does not parse, importJson returns false and the
        // list stays empty.
        rooms.getList().clear();
        rooms.importJson(context.getSharedPreferences(AppStrings.VtlpPrefsName, Context.MODE_MULTI_PROCESS)
                .getString(AppStrings.RoomListKey, AppStrings.EmptyRoomsJson));
    }

    public void clearRooms() {
        rooms.getList().clear();
    }
}
