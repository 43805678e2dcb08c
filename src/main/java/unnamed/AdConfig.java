package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

    public List<ControlModel> ads;
    public int height;
    public int width;
    public String zoneId;
    public int format;
    public String backgroundImage;

    public AdConfig(JSONObject data) {
        // These defaults never survive. When a key is missing, optInt gives 0 and optString an
        // empty string, so width, height, format and zoneId are always overwritten below.
        this.width = 480;
        this.height = 800;
        this.zoneId = "0";
        this.format = 0;
        this.ads = new ArrayList<>();
        // Several keys are read without keeping their values.
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_1);
        this.width = data.optInt(ProfileKeys.WIDTH_KEY);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_2);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_3);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_4);
        this.height = data.optInt(ProfileKeys.HEIGHT_KEY);
        data.optString(ProfileKeys.SKIPPED_STRING_KEY_1);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_5);
        // The format must be read before the ads loop, because every ControlModel is built with
        // it.
        this.format = data.optInt(ProfileKeys.FORMAT_KEY);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_6);
        data.optString(ProfileKeys.SKIPPED_STRING_KEY_2);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_7);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_8);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_9);
        data.optInt(ProfileKeys.SKIPPED_INT_KEY_10);
        data.optString(ProfileKeys.SKIPPED_STRING_KEY_3);
        this.zoneId = data.optString(ProfileKeys.ZONE_ID_KEY);
        this.backgroundImage = data.optString(ProfileKeys.BACKGROUND_KEY);
        JSONArray adsJsonArray = null;
        try {
            // This throws when the key is missing or not an array. The error is only printed and
            // ads stays empty.
            adsJsonArray = data.getJSONArray(ProfileKeys.ADS_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (adsJsonArray != null) {
            int adsSize = adsJsonArray.length();
            for (int index = 0; index < adsSize; index++) {
                // Each entry is parsed on its own. A bad entry is skipped and the rest are still
                // added.
                try {
                    JSONObject adConfigJson = adsJsonArray.getJSONObject(index);
                    ControlModel controlModel = new ControlModel(this.format, adConfigJson);
                    this.ads.add(controlModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
