package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

    public List<ControlModel> controls;
    public int height;
    public int width;
    public String name;
    public int id;
    public String backgroundImage;

    public AdConfig(JSONObject data) {
        // These defaults never survive. When a key is missing, optInt gives 0 and optString an
        // empty string, so width, height, id and name are always overwritten below.
        this.width = 480;
        this.height = 800;
        this.name = "0";
        this.id = 0;
        this.controls = new ArrayList<>();
        // Several keys are read without keeping their values.
        data.optInt(ProfileKeys.Left);
        this.width = data.optInt(ProfileKeys.Width);
        data.optInt(ProfileKeys.Top);
        data.optInt(ProfileKeys.TypeKey);
        data.optInt(ProfileKeys.Index);
        this.height = data.optInt(ProfileKeys.Height);
        data.optString(ProfileKeys.FileName);
        data.optInt(ProfileKeys.Style);
        // The id must be read before the controls loop, because every ControlModel is built with
        // it.
        this.id = data.optInt(ProfileKeys.Id);
        data.optInt(ProfileKeys.DisplayType);
        data.optString(ProfileKeys.Comments);
        data.optInt(ProfileKeys.Timeout);
        data.optInt(ProfileKeys.TransitionDelay);
        data.optInt(ProfileKeys.Orientation);
        data.optInt(ProfileKeys.GroupID);
        data.optString(ProfileKeys.BackgroundImageAlignment);
        this.name = data.optString(ProfileKeys.Name);
        this.backgroundImage = data.optString(ProfileKeys.ImageName);
        JSONArray controlsJsonArray = null;
        try {
            // This throws when the key is missing or not an array. The error is only printed and
            // controls stays empty.
            controlsJsonArray = data.getJSONArray(ProfileKeys.Controls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (controlsJsonArray != null) {
            int controlsSize = controlsJsonArray.length();
            for (int index = 0; index < controlsSize; index++) {
                // Each entry is parsed on its own. A bad entry is skipped and the rest are still
                // added.
                try {
                    JSONObject controlJson = controlsJsonArray.getJSONObject(index);
                    ControlModel controlModel = new ControlModel(this.id, controlJson);
                    this.controls.add(controlModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
