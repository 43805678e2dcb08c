package unnamed;

import java.io.File;

/**
 * Holds the session of the room that is open: its profile, read from the storage folder, and the
 * connection to its controller.
 */
public class ConnectionHolder {

    public Session2 session;
    public ServiceBase connection;

    public ConnectionHolder() {
    }

    public ConnectionHolder(BaseActivity activity, String name) {
        session = new Session2(new File(ControlApplication.storageDir, name));
    }

    public Session2 getSession() {
        return session;
    }

    /**
     * The connection to the controller; an idle one before the session starts.
     */
    public ServiceBase getConnection() {
        return connection != null ? connection : new ServiceBase("", 0, "", "") {
        };
    }

    /**
     * The layout the session shows.
     */
    public ResourcePackage getCurrentPackage() {
        return ControlApplication.getPrimaryPackage();
    }
}
