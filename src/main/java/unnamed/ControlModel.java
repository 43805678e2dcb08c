/*
 * Holds one user-interface control described by a JSON profile, together with the state a page
 * sets on it while it runs. The two-argument constructor fills the common fields and reads the
 * control type as an ordinal. It then hands off by type: buttons, encoder knobs, light bars,
 * levels and sliders load their own geometry, items and actions, and labels, date-times and
 * buttons read font and colour through loadColors. parseLightBar builds a standalone light bar
 * from a differently shaped profile and returns null when the profile does not match. At run time
 * setActiveStates filters and stores state indices, buildTitle turns them into a light bar
 * caption, and getUniqueId assigns ids lazily from one shared atomic counter.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and mutable and are read and written directly. Most defaults come from the
 * constructors, and lists such as items and actions stay null until a loader creates them.
 */
public class ControlModel {
    /**
     * The profile's type number indexes values(), so each constant's position is its value in
     * saved profiles. Inserting or reordering constants changes how every profile parses, and a
     * number past the last constant throws ArrayIndexOutOfBoundsException.
     */
    public enum ControlType {
        Unknown,
        Project,
        InterfacePanel,
        Control,
        Page,
        PopupPage,
        PopupPageReference,
        Button,
        DateTime,
        Level,
        Image,
        Label,
        Line,
        Shape,
        MasterPage,
        MasterPopupPage,
        PlatformControl,
        PlatformButton,
        Video,
        State,
        Action,
        ResourceReference,
        Font,
        Annotator,
        EncoderKnob,
        LightBar,
        ProjectGCP,
        SliderControl
    }

    /**
     * Read by ordinal from the alignment key. None sits at index 9, which loadButtonData uses as
     * the fallback for an out-of-range number; the other loaders index without that check.
     */
    public enum Alignment {
        BottomCenter,
        BottomLeft,
        BottomRight,
        MiddleCenter,
        MiddleLeft,
        MiddleRight,
        TopCenter,
        TopLeft,
        TopRight,
        None,
    }

    /**
     * Chosen by ordinal in loadLevelData, and it decides which extra fields that method reads.
     * VolumeLED also reads the Gauge range through a switch fall-through.
     */
    public enum GaugeType {
        Gauge,
        Slider,
        MultistateLevel,
        None,
        VolumeLED
    }

    /**
     * Read by ordinal from the direction key. A missing key gives 0, which is LeftToRight.
     */
    public enum Direction {
        LeftToRight,
        RightToLeft,
        BottomToTop,
        TopToBottom
    }

    /**
     * Shared by every instance and safe to use across threads, since nextId advances it only with
     * compare-and-set. It starts at 1 and wraps to 1, so 0 can mean unassigned in getUniqueId.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Both constructors start defaultMode at modeDefault. These are not final, so changing one
     * changes the default for instances built afterwards.
     */
    public static int modeNormal = 1;
    public static int modeDefault = 2;
    /**
     * Nine codes, filled once by the static block below; that is one fewer than the number of
     * Alignment constants.
     */
    public static final int[] alignmentCodes;

    static {
        alignmentCodes = new int[]{81, 83, 85, 17, 19, 21, 49, 51, 53};
    }

    public String caption;
    public int color;
    public int defaultMode;
    public String displayText;
    public List<ControlAction> secondaryactions;
    public boolean is_active;
    public List<ControlAction> actions;
    public int height;
    public ControlType type;
    public String tag;
    /**
     * When no state is active, buildTitle uses this value as a position in items, so it must be
     * smaller than items.size().
     */
    public long endValue;
    /**
     * Hold the start and end values as first loaded, after the initial-value keys have overridden
     * them.
     */
    public long initialEnd;
    public Boolean hiddenFlag;
    public List<ControlItem> items;
    /**
     * Only 0 means locked, per isLocked. The profile constructor uses 2 when the key is missing,
     * so an absent key reads as unlocked.
     */
    public int lockMode;
    public long addressOffset;
    public int offsetY;
    public Boolean enabled;
    public long startValue;
    public int offsetX;
    public long initialStart;
    public String title;
    public long objectId;
    /**
     * Set before the type switch, so every ControlAction built by the loaders receives it.
     * parseLightBar sets it to -3.
     */
    public int pageId;
    /**
     * Stays 0 until getUniqueId first assigns an id.
     */
    public int uniqueId;
    public Timer refreshTimer;
    public Timer blinkTimer;
    /**
     * buildTitle reads it as a blink mode: 0 or less means none, 1 fast, 2 medium, 4 slow, and any
     * other positive value solid.
     */
    public int activeState;
    /**
     * Stored by setActiveStates. For controls other than light bars and levels, each entry is an
     * item id, or 0 when no item matched. buildTitle treats a light bar's nonzero entries as
     * positions in items.
     */
    public int[] stateIndices;
    /**
     * Set when a symbol font appears on the control or on any button item, and displayText then
     * becomes the title. Nothing shown resets it.
     */
    public boolean hasOverride;
    public Boolean popupGroupValid;
    public int popupGroupId;
    public int popupPageId;
    public ExtraData extraData;
    public String dateFormat;
    public int dateFormatIndex;
    public int pageIndex;
    public int topPadding;
    public int leftPadding;
    public Alignment alignment;
    public GaugeType gaugeType;
    public Direction direction;
    public int ledCount;
    public int minimum;
    public int maximum;
    public int stepSize;
    public int zoneOneLimit;
    public int zoneTwoLimit;
    public int zoneThreeLimit;
    public String fontFamily;
    public int sliderOffset;
    public int sliderSpan;
    public int sliderMarker;
    public int labelOffsetY;
    public int labelOffsetX;
    public float scaleX;
    public float scaleY;
    public float rotation;
    public int defaultIndex;
    public int styleFlags;
    public Boolean boldFlag;
    public Boolean italicFlag;
    public Boolean underlineFlag;
    public Boolean strikeFlag;
    public boolean isVisible;
    public boolean isEnabled;
    public String expression;
    public int width;
    public int positionY;
    public int positionX;
    public double fontSize;
    public String fontStyle;
    // The page's state of the control: the state image a multi-state level shows, the frame a
    // press fill stopped at, and the ids of the fill and level views it adds.
    public long currentState = -1;
    public int frameLevel;
    public int fillViewId;
    public int levelViewId;
    // How a button reacts to a press: whether it does, whether it shifts, how often it repeats
    // (ms, 0 never), whether it shows its caption; and whether a label shows text or an image.
    public static final int PRESS_STYLE_SHIFT = 2;
    public boolean pressable = true;
    public int pressStyle;
    public int repeatDelay;
    public boolean showsCaption = true;
    public boolean showsText = true;

    /**
     * An exact, case-sensitive match against four symbol font names. A null argument throws
     * NullPointerException, so callers here pass optString results or an item's font value.
     */
    public static boolean isSymbolFont(String fontFamily)
    {
        return fontFamily.equals(ProfileKeys.SymbolFont) || fontFamily.equals(ProfileKeys.WebdingsFont) || fontFamily.equals(ProfileKeys.WingdingsFont) || fontFamily.equals(ProfileKeys.MarlettFont);
    }
    /**
     * Builds a light bar caption into displayText. With no active state it names the item at
     * position endValue, preferring that item's displayText and falling back to its label when the
     * text is empty. Otherwise it adds the blink speed and the colour of the item at the first
     * nonzero entry of stateIndices. For example, activeState 2 with indices {0, 3} gives
     * LightBar, then BlinkLabel MediumLabel, then item 3's text.
     */
    public static void buildTitle(ControlModel model) {
        String title;
        // A placeholder, overwritten by the finished title at the end of the method.
        model.displayText = AppStrings.OffValue3;
        if (model.activeState <= 0) {
            String color = model.items.get((int) model.endValue).displayText;
            if (color.isEmpty()) {
                color = model.items.get((int) model.endValue).label;
            }
            title = String.format("%s %s", new Object[]{ConfigKeys.LightBar, color});
        } else {
            // A positive state with no matching case below, such as 3 or 5, keeps the solid label.
            String state = AppStrings.SolidLabel;
            String activeColor = Strings.EmptyText;
            if (model.activeState != 0) {
                if (model.activeState != 1) {
                    if (model.activeState != 2) {
                        switch (model.activeState) {
                            case 4:
                                state = AppStrings.BlinkLabel + " " + AppStrings.SlowLabel + " ";
                                break;
                        }
                    } else {
                        state = AppStrings.BlinkLabel + " " + AppStrings.MediumLabel + " ";
                    }
                } else {
                    state = AppStrings.BlinkLabel + " " + AppStrings.FastLabel + " ";
                }
            }
            // Scans for the first nonzero entry. If there is none, activeColor stays the empty
            // text. Entries are used as positions in items here, not as ids.
            int length = model.stateIndices.length;
            for (int i = 0; i < length; ++i) {
                if (model.stateIndices[i] != 0) {
                    activeColor = model.items.get(model.stateIndices[i]).displayText;
                    if (activeColor.isEmpty()) {
                        activeColor = model.items.get(model.stateIndices[i]).label;
                    }
                    break;
                }
            }
            title = String.format("%s %s %s", new Object[]{ConfigKeys.LightBar, state, activeColor});
        }
        model.displayText = title;
    }

    /**
     * Builds a light bar from a profile with its own layout. It returns null when the type name
     * differs, when the light bar flag is absent or false, or when the items array is missing or
     * empty. The result is marked with fixed placeholders: objectId -1, pageId -3, disabled,
     * hidden and a fixed address offset.
     */
    public static ControlModel parseLightBar(JSONObject profile) {
        if (!profile.optString(ProfileKeys.ObjectTypeNameKey, "").equals(ProfileKeys.LightBarTypeValue)) {
            return null;
        }
        if (!profile.optBoolean(ProfileKeys.IsLightBarKey, false)) {
            return null;
        }
        JSONArray items = profile.optJSONArray(ProfileKeys.ItemsKey);
        if (items == null || items.length() == 0) {
            return null;
        }
        ControlModel model = new ControlModel();
        model.objectId = (long) -1;
        model.title = profile.optString(ProfileKeys.TitleKey);
        model.pageId = -3;
        model.enabled = Boolean.FALSE;
        model.caption = "";
        model.hiddenFlag = Boolean.TRUE;
        model.startValue = (long) 0;
        model.endValue = (long) 0;
        profile.optInt(ProfileKeys.InitialEndKey, -1);
        model.addressOffset = 65533L;
        model.type = ControlType.LightBar;
        model.displayText = ProfileKeys.LightBarLabel + " " + Strings.EmptyText;
        // Creates one ControlItem for each entry of the nested or top-level items array. The loop
        // below then overlays fields from the top-level array by position, so model.items must be
        // at least as long as that array or get(i) throws.
        model.loadLightBarData(profile);
        List<ControlItem> lightBarItems = model.items;
        int itemCount = items.length();
        for (int i = 0; i < itemCount; ++i) {
            JSONObject item = items.optJSONObject(i);
            ControlItem lightBarItem = lightBarItems.get(i);
            // Entries that are not objects are skipped, and the matching item keeps the fields it
            // was loaded with.
            if (item != null) {
                lightBarItem.id = item.optInt(ProfileKeys.AddressKey);
                lightBarItem.label = item.optString(ProfileKeys.ItemLabelKey);
                lightBarItem.subtext = item.optString(ProfileKeys.ItemSubtextKey);
                // The label is copied into the display text, so buildTitle's displayText check
                // finds it without needing the fallback.
                lightBarItem.displayText = lightBarItem.label;
                lightBarItem.alignmentIndex = item.optInt(ProfileKeys.AlignmentKey);
            }
        }

        // The tag becomes the first item's subtext, replacing the label that loadLightBarData
        // read.
        model.tag = lightBarItems.get(0).subtext;

        // Size and position come from the nested config object and override the top-level values
        // that loadLightBarData read. That object and its size and position children must be
        // present, because optJSONObject returns null and the next calls would then throw.
        JSONObject lighbarcontrol = profile.optJSONObject(ProfileKeys.LightBarConfigKey);
        JSONObject controldim = lighbarcontrol.optJSONObject(ProfileKeys.SizeKey);
        model.width = controldim.optInt(ProfileKeys.SizeWidthKey);
        model.height = controldim.optInt(ProfileKeys.SizeHeightKey);

        JSONObject controlpos = lighbarcontrol.optJSONObject(ProfileKeys.PositionKey);
        model.positionX = controlpos.optInt(ProfileKeys.PositionXKey);
        model.positionY = controlpos.optInt(ProfileKeys.PositionYKey);

        return model;
    }

    // Returns the current counter value; the counter wraps back to 1 after 24 bits.
    public static int nextId() {
        int rc;
        int next;
        do {
            rc = idCounter.get();
            next = rc + 1;
            if (next > 16777215) {
                next = 1;
            }
        } while (!idCounter.compareAndSet(rc, next));

        return rc;
    }

    public int getActiveState() {
        return this.activeState;
    }

    public int[] getStateIndices() {
        return this.stateIndices;
    }

    /**
     * Applies defaults only. items, actions, tag and displayText stay null until a loader or the
     * caller sets them.
     */
    public ControlModel() {
        this.is_active = false;
        this.uniqueId = 0;
        this.leftPadding = 0;
        this.topPadding = 0;
        this.gaugeType = GaugeType.Gauge;
        this.direction = Direction.LeftToRight;
        this.ledCount = 0;
        this.minimum = 0;
        this.maximum = 0;
        this.stepSize = 0;
        this.zoneOneLimit = 0;
        this.zoneTwoLimit = 0;
        this.zoneThreeLimit = 0;
        this.sliderOffset = 0;
        this.sliderSpan = 0;
        this.sliderMarker = 0;
        this.labelOffsetX = 0;
        this.labelOffsetY = 0;
        this.caption = "";
        this.defaultIndex = -1;
        this.styleFlags = 0;
        this.fontFamily = "";
        this.hasOverride = false;
        this.fontStyle = "";
        this.fontSize = 0.0;
        this.alignment = Alignment.MiddleCenter;
        this.boldFlag = Boolean.FALSE;
        this.italicFlag = Boolean.FALSE;
        this.underlineFlag = Boolean.FALSE;
        this.strikeFlag = Boolean.FALSE;
        // The default pairs this format with index 5; the DateTime case replaces both.
        this.dateFormat = "H:mm:ss";
        this.dateFormatIndex = 5;
        this.isVisible = true;
        this.isEnabled = true;
        this.defaultMode = modeDefault;
        this.offsetX = 0;
        this.offsetY = 0;
        this.popupGroupId = 0;
        this.popupPageId = 0;
        this.popupGroupValid = Boolean.FALSE;
        this.hiddenFlag = Boolean.FALSE;
        this.pageIndex = 0;
        this.scaleX = 0.0F;
        this.scaleY = 0.0F;
        this.rotation = 0.0F;
        this.activeState = 0;
        this.stateIndices = null;
        this.expression = "";
    }

    /**
     * Applies the same defaults, reads the common fields and the type, then fills the fields
     * specific to that type. uid becomes objectId, not uniqueId.
     */
    public ControlModel(int uid, JSONObject profile) {
        this.is_active = false;
        this.uniqueId = 0;
        this.leftPadding = 0;
        this.topPadding = 0;
        this.gaugeType = GaugeType.Gauge;
        this.direction = Direction.LeftToRight;
        this.ledCount = 0;
        this.minimum = 0;
        this.maximum = 0;
        this.stepSize = 0;
        this.zoneOneLimit = 0;
        this.zoneTwoLimit = 0;
        this.zoneThreeLimit = 0;
        this.sliderOffset = 0;
        this.sliderSpan = 0;
        this.sliderMarker = 0;
        this.labelOffsetX = 0;
        this.labelOffsetY = 0;
        this.caption = "";
        this.defaultIndex = -1;
        this.styleFlags = 0;
        this.fontFamily = "";
        this.hasOverride = false;
        this.fontStyle = "";
        this.fontSize = 0.0;
        this.alignment = Alignment.MiddleCenter;
        this.boldFlag = Boolean.FALSE;
        this.italicFlag = Boolean.FALSE;
        this.underlineFlag = Boolean.FALSE;
        this.strikeFlag = Boolean.FALSE;
        this.dateFormat = "H:mm:ss";
        this.dateFormatIndex = 5;
        this.isVisible = true;
        this.isEnabled = true;
        this.defaultMode = modeDefault;
        this.offsetX = 0;
        this.offsetY = 0;
        this.popupGroupId = 0;
        this.popupPageId = 0;
        this.popupGroupValid = Boolean.FALSE;
        this.hiddenFlag = Boolean.FALSE;
        this.pageIndex = 0;
        this.scaleX = 0.0F;
        this.scaleY = 0.0F;
        this.rotation = 0.0F;
        this.activeState = 0;
        this.stateIndices = null;
        this.expression = "";
        this.objectId = (long) uid;
        this.title = profile.optString(ProfileKeys.TitleKey);
        this.pageId = profile.optInt(ProfileKeys.PageIdKey);
        this.enabled = profile.optBoolean(ProfileKeys.EnabledKey, false);
        this.caption = profile.optString(ProfileKeys.CaptionKey, "");
        this.lockMode = profile.optInt(ProfileKeys.LockModeKey, 2);
        this.hiddenFlag = profile.optBoolean(ProfileKeys.HiddenKey, false);
        // The caption is the default display text, and several type branches replace it.
        this.displayText = this.caption;
        profile.optString(ProfileKeys.DisplayTextKey);
        profile.optInt(ProfileKeys.ExtraEKey);
        this.startValue = profile.optInt(ProfileKeys.StartValueKey);
        // A present initial-start key wins over the start value. -1 means the key is missing, so
        // an initial value of exactly -1 cannot override. For example, start 10 with initial 3
        // stores 3 in both startValue and initialStart.
        int initialStart = profile.optInt(ProfileKeys.InitialStartKey, -1);
        if (initialStart != -1) {
            this.startValue = initialStart;
        }
        this.initialStart = this.startValue;
        this.endValue = profile.optInt(ProfileKeys.EndValueKey);
        // The end value follows the same rule: a present initial-end key other than -1 replaces
        // endValue before initialEnd copies it.
        int initialEnd = profile.optInt(ProfileKeys.InitialEndKey, -1);
        if (initialEnd != -1) {
            this.endValue = initialEnd;
        }
        this.initialEnd = this.endValue;
        profile.optInt(ProfileKeys.ExtraAKey);
        this.addressOffset = (long) profile.optInt(ProfileKeys.AddressKey);
        profile.optInt(ProfileKeys.ExtraCKey);
        // The number is an ordinal into ControlType, and an out-of-range value throws. Types with
        // no case below, such as Page or Project, keep only the common fields.
        int number = profile.optInt(ProfileKeys.TypeKey);
        this.type = ControlType.values()[number];
        switch (this.type) {
            case Label:

                this.tag = profile.optString(ProfileKeys.LabelKey);

                this.positionX = profile.optInt(ProfileKeys.PositionXKey);
                this.positionY = profile.optInt(ProfileKeys.PositionYKey);
                this.width = profile.optInt(ProfileKeys.WidthKey);
                this.height = profile.optInt(ProfileKeys.HeightKey);

                number = profile.optInt(ProfileKeys.AlignmentKey);
                this.alignment = Alignment.values()[number];
                this.displayText = profile.optString(ProfileKeys.CaptionKey);
                // Must come after displayText is set, because loadColors replaces it with the
                // title when the font is a symbol font.
                this.loadColors(profile);
                // False when the caption is empty and no symbol font replaced it with a non-empty
                // title.
                this.showsText = !this.displayText.isEmpty();
                break;
            case DateTime:
                this.tag = profile.optString(ProfileKeys.LabelKey);

                this.positionX = profile.optInt(ProfileKeys.PositionXKey);
                this.positionY = profile.optInt(ProfileKeys.PositionYKey);
                this.width = profile.optInt(ProfileKeys.WidthKey);
                this.height = profile.optInt(ProfileKeys.HeightKey);

                number = profile.optInt(ProfileKeys.AlignmentKey);
                this.alignment = Alignment.values()[number];
                profile.optInt(ProfileKeys.DateTimeExtraKey);
                this.dateFormat = profile.optString(ProfileKeys.DateFormatKey);
                // 0xffff marks the key as missing, so the fallback key is tried, which itself
                // defaults to 0.
                this.dateFormatIndex = profile.optInt(ProfileKeys.DateFormatIndexKey, 0xffff);
                if (this.dateFormatIndex == 0xffff) {
                    this.dateFormatIndex = profile.optInt(ProfileKeys.DateFormatIndexFallbackKey, 0);
                }
                // Searches the known formats; the found position is not used.
                int dateFormatCount = DateFormats.formats.length;
                int i = 0;
                while (i < dateFormatCount) {
                    if (DateFormats.formats[i].equals(this.dateFormat)) {
                        break;
                    }
                    ++i;
                }
                this.loadColors(profile);
                break;
            case PopupPageReference:
                this.positionX = profile.optInt(ProfileKeys.PositionXKey);
                this.positionY = profile.optInt(ProfileKeys.PositionYKey);
                this.width = profile.optInt(ProfileKeys.WidthKey);
                this.height = profile.optInt(ProfileKeys.HeightKey);
                JSONObject popup = profile.optJSONObject(ProfileKeys.PopupPageReferenceKey);
                // Without the popup object the page and group ids stay 0 and the group flag stays
                // false.
                if (popup != null) {
                    this.popupPageId = popup.optInt(ProfileKeys.PopupPageID);
                    this.popupGroupId = popup.optInt(ProfileKeys.GroupID);
                    this.popupGroupValid = popup.optBoolean(ProfileKeys.IsPopupGroupIdValid);
                    popup.optBoolean(ProfileKeys.IsPopupPageIdValid);
                }
                break;
            case Button:

                // The caption is used first, and the title when the caption is empty.
                this.displayText = profile.optString(ProfileKeys.CaptionKey);
                if (this.displayText.isEmpty()) {
                    this.displayText = profile.optString(ProfileKeys.TitleKey);
                }
                // Runs before loadColors. Either step may replace displayText with the title when
                // a symbol font is found.
                loadButtonData(profile);
                this.loadColors(profile);
                break;
            case EncoderKnob:
                loadEncoderKnobData(profile);
                break;
            case LightBar:
                loadLightBarData(profile);
                break;

            case Level:
                this.loadLevelData(profile);
                break;
            case Image:
            case Shape:
            case Line:
            case Video:
                // Uses the display text key first, and the title when that is empty.
                this.displayText = profile.optString(ProfileKeys.DisplayTextKey);
                if (this.displayText.isEmpty()) {
                    this.displayText = profile.optString(ProfileKeys.TitleKey);
                }

                this.tag = profile.optString(ProfileKeys.LabelKey);

                this.positionX = profile.optInt(ProfileKeys.PositionXKey);
                this.positionY = profile.optInt(ProfileKeys.PositionYKey);
                this.width = profile.optInt(ProfileKeys.WidthKey);
                this.height = profile.optInt(ProfileKeys.HeightKey);
                break;
            case SliderControl:
                loadSliderData(profile);
                break;
        }
    }

    /**
     * Replaces items and both action lists with fresh lists, so calling it again drops earlier
     * entries. Actions are built with the current pageId.
     */
    public void loadButtonData(JSONObject profile) {
        int numActs;
        int numItems;
        this.items = new ArrayList<>();
        this.actions = new ArrayList<>();
        this.secondaryactions = new ArrayList<>();

        this.positionX = profile.optInt(ProfileKeys.PositionXKey);
        this.positionY = profile.optInt(ProfileKeys.PositionYKey);
        this.width = profile.optInt(ProfileKeys.WidthKey);
        this.height = profile.optInt(ProfileKeys.HeightKey);

        this.pressStyle = profile.optInt(ConfigKeys.PressFeedback);
        this.repeatDelay = profile.optInt(ConfigKeys.RepeatRate);

        // alignment
        int number = profile.optInt(ProfileKeys.AlignmentKey);
        // A number past the last constant falls back to 9, None; for example 12 gives None. A
        // negative number still throws.
        if (number >= Alignment.values().length) {
            number = 9;
        }

        this.alignment = Alignment.values()[number];

        JSONArray actions = profile.optJSONArray(ProfileKeys.ActionsKey);
        JSONArray secondaryActions = profile.optJSONArray(ProfileKeys.SecondaryActionsKey);
        // Items may sit in an object under a nested array key, or directly as an array under the
        // same key. The object form is tried first, and optJSONObject returns null when the value
        // is an array.
        JSONObject actionContainer = profile.optJSONObject(ProfileKeys.ItemsKey);
        JSONArray itemsA = null;
        if (actionContainer != null) {
            itemsA = actionContainer.optJSONArray(ProfileKeys.NestedItemsKey);
        }
        else
        {
            itemsA = profile.optJSONArray(ProfileKeys.ItemsKey);
        }
        if (itemsA != null) {
            numItems = itemsA.length();
            for (int idx = 0; idx < numItems; ++idx) {
                JSONObject item_profile = itemsA.optJSONObject(idx);
                // Entries that are not objects are skipped, so positions in items can differ from
                // positions in the array.
                if (item_profile != null) {
                    ControlItem loadedItem = new ControlItem(item_profile);
                    this.items.add(loadedItem);

                    // One symbol font on any item makes the button show its title. Later items
                    // never clear the flag.
                    if (isSymbolFont(loadedItem.fontFamily.value)) {
                        this.hasOverride = true;
                        this.displayText = this.title;
                    }
                }
            }
        }

        if (actions != null) {
            numActs = actions.length();
            for (int i = 0; i < numActs; ++i) {
                JSONObject act_profile = actions.optJSONObject(i);
                if (act_profile != null) {
                    ControlAction loadedAct = new ControlAction(this.pageId, act_profile);
                    this.actions.add(loadedAct);
                }
            }
        }

        if (secondaryActions != null) {
            numActs = secondaryActions.length();
            for (int i = 0; i < numActs; ++i) {
                JSONObject act_profile = secondaryActions.optJSONObject(i);
                if (act_profile != null) {
                    ControlAction loadedAct = new ControlAction(this.pageId, act_profile);
                    this.secondaryactions.add(loadedAct);
                }
            }
        }
    }

    /**
     * A linear search by item id that returns the first match and falls back to the first item
     * when none matches. An empty or null items list throws.
     */
    public ControlItem getStateOrFirst(int itemCode) {
        int numItems = this.items.size();

        for (int counter = 0; counter < numItems; ++counter) {
            if (this.items.get(counter).id != itemCode) continue;
            return this.items.get(counter);
        }

        return this.items.get(0);
    }

    /**
     * The same search, but an unmatched id yields the last item. For example, ids {1, 2, 3} with
     * code 9 give the item with id 3.
     */
    public ControlItem getStateOrLast(int itemCode) {
        int numItems = this.items.size();

        for (int counter = 0; counter < numItems; ++counter) {
            if (this.items.get(counter).id != itemCode) continue;
            return this.items.get(counter);
        }

        return this.items.get(this.items.size() - 1);
    }

    /**
     * Reads a SliderControl's direction, geometry, range, step and label offset. gaugeType is left
     * at its default.
     */
    public void loadSliderData(JSONObject profile) {
        profile.optInt(ProfileKeys.GaugeTypeKey);

        int number = profile.optInt(ProfileKeys.DirectionKey, 0);
        this.direction = Direction.values()[number];

        this.positionX = profile.optInt(ProfileKeys.PositionXKey);
        this.positionY = profile.optInt(ProfileKeys.PositionYKey);
        this.width = profile.optInt(ProfileKeys.WidthKey);
        this.height = profile.optInt(ProfileKeys.HeightKey);
        this.minimum = profile.optInt(ProfileKeys.MinimumKey);
        this.maximum = profile.optInt(ProfileKeys.MaximumKey);
        this.stepSize = profile.optInt(ProfileKeys.StepSizeKey);
        this.labelOffsetX = profile.optInt(ProfileKeys.LabelOffsetXKey);
        this.labelOffsetY = profile.optInt(ProfileKeys.LabelOffsetYKey);
    }

    /**
     * Builds items and primary actions like loadButtonData, but without the alignment fallback or
     * the symbol-font check. secondaryactions is left empty, and extraData is parsed from the
     * whole profile.
     */
    public void loadEncoderKnobData(JSONObject profile) {
        this.items = new ArrayList<>();
        this.actions = new ArrayList<>();
        this.secondaryactions = new ArrayList<>();

        this.positionX = profile.optInt(ProfileKeys.PositionXKey);
        this.positionY = profile.optInt(ProfileKeys.PositionYKey);
        this.width = profile.optInt(ProfileKeys.WidthKey);
        this.height = profile.optInt(ProfileKeys.HeightKey);

        int number = profile.optInt(ProfileKeys.AlignmentKey);
        this.alignment = Alignment.values()[number];
        JSONObject containerItems = profile.optJSONObject(ProfileKeys.ItemsKey);
        JSONArray itemsArray = null;
        if (containerItems != null) {
            itemsArray = containerItems.optJSONArray(ProfileKeys.NestedItemsKey);
        }
        else
        {
            itemsArray = profile.optJSONArray(ProfileKeys.ItemsKey);
        }

        if (itemsArray != null) {
            int arraysize = itemsArray.length();
            for (int index = 0; index < arraysize; ++index) {
                JSONObject loadedItem = itemsArray.optJSONObject(index);
                if (loadedItem != null) {
                    ControlItem newone = new ControlItem(loadedItem);
                    this.items.add(newone);
                }
            }
        }

        JSONArray actions = profile.optJSONArray(ProfileKeys.ActionsKey);
        if (actions != null) {
            int arraysize = actions.length();
            for (int index = 0; index < arraysize; ++index) {
                JSONObject action = actions.optJSONObject(index);
                if (action != null) {
                    ControlAction newone = new ControlAction(this.pageId, action);
                    this.actions.add(newone);
                }
            }
        }

        this.extraData = new ExtraData(profile);

    }

    /**
     * Resets items and reads the label, geometry, alignment and items from the same nested-or-flat
     * layout. parseLightBar overwrites several of these afterwards.
     */
    public void loadLightBarData(JSONObject profile) {
        this.items = new ArrayList<>();
        this.tag = profile.optString(ProfileKeys.LabelKey);
        this.positionX = profile.optInt(ProfileKeys.PositionXKey);

        this.positionY = profile.optInt(ProfileKeys.PositionYKey);
        this.width = profile.optInt(ProfileKeys.WidthKey);
        this.height = profile.optInt(ProfileKeys.HeightKey);

        int number = profile.optInt(ProfileKeys.AlignmentKey);
        this.alignment = Alignment.values()[number];

        JSONObject itemsContainer = profile.optJSONObject(ProfileKeys.ItemsKey);
        JSONArray lightBarItems = null;
        if (itemsContainer != null) {
            lightBarItems = itemsContainer.optJSONArray(ProfileKeys.NestedItemsKey);
        }
        else
        {
            lightBarItems = profile.optJSONArray(ProfileKeys.ItemsKey);
        }


        if (lightBarItems != null) {
            int arraysize = lightBarItems.length();
            for (int idx = 0; idx < arraysize; ++idx) {
                JSONObject item = lightBarItems.optJSONObject(idx);
                if (item != null) {
                    ControlItem newone = new ControlItem(item);
                    this.items.add(newone);
                }
            }
        }

    }

    public ExtraData getExtraData() {
        return this.extraData;
    }

    /**
     * Gauge type and direction both come from ordinals, and the gauge type then selects which
     * range fields are read.
     */
    public void loadLevelData(JSONObject profile) {
        int number = profile.optInt(ProfileKeys.GaugeTypeKey);
        this.gaugeType = GaugeType.values()[number];

        number = profile.optInt(ProfileKeys.DirectionKey, 0);
        this.direction = Direction.values()[number];

        this.positionX = profile.optInt(ProfileKeys.PositionXKey);
        this.positionY = profile.optInt(ProfileKeys.PositionYKey);
        this.width = profile.optInt(ProfileKeys.WidthKey);
        this.height = profile.optInt(ProfileKeys.HeightKey);

        // None has no case and reads nothing further.
        switch (this.gaugeType) {
            case VolumeLED:
                // There is no break here: VolumeLED reads its LED count, defaulting to 1, then
                // falls through to read minimum and maximum as Gauge does.
                this.ledCount = profile.optInt(ProfileKeys.LedCountKey, 1);
            case Gauge:
                this.minimum = profile.optInt(ProfileKeys.MinimumKey);
                this.maximum = profile.optInt(ProfileKeys.MaximumKey);
                return;
            case MultistateLevel:
                // Items come from the nested array when the items key holds an object, otherwise
                // from the array itself. Whichever branch runs must find an array, or length()
                // throws.
                this.items = new ArrayList<>();
                JSONObject itemsContainer = profile.optJSONObject(ProfileKeys.ItemsKey);
                JSONArray multiStateLevelItems = null;
                if (itemsContainer != null) {
                    multiStateLevelItems = itemsContainer.optJSONArray(ProfileKeys.NestedItemsKey);

                    int nestedarraysize = multiStateLevelItems.length();
                    for (int nestedindex = 0; nestedindex < nestedarraysize; ++nestedindex) {
                        JSONObject nestedlevelitem = multiStateLevelItems.optJSONObject(nestedindex);
                        if (nestedlevelitem != null) {
                            ControlItem nestedcontrolItem = new ControlItem(nestedlevelitem);
                            this.items.add(nestedcontrolItem);
                        }
                    }
                }
                else
                {
                    multiStateLevelItems = profile.optJSONArray(ProfileKeys.ItemsKey);

                    int arraysize = multiStateLevelItems.length();
                    for (int index = 0; index < arraysize; ++index) {
                        JSONObject lavelitem = multiStateLevelItems.optJSONObject(index);
                        if (lavelitem != null) {
                            ControlItem controlItem = new ControlItem(lavelitem);
                            this.items.add(controlItem);
                        }
                    }
                }
                return;
            case Slider:
                this.minimum = profile.optInt(ProfileKeys.MinimumKey);
                this.maximum = profile.optInt(ProfileKeys.MaximumKey);
                this.stepSize = profile.optInt(ProfileKeys.StepSizeKey);
                profile.optInt(ProfileKeys.SliderIndicatorWidth);
                this.zoneOneLimit = profile.optInt(ProfileKeys.ZoneOneLimitKey);
                this.zoneTwoLimit = profile.optInt(ProfileKeys.ZoneTwoLimitKey);
                profile.optInt(ProfileKeys.SliderIndicatorHeight);
                this.zoneThreeLimit = profile.optInt(ProfileKeys.ZoneThreeLimitKey);
                this.sliderOffset = profile.optInt(ProfileKeys.SliderOffsetKey);
                this.sliderSpan = profile.optInt(ProfileKeys.SliderSpanKey);
                this.sliderMarker = profile.optInt(ProfileKeys.SliderMarkerKey);
                return;
        }

    }

    /**
     * Assigns only on the first call. nextId never returns 0, so once an id is stored it is kept.
     */
    public int getUniqueId() {
        if (this.uniqueId == 0) {
            this.uniqueId = ControlModel.nextId();
        }

        return this.uniqueId;
    }

    /**
     * For example, a text object without font keys gives None+None. With no text object at all,
     * both fields stay empty and the result is "+".
     */
    public String getFontDescriptor() {
        return this.fontFamily + "+" + this.fontStyle;
    }

    /**
     * Reads font settings from the text object and colour from the colour object. Either object
     * may be absent, in which case the constructor defaults remain.
     */
    public void loadColors(JSONObject profile) {
        JSONObject labelProfile = profile.optJSONObject(ProfileKeys.TextObjectKey);
        JSONObject colorProfile = profile.optJSONObject(ProfileKeys.ColorObjectKey);
        if (labelProfile != null) {
            // A missing key gives "None", so isSymbolFont never receives null here.
            this.fontFamily = labelProfile.optString(ProfileKeys.FontFamilyKey, "None");
            if (isSymbolFont(this.fontFamily)) {

                this.hasOverride = true;
                this.displayText = this.title;
            }

            this.fontStyle = labelProfile.optString(ProfileKeys.FontStyleKey, "None");
            // Size defaults to 14.0 when the key is missing.
            this.fontSize = labelProfile.optDouble(ProfileKeys.FontSizeKey, 14.0);
            JSONObject styles = labelProfile.optJSONObject(ProfileKeys.FontFlagsObjectKey);
            // The style flags change only when the flags object exists, and each missing key
            // inside it reads false.
            if (styles != null) {
                this.boldFlag = styles.optBoolean(ProfileKeys.BoldKey);
                this.italicFlag = styles.optBoolean(ProfileKeys.ItalicKey);
                this.underlineFlag = styles.optBoolean(ProfileKeys.UnderlineKey);
                this.strikeFlag = styles.optBoolean(ProfileKeys.StrikeKey);
            }
        }

        if (colorProfile != null) {
            // Missing channels read 0, so a colour object without alpha gives a fully transparent
            // colour. Red 255, green 0, blue 0 and alpha 255 give 0xFFFF0000.
            int red = colorProfile.optInt(ProfileKeys.RedKey);
            int green = colorProfile.optInt(ProfileKeys.GreenKey);
            int blue = colorProfile.optInt(ProfileKeys.BlueKey);
            int alpha = colorProfile.optInt(ProfileKeys.AlphaKey);
            this.color = Color.argb(alpha, red, green, blue);
        }
    }

    public boolean isLocked() {
        return this.lockMode == 0;
    }

    /**
     * Any nonzero state counts as active, including negative values.
     */
    public boolean hasActiveState() {
        return this.activeState != 0;
    }

    /**
     * Both constructors start expression as an empty string, which means there is no expression.
     */
    public boolean hasExpression() {
        return !this.expression.equals("");
    }

    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    /**
     * Stores the state and the indices. For controls other than light bars and levels, it first
     * rewrites, inside the caller's array, each index that matches no item id to 0. For example,
     * items with ids {5, 7} and indices {5, 9} become {5, 0}. Light bars keep their raw entries,
     * because buildTitle reads them as item positions.
     */
    public void setActiveStates(int activeState, int[] stateIndices) {
        this.setActiveState(activeState);

        // Filtering walks items, so for the filtered types items must have been loaded whenever
        // the indices are non-null.
        if (this.type != ControlType.LightBar && this.type != ControlType.Level && stateIndices != null) {
            int numStates = stateIndices.length;
            for (int i = 0; i < numStates; ++i) {
                boolean found = false;

                int stateIndex = stateIndices[i];
                for (ControlItem controlItem : this.items) {
                    if (controlItem.id != stateIndex) continue;
                    found = true;
                    break;
                }

                if (found) continue;

                stateIndices[i] = 0;
            }
        }

        // The array is kept by reference, so later changes the caller makes to it show up here.
        this.stateIndices = stateIndices;
    }
}
