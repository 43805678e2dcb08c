/*
 * Reads a panel list file once, in the constructor, and fills parallel lists in step. For panel i,
 * items, hosts, icons, keys, paths and panelHosts all hold entry i, and handlers maps the same
 * key. The getters return these lists themselves, so a caller that changes one changes this
 * object. toProject copies the file's top-level controller and touch panel details, together with
 * every card, into a Project.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A controller's panel list: the controller it describes and the panels (applications) it
 * offers, each with its host, name and icon.
 */
public class PanelFile {

    public static String IconKey = "Icon";

    public JSONObject contents;
    public ArrayList<CardItem> items = new ArrayList<CardItem>();
    public ArrayList<String> hosts = new ArrayList<String>();
    public ArrayList<Integer> icons = new ArrayList<Integer>();
    // The panels as the page opens them: a host each, their ids and layout paths, and a handler
    // that gives each one's card by id.
    public RoomCollection panelHosts = new RoomCollection();
    public ArrayList<String> keys = new ArrayList<String>();
    public ArrayList<String> paths = new ArrayList<String>();
    public HashMap<String, ResourceHandler> handlers = new HashMap<String, ResourceHandler>();

    public PanelFile(File file) throws JSONException {
        contents = new JSONObject(ExternalStorageHelper.readFile(file));
        // The panel array and each panel's host name are required; if either is missing, a
        // JSONException is thrown and no PanelFile is made.
        JSONArray panels = contents.getJSONArray(AppStrings.VtlpRoomListKey);
        for (int i = 0; i < panels.length(); ++i) {
            JSONObject panel = panels.getJSONObject(i);
            items.add(new CardItem(panel));
            hosts.add(panel.getString(AppStrings.HostnameKey));
            icons.add(panel.optInt(IconKey));
            CardItem item = items.get(i);
            // A panel without an Id is keyed by its position, so the third panel gets "2". A key
            // that repeats leaves one handler in the map, while the lists keep both entries.
            String key = panel.optString(ConfigKeys.Id, Integer.toString(i));
            keys.add(key);
            // Without a FileName, the path is PATH_TOKEN, a slash and PROJECT_FILE.
            paths.add(panel.optString(ConfigKeys.FileName, Strings.PATH_TOKEN + "/" + Strings.PROJECT_FILE));
            handlers.put(key, new ResourceHandler(item));
            HostSettings host = new HostSettings(key, item.title, panel.getString(AppStrings.HostnameKey), null, (ListItem) null);
            host.layoutPath = paths.get(i);
            // layoutIndex is i, this panel's position in every parallel list.
            host.layoutIndex = i;
            panelHosts.add(host);
        }
    }

    public ArrayList<String> getPanelHosts() {
        return hosts;
    }

    public ArrayList<String> getPanelNames() {
        // The names are rebuilt on each call, so unlike the other getters this one returns a fresh
        // list.
        ArrayList<String> names = new ArrayList<String>();
        for (CardItem item : items) {
            names.add(item.title);
        }
        return names;
    }

    public RoomCollection getHosts() {
        return panelHosts;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public ArrayList<Integer> getPanelIcons() {
        return icons;
    }

    /**
     * The project this list describes, under the room name the user gave it.
     */
    public Project toProject(String roomName) {
        Project project = new Project();
        project.name = roomName;
        // Only opt getters are used here, so missing keys give 0, false or an empty string instead
        // of failing.
        project.projectType = contents.optInt("ProjectType");
        project.globalScripter = contents.optBoolean("GlobalScripter");
        project.applicationVersion = contents.optString("ApplicationVersion");
        project.projectVersion = contents.optString("ProjectVersion");
        project.guiDesignerVersion = contents.optString("GuiDesignerVersion");
        project.guiDesignerProject = contents.optString(ConfigKeys.GuiDesignerProjectVersion);
        project.controllerName = contents.optString(ConfigKeys.ControllerName);
        project.controllerModel = contents.optString(ConfigKeys.ControllerModel);
        project.controllerPartNumber = contents.optString(ConfigKeys.ControllerPartNumber);
        project.touchpanelName = contents.optString("TLPName");
        project.touchpanelModel = contents.optString("TLPModel");
        project.touchpanelPartNumber = contents.optString(ConfigKeys.TLPPartNumber);
        // applications receives the same CardItem objects as items, so an edit through one is seen
        // through the other.
        project.applications.addAll(items);
        return project;
    }
}
