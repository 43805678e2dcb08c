/*
 * Wraps one ArrayList of HostSettings that every method works on directly, and converts it to and
 * from a JSON object that holds the list under ConfigKeys.Rooms. The index methods pass their
 * index straight to the list, so an out-of-range index throws IndexOutOfBoundsException.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored rooms, in the order the room list shows them. getList is the live list the screens
 * and adapters work on.
 */
public class RoomCollection {

    public List<HostSettings> rooms = new ArrayList<HostSettings>();

    public List<HostSettings> getList() {
        return rooms;
    }

    public HostSettings get(int index) {
        return rooms.get(index);
    }

    public void add(HostSettings room) {
        rooms.add(room);
    }

    public void set(HostSettings room, int index) {
        rooms.set(index, room);
    }

    public void insert(HostSettings room, int index) {
        rooms.add(index, room);
    }

    public void removeAt(int index) {
        rooms.remove(index);
    }

    public void remove(HostSettings room) {
        // Removes the first room equal to the given one by equals; the list is unchanged when
        // there is none.
        rooms.remove(room);
    }

    /**
     * The first room with the given name, or null.
     */
    public HostSettings findByName(String name) {
        for (HostSettings room : rooms) {
            // A stored room with a null name throws NullPointerException here.
            if (room.roomName.equals(name)) {
                return room;
            }
        }
        return null;
    }

    /**
     * Appends the rooms of an exported list; false when the text is not one.
     */
    public boolean importJson(String text) {
        try {
            JSONArray list = new JSONObject(text).getJSONArray(ConfigKeys.Rooms);
            // Rooms are gathered in a separate list first, so a malformed entry part way through
            // leaves the stored list untouched. Imported rooms are appended; rooms already present
            // are neither replaced nor checked for duplicates.
            List<HostSettings> imported = new ArrayList<HostSettings>();
            for (int i = 0; i < list.length(); ++i) {
                imported.add(new HostSettings(list.getJSONObject(i)));
            }
            rooms.addAll(imported);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String toExportJson() {
        return toJson(false);
    }

    /**
     * Like the export, with each room's id.
     */
    public String toDumpJson() {
        return toJson(true);
    }

    public String toJson(boolean withIds) {
        try {
            JSONArray list = new JSONArray();
            for (HostSettings room : rooms) {
                JSONObject json = room.toJson();
                if (withIds) {
                    // Only the dump adds the id; the export leaves it out.
                    json.put(ConfigKeys.Id, room.id);
                }
                list.put(json);
            }
            return new JSONObject().put(ConfigKeys.Rooms, list).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
