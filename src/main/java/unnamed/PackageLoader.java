/*
 * Parses one layout JSON into a new ResourcePackage in a fixed order: fonts, pages, popup pages
 * with their items and groups, the skin, the part number, startup actions, sounds, and finally the
 * start, orientation and offline settings. Every section is optional, but members inside a section
 * are read with get* calls. A font without a file name or a sound without a name therefore throws
 * JSONException, and the whole load fails. The controls of every page and of the frame are also
 * passed to addControls.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds a ResourcePackage from a layout's JSON: its fonts, its pages and popup pages with their
 * controls, the popup groups, the touch panel's frame, the actions run when the session starts,
 * and its start and offline pages.
 */
public class PackageLoader {

    public static String FontsKey = "Fonts";

    public Context context;

    public PackageLoader(Context context) {
        this.context = context;
    }

    public ResourcePackage load(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        ResourcePackage resourcePackage = new ResourcePackage();

        JSONArray fonts = root.optJSONArray(FontsKey);
        // The null check sits in the loop condition, so a missing section runs zero times.
        for (int i = 0; fonts != null && i < fonts.length(); ++i) {
            JSONObject font = fonts.getJSONObject(i);
            String name = font.getString(ConfigKeys.Name);
            resourcePackage.fontEntries.put(name, new FontEntry(name, font.getString(ConfigKeys.FileName)));
        }

        JSONArray pages = root.optJSONArray(ConfigKeys.Pages);
        for (int i = 0; pages != null && i < pages.length(); ++i) {
            AdConfig page = new AdConfig(pages.getJSONObject(i));
            // Pages are keyed by the decimal string of their id. Popup pages share this map, so a
            // later entry with the same id, page or popup, replaces the earlier one.
            resourcePackage.pages.put(Integer.toString(page.id), page);
            resourcePackage.addControls(page.controls);
        }

        // Popup pages are pages too; each names the popup group it belongs to.
        JSONArray popups = root.optJSONArray(ConfigKeys.PopupPages);
        for (int i = 0; popups != null && i < popups.length(); ++i) {
            JSONObject popup = popups.getJSONObject(i);
            AdConfig page = new AdConfig(popup);
            resourcePackage.pages.put(Integer.toString(page.id), page);
            resourcePackage.addControls(page.controls);
            ListItem item = new ListItem(popup);
            resourcePackage.items.put(Integer.toString(item.id), item);
            if (item.grouped) {
                // The first popup of a group creates the member list and names the group; later
                // popups only append their ids, so their GroupName is ignored. Popups 5 and 7 in
                // group 2 give a group 2 holding 5 and 7, named by popup 5.
                if (!resourcePackage.groups.containsKey(item.groupId)) {
                    resourcePackage.groups.put(item.groupId, new ArrayList<Integer>());
                    resourcePackage.groupNames.put(item.groupId, popup.optString(ConfigKeys.GroupName));
                }
                resourcePackage.groups.get(item.groupId).add(item.id);
            }
        }

        // The frame of the touch panel, and the controls drawn on it.
        JSONObject skin = root.optJSONObject(ConfigKeys.Skin);
        if (skin != null) {
            // The skin is read twice: once as the panel's Skin, and once as a page so its controls
            // become frameControls.
            resourcePackage.panel.skin = new ResourcePackage.Panel.Skin(skin);
            AdConfig frame = new AdConfig(skin);
            resourcePackage.frameControls = frame.controls;
            resourcePackage.addControls(frame.controls);
        }
        resourcePackage.panel.partNumber = root.optString(ConfigKeys.PartNumber);
        JSONArray startup = root.optJSONArray(ConfigKeys.PressActions);
        for (int i = 0; startup != null && i < startup.length(); ++i) {
            resourcePackage.startupActions.add(new ControlAction(0, startup.getJSONObject(i)));
        }

        JSONArray sounds = root.optJSONArray(ConfigKeys.SoundList);
        for (int i = 0; sounds != null && i < sounds.length(); ++i) {
            JSONObject sound = sounds.getJSONObject(i);
            resourcePackage.sounds.put(sound.getString(ConfigKeys.SoundName), sound.getString(ConfigKeys.FileName));
        }

        resourcePackage.startPageId = root.optInt(ConfigKeys.DefaultPage);
        resourcePackage.orientation = root.optInt(ConfigKeys.Orientation);
        // An absent offline page gives -1, while an absent start page or orientation gives 0.
        resourcePackage.offlinePageId = root.optInt(ConfigKeys.OfflinePageId, -1);
        return resourcePackage;
    }
}
