/*
 * One shared HashMap, not synchronized; RoomInfo looks projects up by host address.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The projects the add-room wizard has read, by room name and by controller host.
 */
public class ProjectRegistry {

    public Map<String, Project> projects = new HashMap<String, Project>();
}
