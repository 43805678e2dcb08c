/*
 * Two constructors fill it in different ways. The no-argument one leaves empty maps and lists that
 * a layout loader fills field by field. The File one fills only names, paths, keys and
 * controlGroups from a panel list and leaves the layout maps empty. Controls sit in one map under
 * makeKey's type-and-id string, and each lookup either rebuilds that key or scans every control.
 * All collections are public and handed out live.
 */
package unnamed;

import android.graphics.Point;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A loaded layout: its controls by type and id, its pages and popup pages by id, the popup
 * groups, its fonts, the page it starts on and the page it shows while offline, and the touch
 * panel it was made for with the frame (skin) drawn around its screen. A panel list file read
 * with the File constructor gives the layout paths, names and keys of a room's panels instead.
 */
public class ResourcePackage {

    public HashMap<String, FontEntry> fontEntries = new HashMap<String, FontEntry>();
    /**
     * Keyed by makeKey(type, uniqueId). Two controls with the same type and id cannot both be
     * kept: the later put replaces the earlier one.
     */
    public HashMap<String, ControlModel> controls = new HashMap<String, ControlModel>();
    // Popup groups by id, with their names and the popup pages in them.
    public HashMap<Integer, String> groupNames = new HashMap<Integer, String>();
    public HashMap<Integer, List<Integer>> groups = new HashMap<Integer, List<Integer>>();
    public HashMap<String, AdConfig> pages = new HashMap<String, AdConfig>();
    public HashMap<String, ListItem> items = new HashMap<String, ListItem>();
    // The panel's sounds: each sound's name and its file.
    public HashMap<String, String> sounds = new HashMap<String, String>();
    public ArrayList<ControlAction> startupActions = new ArrayList<ControlAction>();
    public List<ControlModel> frameControls = new ArrayList<ControlModel>();
    /**
     * -1 means no offline page; hasOfflinePage treats any value from 0 up as one.
     */
    public int offlinePageId = -1;
    public int currentId = -1;
    public int startPageId;
    public int orientation;
    public Panel panel = new Panel();
    /**
     * Parallel lists filled only by the File constructor. Index i of paths, names and keys
     * describes the same panel, since that constructor reads names.get(i) and keys.get(i)
     * together.
     */
    public ArrayList<String> paths = new ArrayList<String>();
    public ArrayList<String> names = new ArrayList<String>();
    public ArrayList<String> keys = new ArrayList<String>();
    /**
     * Keyed by group id, or by the panel's own key for a panel that has no group id.
     */
    public HashMap<String, ControlGroup> controlGroups = new HashMap<String, ControlGroup>();

    public ResourcePackage() {
    }

    /**
     * A room's panel list (the controller's listroom file): the layout paths, names and keys of
     * its panels. The panels of one group are entries of that group, by name.
     */
    public ResourcePackage(File file) throws JSONException {
        PanelFile list = new PanelFile(file);
        names = list.getPanelNames();
        paths = list.getPaths();
        keys = list.getKeys();
        // Throws JSONException when the list has no such array. The loop below indexes names and
        // keys by array position, so both must have at least as many entries as the array.
        JSONArray panels = list.contents.getJSONArray(AppStrings.VtlpRoomListKey);
        for (int i = 0; i < panels.length(); ++i) {
            JSONObject panel = panels.getJSONObject(i);
            // optString falls back to the panel's key, so a panel without a group id forms a group
            // of its own. keys.get(i) is evaluated either way.
            String groupKey = panel.optString(ConfigKeys.GroupID, keys.get(i));
            ControlGroup group = controlGroups.get(groupKey);
            // The first panel of a group creates it; later panels with the same group key join it.
            if (group == null) {
                controlGroups.put(groupKey, group = new ControlGroup());
            }
            // Entries are keyed by panel name, so two panels of one group with the same name keep
            // only the last.
            group.entries.put(names.get(i), new ListItem(panel));
        }
    }

    /**
     * Example: PopupPageReference with id 7 gives "PopupPageReference:7". name() is the enum
     * constant's declared name, so renaming a constant changes the keys built from it.
     */
    public static String makeKey(ControlModel.ControlType type, int id) {
        return type.name() + ":" + id;
    }

    /**
     * Adds a page's controls under their keys, giving each its view id.
     */
    public void addControls(List<ControlModel> pageControls) {
        for (ControlModel model : pageControls) {
            // Keyed by getUniqueId rather than objectId, so getControl and findItem must be given
            // that same unique id.
            controls.put(makeKey(model.type, model.getUniqueId()), model);
        }
    }

    public ControlModel findItem(String name) {
        return controls.get(name);
    }

    public ControlModel getControl(ControlModel.ControlType type, int id) {
        return controls.get(makeKey(type, id));
    }

    /**
     * The control on the page that shows the popup page with the given id.
     */
    public ControlModel findById(long pageId, int popupId) {
        // Scans every control. HashMap order is not fixed, so when several controls match, which
        // one is returned is not defined; null when none matches.
        for (ControlModel model : controls.values()) {
            if (model.objectId == pageId && model.type == ControlModel.ControlType.PopupPageReference
                    && model.popupPageId == popupId) {
                return model;
            }
        }
        return null;
    }

    /**
     * The control on the page with the given name.
     */
    public ControlModel findByName(long pageId, String name) {
        for (ControlModel model : controls.values()) {
            // A null name throws NullPointerException; a control with a null title never matches.
            if (model.objectId == pageId && name.equals(model.title)) {
                return model;
            }
        }
        return null;
    }

    public boolean hasOfflinePage() {
        // Zero is a valid offline page id; only negative values mean none.
        return offlinePageId >= 0;
    }

    public int getOfflinePageId() {
        return offlinePageId;
    }

    /**
     * The keys of the controls that a join drives.
     */
    public List<String> getNames(long join) {
        List<String> joined = new ArrayList<String>();
        // Matches on each control's pageId and returns a new list, in HashMap order, which is
        // empty when nothing matches.
        for (java.util.Map.Entry<String, ControlModel> entry : controls.entrySet()) {
            if (entry.getValue().pageId == join) {
                joined.add(entry.getKey());
            }
        }
        return joined;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public List<ControlModel> getFrameControls() {
        return frameControls;
    }

    public Panel getPanel() {
        return panel;
    }

    /**
     * The touch panel a layout was made for: its part number and its frame.
     */
    public static class Panel {
        public String partNumber = "";
        /**
         * Null until a loader sets it, so getSkin can return null.
         */
        public Skin skin;

        public String getPartNumber() {
            return partNumber;
        }

        public Skin getSkin() {
            return skin;
        }

        /**
         * The frame image drawn around the panel's screen: its size, and where the screen lies in
         * it.
         */
        public static class Skin {
            public boolean enabled;
            public String image;
            public ScreenSize size;
            public Layout layout = new Layout();

            public Skin(JSONObject skin) {
                // A skin with no enabled flag counts as enabled. Missing ints read as 0, and a
                // missing image name reads as an empty string.
                enabled = skin.optBoolean(ConfigKeys.IsEnabled, true);
                image = skin.optString(ConfigKeys.ImageName);
                size = new ScreenSize(skin.optInt(ConfigKeys.Width), skin.optInt(ConfigKeys.Height));
                // size is the whole frame image; layout holds the screen inside it. Example: a
                // 1000x800 frame with left 50, top 40 and resolution 900x720 puts the screen from
                // (50,40) to (950,760).
                layout.screenSize = new ScreenSize(skin.optInt(ConfigKeys.HorizontalResolution), skin.optInt(ConfigKeys.VerticalResolution));
                layout.screenOrigin = new Point(skin.optInt(ConfigKeys.Left), skin.optInt(ConfigKeys.Top));
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public String getImage() {
                return image;
            }

            public Layout getLayout() {
                return layout;
            }
        }

        public static class Layout {
            public ScreenSize screenSize;
            public Point screenOrigin;

            public ScreenSize getScreenSize() {
                return screenSize;
            }

            public Point getScreenOrigin() {
                return screenOrigin;
            }
        }
    }
}
