/*
 * Builds the FrameLayout for one popup and places it at the referencing control's position, offset
 * by the activity's base point. The frame is sized from the popup's own page, or from the control
 * when the primary package has no such page, and is then filled with that page's background and
 * controls.
 */
package unnamed;

import android.widget.FrameLayout;

import com.ralmetix.control.PageActivity;

/**
 * The frame of a popup page on the page: placed and sized where the page's reference to it lies,
 * at the page's scale, with the popup's background and controls in it.
 */
public class ItemPanel {

    public FrameLayout layout;

    public ItemPanel(PageActivity activity, ListItem item, ControlModel control) {
        // Pages are looked up by the id's decimal string, the same key PackageLoader stores them
        // under.
        AdConfig page = ControlApplication.getPrimaryPackage().pages.get(Integer.toString(item.id));
        // Without a page the frame still appears at the control's size, but empty.
        int width = page != null ? page.width : control.width;
        int height = page != null ? page.height : control.height;
        layout = new FrameLayout(activity);
        layout.setTag(new LayoutSpec(Strings.popupLayerName, activity.toScreenX(width, 0.5F), activity.toScreenY(height, 0.5F),
                control.positionX, control.positionY, false));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.toScreenX(width, 0.5F),
                activity.toScreenY(height, 0.5F));
        // Adding baseX and baseY lines the popup up with the origin the page is drawn from.
        params.leftMargin = activity.baseX + activity.toScreenX(control.positionX, 0.5F);
        params.topMargin = activity.baseY + activity.toScreenY(control.positionY, 0.5F);
        layout.setLayoutParams(params);
        if (page != null) {
            layout.setBackgroundDrawable(activity.loadBitmap(page.backgroundImage, 0, false));
            activity.addElements(activity, layout, page.controls);
        }
        // A hidden popup is still built and laid out, only INVISIBLE, so it keeps its place and
        // can be shown without being rebuilt.
        layout.setVisibility(item.visible ? FrameLayout.VISIBLE : FrameLayout.INVISIBLE);
    }
}
