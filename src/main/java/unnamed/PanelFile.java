package unnamed;

import java.util.ArrayList;

/**
 * The panels a controller lists, by name.
 */
public class PanelFile {

    public ArrayList<String> items = new ArrayList<String>();
}
