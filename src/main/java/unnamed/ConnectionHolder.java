package unnamed;

/**
 * Holds the session of the room that is open.
 */
public class ConnectionHolder {

    public Session2 session;

    public Session2 getSession() {
        return session;
    }
}
