/*
 * The constructor does all the work. It looks for the room's project first in the shared registry
 * by host address, then in the session state by room name. It then builds hosts from that project.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The panels of the selected room, as the page's drawer lists them: one host each, at the
 * panel's position in the room's project. The room itself stands for the panel it was stored
 * with, and for the only one when the project is not known.
 */
public class RoomInfo {

    public HostSettings room;
    public String projectFile = Strings.PROJECT_FILE;
    public List<HostSettings> hosts = new ArrayList<HostSettings>();

    public RoomInfo(HostSettings room) {
        this.room = room;
        // A null room leaves hosts empty, and getHost then returns null.
        if (room == null) {
            return;
        }
        Project project = ControlApplication.projectRegistry.projects.get(room.hostAddress);
        // Otherwise the room's panel list, as the page last read it from the controller.
        if (project == null && ControlApplication.sessionState != null) {
            project = ControlApplication.sessionState.toProject(room.roomName);
        }
        // A layoutIndex equal to the count is out of range too: two applications and layoutIndex 2
        // keep the room alone.
        if (project == null || project.applications.size() <= room.layoutIndex) {
            hosts.add(room);
            return;
        }
        // Example: three applications and layoutIndex 1 give hosts [new host for 0, room, new host
        // for 2]. Each new host reuses the room's address, user name and password.
        for (int i = 0; i < project.applications.size(); ++i) {
            hosts.add(i == room.layoutIndex ? room
                    : new HostSettings(room.hostAddress, room.userName, room.password, project, project.applications.get(i)));
        }
    }

    public List<HostSettings> getHosts() {
        return hosts;
    }

    /**
     * The panel at the given position, or the room's own.
     */
    public HostSettings getHost(int index) {
        for (HostSettings host : hosts) {
            if (host.layoutIndex == index) {
                return host;
            }
        }
        return room;
    }
}
