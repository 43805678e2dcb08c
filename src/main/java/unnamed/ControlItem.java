/*
 * Parses one control state from its JSON profile into plain fields and two nested font holders.
 * The optional text and colour objects are read only when they are present. When they are absent,
 * the field defaults stand, such as a 14.0 size, empty family and style names, and colour 0.
 */
package unnamed;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * One state of a control: its id, texts, image, text colour, alignment and the font its text
 * is drawn with.
 */
public class ControlItem {

    public int id;
    public String label;
    public String subtext;
    public String displayText;
    public String imageKey;
    public int colorValue;
    public int alignmentIndex;
    /**
     * Both holders are created up front, so the constructor can fill them and getFontName can read
     * them without null checks.
     */
    public FontFamily fontFamily = new FontFamily();
    public Font font = new Font();

    /**
     * The font family of the state's text; a symbol family makes the button show its title.
     */
    public static class FontFamily {
        public String value = "";
    }

    /**
     * The size and style of the state's text.
     */
    public static class Font {
        public double size = 14.0;
        public String styleName = "";
        public Style style = new Style();

        public static class Style {
            public boolean bold;
            public boolean italic;
            public boolean underline;
            /**
             * Unlike the other flags this one is boxed; it starts as FALSE and is only ever given
             * a value from optBoolean, so it is never null.
             */
            public Boolean strike = Boolean.FALSE;
        }
    }

    public ControlItem(JSONObject profile) {
        id = profile.optInt(ProfileKeys.AddressKey);
        label = profile.optString(ProfileKeys.ItemLabelKey);
        subtext = profile.optString(ProfileKeys.ItemSubtextKey);
        // The shown text starts out equal to the label.
        displayText = label;
        imageKey = profile.optString(ConfigKeys.ImageName);
        alignmentIndex = profile.optInt(ProfileKeys.AlignmentKey);

        JSONObject font = profile.optJSONObject(ProfileKeys.TextObjectKey);
        if (font != null) {
            fontFamily.value = font.optString(ProfileKeys.FontFamilyKey, "");
            this.font.styleName = font.optString(ProfileKeys.FontStyleKey, "");
            // A missing or non-numeric size falls back to 14.0, the same value as the field's
            // default.
            this.font.size = font.optDouble(ProfileKeys.FontSizeKey, 14.0);
            // The style flags sit in a further nested object; without it, all four flags stay
            // false.
            JSONObject styles = font.optJSONObject(ProfileKeys.FontFlagsObjectKey);
            if (styles != null) {
                this.font.style.bold = styles.optBoolean(ProfileKeys.BoldKey);
                this.font.style.italic = styles.optBoolean(ProfileKeys.ItalicKey);
                this.font.style.underline = styles.optBoolean(ProfileKeys.UnderlineKey);
                this.font.style.strike = styles.optBoolean(ProfileKeys.StrikeKey);
            }
        }
        JSONObject color = profile.optJSONObject(ProfileKeys.ColorObjectKey);
        if (color != null) {
            // Missing channels read as 0, so a colour object with no alpha key gives a fully
            // transparent colour. With no colour object at all, colorValue stays 0, which is also
            // transparent.
            colorValue = Color.argb(color.optInt(ProfileKeys.AlphaKey), color.optInt(ProfileKeys.RedKey),
                    color.optInt(ProfileKeys.GreenKey), color.optInt(ProfileKeys.BlueKey));
        }
    }

    /**
     * The name the font is cached under, as ControlModel.getFontDescriptor gives it.
     */
    public String getFontName() {
        // Joins family and style with a plus: family "Sans" and style "Bold" give "Sans+Bold", and
        // with neither set the name is just "+".
        return fontFamily.value + "+" + font.styleName;
    }
}
