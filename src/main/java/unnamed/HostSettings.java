package unnamed;

import org.json.JSONObject;

/**
 * One stored room: the controller's address, how a page opens for it and its layout.
 */
public class HostSettings {

    public int mode;
    public String address;
    public int layoutIndex;

    public HostSettings(JSONObject json) {
        mode = json.optInt(AppStrings.PageActivityModeKey, 1);
        address = json.optString(ConfigKeys.RoomIPHostName);
        layoutIndex = json.optInt(AppStrings.LevelKey);
    }
}
