package unnamed;

import org.json.JSONObject;

/**
 * One action of a control's press or release list, on the page that holds the control.
 */
public class ControlAction {

    public int pageId;
    public int code;
    public int targetId;
    public String value;

    public ControlAction(int pageId, JSONObject profile) {
        this.pageId = pageId;
        code = profile.optInt(ConfigKeys.ActionType);
        targetId = profile.optInt(ConfigKeys.PageID);
        value = profile.optString(ConfigKeys.Value);
    }
}
