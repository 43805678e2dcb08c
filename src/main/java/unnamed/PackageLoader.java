package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a ResourcePackage from a layout's JSON: its fonts, its pages with their controls, and
 * its default page.
 */
public class PackageLoader {

    public static String FontsKey = "Fonts";
    public static String FileNameKey = "FileName";
    public static String PagesKey = "Pages";
    public static String ControlsKey = "Controls";
    public static String DefaultPageKey = "DefaultPage";

    public Context context;

    public PackageLoader(Context context) {
        this.context = context;
    }

    public ResourcePackage load(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        ResourcePackage resourcePackage = new ResourcePackage();

        JSONArray fonts = root.optJSONArray(FontsKey);
        for (int i = 0; fonts != null && i < fonts.length(); ++i) {
            JSONObject font = fonts.getJSONObject(i);
            String name = font.getString(ConfigKeys.Name);
            resourcePackage.fontEntries.put(name, new FontEntry(name, font.getString(FileNameKey)));
        }

        JSONArray pages = root.optJSONArray(PagesKey);
        for (int i = 0; pages != null && i < pages.length(); ++i) {
            JSONObject page = pages.getJSONObject(i);
            int pageId = page.getInt(ConfigKeys.Id);
            resourcePackage.loadedItems.put(pageId, page.optString(ConfigKeys.Name));

            JSONArray controls = page.optJSONArray(ControlsKey);
            for (int c = 0; controls != null && c < controls.length(); ++c) {
                ControlModel model = new ControlModel(pageId, controls.getJSONObject(c));
                resourcePackage.controls.put(model.title, model);
            }
        }

        resourcePackage.index = root.optInt(DefaultPageKey, -1);
        return resourcePackage;
    }
}
