/*
 * Builds a flat card record from one JSON object and can write it back out. The constructor reads
 * every text field with optString, so a missing key becomes an empty string rather than null. The
 * title comes from an override key first, typeCode is derived from the raw type and category
 * through DeviceTypes.resolveType, two nested objects become Style instances, and three flags
 * default to false. toJson maps the text, style and flag fields back to the same keys.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class CardItem {

    public String title;
    public String summary;
    public String imageUrl;
    public String linkUrl;
    public String iconUrl;
    public String badgeText;
    public String footerText;
    public String brandName;
    public String category;
    public String dateLabel;
    public String type;
    public String rawType;
    /**
     * Derived only in the constructor and never written by toJson, so a round trip through JSON
     * recomputes it from rawType, category and type.
     */
    public int typeCode;
    public Style primaryStyle;
    public Style secondaryStyle;
    public boolean enabled;
    public boolean featured;
    public boolean pinned;

    public CardItem(JSONObject json) {

        // The override key wins unless it is missing or empty; an absent or empty override falls
        // back to the plain title key, and if both are absent the title is an empty string.
        this.title = fallback(
                json.optString(ProfileKeys.KEY_TITLE_OVERRIDE),
                json.optString(ProfileKeys.KEY_TITLE)
        );



        this.summary = json.optString(ProfileKeys.KEY_SUMMARY);
        this.imageUrl = json.optString(ProfileKeys.KEY_IMAGE_URL);
        this.linkUrl = json.optString(ProfileKeys.KEY_LINK_URL);
        this.iconUrl = json.optString(ProfileKeys.KEY_ICON_URL);
        this.badgeText = json.optString(ProfileKeys.KEY_BADGE_TEXT);
        this.footerText = json.optString(ProfileKeys.KEY_FOOTER_TEXT);
        this.brandName = json.optString(ProfileKeys.KEY_BRAND_NAME);
        this.category = json.optString(ProfileKeys.KEY_CATEGORY);
        this.dateLabel = json.optString(ProfileKeys.KEY_DATE_LABEL);
        this.type = json.optString(ProfileKeys.KEY_TYPE);
        this.rawType = json.optString(ProfileKeys.KEY_RAW_TYPE);

        int parsedType = DeviceTypes.resolveType(rawType, category);
        // type cannot be null here because optString returns an empty string for a missing key, so
        // equals cannot throw; the value 8 is used only when resolveType returned 0.
        if (parsedType == 0 && this.type.equals(ProfileKeys.OUTPUT_TYPE)) {
            parsedType = 8;
        }
        this.typeCode = parsedType;

        // optJSONObject yields null when the key is absent or holds something other than an
        // object, so Style may be constructed with null.
        JSONObject primaryJson = json.optJSONObject(ProfileKeys.KEY_PRIMARY_STYLE);
        this.primaryStyle = new Style(primaryJson);

        JSONObject secondaryJson = json.optJSONObject(ProfileKeys.KEY_SECONDARY_STYLE);
        this.secondaryStyle = new Style(secondaryJson);


        this.enabled = json.optBoolean(ProfileKeys.KEY_ENABLED, false);
        this.featured = json.optBoolean(ProfileKeys.KEY_FEATURED, false);
        this.pinned = json.optBoolean(ProfileKeys.KEY_PINNED, false);

    }

    private static String fallback(String primary, String secondary) {
        return primary.isEmpty() ? secondary : primary;
    }

    /**
     * Only the chosen title is written, under the plain title key, and typeCode is left out. A
     * JSONException is swallowed, so the returned object can be partly filled.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(ProfileKeys.KEY_TITLE, title);
            json.put(ProfileKeys.KEY_SUMMARY, summary);
            json.put(ProfileKeys.KEY_IMAGE_URL, imageUrl);
            json.put(ProfileKeys.KEY_LINK_URL, linkUrl);
            json.put(ProfileKeys.KEY_ICON_URL, iconUrl);
            json.put(ProfileKeys.KEY_BADGE_TEXT, badgeText);
            json.put(ProfileKeys.KEY_FOOTER_TEXT, footerText);
            json.put(ProfileKeys.KEY_BRAND_NAME, brandName);
            json.put(ProfileKeys.KEY_DATE_LABEL, dateLabel);
            json.put(ProfileKeys.KEY_TYPE, type);
            json.put(ProfileKeys.KEY_RAW_TYPE, rawType);
            json.put(ProfileKeys.KEY_CATEGORY, category);
            json.put(ProfileKeys.KEY_SECONDARY_STYLE, secondaryStyle.toJson());
            json.put(ProfileKeys.KEY_PRIMARY_STYLE, primaryStyle.toJson());
            json.put(ProfileKeys.KEY_ENABLED, enabled);
            json.put(ProfileKeys.KEY_FEATURED, featured);
            json.put(ProfileKeys.KEY_PINNED, pinned);
        } catch (JSONException ex) {
        }
        return json;
    }

}
