package unnamed;

import java.util.List;

/**
 * A session's own layout: the controls the controller's panel file holds.
 */
public class Session2 {

    public String name = "";
    public ResourcePackage resources = new ResourcePackage();
    public boolean ready = false;

    public String getName() {
        return name;
    }

    public ControlModel findItem(String itemName) {
        return resources.findItem(itemName);
    }

    public List<String> getNames(long type) {
        return resources.getNames(type);
    }

    public boolean isReady() {
        return ready;
    }
}
