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
    public static String ACTION_BROADCAST = ACTION_STATE;
    public static String ACTION_MODE = ACTION_LINK;
    public static String ACTION_SESSION = "com.ralmetix.control.action.SESSION";
    public static String ACTION_ALERT = "com.ralmetix.control.action.ALERT";
    public static String ACTION_LOG = "com.ralmetix.control.action.LOG";
    public static String EXTRA_VALUE = AppStrings.ValueKey2;
    public static String EXTRA_MESSAGE = EXTRA_VALUE;
    public static String VALUE_OK = AppStrings.OkButtonLabel;
    public static String VALUE_FAILED = "FAILED";
    public static String VALUE_READY = "ready";
    public static String STATE_ON = VALUE_READY;
    public static String STATE_OFF = "idle";
    public static String MODE_ON = VALUE_READY;
    // An empty mode message ends the dispatch, since the dispatcher only acts on a non-empty one.
    public static String MODE_OFF = "";
    public static String EmptyText = "";

    // Intent extras.
    public static String EXTRA_HOST = "host";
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
    public static String EXTRA_APP_STATE = EXTRA_SESSION_TYPE;
    public static String EXTRA_DEMO_MODE = EXTRA_NAVIGATION_MODE;
    public static String EXTRA_LAUNCH_MODE = "launch_mode";
    public static String LAUNCH_MODE_ADD_ROOM = AppStrings.AddRoomLabel;
    public static String LAUNCH_MODE_EDIT_ROOM = AppStrings.EditRoomLabel;
    public static String LAUNCH_MODE_SETTINGS = AppStrings.SettingsActivityName;
    public static String EXTRA_ROOM_NAME = AppStrings.RoomNameKey;
    public static String EXTRA_PANEL_NAME = AppStrings.PanelNameKey;
    public static String EXTRA_PANEL_INDEX = "PanelIndex";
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
    public static String MAIN_ACTIVITY = AppStrings.MainLabel;
    public static String ADD_ROOM_ACTIVITY = AppStrings.AddRoomActivityName;
    public static String SETTINGS_ACTIVITY = AppStrings.ApplicationSettingsActivityName;
    public static String PRESS_BACK_TO_EXIT = AppStrings.ExitConfirmMessage;

    // Files and folders.
    public static String CONFIG_FILE_NAME = AppStrings.ConfigJsonFileName;
    public static String DATA_FILE_NAME = AppStrings.ListRoomFileName;
    public static String LAYOUT_FILE_NAME = AppStrings.LayoutTgz4FileName;
    public static String LAYOUT_EXTENSION = AppStrings.JsonExtension;
    public static String IMAGE_SUFFIX = AppStrings.PngExtension;
    public static String STORAGE_DIR = "/layouts";
    public static String APP_DIR_NAME = "app";
    public static String CACHE_DIR_NAME = "cache";
    public static String WORK_DIR = "work";
    public static String FONT_DIR = AppStrings.FontsFolderName;
    public static String PACKAGE_TAG = "primary";
    public static String SECONDARY_TAG = "secondary";
    public static String DATA_DIR = AppStrings.SharedPrefsPath;
    public static String MARKER_FILE_NAME = AppStrings.VtlpPrefsName + ".xml";
    public static String MARKER_PATH_FORMAT = AppStrings.VtlpPrefsFilePathFormat;
    public static String BACKUP_FILE_NAME = AppStrings.RoomListTlpFileName;

    // Domain and device verification.
    public static String TRUSTED_DOMAIN = AppStrings.VendorDomain;
    public static String DOMAIN_TOKEN = AppStrings.VendorDomain;
    public static String FIRST_PROPERTY_KEY = "ro.product.manufacturer";
    public static String SECOND_PROPERTY_KEY = "ro.product.brand";
    public static String TRUSTED_PROPERTY_VALUE = "vendorco";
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
    public static String CONNECT_ID_PREFIX = AppStrings.HttpsScheme;
    public static String KEY_SUFFIX = "/web/vtlp/login";
    public static String CONFIG_SUFFIX = "/web/vtlp/" + AppStrings.ConfigJsonFileName;
    public static String PANEL_SUFFIX = AppStrings.WebListRoomPath;
    public static String KEY_UPLOAD_SUFFIX = "/web/vtlp/logout";
    public static String EXTRA_ROOM_DATA = "RoomData";
    public static String EXTRA_KEY_CHECK_RESULT = "key_check_result";
    public static String KEY_CHECK_OK = VALUE_OK;
    public static String EXTRA_CERT_DATA = "cert_data";
    public static String EXTRA_HOST_KEY_TOKEN = AppStrings.HostKeyKey;
    public static String EXTRA_FINGERPRINT = "fingerprint";
    public static String EXTRA_SESSION_ID = "session_id";
    public static String SAVED_STATE_FLAG = "saved_state";
    public static String REQUEST_HEADER_NAME = AppStrings.CacheControlHeader;
    public static String REQUEST_HEADER_VALUE = AppStrings.NoCacheValue;
    public static String COOKIE_HEADER_NAME = AppStrings.SetCookieHeader;
    public static String COOKIE_PREFIX = AppStrings.SessionCookiePrefix;

    // Wizard and tunnel-session broadcasts.
    public static String ACTION_CONNECTION_ERROR = AppStrings.ActionDownloadConnectFailed;
    public static String ACTION_FILE_SYNC_STOP = AppStrings.ActionDownloadCancelByUser;
    public static String ACTION_SESSION_CONNECTED = AppStrings.ActionSessionConnected;
    public static String ACTION_SESSION_FAILED = AppStrings.ActionSessionConnectFailed;
    public static String ACTION_SESSION_DISCONNECTED = AppStrings.ActionSessionHostDisconnected;
    public static String ACTION_SESSION_TIMED_OUT = AppStrings.ActionSessionKeepAliveTimeout;
    public static String ACTION_CONNECTION_TIMED_OUT = AppStrings.ActionMsgConnectionTimeout;
    public static String ACTION_SESSION_REJECTED = AppStrings.ActionMsgConnectionRefused;
    public static String ACTION_SESSION_HOST_KEY_NEW = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_HOST_KEY_NEW";
    public static String ACTION_SESSION_ERROR = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_ERROR";
    public static String ACTION_KEY_LOSS = AppStrings.ActionMsgAuthenticationFailed;

    // The tunnel service's start extras.
    public static String KEY_HOST = "host";
    public static String KEY_PORT = "port";
    public static String KEY_USER = "user";
    public static String KEY_PASSWORD = "password";
    public static String KEY_STORAGE_PATH = "storage_path";
    public static String KEY_COMMAND = "command";
    public static String KEY_DECODED_VALUE = "decoded_value";
    public static String KEY_DEVICE_ID = "device_id";
    public static String KEY_LABEL = AppStrings.LabelKey;
    public static String KEY_CLIENT_ID = "client_id";
    public static String KEY_PACKET = "packet";
    public static String KEY_DATA = EXTRA_VALUE;

    // Settings and the PIN manager.
    public static String PACKAGE = PACKAGE_NAME;
    public static String HOME_ACTIVITY = SETUP_ACTIVITY;
    public static String EXTRA_SCREEN = EXTRA_SESSION_TYPE;
    public static String websiteUrl = AppStrings.VendorWebsiteUrl;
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
    public static String EXTRA_SECONDS = KEY_SECONDS;

    // The controller protocol: envelopes and values of outgoing messages.
    public static String MSG_TYPE_QUERY = "get";
    public static String MSG_TYPE_COMMAND = "set";
    public static String MSG_TYPE_IDENTIFY = "pub";
    public static String SWITCH_FORMAT = AppStrings.IdStatusJsonFormat;
    public static String STEP_FORMAT = AppStrings.IdDeltaJsonFormat;
    public static String LEVEL_FORMAT = AppStrings.IdStatusValueJsonFormat;
    public static String QUERY_FORMAT = "\"value\":{\"zone\":%d, \"port\":%d, \"client_id\":\"%s\"}";
    public static String HELLO_VALUE = AppStrings.ValueSixThousandJson;
    public static String READY_VALUE = "\"value\":\"" + VALUE_READY + "\"";
    public static String VALUE_ON = AppStrings.PressedValue;
    public static String VALUE_OFF = AppStrings.ReleasedValue;
    public static String MODE_NORMAL = "normal";
    public static String MODE_FALLBACK = "fallback";
    public static String STATUS_MISSING = "missing";
    public static String OPTION_PRIMARY = "primary";
    public static String OPTION_SECONDARY = "secondary";
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String HANDSHAKE_TARGET = MSG_TYPE_QUERY;
    public static String HANDSHAKE_ARGUMENT = "\"value\":\"handshake\"";
    public static String DEFAULT_VALUE = "default";
    public static String FALLBACK_VALUE = MODE_FALLBACK;
    public static String SERVICE_ACTION = "com.ralmetix.control.action.REMOTE_SERVICE";
    public static String SERVICE_PACKAGE = PACKAGE_NAME;
    public static String SERVICE_CLASS = PACKAGE_NAME + ".JschShellClient";

    // The session clients' broadcasts.
    public static String ACTION_TUNNEL_RUN = "com.ralmetix.control.action.TUNNEL_RUN";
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
    public static String NOTIFY_TIMER = "timer";
    public static String NOTIFY_ROUTE = "route";
    public static String NOTIFY_NAME = "name";
    public static String NOTIFY_TEXT = "text";
    public static String NOTIFY_OUTPUTS = "outputs";
    public static String NOTIFY_ORDER = "order";
    public static String NOTIFY_CHANNEL = "channel";
    public static String NOTIFY_LEVEL = "level";
    public static String ACTION_CONNECTED = AppStrings.ActionConnected;
    public static String ACTION_DISCONNECTED = AppStrings.ActionDisconnected;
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
    public static String EVENT_INPUT = "input";
    public static String EVENT_SWITCH = "switch";
    public static String EVENT_LEVEL = "level";
    public static String EVENT_LEVELS = "levels";
    public static String EVENT_TIME = "time";
    public static String EVENT_SOLO = "solo";
}
