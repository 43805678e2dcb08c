/*
 * Holds a style JSON object, empty when given null, and returns that same object from toJson.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A card's style entry, kept as it was read; an absent entry is an empty style.
 */
public class Style {

    public JSONObject values;

    public Style(JSONObject json) {
        values = json != null ? json : new JSONObject();
    }

    public JSONObject toJson() {
        return values;
    }
}
