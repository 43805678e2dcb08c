package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A loaded layout: its controls by name, its pages by id, its fonts and its start page.
 */
public class ResourcePackage {

    public HashMap<String, FontEntry> fontEntries = new HashMap<String, FontEntry>();
    public HashMap<String, ControlModel> controls = new HashMap<String, ControlModel>();
    public HashMap<Integer, String> loadedItems = new HashMap<Integer, String>();
    public int index = -1;

    public ControlModel findItem(String name) {
        return controls.get(name);
    }

    public boolean hasIndex() {
        return index >= 0;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The names of the controls whose type has the given ordinal.
     */
    public List<String> getNames(long type) {
        List<String> names = new ArrayList<String>();
        for (ControlModel model : controls.values()) {
            if (model.type != null && model.type.ordinal() == type) {
                names.add(model.title);
            }
        }
        return names;
    }
}
