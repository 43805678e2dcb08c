/*
 * Builds a room's session from files in the app's storage folder and keeps the live controller
 * connection beside it. The constructor stores the profile in this object, but it writes the panel
 * list into static fields of ControlApplication. Opening a second holder therefore replaces what
 * the first one published.
 */
package unnamed;

import org.json.JSONException;

import java.io.File;

/**
 * Holds the session of the room that is open: its profile and panel list, read from the storage
 * folder, and the connection to its controller.
 */
public class ConnectionHolder {

    public PanelSession session;
    public ServiceBase connection;

    public ConnectionHolder() {
    }

    /**
     * The session of the room whose files are in the storage folder: the panel's profile of the
     * given name, and the room's panel list, which the page reads as the room's hosts and as its
     * resource package.
     */
    public ConnectionHolder(BaseActivity activity, String name) {
        // The profile file is named after the room, while the panel list has one fixed name shared
        // by every room.
        session = new PanelSession(new File(ControlApplication.storageDir, name));
        File panels = new File(ControlApplication.storageDir, Strings.DATA_FILE_NAME);
        // On a parse failure the stack trace is printed and the static fields not yet assigned
        // keep their earlier values. If PanelFile throws, neither field changes; if
        // ResourcePackage throws, only the session state is new.
        try {
            ControlApplication.sessionState = new PanelFile(panels);
            ControlApplication.resourcePackage = new ResourcePackage(panels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PanelSession getSession() {
        return session;
    }

    /**
     * The connection to the controller; an idle one before the session starts.
     */
    public ServiceBase getConnection() {
        // With no connection set, each call builds a new ServiceBase with empty arguments that is
        // never stored, so two calls do not return the same object.
        return connection != null ? connection : new ServiceBase("", 0, "", "") {
        };
    }

    /**
     * The layout the session shows.
     */
    public ResourcePackage getCurrentPackage() {
        // Reads the application-wide primary package, not anything this holder loaded.
        return ControlApplication.getPrimaryPackage();
    }
}
