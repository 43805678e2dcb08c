/*
 * Describes a room in two layers: the controller and project details the add-room wizard gathers,
 * and the fields the panel page uses to show the room. Each of the three constructors fills a
 * different subset: one from a project and its chosen application, one from a host in a panel
 * list, and one from JSON written by toJson. Only the first layer, plus the zoom mode, travels
 * through toJson and back; the id and the other page fields start fresh in every new object. The
 * port and resolution helpers read live values rather than copies taken at construction.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored room: its controller, the application (panel) it opens, the credentials and the
 * details the add-room wizard read from the controller's project.
 */
public class HostSettings {

    /**
     * A counter for the whole process; each new object takes the next value. The first room made
     * after start-up gets id 1, and the ids start again from 1 on every launch.
     */
    public static int lastId = 0;
    public static String ZoomModeKey = "ZoomMode";

    /**
     * Every constructor assigns this, the JSON one included, so a room loaded from storage does
     * not keep the id it had when it was saved.
     */
    public int id = ++lastId;
    // 1 opens the room's page through Main.
    public int mode = 1;
    public int layoutIndex;
    public int deviceType;
    public int projectType;
    public int connectionType;
    public int connectionPort;
    public int touchpanelPort;
    public boolean secureConnection;
    public boolean wiredEnabled;
    public boolean wirelessEnabled;
    public boolean globalScripter;
    public String roomName = "";
    public String hostAddress = "";
    public String ipAddress = "";
    public String hostName = "";
    public String avLanAddress = "";
    public String lanHostName = "";
    public String userName = "";
    public String password = "";
    public String applicationName = "";
    public String applicationVersion = "";
    public String projectVersion = "";
    public String guiDesignerVersion = "";
    public String guiDesignerProject = "";
    public String controllerName = "";
    public String controllerModel = "";
    public String controllerPartNumber = "";
    public String controllerSerial = "";
    public String touchpanelName = "";
    public String touchpanelModel = "";
    public String touchpanelPartNumber = "";
    public String touchpanelSerial = "";
    public String touchpanelAddress = "";

    // The panel page's view of the room: the panel's folder and files on the controller, how the
    // page is shown, and the hosts that serve it besides the controller.
    public String key = "";
    public String label = "";
    public String alias = "";
    /**
     * Field initialisers run in order, and layoutPath and hostPath start as this same text, so
     * their initialisers must stay below this one or the class will not compile.
     */
    public String path = Strings.PATH_TOKEN + "/" + Strings.PROJECT_FILE;
    public String layoutPath = path;
    public String hostPath = path;
    public int zoomMode;
    public int displayMode = 2;
    public int connectionMode;
    public String currentHost = "";
    public String defaultHost = "";
    public String secondaryHost = "";
    public String mirrorHost = "";
    public boolean mirrored;
    public String extraInfo = "";
    public String secondaryInfo = "";
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public String details = "";

    public HostSettings(String uri, String userName, String password, Project project, CardItem application) {
        this.hostAddress = uri;
        this.userName = userName;
        this.password = password;
        // Copies the project's descriptive fields. The serials, IP address and ports are not set
        // here and keep their defaults.
        roomName = project.name;
        projectType = project.projectType;
        globalScripter = project.globalScripter;
        applicationVersion = project.applicationVersion;
        projectVersion = project.projectVersion;
        guiDesignerVersion = project.guiDesignerVersion;
        guiDesignerProject = project.guiDesignerProject;
        controllerName = project.controllerName;
        controllerModel = project.controllerModel;
        controllerPartNumber = project.controllerPartNumber;
        touchpanelName = project.touchpanelName;
        touchpanelModel = project.touchpanelModel;
        touchpanelPartNumber = project.touchpanelPartNumber;
        applicationName = application.title;
        deviceType = application.typeCode;
        // indexOf gives -1 when the application is not in project.applications, so the index is a
        // real position only for an application taken from that list.
        layoutIndex = project.applications.indexOf(application);
    }

    /**
     * One host of a room's panel group, as the panel list names it.
     */
    public HostSettings(String key, String label, String address, ControlGroup group, ListItem item) {
        this.key = key;
        this.label = label;
        this.hostAddress = address;
        // The group argument is never read; the shown name falls back to the label when the panel
        // list has no item for this host.
        applicationName = item != null ? item.name : label;
    }

    /**
     * A room as toJson wrote it; it gets a new id.
     */
    public HostSettings(JSONObject json) {
        // Every missing key reads as 0, false or the empty text, except Mode, which defaults to 1
        // as the field does.
        mode = json.optInt("Mode", 1);
        layoutIndex = json.optInt("LayoutIndex");
        deviceType = json.optInt("DeviceType");
        projectType = json.optInt("ProjectType");
        connectionType = json.optInt(Strings.EXTRA_CONNECTION_TYPE);
        connectionPort = json.optInt(Strings.EXTRA_CONNECTION_PORT);
        touchpanelPort = json.optInt(Strings.EXTRA_TOUCHPANEL_PORT);
        secureConnection = json.optBoolean(Strings.EXTRA_SECURE_CONNECTION);
        wiredEnabled = json.optBoolean(ProfileKeys.SECURITY_HOST_ENABLED);
        wirelessEnabled = json.optBoolean(ProfileKeys.SECURITY_USER_ENABLED);
        globalScripter = json.optBoolean("GlobalScripter");
        roomName = json.optString(ConfigKeys.RoomName);
        hostAddress = json.optString(ConfigKeys.RoomIPHostName);
        ipAddress = json.optString("IPAddress");
        hostName = json.optString(ProfileKeys.SECURITY_HOST);
        avLanAddress = json.optString(ProfileKeys.SECURITY_USER);
        lanHostName = json.optString(ProfileKeys.PRODUCT_ID);
        userName = json.optString(Strings.EXTRA_USER_NAME);
        password = json.optString(AppStrings.PasswordKey);
        applicationName = json.optString(Strings.EXTRA_PANEL_NAME);
        applicationVersion = json.optString("ApplicationVersion");
        projectVersion = json.optString("ProjectVersion");
        guiDesignerVersion = json.optString("GuiDesignerVersion");
        guiDesignerProject = json.optString(ConfigKeys.GuiDesignerProjectVersion);
        controllerName = json.optString(ConfigKeys.ControllerName);
        controllerModel = json.optString(ConfigKeys.ControllerModel);
        controllerPartNumber = json.optString(ConfigKeys.ControllerPartNumber);
        controllerSerial = json.optString(Strings.EXTRA_CONTROLLER_SERIAL);
        touchpanelName = json.optString("TLPName");
        touchpanelModel = json.optString("TLPModel");
        touchpanelPartNumber = json.optString(ConfigKeys.TLPPartNumber);
        touchpanelSerial = json.optString(Strings.EXTRA_TOUCHPANEL_SERIAL);
        touchpanelAddress = json.optString(Strings.EXTRA_TOUCHPANEL_ADDRESS);
        // ZoomMode is the only panel-page field stored; key, label, paths and hosts are not.
        zoomMode = json.optInt(ZoomModeKey);
    }

    /**
     * Writes exactly the keys the JSON constructor reads, one for one. A key renamed on only one
     * side makes that value load as its default.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Mode", mode);
        json.put("LayoutIndex", layoutIndex);
        json.put("DeviceType", deviceType);
        json.put("ProjectType", projectType);
        json.put(Strings.EXTRA_CONNECTION_TYPE, connectionType);
        json.put(Strings.EXTRA_CONNECTION_PORT, connectionPort);
        json.put(Strings.EXTRA_TOUCHPANEL_PORT, touchpanelPort);
        json.put(Strings.EXTRA_SECURE_CONNECTION, secureConnection);
        json.put(ProfileKeys.SECURITY_HOST_ENABLED, wiredEnabled);
        json.put(ProfileKeys.SECURITY_USER_ENABLED, wirelessEnabled);
        json.put("GlobalScripter", globalScripter);
        json.put(ConfigKeys.RoomName, roomName);
        json.put(ConfigKeys.RoomIPHostName, hostAddress);
        json.put("IPAddress", ipAddress);
        json.put(ProfileKeys.SECURITY_HOST, hostName);
        json.put(ProfileKeys.SECURITY_USER, avLanAddress);
        json.put(ProfileKeys.PRODUCT_ID, lanHostName);
        json.put(Strings.EXTRA_USER_NAME, userName);
        json.put(AppStrings.PasswordKey, password);
        json.put(Strings.EXTRA_PANEL_NAME, applicationName);
        json.put("ApplicationVersion", applicationVersion);
        json.put("ProjectVersion", projectVersion);
        json.put("GuiDesignerVersion", guiDesignerVersion);
        json.put(ConfigKeys.GuiDesignerProjectVersion, guiDesignerProject);
        json.put(ConfigKeys.ControllerName, controllerName);
        json.put(ConfigKeys.ControllerModel, controllerModel);
        json.put(ConfigKeys.ControllerPartNumber, controllerPartNumber);
        json.put(Strings.EXTRA_CONTROLLER_SERIAL, controllerSerial);
        json.put("TLPName", touchpanelName);
        json.put("TLPModel", touchpanelModel);
        json.put(ConfigKeys.TLPPartNumber, touchpanelPartNumber);
        json.put(Strings.EXTRA_TOUCHPANEL_SERIAL, touchpanelSerial);
        json.put(Strings.EXTRA_TOUCHPANEL_ADDRESS, touchpanelAddress);
        json.put(ZoomModeKey, zoomMode);
        return json;
    }

    /**
     * The password is kept as typed, so both forms are the same text.
     */
    public String getPassword(boolean decrypt) {
        // The flag is never read, so true and false return the same stored text.
        return password;
    }

    /**
     * The controller's ports: the session's control port and the panel's data port.
     */
    public class Ports {
        /**
         * Ports is an inner class, so every Ports object reads its room's current fields, and a
         * port changed after getPorts is seen through it.
         */
        public int getControlPort() {
            return connectionPort;
        }

        public int getDataPort() {
            return touchpanelPort;
        }
    }

    public Ports getPorts() {
        // Returns a new view object on each call; it holds no values of its own.
        return new Ports();
    }

    /**
     * The controller's status port follows its control port.
     */
    public int getStatusPort() {
        // For example, control port 5000 gives status port 5001. There is no range check, so 65535
        // gives 65536.
        return connectionPort + 1;
    }

    /**
     * The panel's screen, as the open session's profile gives it.
     */
    public ScreenSize getResolution() {
        // Reads the open session through the application's manager rather than this room's fields,
        // so while one session is open every room gives the same answer.
        return ControlApplication.manager.getSession().getScreenSize();
    }

    /**
     * The list rows show the room's name.
     */
    @Override
    public String toString() {
        return roomName;
    }
}
