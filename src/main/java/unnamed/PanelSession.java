/*
 * Holds a session's controls in resources and a profile read from a JSON file. The file
 * constructor calls reload, which parses the file, fills the header, ports, screen size, captions
 * by join, button groups by index and timings by id, and then sets ready. reload returns early on
 * a null file or a read or parse error. The getters hand out the live objects, and reload adds to
 * the existing maps without clearing them. An entry dropped from the file therefore stays until
 * the same key is read again.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A session's own layout: the controls the controller's panel file holds, and the panel's
 * profile: the file of its second panel, its ports and screen, the captions the controller gives
 * its buttons, the button groups whose members exclude each other, the timings of its
 * repeating buttons and sliders, and the sound its controls click with.
 */
public class PanelSession {

    public String name = "";
    /**
     * Starts as an empty package that nothing here fills, so findItem, getControl and getNames
     * answer from whatever is later put into it.
     */
    public ResourcePackage resources = new ResourcePackage();
    /**
     * Set only at the end of a reload that parsed its file; a later failed reload leaves it as it
     * was.
     */
    public boolean ready = false;
    public File file;
    public JSONObject profile = new JSONObject();
    public Header header = new Header();
    public Pagination pagination = new Pagination();
    public int httpPort;
    public ScreenSize screenSize = new ScreenSize(0, 0);
    public CaptionTable captions = new CaptionTable();
    public SessionSlots slots = new SessionSlots();
    public HashMap<Integer, Timing> timings = new HashMap<Integer, Timing>();

    /**
     * With no file, reload would return at once, so every value keeps its default.
     */
    public PanelSession() {
    }

    /**
     * Reads the profile from the file; a missing or broken file leaves the defaults.
     */
    public PanelSession(File file) {
        this.file = file;
        reload();
    }

    public String getName() {
        return name;
    }

    public ControlModel findItem(String itemName) {
        return resources.findItem(itemName);
    }

    public ControlModel getControl(String key) {
        return resources.controls.get(key);
    }

    public List<String> getNames(long type) {
        return resources.getNames(type);
    }

    public boolean isReady() {
        return ready;
    }

    public Header getHeader() {
        return header;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public ScreenSize getScreenSize() {
        return screenSize;
    }

    public CaptionTable getCaptions() {
        return captions;
    }

    public SessionSlots slots() {
        return slots;
    }

    /**
     * The timings of a join; a join the profile leaves out repeats every 250 ms, sends a moving
     * slider every quarter second and snaps it back after a second.
     */
    public Timing timingFor(int join) {
        // Never null: an unknown join gets a new default Timing on each call, which is not stored
        // in timings.
        Timing timing = timings.get(join);
        return timing != null ? timing : new Timing(new JSONObject());
    }

    /**
     * Reads the profile file again.
     */
    public void reload() {
        if (file == null) {
            return;
        }
        try {
            // Read errors and parse errors are both caught, and the previous profile and every
            // value are left unchanged.
            profile = new JSONObject(ExternalStorageHelper.readFile(file));
        } catch (Exception e) {
            return;
        }
        header.fileName = profile.optString(ConfigKeys.FileName);
        // The sound the panel's controls click with.
        name = profile.optString(ConfigKeys.GlobalClickSound);
        // udpPort is taken from the Telnet key and profile from Index.
        pagination.udpPort = profile.optInt(ConfigKeys.Telnet);
        pagination.profile = profile.optInt(ConfigKeys.Index);
        httpPort = profile.optInt(ConfigKeys.WebPort);
        // screenSize is replaced rather than updated, so a caller holding the old ScreenSize keeps
        // the old size.
        screenSize = new ScreenSize(profile.optInt(ConfigKeys.HorizontalResolution), profile.optInt(ConfigKeys.VerticalResolution));
        JSONArray buttons = profile.optJSONArray(ConfigKeys.Buttons);
        for (int i = 0; buttons != null && i < buttons.length(); ++i) {
            Caption caption = new Caption(buttons.optJSONObject(i));
            // A later entry with the same join replaces the earlier one.
            captions.entries.put(caption.join, caption);
        }
        JSONArray groups = profile.optJSONArray(ConfigKeys.Group);
        for (int i = 0; groups != null && i < groups.length(); ++i) {
            JSONObject group = groups.optJSONObject(i);
            SlotInfo slot = new SlotInfo(group);
            // A group without a Controls array gets an empty member list, and a member that isn't
            // a number becomes 0 through optInt.
            List<Integer> ids = new ArrayList<Integer>();
            JSONArray members = group.optJSONArray(ConfigKeys.Controls);
            for (int m = 0; members != null && m < members.length(); ++m) {
                ids.add(members.optInt(m));
            }
            // Both maps use the same index, so slotFor(n) and idsFor(n) describe the same group.
            slots.slots.put(slot.index, slot);
            slots.ids.put(slot.index, ids);
        }
        JSONArray joins = profile.optJSONArray(ConfigKeys.Sliders);
        for (int i = 0; joins != null && i < joins.length(); ++i) {
            JSONObject join = joins.optJSONObject(i);
            // Entries from the Sliders array are keyed by their Id, which is 0 when absent.
            timings.put(join.optInt(ConfigKeys.Id), new Timing(join));
        }
        ready = true;
    }

    public static class Header {
        public String fileName = "";

        public String getFileName() {
            return fileName;
        }
    }

    public static class Pagination {
        public int udpPort;
        public int profile;

        public int getUdpPort() {
            return udpPort;
        }

        public int getProfile() {
            return profile;
        }
    }

    /**
     * A button's caption as the controller sets it: its text, state, style and mode.
     */
    public static class Caption {
        public int join;
        public String text;
        public int defaultIndex;
        public int styleFlags;
        public int defaultMode;

        public Caption(JSONObject entry) {
            join = entry.optInt(ConfigKeys.Id);
            // text is null rather than empty when the key is absent, so a missing caption stays
            // distinct from an empty one.
            text = entry.has(ConfigKeys.Text) ? entry.optString(ConfigKeys.Text) : null;
            defaultIndex = entry.optInt(ConfigKeys.Index);
            styleFlags = entry.optInt(ConfigKeys.Style);
            // An absent display type gives ControlModel.modeDefault rather than 0.
            defaultMode = entry.optInt(ConfigKeys.DisplayType, ControlModel.modeDefault);
        }

        public String getText() {
            return text;
        }

        public int getDefaultIndex() {
            return defaultIndex;
        }

        public int getStyleFlags() {
            return styleFlags;
        }

        public int getDefaultMode() {
            return defaultMode;
        }
    }

    public static class CaptionTable {
        public HashMap<Integer, Caption> entries = new HashMap<Integer, Caption>();

        /**
         * Returns null for a join with no caption, unlike timingFor.
         */
        public Caption find(int join) {
            return entries.get(join);
        }
    }

    /**
     * A group of buttons: the state of the chosen one and of the others.
     */
    public static class SlotInfo {
        public int index;
        public int minValue;
        public int maxValue;

        public SlotInfo(JSONObject group) {
            index = group.optInt(ConfigKeys.Index);
            minValue = group.optInt(ConfigKeys.StateOff);
            // When a group leaves out its states, minValue is 0 and maxValue 1, an off/on pair.
            maxValue = group.optInt(ConfigKeys.StateOn, 1);
        }
    }

    public static class SessionSlots {
        public HashMap<Integer, SlotInfo> slots = new HashMap<Integer, SlotInfo>();
        public HashMap<Integer, List<Integer>> ids = new HashMap<Integer, List<Integer>>();

        public SlotInfo slotFor(int index) {
            return slots.get(index);
        }

        /**
         * Returns null for an unknown group index.
         */
        public List<Integer> idsFor(int index) {
            return ids.get(index);
        }
    }

    /**
     * How often a held button or knob repeats (ms), and how often a moving slider is sent and
     * how long it waits before it snaps back (s).
     */
    public static class Timing {
        public int repeatRate;
        public float intervalSeconds;
        public float snapDelaySeconds;

        public Timing(JSONObject join) {
            repeatRate = join.optInt(ConfigKeys.RepeatRate, 250);
            // A value that isn't a number also gets the default, because optDouble falls back when
            // it cannot convert; the result is narrowed to float.
            intervalSeconds = (float) join.optDouble(ConfigKeys.ThumbChangeInterval, 0.25);
            snapDelaySeconds = (float) join.optDouble(ConfigKeys.ThumbSnapInterval, 1.0);
        }
    }
}
