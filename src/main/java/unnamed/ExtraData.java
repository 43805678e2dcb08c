/*
 * Keeps a control's whole JSON profile and reads ahead the image ids and spoken labels for an
 * encoder's two halves. Both halves are built for every control, so a control that is not an
 * encoder simply gets image ids of 0.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The values of a control's profile that its type's loader does not read, kept by key. An
 * encoder knob keeps the images of its two halves here: the upper half turns clockwise, the
 * lower half counter-clockwise.
 */
public class ExtraData {

    public JSONObject values;
    public Half upper;
    public Half lower;

    /**
     * The images of one half, pressed and released, and what it reads to a screen reader.
     */
    public static class Half {
        public long pressedImageId;
        public long normalImageId;
        public String description;

        public Half(long pressedImageId, long normalImageId, String description) {
            this.pressedImageId = pressedImageId;
            this.normalImageId = normalImageId;
            this.description = description;
        }
    }

    public ExtraData(JSONObject profile) {
        // The profile object itself is stored, not a copy, so later changes to it show through
        // here.
        values = profile;
        // Clockwise keys fill the upper half and counter-clockwise keys fill the lower half; a
        // missing key gives id 0.
        upper = new Half(profile.optLong(ConfigKeys.ClockwiseSelected), profile.optLong(ConfigKeys.ClockwiseNormal),
                AppStrings.UpValue);
        lower = new Half(profile.optLong(ConfigKeys.CounterClockwiseSelected), profile.optLong(ConfigKeys.CounterClockwiseNormal),
                AppStrings.DownValue);
    }
}
