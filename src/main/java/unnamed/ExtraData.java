package unnamed;

import org.json.JSONObject;

/**
 * The values of a control's profile that its type's loader does not read, kept by key.
 */
public class ExtraData {

    public JSONObject values;

    public ExtraData(JSONObject profile) {
        values = profile;
    }
}
