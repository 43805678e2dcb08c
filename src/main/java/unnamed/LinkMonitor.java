/*
 * Two independent flags with no logic; nothing here ties online to active.
 */
package unnamed;

/**
 * Whether the link to the controller is up, and whether the page follows it.
 */
public class LinkMonitor {

    public boolean online;
    public boolean active;

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
