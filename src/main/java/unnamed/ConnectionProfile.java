/*
 * Derives login settings from a stored room; a null room gives an empty password and login mode 0.
 */
package unnamed;

/**
 * How the page logs in to the selected room: the room's password, the password a new controller
 * has, and the login the session makes (0 none, 1 when a user is set, 2 always).
 */
public class ConnectionProfile {

    public String password;
    public String defaultPassword = Strings.DEFAULT_PASSWORD;
    public int loginMode;

    public ConnectionProfile(HostSettings room) {
        password = room != null ? room.password : "";
        // Only modes 0 and 1 are set here: a room with a non-empty user name gets 1.
        loginMode = room != null && !room.userName.isEmpty() ? 1 : 0;
    }
}
