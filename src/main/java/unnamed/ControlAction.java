/*
 * Holds one action read from a control's JSON profile; every missing key falls back to 0, false or
 * the empty text. The second constructor leaves everything except the control id at its default.
 * isSuppressedFor lets the caller skip the action on the page it is showing.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One action of a control's press or release list: what it does (its code), the page or popup it
 * acts on, the control (join) it drives, a step, a value or a text, and the delay before it runs.
 * Inverted actions step the other way.
 */
public class ControlAction {

    public int pageId;
    public int code;
    public int targetId;
    public int controlId;
    public int step;
    public int value;
    public String text = "";
    public int delay;
    public boolean inverted;
    // Pages on which the action does nothing: when it is already there, or "if not on current page".
    public boolean onlyOffPage;

    /**
     * An action as the control's profile lists it. A page switch names its page; other actions
     * keep the page of their control.
     */
    public ControlAction(int pageId, JSONObject profile) {
        // The page id in the profile wins; the control's page passed in is used only when that key
        // is absent.
        this.pageId = profile.optInt(ConfigKeys.PageID, pageId);
        code = profile.optInt(ConfigKeys.ActionType);
        targetId = profile.optInt(ConfigKeys.PopupID);
        controlId = profile.optInt(ConfigKeys.Id);
        step = profile.optInt(ConfigKeys.Step);
        value = profile.optInt(ConfigKeys.Value);
        // optString gives the empty text for a missing key, so text is never null after this
        // constructor.
        text = profile.optString(ConfigKeys.Text);
        delay = profile.optInt(ConfigKeys.DelayInMinSec);
        onlyOffPage = profile.optBoolean(ConfigKeys.IfNotOnCurrentPage);
    }

    /**
     * A synthetic action for a control.
     */
    public ControlAction(int controlId) {
        // Every other field keeps its default: code 0, page 0, no delay and the empty text.
        this.controlId = controlId;
    }

    /**
     * Whether the action is skipped on the given page: a page switch to that page, or an action
     * meant only for other pages.
     */
    public boolean isSuppressedFor(long currentPageId) {
        // True only when onlyOffPage is set and targetId equals the given page. For example, with
        // targetId 3 and the flag set, the action is skipped on page 3 and runs on page 4.
        return onlyOffPage && targetId == currentPageId;
    }
}
