package unnamed;

import org.json.JSONObject;

/**
 * One state of a control: its id, texts, alignment and the font family it is drawn with.
 */
public class ControlItem {

    public int id;
    public String label;
    public String subtext;
    public String displayText;
    public int alignmentIndex;
    public Code code = new Code();

    /**
     * The font family of the state's text; a symbol family makes the button show its title.
     */
    public static class Code {
        public String value = "";
    }

    public ControlItem(JSONObject profile) {
        id = profile.optInt(ProfileKeys.AddressKey);
        label = profile.optString(ProfileKeys.ItemLabelKey);
        subtext = profile.optString(ProfileKeys.ItemSubtextKey);
        displayText = label;
        alignmentIndex = profile.optInt(ProfileKeys.AlignmentKey);

        JSONObject font = profile.optJSONObject(ProfileKeys.TextObjectKey);
        if (font != null) {
            code.value = font.optString(ProfileKeys.FontFamilyKey, "");
        }
    }
}
