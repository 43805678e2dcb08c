/*
 * Reads a popup page's entry with opt getters, so a missing key gives 0, an empty string or false
 * instead of an error.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A popup page of a layout: its id and name, whether it opens with its page, whether it shows,
 * when it was last shown and when it closes, and the popup group it belongs to.
 */
public class ListItem {

    public int id;
    public String name;
    public boolean useName;
    public boolean autoOpen;
    public Boolean visible = Boolean.FALSE;
    public long lastShown;
    public long expiresAt;
    public boolean grouped;
    public int groupId;

    public ListItem(JSONObject page) {
        id = page.optInt(ConfigKeys.Id);
        name = page.optString(ConfigKeys.Name);
        // autoOpen is taken from the Modal key.
        autoOpen = page.optBoolean(ConfigKeys.Modal);
        // The boxed visible starts as FALSE and is always overwritten here, so it is not null when
        // construction ends; useName, lastShown and expiresAt stay at their defaults.
        visible = page.optBoolean(ConfigKeys.IsVisible);
        grouped = page.optBoolean(ConfigKeys.IsGroupValid);
        groupId = page.optInt(ConfigKeys.GroupID);
    }
}
