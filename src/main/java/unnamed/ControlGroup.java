/*
 * A name-keyed map of list items for one group; getEntry returns null for an unknown name, as
 * HashMap.get does.
 */
package unnamed;

import java.util.HashMap;

/**
 * The popup pages of one group of a layout, by name.
 */
public class ControlGroup {

    public HashMap<String, ListItem> entries = new HashMap<String, ListItem>();

    public ListItem getEntry(String name) {
        return entries.get(name);
    }
}
