/*
 * Maps a panel's icon number to its drawable; a number outside the icons array, such as -1 or 3,
 * gets the first picture.
 */
package unnamed;

import com.ralmetix.control.R;

/**
 * The picture of a panel in the add-room wizard's list, by the icon number its panel list gives.
 */
public class IconMapper {

    public static int[] icons = {R.drawable.ic_panel_touch, R.drawable.ic_panel_computer, R.drawable.ic_panel_web};

    public static int iconFor(int iconId) {
        return iconId >= 0 && iconId < icons.length ? icons[iconId] : icons[0];
    }
}
