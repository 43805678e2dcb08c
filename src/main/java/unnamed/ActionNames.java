/*
 * Holds the names that both ends of the controller protocol use, as public static fields that are
 * not final. ActionCodes keys its tables by their values when it initializes, so reassigning a
 * field later does not change codes already stored. Names that start with a slash are actions, and
 * bare words name fields or lists within a message. Some values come from AppStrings and Strings,
 * which therefore initialize first.
 */
package unnamed;

/**
 * The action names (uris) of the controller protocol that the session clients send and the
 * controller answers with.
 */
public class ActionNames {

    // Device session: identification and queries.
    public static String HELLO = AppStrings.GmWelcomePath;
    public static String IDENTIFY = "/gm/identify";
    public static String IDENTITY_PREFIX = "/gm/identity";
    public static String READY = "/gm/ready";
    public static String QUERY = "/gm/query";
    public static String HEARTBEAT = AppStrings.KeepAlivePath;
    public static String CONNECT = AppStrings.GmConnectPath;
    public static String STATUS = "/gm/status";
    public static String STATUS_LIST = "statuses";
    /**
     * These bare names are message parts rather than paths, yet messageCodes keys them beside the
     * actions as 18, 19 and 20.
     */
    public static String DEVICE_STATUS = "device_status";
    public static String QUERY_RESULT = "query_result";
    public static String COMMANDS = "commands";
    /**
     * CLOCK is keyed in two tables with different numbers: 22 in messageCodes and 27 in the page's
     * codes.
     */
    public static String CLOCK = "/gm/clock";

    // Device session: commands and their feedback.
    public static String SWITCH = AppStrings.GuiSButtonPath;
    public static String STEP = AppStrings.GuiKnobPath;
    public static String TOGGLE = "/gui/toggle";
    /**
     * LEVEL is 27 for the device client and 2 among the page's feedback codes.
     */
    public static String LEVEL = AppStrings.GuiLevelPath;
    public static String NAME = "/gui/name";
    public static String SUB_NAME = "/gui/sub_name";
    public static String DESCRIPTION = "/gui/description";
    public static String PERCENT = AppStrings.GuiSliderPath;
    public static String URL = "/gui/url";
    public static String TEXT = AppStrings.GuiTextPath;
    public static String OUTPUTS = "/gui/outputs";
    public static String TITLE = "/gui/title";
    public static String SELECT = "/gui/select";
    public static String CLEARED = AppStrings.GuiPopupsHidePath;
    public static String LABEL = "/gui/label";
    public static String FILE = AppStrings.AudioPlayPath;
    public static String CROSSFADE = "/gui/crossfade";

    // Remote service.
    public static String HANDSHAKE = "/gm/handshake";
    public static String HANDSHAKE_REQUEST = "/gm/handshake/request";
    /**
     * NOTIFY is 17 among the remote service's action codes and 13 in the page's feedback.
     */
    public static String NOTIFY = "/gm/notify";
    public static String NOTIFICATIONS = "notifications";
    public static String CONFIG = "config";
    public static String STATE = AppStrings.StateKey;
    public static String EVENTS = "events";
    public static String ERROR = "/gm/error";
    public static String TIME_SYNC = "/gm/time";
    /**
     * CONNECTION appears twice at the head of ActionCodes' action list, and that loop skips index
     * 0, so it ends up with code 1.
     */
    public static String CONNECTION = "/audio/connection";
    public static String UNMUTE_ALL = "/audio/unmute_all";
    public static String SOLO_ON = "/audio/solo_on";
    public static String SOLO_OFF = "/audio/solo_off";
    public static String VOLUME = "/audio/volume";
    public static String SPEAKER_BALANCE = "/audio/speaker_balance";
    public static String SPEAKER_MUTE = "/audio/speaker_mute";
    public static String ZONE_VOLUMES = "/audio/zone_volumes";
    public static String MUTE_LOCAL = "/audio/mute_local";
    public static String UNMUTE_LOCAL = "/audio/unmute_local";
    public static String MUTE_ALL = "/audio/mute_all";
    public static String TIMEOUT = AppStrings.KeepAliveTimeoutPath;
    public static String TRACK = "/audio/track";
    public static String DEVICE = "/audio/device";
    public static String BALANCE = "/audio/balance";
    /**
     * These are values of the STATE field rather than action paths.
     */
    public static String STATE_IDLE = "idle";
    public static String STATE_READY = Strings.VALUE_READY;

    // The page's own names for the feedback it applies.
    public static String PAGE = AppStrings.GuiPagePath;
    public static String POPUP = AppStrings.GuiPopupPath;
    public static String ENABLE = AppStrings.GuiEnablePath;
    public static String ENABLE_STATE = AppStrings.GuiEnableStatePath;
    public static String VISIBLE_STATE = AppStrings.GuiVisibleStatePath;
    public static String LIGHTBAR = AppStrings.GuiLightbarPath;
    public static String DIALOG = "/gui/dialog";
    public static String REFRESH = "/gui/refresh";
    public static String MESSAGE = "/gm/message";
}
