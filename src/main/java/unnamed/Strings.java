/*
 * Every field is a public static String that is not final, set once in declaration order when the
 * class loads. A field set from another copies that field's value at that moment. A later
 * assignment to the source therefore leaves the copy unchanged, and a field must be declared below
 * any field it copies. Names that hold one value are the same key or action wherever they are
 * used: a receiver matching one matches all of them, and an extra put under one is read back under
 * any of them.
 */
package unnamed;

/**
 * Holds the action, extra, file and class names the app's screens and services share. A name
 * that one file sends and another receives holds one value; where AppStrings already holds the
 * literal, the field takes it from there.
 */
public class Strings {

    // Start-up handshake and broadcaster actions. The state event is what SessionBroadcaster
    // broadcasts, and the link event is ModeBroadcaster's mode event.
    public static String ACTION_MAIN = "com.ralmetix.control.action.MAIN";
    public static String ACTION_STATE = "com.ralmetix.control.action.STATE";
    public static String ACTION_LINK = "com.ralmetix.control.action.LINK";
    /**
     * ACTION_BROADCAST and ACTION_MODE copy ACTION_STATE and ACTION_LINK, so each pair is one
     * action.
     */
    public static String ACTION_BROADCAST = ACTION_STATE;
    public static String ACTION_MODE = ACTION_LINK;
    public static String ACTION_SESSION = "com.ralmetix.control.action.SESSION";
    /**
     * An IntentFilter matches an action by exact string, so a receiver must use these full names
     * unchanged.
     */
    public static String ACTION_ALERT = "com.ralmetix.control.action.ALERT";
    public static String ACTION_LOG = "com.ralmetix.control.action.LOG";
    public static String EXTRA_VALUE = AppStrings.ValueKey2;
    /**
     * The message extra and the value extra are one key, so one intent cannot carry both
     * separately.
     */
    public static String EXTRA_MESSAGE = EXTRA_VALUE;
    public static String VALUE_OK = AppStrings.OkButtonLabel;
    public static String VALUE_FAILED = "FAILED";
    public static String VALUE_READY = "ready";
    /**
     * STATE_ON and MODE_ON both copy VALUE_READY, which READY_VALUE also embeds further down.
     */
    public static String STATE_ON = VALUE_READY;
    public static String STATE_OFF = "idle";
    public static String MODE_ON = VALUE_READY;
    // An empty mode message ends the dispatch, since the dispatcher only acts on a non-empty one.
    public static String MODE_OFF = "";
    public static String EmptyText = "";

    // Intent extras.
    public static String EXTRA_HOST = "host";
    /**
     * host, port, user and password equal the tunnel service's KEY_HOST, KEY_PORT, KEY_USER and
     * KEY_PASSWORD literals. One intent's extras can therefore be read under either set of names.
     */
    public static String EXTRA_PORT = "port";
    public static String EXTRA_USER = "user";
    public static String EXTRA_AUTH = "auth";
    public static String EXTRA_LAYOUT = "layout";
    public static String EXTRA_PATHS = "paths";
    public static String EXTRA_FILE_PATH = "file_path";
    public static String EXTRA_PASSWORD = "password";
    public static String EXTRA_FLAG = "flag";
    public static String EXTRA_NAME = AppStrings.NameKey;
    public static String EXTRA_MODE = AppStrings.PageActivityModeKey;
    public static String EXTRA_NAVIGATION_MODE = "navigation_mode";
    public static String EXTRA_SESSION_TYPE = AppStrings.CurrentApplicationStateKey;
    /**
     * EXTRA_APP_STATE, EXTRA_SCREEN and EXTRA_SESSION all copy EXTRA_SESSION_TYPE: one key under
     * four names.
     */
    public static String EXTRA_APP_STATE = EXTRA_SESSION_TYPE;
    /**
     * Shares the key of EXTRA_NAVIGATION_MODE, so demo mode and navigation mode cannot be set
     * apart in one intent.
     */
    public static String EXTRA_DEMO_MODE = EXTRA_NAVIGATION_MODE;
    public static String EXTRA_LAUNCH_MODE = "launch_mode";
    /**
     * The launch modes are the same strings as ADD_ROOM_TITLE and EDIT_ROOM_TITLE, so a mode
     * equals the title of its screen.
     */
    public static String LAUNCH_MODE_ADD_ROOM = AppStrings.AddRoomLabel;
    public static String LAUNCH_MODE_EDIT_ROOM = AppStrings.EditRoomLabel;
    public static String LAUNCH_MODE_SETTINGS = AppStrings.SettingsActivityName;
    public static String EXTRA_ROOM_NAME = AppStrings.RoomNameKey;
    public static String EXTRA_PANEL_NAME = AppStrings.PanelNameKey;
    /**
     * The panel index and the user name, host address, connection and serial extras after it are
     * literals rather than AppStrings values.
     */
    public static String EXTRA_PANEL_INDEX = "PanelIndex";
    /**
     * Same key as EXTRA_PANEL_NAME.
     */
    public static String EXTRA_APPLICATION = EXTRA_PANEL_NAME;
    public static String EXTRA_USER_NAME = "UserName";
    public static String EXTRA_HOST_ADDRESS = "HostAddress";
    public static String EXTRA_CONTROLLER_NAME = AppStrings.ControllerNameKey;
    public static String EXTRA_CONNECTION_TYPE = "ConnectionType";
    public static String EXTRA_CONNECTION_PORT = "ConnectionPort";
    public static String EXTRA_SECURE_CONNECTION = "SecureConnection";
    public static String EXTRA_CONTROLLER_SERIAL = "ControllerSerial";
    public static String EXTRA_TOUCHPANEL_SERIAL = "TouchPanelSerial";
    public static String EXTRA_TOUCHPANEL_ADDRESS = "TouchPanelAddress";
    public static String EXTRA_TOUCHPANEL_PORT = "TouchPanelPort";

    // Defaults for a page started without a stored host.
    public static String DEFAULT_HOST = "";
    public static String DEFAULT_PASSWORD = "";
    public static String DEFAULT_AUTH = "";

    // Class names.
    public static String PACKAGE_NAME = AppStrings.ControlPackageName;
    public static String PAGE_ACTIVITY = AppStrings.PageActivityKey;
    public static String SETUP_ACTIVITY = AppStrings.RoomManagerActivityName;
    public static String LAYOUT_ACTIVITY = AppStrings.DownloadQueueActivityName;
    /**
     * Also read through MAIN_ACTIVITY_NAME and LAUNCHER_ACTIVITY; SETUP_ACTIVITY is likewise read
     * through HOME_ACTIVITY and ROOM_CLASS_NAME.
     */
    public static String MAIN_ACTIVITY = AppStrings.MainLabel;
    public static String ADD_ROOM_ACTIVITY = AppStrings.AddRoomActivityName;
    public static String SETTINGS_ACTIVITY = AppStrings.ApplicationSettingsActivityName;
    public static String PRESS_BACK_TO_EXIT = AppStrings.ExitConfirmMessage;

    // Files and folders.
    public static String CONFIG_FILE_NAME = AppStrings.ConfigJsonFileName;
    public static String DATA_FILE_NAME = AppStrings.ListRoomFileName;
    /**
     * The layout archive name that PROJECT_FILE, PROJECT_FILE_NAME and EXT_PROJECT copy further
     * down.
     */
    public static String LAYOUT_FILE_NAME = AppStrings.LayoutTgz4FileName;
    public static String LAYOUT_EXTENSION = AppStrings.JsonExtension;
    public static String IMAGE_SUFFIX = AppStrings.PngExtension;
    /**
     * The only folder name with a leading slash. Appended to a base path such as "/data" it gives
     * "/data/layouts"; the other folder names need a separator added.
     */
    public static String STORAGE_DIR = "/layouts";
    public static String APP_DIR_NAME = "app";
    public static String CACHE_DIR_NAME = "cache";
    public static String WORK_DIR = "work";
    // The certificates and host keys the user accepted, kept where clearing the storage does not
    // reach.
    public static String TRUST_DIR = "trust";
    public static String FONT_DIR = AppStrings.FontsFolderName;
    /**
     * Same literals as OPTION_PRIMARY and OPTION_SECONDARY.
     */
    public static String PACKAGE_TAG = "primary";
    public static String SECONDARY_TAG = "secondary";
    public static String DATA_DIR = AppStrings.SharedPrefsPath;
    /**
     * Android stores a preferences file as its name plus ".xml", so this names the file that
     * SettingsStore reads and writes under AppStrings.VtlpPrefsName.
     */
    public static String MARKER_FILE_NAME = AppStrings.VtlpPrefsName + ".xml";
    public static String MARKER_PATH_FORMAT = AppStrings.VtlpPrefsFilePathFormat;
    public static String BACKUP_FILE_NAME = AppStrings.RoomListTlpFileName;

    // Domain and device verification.
    public static String TRUSTED_DOMAIN = AppStrings.VendorDomain;
    /**
     * TRUSTED_DOMAIN, DOMAIN_TOKEN and EXPECTED_SETTING_VALUE are one value.
     */
    public static String DOMAIN_TOKEN = AppStrings.VendorDomain;
    /**
     * Standard Android build properties, readable with SettingsReader.getProperty.
     */
    public static String FIRST_PROPERTY_KEY = "ro.product.manufacturer";
    public static String SECOND_PROPERTY_KEY = "ro.product.brand";
    public static String TRUSTED_PROPERTY_VALUE = "vendorco";
    /**
     * SettingsReader.isEnabled reads this secure setting as an integer, 0 when absent.
     */
    public static String KEY_PRIMARY_SETTING = "vendorco_enabled";
    public static String KEY_SECONDARY_SETTING = "vendorco_domain";
    public static String EXPECTED_SETTING_VALUE = AppStrings.VendorDomain;

    // The add-room wizard: titles, credentials and the controller's web paths.
    public static String ADD_ROOM_TITLE = AppStrings.AddRoomLabel;
    public static String EDIT_ROOM_TITLE = AppStrings.EditRoomLabel;
    public static String NEXT_TEXT = AppStrings.NextButtonLabel;
    public static String DONE_TEXT = AppStrings.SaveButtonLabel;
    public static String MAIN_ACTIVITY_NAME = MAIN_ACTIVITY;
    public static String INITIAL_USER_NAME = "";
    public static String INITIAL_PASSWORD = "";
    public static String DEFAULT_USER_NAME = "";
    /**
     * URL_PREFIX and UrlPrefix copy this scheme.
     */
    public static String CONNECT_ID_PREFIX = AppStrings.HttpsScheme;
    public static String LOGIN_SUFFIX = "/web/vtlp/login";
    /**
     * Ends in the same file name as CONFIG_FILE_NAME and CONFIG_KEY.
     */
    public static String CONFIG_SUFFIX = "/web/vtlp/" + AppStrings.ConfigJsonFileName;
    public static String PANEL_SUFFIX = AppStrings.WebListRoomPath;
    public static String LOGOUT_SUFFIX = "/web/vtlp/logout";
    /**
     * The room data, the key check's result, the certificate, the host key, the fingerprint and
     * the session id each have a key of their own.
     */
    public static String EXTRA_ROOM_DATA = "RoomData";
    public static String EXTRA_KEY_CHECK_RESULT = "key_check_result";
    /**
     * Equal to VALUE_OK, and so to the OK button label.
     */
    public static String KEY_CHECK_OK = VALUE_OK;
    public static String EXTRA_CERT_DATA = "cert_data";
    public static String EXTRA_HOST_KEY_TOKEN = AppStrings.HostKeyKey;
    public static String EXTRA_FINGERPRINT = "fingerprint";
    public static String EXTRA_SESSION_ID = "session_id";
    public static String SAVED_STATE_FLAG = "saved_state";
    public static String REQUEST_HEADER_NAME = AppStrings.CacheControlHeader;
    /**
     * A header name and the value sent with it, both taken from AppStrings.
     */
    public static String REQUEST_HEADER_VALUE = AppStrings.NoCacheValue;
    public static String COOKIE_HEADER_NAME = AppStrings.SetCookieHeader;
    public static String COOKIE_PREFIX = AppStrings.SessionCookiePrefix;

    // Wizard and tunnel-session broadcasts.
    public static String ACTION_CONNECTION_ERROR = AppStrings.ActionDownloadConnectFailed;
    /**
     * Same action as TRANSFER_ACTION_9, so the wizard and the page hear one cancel broadcast.
     */
    public static String ACTION_FILE_SYNC_STOP = AppStrings.ActionDownloadCancelByUser;
    public static String ACTION_SESSION_CONNECTED = AppStrings.ActionSessionConnected;
    public static String ACTION_SESSION_FAILED = AppStrings.ActionSessionConnectFailed;
    public static String ACTION_SESSION_DISCONNECTED = AppStrings.ActionSessionHostDisconnected;
    public static String ACTION_SESSION_TIMED_OUT = AppStrings.ActionSessionKeepAliveTimeout;
    public static String ACTION_CONNECTION_TIMED_OUT = AppStrings.ActionMsgConnectionTimeout;
    public static String ACTION_SESSION_REJECTED = AppStrings.ActionMsgConnectionRefused;
    /**
     * Written out in full rather than taken from AppStrings, and with a prefix of their own,
     * unlike the control actions.
     */
    public static String ACTION_SESSION_HOST_KEY_NEW = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_HOST_KEY_NEW";
    public static String ACTION_SESSION_ERROR = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_ERROR";
    public static String ACTION_KEY_LOSS = AppStrings.ActionMsgAuthenticationFailed;

    // The tunnel service's start extras.
    public static String KEY_HOST = "host";
    /**
     * The tunnel service's keys are separate fields even where their literal equals an intent
     * extra above.
     */
    public static String KEY_PORT = "port";
    public static String KEY_USER = "user";
    public static String KEY_PASSWORD = "password";
    public static String KEY_STORAGE_PATH = "storage_path";
    public static String KEY_COMMAND = "command";
    public static String KEY_DECODED_VALUE = "decoded_value";
    public static String KEY_DEVICE_ID = "device_id";
    public static String KEY_LABEL = AppStrings.LabelKey;
    public static String KEY_CLIENT_ID = "client_id";
    /**
     * KEY_PACKET and KEY_DATA both copy EXTRA_VALUE, so a packet and its data travel under one
     * extra.
     */
    public static String KEY_PACKET = EXTRA_VALUE;
    public static String KEY_DATA = EXTRA_VALUE;

    // Settings and the PIN manager.
    public static String PACKAGE = PACKAGE_NAME;
    public static String HOME_ACTIVITY = SETUP_ACTIVITY;
    public static String EXTRA_SCREEN = EXTRA_SESSION_TYPE;
    public static String websiteUrl = AppStrings.VendorWebsiteUrl;
    /**
     * Titles and prompts for setting, changing and disabling the PIN, all taken from AppStrings.
     */
    public static String pinManagerTitle = AppStrings.SetRoomManagerPinTitle;
    public static String disablePinTitle = AppStrings.DisableRoomManagerPinTitle;
    public static String changePinTitle = AppStrings.ChangeRoomManagerPinTitle;
    public static String enterPinHint = AppStrings.EnterPinPrompt;
    public static String reenterPinHint = AppStrings.ReenterPinPrompt;
    public static String oldPinHint = AppStrings.EnterOldPinPrompt;
    public static String newPinHint = AppStrings.EnterNewPinPrompt;
    public static String reenterNewPinHint = AppStrings.ReenterNewPinPrompt;

    // The controller protocol: JSON keys of the messages.
    public static String KEY_ACTION = "action";
    public static String KEY_SOURCE = "source";
    public static String KEY_ID = "id";
    /**
     * Same source as EXTRA_VALUE, just as KEY_NAME has the same source as EXTRA_NAME, so these
     * protocol keys and intent extras are the same strings.
     */
    public static String KEY_VALUE = AppStrings.ValueKey2;
    public static String KEY_VALUES = "values";
    public static String KEY_NAME = AppStrings.NameKey;
    public static String KEY_TEXT = AppStrings.TextKey;
    public static String KEY_TITLE = "title";
    public static String KEY_URL = AppStrings.UriKey;
    public static String KEY_PATH = "path";
    public static String KEY_OUTPUT = "output";
    public static String KEY_INPUT = "input";
    public static String KEY_MODE = "mode";
    public static String KEY_TIME = "time";
    public static String KEY_DATE = "date";
    public static String KEY_STATUS = AppStrings.StatusKey2;
    public static String KEY_TYPE = "type";
    public static String KEY_DESTINATION = "destination";
    public static String KEY_DEVICES = "devices";
    public static String KEY_ZONE = "zone";
    public static String KEY_DELAY = "delay";
    public static String KEY_BUSES = "buses";
    public static String KEY_CHANNEL = "channel";
    public static String KEY_LABEL_TYPE = "label_type";
    public static String KEY_DESCRIPTION = "description";
    public static String KEY_IMAGE = "image";
    public static String KEY_LEVEL = AppStrings.LevelKey;
    public static String KEY_INDEX = "index";
    public static String KEY_ORDER = "order";
    public static String KEY_INFO = "info";
    /**
     * The clock keys reuse "date" and "time"; only the offset has a key of its own.
     */
    public static String KEY_CLOCK_DATE = KEY_DATE;
    public static String KEY_CLOCK_TIME = KEY_TIME;
    public static String KEY_CLOCK_OFFSET = "clock_offset";
    public static String KEY_PAYLOAD = "payload";
    public static String KEY_NOTIFICATION = "notification";
    public static String KEY_PARAMS = AppStrings.ParamsKey;
    public static String KEY_SESSIONS = "sessions";
    public static String KEY_SESSION = "session";
    public static String KEY_OWNER = "owner";
    public static String KEY_TARGET = "target";
    public static String KEY_INTERVAL = AppStrings.IntervalKey;
    public static String KEY_ITEMS = "items";
    public static String KEY_NUMBER = "number";
    public static String KEY_STATE = AppStrings.StateKey;
    public static String KEY_SECONDS = "seconds";
    public static String KEY_SPEAKER = "speaker";
    public static String KEY_LOCAL_ZONE = "local_zone";
    public static String KEY_DEVICE = "device";
    public static String KEY_PLATFORM = "platform";
    public static String KEY_ADDRESS = "address";
    public static String KEY_MESSAGE = "message";
    public static String KEY_TIME_OFFSET = "time_offset";
    public static String KEY_RESPONSE = "response";
    public static String KEY_FEEDBACK_TYPE = "feedback_type";
    public static String KEY_NOTIFY_TYPE = "notify_type";
    public static String KEY_EVENT_TYPE = "event_type";
    public static String KEY_DEVICE_CLASS = "device_class";
    /**
     * Same key as KEY_SECONDS.
     */
    public static String EXTRA_SECONDS = KEY_SECONDS;

    // The controller protocol: envelopes and values of outgoing messages.
    public static String MSG_TYPE_QUERY = "get";
    /**
     * HANDSHAKE_TARGET below copies the query type.
     */
    public static String MSG_TYPE_COMMAND = "set";
    public static String MSG_TYPE_IDENTIFY = "pub";
    public static String SWITCH_FORMAT = AppStrings.IdStatusJsonFormat;
    public static String STEP_FORMAT = AppStrings.IdDeltaJsonFormat;
    public static String LEVEL_FORMAT = AppStrings.IdStatusValueJsonFormat;
    /**
     * Filled with String.format: zone 1, port 2 and client id "abc" give "value":{"zone":1,
     * "port":2, "client_id":"abc"}. The client id goes in exactly as given.
     */
    public static String QUERY_FORMAT = "\"value\":{\"zone\":%d, \"port\":%d, \"client_id\":\"%s\"}";
    public static String HELLO_VALUE = AppStrings.ValueSixThousandJson;
    /**
     * Built from VALUE_READY, giving "value":"ready".
     */
    public static String READY_VALUE = "\"value\":\"" + VALUE_READY + "\"";
    /**
     * Also reached as VALUE_PRESSED and STATE_RELEASED further down.
     */
    public static String VALUE_ON = AppStrings.PressedValue;
    public static String VALUE_OFF = AppStrings.ReleasedValue;
    public static String MODE_NORMAL = "normal";
    public static String MODE_FALLBACK = "fallback";
    public static String STATUS_MISSING = "missing";
    public static String OPTION_PRIMARY = "primary";
    public static String OPTION_SECONDARY = "secondary";
    /**
     * A SimpleDateFormat pattern: MM is the month, mm the minutes and HH a 24-hour hour.
     */
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String HANDSHAKE_TARGET = MSG_TYPE_QUERY;
    /**
     * Same "value" key-and-value shape as READY_VALUE.
     */
    public static String HANDSHAKE_ARGUMENT = "\"value\":\"handshake\"";
    public static String DEFAULT_VALUE = "default";
    /**
     * Copies MODE_FALLBACK; DEFAULT_SESSION_NAME later copies DEFAULT_VALUE.
     */
    public static String FALLBACK_VALUE = MODE_FALLBACK;
    public static String SERVICE_ACTION = "com.ralmetix.control.action.REMOTE_SERVICE";
    public static String SERVICE_PACKAGE = PACKAGE_NAME;
    /**
     * PACKAGE_NAME plus ".JschShellClient", so the class must lie directly in that package.
     * PACKAGE and SERVICE_PACKAGE copy PACKAGE_NAME too.
     */
    public static String SERVICE_CLASS = PACKAGE_NAME + ".JschShellClient";

    // The session clients' broadcasts.
    public static String ACTION_TUNNEL_RUN = "com.ralmetix.control.action.TUNNEL_RUN";
    /**
     * Each tunnel action is a distinct literal, so a receiver needs a filter entry for every one
     * it follows.
     */
    public static String ACTION_TUNNEL_SHUTDOWN = "com.ralmetix.control.action.TUNNEL_SHUTDOWN";
    public static String ACTION_TUNNEL_PAUSE = "com.ralmetix.control.action.TUNNEL_PAUSE";
    public static String ACTION_TUNNEL_STOP = "com.ralmetix.control.action.TUNNEL_STOP";
    public static String ACTION_TUNNEL_HALT = "com.ralmetix.control.action.TUNNEL_HALT";
    public static String ACTION_TUNNEL_CLOSED = "com.ralmetix.control.action.TUNNEL_CLOSED";
    public static String ACTION_TUNNEL_ERROR = "com.ralmetix.control.action.TUNNEL_ERROR";
    public static String ACTION_TUNNEL_PACKET = "com.ralmetix.control.action.TUNNEL_PACKET";
    public static String ACTION_TUNNEL_RELEASE = "com.ralmetix.control.action.TUNNEL_RELEASE";
    public static String ACTION_TUNNEL_RESUME = "com.ralmetix.control.action.TUNNEL_RESUME";
    public static String ACTION_CLIENT_STOPPED = "com.ralmetix.control.action.CLIENT_STOPPED";
    public static String ACTION_IDENTIFIED = "com.ralmetix.control.action.IDENTIFIED";
    public static String ACTION_FEEDBACK = "com.ralmetix.control.action.FEEDBACK";
    public static String ACTION_NOTIFY = "com.ralmetix.control.action.NOTIFY";
    public static String ACTION_SYSTEM = "com.ralmetix.control.action.SYSTEM";
    public static String ACTION_DEVICE_STATUS = "com.ralmetix.control.action.DEVICE_STATUS";
    public static String ACTION_QUERY_RESULT = "com.ralmetix.control.action.QUERY_RESULT";
    public static String ACTION_NOT_RESPONDING = "com.ralmetix.control.action.NOT_RESPONDING";
    /**
     * Several notice names repeat literals used above, such as "channel" and "order" in
     * KEY_CHANNEL and KEY_ORDER, and compare equal to them.
     */
    public static String NOTIFY_TIMER = "timer";
    public static String NOTIFY_ROUTE = "route";
    public static String NOTIFY_NAME = "name";
    public static String NOTIFY_TEXT = "text";
    public static String NOTIFY_OUTPUTS = "outputs";
    public static String NOTIFY_ORDER = "order";
    public static String NOTIFY_CHANNEL = "channel";
    public static String NOTIFY_LEVEL = "level";
    /**
     * ACTION_RECONNECT_DONE copies the same connected action, and ACTION_LINK_STATUS the
     * disconnected one.
     */
    public static String ACTION_CONNECTED = AppStrings.ActionConnected;
    public static String ACTION_DISCONNECTED = AppStrings.ActionDisconnected;
    /**
     * The remote connection outcomes from here on are literals; only connected and disconnected
     * come from AppStrings.
     */
    public static String ACTION_CONNECT_FAILED = "com.ralmetix.control.action.REMOTE_CONNECT_FAILED";
    public static String ACTION_CLOSED = "com.ralmetix.control.action.REMOTE_CLOSED";
    public static String ACTION_REFUSED = "com.ralmetix.control.action.REMOTE_REFUSED";
    public static String ACTION_LOST = "com.ralmetix.control.action.REMOTE_LOST";
    public static String ACTION_STOPPED = "com.ralmetix.control.action.REMOTE_STOPPED";
    public static String ACTION_INCOMING = "com.ralmetix.control.action.REMOTE_INCOMING";
    public static String ACTION_STOP = "com.ralmetix.control.action.REMOTE_STOP";
    public static String ACTION_ERROR = "com.ralmetix.control.action.REMOTE_ERROR";
    public static String ACTION_VALUE = "com.ralmetix.control.action.REMOTE_VALUE";
    public static String ACTION_TIME = "com.ralmetix.control.action.REMOTE_TIME";
    public static String ACTION_RESPONSE = "com.ralmetix.control.action.REMOTE_RESPONSE";
    public static String ACTION_EVENT = "com.ralmetix.control.action.REMOTE_EVENT";
    public static String EVENT_INTERVAL = "interval";
    /**
     * "input" and "time" equal KEY_INPUT and KEY_TIME, and "level" equals NOTIFY_LEVEL.
     */
    public static String EVENT_INPUT = "input";
    public static String EVENT_SWITCH = "switch";
    public static String EVENT_LEVEL = "level";
    public static String EVENT_LEVELS = "levels";
    public static String EVENT_TIME = "time";
    public static String EVENT_SOLO = "solo";

    // The panel page. Its launch extras are the ones Main writes, in the same order: the
    // controller's address, the web-end port, the user, the storage folder, the layout index and
    // the room's files; the status extra is the screen it opens on (0 page, 1 disconnected, 2
    // loading).
    public static String EXTRA_HEADER_HEIGHT = AppStrings.PageActivityStatusKey;
    /**
     * Each page extra copies an earlier name: room is the host key, status the port key, level the
     * user key and page the file path key.
     */
    public static String EXTRA_ROOM = EXTRA_HOST;
    public static String EXTRA_STATUS = EXTRA_PORT;
    public static String EXTRA_LEVEL = EXTRA_USER;
    public static String EXTRA_PAGE = EXTRA_FILE_PATH;
    /**
     * EXTRA_ARGS is the layout key and EXTRA_ARGS_KEY copies it; EXTRA_ARG_LIST and EXTRA_LIST are
     * both the paths key.
     */
    public static String EXTRA_ARGS = EXTRA_LAYOUT;
    public static String EXTRA_ARGS_KEY = EXTRA_ARGS;
    public static String EXTRA_ARG_LIST = EXTRA_PATHS;
    public static String EXTRA_LIST = EXTRA_ARG_LIST;
    public static String EXTRA_SESSION = EXTRA_SESSION_TYPE;
    // The flags the page keeps in its own launch intent: whether the disconnected screen connects
    // by itself, and whether it skips the auto reconnect setting after an error or a refusal.
    public static String EXTRA_AUTO_CONNECT = AppStrings.AutoConnectKey;
    /**
     * ConnectOnStart and EXTRA_SKIP_RESTORE are the auto-connect key itself, so putting any one of
     * the three sets the others.
     */
    public static String ConnectOnStart = EXTRA_AUTO_CONNECT;
    public static String EXTRA_SKIP_RESTORE = EXTRA_AUTO_CONNECT;
    /**
     * EXTRA_KEEP_STATE, EXTRA_LOAD_FAILED and ShowLicenseError are likewise this key: four names,
     * one stored value.
     */
    public static String EXTRA_SKIP_AUTO_CONNECT = AppStrings.IgnoreAutoConnectKey;
    public static String EXTRA_KEEP_STATE = EXTRA_SKIP_AUTO_CONNECT;
    public static String EXTRA_LAUNCH_STATE = "LaunchState";
    public static String EXTRA_CONNECTED = AppStrings.ConnectedState;
    public static String EXTRA_DISCONNECTED = AppStrings.DisconnectedState;
    public static String EXTRA_LOAD_FAILED = EXTRA_SKIP_AUTO_CONNECT;
    public static String ShowLicenseError = EXTRA_SKIP_AUTO_CONNECT;
    public static String EXTRA_SETTINGS_ORIGIN = "SettingsOrigin";
    /**
     * SETTINGS_ORIGIN_PAGE and CATEGORY_CONTROL both hold PAGE_ACTIVITY, and SETTINGS_CLASS_NAME
     * holds SETTINGS_ACTIVITY.
     */
    public static String SETTINGS_ORIGIN_PAGE = PAGE_ACTIVITY;
    public static String SETTINGS_CLASS_NAME = SETTINGS_ACTIVITY;
    public static String ROOM_CLASS_NAME = SETUP_ACTIVITY;
    public static String LAUNCHER_ACTIVITY = MAIN_ACTIVITY;
    // The system's headset-plug broadcast keeps the plug state under "state".
    public static String HEADSET_STATE_EXTRA = "state";
    public static String HeadsetState = HEADSET_STATE_EXTRA;
    public static String liveTitle = AppStrings.ConnectedLabel;
    public static String liveSubtitle = "";
    public static String liveDetail = "";
    public static String pathSeparator = "/";
    /**
     * Pairs with pathSeparator: the same slash with a space on each side.
     */
    public static String pathSeparatorReplacement = " / ";
    public static String PAGE_TAG = AppStrings.PageKey;

    // The page's layers: a control's layout follows the layer it is placed in. The device frame
    // scales with the frame image, the page with the page, and a popup keeps its own size.
    public static String frameLayerName = "frame";
    public static String pageLayerName = "page";
    public static String popupLayerName = "popup";
    /**
     * The align values are the layer names: scale is the frame layer, fixed the page layer and
     * keep the popup layer. CLIP_CONTAINER is the page layer too.
     */
    public static String ALIGN_SCALE = frameLayerName;
    public static String ALIGN_FIXED = pageLayerName;
    public static String ALIGN_KEEP = popupLayerName;
    public static String CLIP_CONTAINER = pageLayerName;
    public static String DIRECTION_FORWARD = "forward";
    public static String DIRECTION_REVERSE = "reverse";
    /**
     * Copies DIRECTION_FORWARD.
     */
    public static String DEFAULT_LABEL = DIRECTION_FORWARD;

    // The room's files: where the page fetches them and what it names them in the storage folder.
    public static String URL_PREFIX = CONNECT_ID_PREFIX;
    public static String URL_SUFFIX = AppStrings.WebVtlpPath;
    public static String UrlPrefix = URL_PREFIX;
    public static String ResourcePath = URL_SUFFIX;
    /**
     * RoomInfo starts projectFile from this; PROJECT_FILE_NAME and EXT_PROJECT are the same layout
     * file name.
     */
    public static String PROJECT_FILE = LAYOUT_FILE_NAME;
    /**
     * Same extension as LAYOUT_EXTENSION.
     */
    public static String LAYOUT_SUFFIX = AppStrings.JsonExtension;
    public static String RESOURCE_SUFFIX = AppStrings.ZipExtension;
    /**
     * SHARED_SUFFIX and FILE_EXTENSION are one extension.
     */
    public static String SHARED_SUFFIX = AppStrings.WavExtension;
    /**
     * The usual suffixes of a PEM text file and of a PKCS#12 bundle.
     */
    public static String SECURE_SUFFIX = ".pem";
    public static String PROTECTED_SUFFIX = ".p12";
    public static String FILE_EXTENSION = AppStrings.WavExtension;
    /**
     * PATH_TOKEN below is this file's base name, and ALTERNATE_PATH_TOKEN is the base name of
     * IMPORT_FILE_NAME.
     */
    public static String PROFILE_FILE_NAME = "uiinterface" + LAYOUT_EXTENSION;
    public static String PROJECT_FILE_NAME = LAYOUT_FILE_NAME;
    public static String IMPORT_FILE_NAME = "bezel" + AppStrings.Tgz4Extension;
    // A room's second panel lies beside its first, under the frame's folder.
    public static String PATH_TOKEN = "uiinterface";
    public static String ALTERNATE_PATH_TOKEN = "bezel";
    /**
     * Copies DEFAULT_VALUE.
     */
    public static String DEFAULT_SESSION_NAME = DEFAULT_VALUE;

    // The file-sync client's reports, as the page hears them.
    public static String TRANSFER_ACTION_1 = AppStrings.ACTION_HOST_KEY_CHECKED;
    public static String TRANSFER_ACTION_2 = AppStrings.ACTION_TUNNEL_SOCKET_CLOSING;
    public static String TRANSFER_ACTION_3 = AppStrings.ACTION_CERT_DATA_RECEIVED;
    public static String TRANSFER_ACTION_4 = AppStrings.ACTION_TUNNEL_WRONG_PANEL;
    public static String TRANSFER_ACTION_5 = AppStrings.ACTION_TUNNEL_HOST_KEY_NEW;
    public static String TRANSFER_ACTION_6 = AppStrings.ACTION_TUNNEL_AUTH_REJECT;
    public static String TRANSFER_ACTION_7 = AppStrings.ACTION_TUNNEL_TIMED_OUT;
    /**
     * ACTION_DOWNLOAD and ACTION_PROJECT_LOADED copy this completion action.
     */
    public static String TRANSFER_ACTION_8 = AppStrings.ACTION_TUNNEL_CONNECTION_COMPLETE;
    /**
     * The same cancel action as ACTION_FILE_SYNC_STOP.
     */
    public static String TRANSFER_ACTION_9 = AppStrings.ActionDownloadCancelByUser;
    public static String TRANSFER_ACTION_10 = AppStrings.ActionDownloadFileReceived;
    /**
     * EXTRA_PATH, EXTRA_FILE and EXTRA_PAGE are all the file path key.
     */
    public static String EXTRA_PATH = EXTRA_FILE_PATH;
    public static String EXTRA_CATEGORY = "category";
    public static String CATEGORY_CONTROL = PAGE_ACTIVITY;
    public static String EXTRA_HOST_KEY = EXTRA_HOST_KEY_TOKEN;
    public static String EXTRA_KEY_TEXT = EXTRA_FINGERPRINT;
    /**
     * ACTION_LOAD_FAILED and ACTION_PROJECT_FAILED copy this failure action.
     */
    public static String ActionDownloadFailed = AppStrings.ActionDownloadFailed;
    public static String ACTION_LOAD_FAILED = ActionDownloadFailed;
    public static String ACTION_DOWNLOAD = AppStrings.ACTION_TUNNEL_CONNECTION_COMPLETE;
    public static String ACTION_DOWNLOAD_PROGRESS = AppStrings.ActionDownloadProgress;
    /**
     * The source extra is the category key, and the downloader source equals CATEGORY_CONTROL.
     */
    public static String EXTRA_SOURCE = EXTRA_CATEGORY;
    public static String SOURCE_DOWNLOADER = CATEGORY_CONTROL;
    public static String EXTRA_FILE = EXTRA_PATH;
    public static String EXT_MANIFEST = AppStrings.VtlpManifestFileName;
    public static String EXT_PROJECT = PROJECT_FILE;
    /**
     * Same as RESOURCE_SUFFIX, the AppStrings.ZipExtension value.
     */
    public static String EXT_RESOURCES = RESOURCE_SUFFIX;

    // The steps the page's file tasks run, and their results; ActionCodes.codes numbers them.
    public static String TASK_OPEN = "open";
    public static String TASK_IMPORT = "import";
    public static String TASK_ALTERNATE = "alternate";
    public static String TASK_PROJECT = "project";
    public static String TASK_ARGUMENT_KEY = "resources";
    /**
     * The manifest task is the open task and the resources task is the project task, so each pair
     * is one step name.
     */
    public static String TASK_MANIFEST = TASK_OPEN;
    public static String TASK_RESOURCES = TASK_PROJECT;
    public static String TASK_ARG_FILE = TASK_ARGUMENT_KEY;
    /**
     * The one result that is not tied to a step name.
     */
    public static String RESULT_CANCELLED = "cancelled";
    /**
     * Results are a step name plus "_done" or "_failed", so open gives open_done and open_failed.
     * Project has only a failure result, and the resource results use "resources", the value of
     * the argument key.
     */
    public static String RESULT_OPEN_DONE = "open_done";
    public static String RESULT_OPEN_FAILED = "open_failed";
    public static String RESULT_IMPORT_DONE = "import_done";
    public static String RESULT_IMPORT_FAILED = "import_failed";
    public static String RESULT_PROJECT_FAILED = "project_failed";
    public static String RESULT_ALTERNATE_DONE = "alternate_done";
    public static String RESULT_ALTERNATE_FAILED = "alternate_failed";
    public static String RESULT_RESOURCES_LOADED = "resources_done";
    public static String RESULT_RESOURCES_EMPTY = "resources_failed";

    // The session events the page follows: the tunnel states the device client relays, and what
    // the device client hears from the controller: its answer to the identify (a leading 1 grants
    // the link), the panel device's status ("OK" when online), its answers to the panel's state
    // query (the synchronisation's start and end), its notices, feedback and clock.
    public static String MODULE_ACTION_17 = AppStrings.ActionSessionLinkLicenseResponse;
    public static String PAGE_ACTION = "com.ralmetix.control.action.PAGE";
    /**
     * The session key is the client id key.
     */
    public static String EXTRA_SESSION_KEY = KEY_CLIENT_ID;
    /**
     * EXTRA_TIME below is the clock offset key.
     */
    public static String VALUE_SYNC_START = AppStrings.VtlpSyncDataCommand;
    public static String VALUE_SYNC_DONE = AppStrings.VtlpSyncAckCommand;
    public static String EXTRA_TIME = KEY_CLOCK_OFFSET;
    /**
     * ActionReset and ActionRetry are the same actions as ACTION_LOGOUT and ACTION_LOGIN below.
     */
    public static String ActionReset = AppStrings.ActionMsgRequestCloseConnection;
    public static String ActionRetry = AppStrings.ActionMsgConnectRequested;
    /**
     * Copies ACTION_RESPONSE.
     */
    public static String DataRefreshSignal = ACTION_RESPONSE;

    // The controller's feedback, as the device client relays it and the page applies it.
    public static String ControlIntent = ACTION_FEEDBACK;
    public static String ActionCodeExtra = KEY_FEEDBACK_TYPE;
    /**
     * "channel" carries whichever id a feedback is about. RoomIndex, MatchedInstances,
     * EXTRA_PAGE_ID, EXTRA_CONTROL_ID, EXTRA_ID and ROOM_KEY are all this one key.
     */
    public static String RoomIndex = KEY_CHANNEL;
    public static String MatchedInstances = RoomIndex;
    public static String EXTRA_PAGE_ID = RoomIndex;
    public static String EXTRA_CONTROL_ID = RoomIndex;
    public static String EXTRA_ID = RoomIndex;
    /**
     * Level, slider, press and state values and STATE_KEY all travel under this value key, which
     * is also EXTRA_VALUE.
     */
    public static String ExtraValue = KEY_VALUE;
    public static String EXTRA_LEVEL_VALUE = ExtraValue;
    public static String EXTRA_SLIDER_VALUE = ExtraValue;
    /**
     * StateExtra and EXTRA_CONTROL_STATE are the state key.
     */
    public static String ExtraState = KEY_STATE;
    public static String StateExtra = ExtraState;
    // A switch's state comes as its value, from the controller and from the page's own actions.
    public static String EXTRA_STATE = ExtraValue;
    public static String EXTRA_CONTROL_STATE = ExtraState;
    /**
     * ExtraText, HighLabel, PAGE_KEY, ExtraLevel and the level and slider text keys all hold
     * KEY_NAME; only LowLabel uses KEY_TEXT.
     */
    public static String ExtraText = KEY_NAME;
    public static String HighLabel = ExtraText;
    public static String LowLabel = KEY_TEXT;
    public static String ExtraLevel = KEY_NAME;
    public static String EXTRA_LEVEL_TEXT = ExtraLevel;
    public static String EXTRA_SLIDER_TEXT = ExtraLevel;
    /**
     * The level action and the state mode share KEY_MODE.
     */
    public static String EXTRA_LEVEL_ACTION = KEY_MODE;
    public static String EXTRA_STATE_MODE = KEY_MODE;
    public static String EXTRA_STATE_IDS = KEY_ITEMS;
    public static String EXTRA_ITEM_ID = KEY_INDEX;
    public static String ExtraPopupAction = KEY_ACTION;
    public static String ExtraNotification = KEY_NOTIFICATION;
    public static String ExtraMessage = KEY_MESSAGE;
    public static String ExtraMessageType = KEY_TYPE;
    public static String ExtraMessageDuration = KEY_SECONDS;
    /**
     * A notice's command, interval and detail travel under the notify type, delay and info keys.
     */
    public static String EXTRA_COMMAND = KEY_NOTIFY_TYPE;
    public static String EXTRA_INTERVAL = KEY_DELAY;
    public static String EXTRA_PRESS = KEY_VALUE;
    public static String EXTRA_DETAIL = KEY_INFO;
    /**
     * REQUEST_KEY is the feedback type key, and ARGS_KEY is the params key.
     */
    public static String REQUEST_KEY = ActionCodeExtra;
    public static String ROOM_KEY = RoomIndex;
    public static String PAGE_KEY = ExtraText;
    public static String ARGS_KEY = KEY_PARAMS;
    public static String STATE_KEY = ExtraValue;
    /**
     * STATE_ENABLE, STATE_SHOW, ENABLE, StateVisible and PopupShow hold "show". STATE_DISABLE,
     * DISABLE and StateEnabled hold "disable". STATE_HIDE, PopupHide and LEVEL_ACTION_HIDE hold
     * AppStrings.HideValue.
     */
    public static String ACTION_SHOW = "show";
    public static String ACTION_HIDE = AppStrings.HideValue;
    public static String ACTION_DISABLE = "disable";
    public static String STATE_ENABLE = ACTION_SHOW;
    public static String STATE_DISABLE = ACTION_DISABLE;
    public static String STATE_HIDE = ACTION_HIDE;
    public static String STATE_SHOW = ACTION_SHOW;
    public static String ENABLE = STATE_ENABLE;
    public static String DISABLE = STATE_DISABLE;
    // The two changes that the visibility step applies: show, and disable, which hides.
    public static String StateVisible = ACTION_SHOW;
    public static String StateEnabled = ACTION_DISABLE;
    public static String PopupShow = ACTION_SHOW;
    public static String PopupHide = ACTION_HIDE;
    /**
     * Start and stop are literals; the hide level action reuses ACTION_HIDE.
     */
    public static String LEVEL_ACTION_START = "start";
    public static String LEVEL_ACTION_STOP = "stop";
    public static String LEVEL_ACTION_HIDE = ACTION_HIDE;
    /**
     * Copies VALUE_ON, as STATE_RELEASED copies VALUE_OFF. EVENT_PRESS and EVENT_RELEASE are
     * separate literals and need not equal them.
     */
    public static String VALUE_PRESSED = VALUE_ON;
    public static String STATE_RELEASED = VALUE_OFF;
    public static String EVENT_PRESS = "pressed";
    public static String EVENT_RELEASE = "released";
    /**
     * The same strings as EXTRA_CONNECTED and EXTRA_DISCONNECTED; connecting is a literal of its
     * own.
     */
    public static String STATUS_CONNECTED = AppStrings.ConnectedState;
    public static String STATUS_DISCONNECTED = AppStrings.DisconnectedState;
    public static String STATUS_CONNECTING = "Connecting";

    // The reconnect receiver's actions.
    public static String ACTION_CONNECTION = AppStrings.ActionMsgHostConnected;
    /**
     * ACTION_CONNECTION and ACTION_SOCKET_OPEN are the same host-connected action, and
     * ACTION_RECONNECT_DONE equals ACTION_CONNECTED.
     */
    public static String ACTION_RECONNECT_DONE = AppStrings.ActionConnected;
    public static String ACTION_LOGIN = AppStrings.ActionMsgConnectRequested;
    public static String ACTION_LOGOUT = AppStrings.ActionMsgRequestCloseConnection;
    /**
     * Session start and end copy the wizard's connected and disconnected session actions.
     */
    public static String ACTION_SESSION_START = ACTION_SESSION_CONNECTED;
    public static String ACTION_SESSION_END = ACTION_SESSION_DISCONNECTED;
    public static String ACTION_PROJECT_LOADED = ACTION_DOWNLOAD;
    public static String ACTION_PROJECT_FAILED = ActionDownloadFailed;
    /**
     * Ping and pong are two separate session-check actions from AppStrings.
     */
    public static String ACTION_PING = AppStrings.ActionSessionCheck1;
    public static String ACTION_PONG = AppStrings.ActionSessionCheck2;
    public static String ACTION_SEND = AppStrings.ActionMsgDataToHost;
    public static String ACTION_SEND_FAILED = AppStrings.ActionMsgDataToHostFail;
    public static String ACTION_RECEIVE = AppStrings.ActionMsgDataFromHost;
    public static String ACTION_CONNECTION_STATE = AppStrings.ActionSessionPanelConnectionStatus;
    public static String ACTION_SOCKET_OPEN = AppStrings.ActionMsgHostConnected;
    public static String ACTION_SOCKET_CLOSED = AppStrings.ActionMsgHostClosed;
    public static String ACTION_LINK_STATUS = AppStrings.ActionDisconnected;
    /**
     * Same file name as CONFIG_FILE_NAME.
     */
    public static String CONFIG_KEY = AppStrings.ConfigJsonFileName;
}
