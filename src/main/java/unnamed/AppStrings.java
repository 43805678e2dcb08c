/*
 * Gathers the application's shared string values in one class: file and folder names, preference
 * and JSON keys, broadcast action names, HTTP and controller paths, cipher and digest names,
 * String.format patterns, user-facing messages and part-number strings. Every field is public,
 * static and not final, so any class can reassign it. None is a compile-time constant, so none can
 * serve as a switch case label, and other classes read the value current at run time instead of an
 * inlined copy. Static initializers run top to bottom, so the alias fields near the end copy their
 * source fields' values once, at class initialization, and reassigning a source afterwards leaves
 * its aliases unchanged.
 */
package unnamed;

/**
 * No constructor is declared, so the default public one exists. An instance carries no state of
 * its own, because every field is static and is shared through the class.
 */
public class AppStrings {

    /**
     * Equals VtlpPrefsName plus ".xml", which is the file name Android gives a SharedPreferences
     * store of that name under shared_prefs. VtlpPrefsFilePathFormat repeats the same file name as
     * its own literal, so renaming the store means changing all three fields together.
     */
    public static String VtlpPrefsFileName = "aVTLP.xml";
    public static String VendorPrefix = "vendorco";
    public static String TaskLabel = "Task";
    public static String ConfigJsonFileName = "config.json";
    /**
     * Broadcast action names are matched by exact, case-sensitive string comparison. A receiver
     * registered for one of these names hears only broadcasts that carry the identical text.
     */
    public static String ActionSessionPanelConnectionStatus = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_PANEL_CONNECTION_STATUS";
    public static String LightBarStatesKey = "LightBarStates";
    public static String DirectionKey = "direction";
    public static String OnValue = "on";
    public static String ButtonStateKey = "ButtonState";
    public static String PartNo60_1093_30 = "60-1093-30";
    /**
     * Takes two arguments in order, a storage root and a package name. For example, String.format
     * with "/sdcard" and "com.example.app" gives "/sdcard/Android/data/com.example.app". Too few
     * arguments throws MissingFormatArgumentException.
     */
    public static String AndroidDataPathFormat = "%s/Android/data/%s";
    public static String AdminUserName = "admin";
    /**
     * Transformation strings use the algorithm/mode/padding form that Cipher.getInstance parses.
     * CBC needs an initialization vector one block long: 16 bytes for AES and 8 for DES.
     * Cipher.getInstance throws NoSuchPaddingException or NoSuchAlgorithmException when no
     * installed provider supports the named combination.
     */
    public static String AesCbcPkcs7Transform = "AES/CBC/PKCS7Padding";
    public static String AssetsFolderName = "assets";
    public static String ActionSessionPanelSynchronizing = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_PANEL_SYNCHRONIZING";
    public static String PagesKey = "Pages";
    public static String ValueKey = "Value";
    /**
     * OnValue through OnValue5 all hold "on", and OffValue through OffValue4 all hold "off". An
     * equals comparison against any of them gives the same result until one of these non-final
     * fields is reassigned, after which they differ.
     */
    public static String OnValue2 = "on";
    public static String DynamicTextKey = "DynamicText";
    public static String PartNo60_1094_00 = "60-1094-00";
    public static String RoomListTlpFileName = "roomlist.tlp";
    public static String VendorDomain = "vendorco.example";
    public static String AesCbcPkcs5Transform = "AES/CBC/PKCS5Padding";
    public static String OnTaskCompletedIdKey = "onTaskCompletedId";
    public static String ActionSessionPanelSynchronizeAck = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_PANEL_SYNCHRONIZE_ACK";
    public static String PopupsKey = "Popups";
    public static String BezelKey = "Bezel";
    public static String OffValue = "off";
    public static String ToggleBlinkButtonKey = "ToggleBlinkButton";
    public static String PartNo60_1094_30 = "60-1094-30";
    public static String ActionConnected = "com.ralmetix.broadcastlistenerservice.CONNECTED";
    public static String VendorWebsiteUrl = "http://www.vendorco.example";
    public static String DesCbcPkcs5Transform = "DES/CBC/PKCS5Padding";
    /**
     * Absolute path literal that embeds the ControlPackageName text and Android user 0's internal
     * files folder. It does not follow changes to ControlPackageName, and it names a different
     * folder from the one a secondary user's app instance would get.
     */
    public static String UiInterfaceLayoutPath = "/data/user/0/com.ralmetix.control/files/layouts/uiinterface/layout.json";
    public static String ActionSessionControlSynchronize = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CONTROL_SYNCHRONIZE";
    public static String CurrentPageKey = "CurrentPage";
    public static String PageKey = "Page";
    public static String OnValue3 = "on";
    public static String ToggleMultiStateBlinkKey = "ToggleMultiState_Blink";
    public static String PartNo60_1184_00 = "60-1184-00";
    public static String ActionDisconnected = "com.ralmetix.broadcastlistenerservice.DISCONNECTED";
    public static String EmulatorDeviceName = "GenyMotion Emulator";
    public static String AesAlgorithm = "AES";
    /**
     * Sits beside UiInterfaceLayoutPath and UiInterfaceConfigPath, which share the same
     * "/layouts/" parent written out in full. Moving that parent means editing each of these
     * literals, because they are not built from LayoutsPath.
     */
    public static String BezelLayoutPath = "/data/user/0/com.ralmetix.control/files/layouts/bezel/layout.json";
    public static String ActionSessionControlUpdate = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CONTROL_UPDATE";
    public static String SlidersKey = "Sliders";
    public static String DialogKey = "Dialog";
    public static String OffValue2 = "off";
    public static String StopBlinkButtonKey = "StopBlinkButton";
    public static String PartNo60_1184_30 = "60-1184-30";
    public static String KeyResponseAction = "com.ralmetix.key_response";
    public static String AuthCancelMessage = "Auth cancel";
    public static String DesAlgorithm = "DES";
    public static String UiInterfaceConfigPath = "/data/user/0/com.ralmetix.control/files/layouts/uiinterface/config.json";
    public static String ActionSessionCheck1 = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CHECK_1";
    public static String EnabledKey = "Enabled";
    /**
     * GcProAutomationPath2 and GcProAutomationPath3 hold the same text, as do GmConnectPath and
     * GmConnectPath2, and GmWelcomePath and GmWelcomePath2. Each is a separate field, so changing
     * one of a pair leaves the other untouched.
     */
    public static String GcProAutomationPath = "/eup/sw/gcpro/automation";
    public static String HideValue = "hide";
    public static String BlinkButtonKey = "BlinkButton";
    public static String PartNo60_1086_00 = "60-1086-00";
    public static String FirstRunAction = "com.ralmetix.first_run";
    public static String AuthFailMessage = "Auth fail";
    public static String NotFoundMessage = "Not Found";
    public static String ActionMsgRequestCloseConnection = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_REQUEST_CLOSE_CONNECTION";
    public static String ActionSessionCheck2 = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CHECK_2";
    public static String DisabledKey = "Disabled";
    public static String VtlpLinkPath = "/eup/sw/vtlp/link";
    public static String UpValue = "up";
    public static String SetBarControlKey = "SetBarControl";
    public static String PartNo60_1086_30 = "60-1086-30";
    public static String ConnectedState = "Connected";
    public static String NotAuthorizedMessage = "Not Authorized";
    public static String UnauthorizedMessage = "Unauthorized";
    public static String ActionMsgServiceStartFailed = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_SERVICE_START_FAILED";
    public static String ActionSessionCheck3 = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CHECK_3";
    public static String OffValue3 = "off";
    public static String LicenseFeaturePath = "/scm/license/link/feature";
    public static String DownValue = "down";
    public static String PartNo60_1185_02 = "60-1185-02";
    public static String PartNo60_1020_00 = "60-1020-00";
    public static String DisconnectedState = "Disconnected";
    public static String ExitConfirmMessage = "Not Authorized - Tap again to exit";
    /**
     * The trailing space belongs to the HTTP Basic scheme. The Authorization header value is this
     * prefix followed directly by the Base64 encoding of "user:password".
     */
    public static String BasicAuthPrefix = "Basic ";
    public static String ActionMsgConnectRequested = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_CONNECT_REQUESTED";
    public static String ActionSessionCheck4 = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CHECK_4";
    public static String OnValue4 = "on";
    public static String KeepAlivePath = "/gm/keep_alive";
    public static String OnValue5 = "on";
    public static String PartNo60_1394_02 = "60-1394-02";
    public static String RuntimeErrorTitle = "Runtime Error";
    public static String AdminKey = "admin";
    public static String NotVerifiedMessage = "Not Verified";
    public static String AuthorizationHeader = "Authorization";
    public static String ActionMsgHostConnected = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_HOST_CONNECTED";
    public static String ActionSessionCheck5 = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CHECK_5";
    public static String VisibleKey = "Visible";
    public static String KeepAliveTimeoutPath = "/gm/keep_alive/timeout";
    public static String OffValue4 = "off";
    public static String PartNo60_1395_02 = "60-1395-02";
    public static String DebugBuildMessage = "The application cannot run with debug functionality enabled. Please visit the Google Play store to re-install the application.";
    public static String VendorKey = "vendorco";
    public static String VerifiedMessage = "Verified";
    public static String HttpScheme = "http://";
    public static String ActionMsgConnectionRefused = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_CONNECTION_REFUSED";
    public static String ActionSessionCheck6 = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CHECK_6";
    public static String HiddenKey = "Hidden";
    public static String GuiSButtonPath = "/gui/s_button";
    public static String MutedKey = "Muted";
    public static String PartNo60_1396_0200 = "60-1396-0200";
    public static String RuntimeErrorTitle2 = "Runtime Error";
    public static String FingerPrintKey = "FingerPrint";
    public static String NotGoogleMessage = "Not Google";
    public static String HttpProtocol = "http";
    public static String ActionMsgConnectionTimeout = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_CONNECTION_TIMEOUT";
    public static String ActionSessionCheck7 = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CHECK_7";
    public static String IdKey = "Id";
    public static String GuiLevelPath = "/gui/level";
    public static String UpdatesKey = "updates";
    public static String PartNo60_1396_020A = "60-1396-020A";
    public static String CertificateVerifyMessage = "The application certificate cannot be verified with Vendorco. Please visit the Google Play store to re-install the application.";
    public static String DataFolderName = "data";
    public static String GoogleStore = "Google";
    public static String HttpsProtocol = "https";
    /**
     * The action's text is spelled differently from the field name. Receivers match on the
     * string's exact spelling, so code that rebuilds the name from the field name's wording would
     * not match it.
     */
    public static String ActionMsgAuthenticationFailed = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_AUTHENTIFICATION_FAILED";
    public static String ActionDomainResult = "com.ralmetix.broadcastlistenerservice.ACTION_DOMAIN_RESULT";
    public static String IdLowerKey = "id";
    public static String GuiSliderPath = "/gui/slider";
    public static String BoxConnectCommand = "boxconnect";
    public static String PartNo60_1392_02 = "60-1392-02";
    public static String OkButtonLabel = "OK";
    public static String HostKeyKey = "HostKey";
    public static String RoomIdKey = "RoomId";
    public static String HttpsScheme = "https://";
    public static String ActionMsgDisconnected = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_DISCONNECTED";
    public static String ActionVerificationResult = "com.ralmetix.broadcastlistenerservice.ACTION_VERIFICATION_RESULT";
    public static String AddrKey = "addr";
    public static String GuiLevelMutePath = "/gui/level/mute";
    public static String VtlpSyncAckCommand = "vtlpsyncack";
    public static String PartNo60_1393_02 = "60-1393-02";
    /**
     * Standard protocol name accepted by SSLContext.getInstance and SSLSocket.setEnabledProtocols.
     * An unknown name throws NoSuchAlgorithmException or IllegalArgumentException respectively.
     */
    public static String TlsVersion = "TLSv1.2";
    public static String HostLabel = "Host";
    public static String FilesToDownloadKey = "filesToDownload";
    public static String DefaultHostAddress = "10.133.88.104";
    public static String ActionMsgDismissed = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_DISMISSED";
    public static String ActionStoreResult = "com.ralmetix.broadcastlistenerservice.ACTION_STORE_RESULT";
    /**
     * A member fragment without outer braces, meant to be spliced into an enclosing JSON object.
     * It takes seven %s arguments. The first six land inside quotes, but connid does not, so its
     * argument appears as raw JSON; passing 3 gives "connid":3. No argument is escaped.
     */
    public static String AddrJsonFormat = "\"value\":{\"addr\":\"%s\",\"utc_date\":\"%s\",\"utc_time\":\"%s\",\"date\":\"%s\",\"time\":\"%s\",\"timezone\":\"%s\",\"connid\":%s}";
    public static String GuiLevelSweepPath = "/gui/level/sweep";
    public static String VtlpSyncDataCommand = "vtlpsyncdata";
    public static String PartNo60_1083_01 = "60-1083-01";
    public static String UserKey = "User";
    public static String AutoConnectKey = "AutoConnect";
    public static String NotFound404Message = "404 Not Found";
    public static String ActionMsgHostClosed = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_HOST_CLOSED";
    public static String ControlChannel1 = "com.ralmetix.control.c1";
    /**
     * SimpleDateFormat patterns. Here M and d print single digits without padding, while
     * LongDateTimeFormat's MM and dd pad to two digits. Its hh is the 12-hour clock from 01 to 12,
     * and "a" prints the AM or PM marker.
     */
    public static String ShortDateFormat = "M/d/yyyy";
    public static String GuiTextPath = "/gui/text";
    public static String ConnectedLabel = "Connected";
    public static String ModelCodeVtlp = "60-sVTLP";
    public static String FileKey = "File";
    public static String IgnoreAutoConnectKey = "IgnoreAutoConnect";
    public static String IplProModel = "IPLPro";
    /**
     * This action and several others, such as ActionMsgDataToHostFail and ActionHttpProgress,
     * carry an extra ".action." segment that most names in this class lack. Because matching is
     * exact, the segment has to be kept when a receiver registers for them.
     */
    public static String ActionMsgDataToHost = "com.ralmetix.broadcastlistenerservice.action.ACTION_MSG_DATA_TO_HOST";
    public static String ControlChannel2 = "com.ralmetix.control.c2";
    /**
     * Unlike the hh in LongDateTimeFormat, h here is not padded, so nine o'clock prints as "9",
     * not "09".
     */
    public static String TimeFormat12h = "h:mm:ss a";
    public static String GuiPagePath = "/gui/page";
    public static String DisconnectedLabel = "Disconnected";
    public static String PartNo79_559 = "79-559";
    public static String FileNameKey = "filename";
    public static String ControlPackageName = "com.ralmetix.control";
    public static String DemoFolderName = "demo";
    public static String ActionMsgHostKeyRejected = "com.ralmetix.broadcastlistenerservice.ACTION_MSG_HOSTKEY_REJECTED";
    public static String ControlChannel3 = "com.ralmetix.control.c3";
    public static String UtcZone = "UTC";
    public static String GuiPopupPath = "/gui/popup";
    public static String StartLabel = "Start";
    public static String PartNo60_1194_00 = "60-1194-00";
    public static String SenderKey = "sender";
    public static String DemoListRoomPath = "demo/listroom.json";
    public static String HttpSchemeName = "http";
    public static String ActionMsgDataToHostFail = "com.ralmetix.broadcastlistenerservice.action.ACTION_MSG_DATA_TO_HOST_FAIL";
    public static String ControlChannel4 = "com.ralmetix.control.c4";
    public static String DateKey = "date";
    public static String GuiPopupsHidePath = "/gui/popups/hide";
    public static String EndLabel = "End";
    public static String PartNo60_1354_30 = "60-1354-30";
    public static String PassKey = "Pass";
    /**
     * WebListRoomPath, WebListRoomPath2 and WebListRoomPath3 hold the same text. They are absolute
     * paths, whereas DemoListRoomPath has no leading slash and is a relative path. Both end in the
     * ListRoomFileName text, each written as its own literal.
     */
    public static String WebListRoomPath = "/web/vtlp/listroom.json";
    public static String SftpProtocol = "sftp";
    public static String ActionMsgDataFromHost = "com.ralmetix.broadcastlistenerservice.action.ACTION_MSG_DATA_FROM_HOST";
    public static String ControlChannel5 = "com.ralmetix.control.c5";
    public static String TimeKey = "time";
    public static String GuiEnablePath = "/gui/enable";
    public static String EnabledLabel = "Enabled";
    public static String PartNo60_1354_20 = "60-1354-20";
    public static String RoomNameKey = "RoomName";
    public static String PageActivityStatusKey = "PageActivityStatus";
    public static String RejectHostKeyMessage = "reject HostKey:";
    public static String ActionHttpCancel = "com.ralmetix.broadcastlistenerservice.HTTP_CANCEL";
    public static String ControlChannel6 = "com.ralmetix.control.c6";
    public static String LongDateTimeFormat = "MM/dd/yyyy hh:mm:ss a";
    public static String GuiBlinkPath = "/gui/blink";
    public static String DisabledLabel = "Disabled";
    public static String PartNo60_1468_00 = "60-1468-00";
    public static String FriendlyRoomNameKey = "FriendlyRoomName";
    public static String PlayStorePackage = "com.android.vending";
    /**
     * Option name used by SSH client configurations to decide whether an unknown or changed host
     * key is accepted. The name is case-sensitive as written here.
     */
    public static String StrictHostKeyCheckingOption = "StrictHostKeyChecking";
    public static String ActionHttpDisconnected = "com.ralmetix.broadcastlistenerservice.HTTP_DISCONNECTED";
    public static String ControlChannel7 = "com.ralmetix.control.c7";
    public static String PriorityKey = "priority";
    /**
     * The trailing slash lets a suffix be appended directly, as in GuiBlinkBaseRatePath + "x",
     * giving "/gui/blink/base_rate/x". SwisUnitModelPath, SwisNetworkInterfacesPath and
     * ResourcesPath end the same way, so adding another slash would double it.
     */
    public static String GuiBlinkBaseRatePath = "/gui/blink/base_rate/";
    public static String VisibleLabel = "Visible";
    public static String PartNo60_1469_00 = "60-1469-00";
    public static String PanelNameKey = "PanelName";
    public static String AmazonStorePackage = "com.amazon.venezia";
    public static String WebListRoomPath2 = "/web/vtlp/listroom.json";
    public static String ActionHttpDismissed = "com.ralmetix.broadcastlistenerservice.HTTP_DISMISSED";
    /**
     * The Parse task names share base texts. Each base, such as "ParseTlpLayoutFile", also appears
     * with "Fail" and "Success" appended, giving "ParseTlpLayoutFileFail" and
     * "ParseTlpLayoutFileSuccess". Renaming a base therefore means renaming its variants as well.
     */
    public static String ParseNewListRoomFileTask = "ParseNewListRoomFile";
    public static String PriorityLabel = "Priority";
    public static String AudioPlayPath = "/audio/out/1/play";
    public static String HiddenLabel = "Hidden";
    public static String PartNo60_1470_00 = "60-1470-00";
    public static String PanelIndexKey = "PanelIndex";
    /**
     * Digest names are passed to MessageDigest.getInstance, which throws NoSuchAlgorithmException
     * when no installed provider recognizes the text given.
     */
    public static String Md5Algorithm = "MD5";
    public static String WebListRoomPath3 = "/web/vtlp/listroom.json";
    public static String ActionHttpComplete = "com.ralmetix.broadcastlistenerservice.HTTP_COMPLETE";
    public static String ParseTlpLayoutFileTask = "ParseTlpLayoutFile";
    public static String BlinkLabel = "Blink";
    public static String SystemBeepPath = "/system/beep";
    public static String TrueValue = "true";
    public static String PartNo60_1451_02 = "60-1451-02";
    public static String LayoutsKey = "Layouts";
    public static String Sha1Algorithm = "SHA1";
    public static String DemoListRoomPath2 = "demo/listroom.json";
    public static String ActionHttpFailed = "com.ralmetix.broadcastlistenerservice.HTTP_FAILED";
    public static String ParseTlpBezelLayoutFileTask = "ParseTlpBezelLayoutFile";
    public static String SlowLabel = "Slow";
    public static String GuiLightbarPath = "/gui/lightbar";
    public static String FalseValue = "false";
    public static String PartNo60_1452_02 = "60-1452-02";
    public static String LayoutsPath = "/layouts";
    public static String Sha256Algorithm = "SHA256";
    public static String ListRoomFileName = "listroom.json";
    public static String ActionHttpProgress = "com.ralmetix.broadcastlistenerservice.action.HTTP_PROGRESS";
    public static String ParseConfigVtlpZipFileTask = "ParseConfigVtlpZipFile";
    public static String SolidLabel = "Solid";
    public static String GuiKnobPath = "/gui/knob";
    public static String ControllerNameKey = "ControllerName";
    public static String PartNo60_1343_02 = "60-1343-02";
    public static String AppVersionCodeKey = "AppVersionCode";
    public static String AudioFolderName = "audio";
    public static String PageActivityKey = "PageActivity";
    public static String VtlpManifestFileName = "vtlpmanifest.json";
    public static String ActionHttpConnectFailed = "com.ralmetix.broadcastlistenerservice.HTTP_CONNECT_FAILED";
    public static String ParseVtlpManifestFileTask = "ParseVtlpManifestFile";
    public static String MediumLabel = "Medium";
    public static String GuiVisibleStatePath = "/gui/visible_state";
    public static String ControllerAddressKey = "ControllerAddress";
    public static String PartNo60_1342_02 = "60-1342-02";
    public static String CurrentApplicationStateKey = "CurrentApplicationState";
    public static String FontsFolderName = "Fonts";
    public static String RoomManagerActivityName = "RoomManagerActivity";
    /**
     * Ends with ZipExtension's text, and LayoutTgz4FileName likewise ends with Tgz4Extension's
     * text. For example, "layout" + Tgz4Extension gives "layout.tgz4". The file names are separate
     * literals, so changing an extension field does not rename them.
     */
    public static String ConfigVtlpZipFileName = "config-vtlp.zip";
    public static String ActionHttpFileNotFound = "com.ralmetix.broadcastlistenerservice.HTTP_FILE_NOT_FOUND";
    public static String ParseVtlpManifestFileFailTask = "ParseVtlpManifestFileFail";
    public static String FastLabel = "Fast";
    public static String GuiEnableStatePath = "/gui/enable_state";
    public static String ControllerWebPortKey = "ControllerWebPort";
    public static String PartNo60_1341_02 = "60-1341-02";
    public static String PreviousApplicationStateKey = "PreviousApplicationState";
    public static String PrivateKeyFileName = "PrivateKeyfile";
    public static String DownloadQueueActivityName = "DownloadQueueActivity";
    public static String LayoutTgz4FileName = "layout.tgz4";
    public static String ActionDownloadCancelByUser = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_CANCEL_BY_USER";
    public static String ParseVtlpManifestFileSuccessTask = "ParseVtlpManifestFileSuccess";
    public static String RateLabel = "Rate";
    public static String GmConnectPath = "/gm/connect";
    public static String ControllerTelnetPortKey = "ControllerTelnetPort";
    public static String PartNo60_1340_02 = "60-1340-02";
    public static String CurrentRoomIndexKey = "CurrentRoomIndex";
    public static String PublicKeyFileName = "PublicKeyfile";
    public static String PasswordActivityName = "PasswordActivity";
    public static String WebVtlpPath = "/web/vtlp";
    public static String ActionDownloadFileReceived = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_FILE_RECEIVED";
    public static String FileDownloadWasCancelledKey = "FileDownloadWasCancelled";
    public static String HideLabel = "hide";
    public static String GmWelcomePath = "/gm/welcome";
    public static String ControllerPasswordKey = "ControllerPassword";
    public static String PartNo60_1206_02 = "60-1206-02";
    public static String CurrentRoomLiveIndexKey = "CurrentRoomLiveIndex";
    public static String PortKey = "Port";
    public static String MainLabel = "Main";
    public static String SwisUnitModelPath = "/api/swis/resource/unit/model/";
    public static String ActionDownloadDisconnectedByHost = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_DISCONNECTED_BY_HOST";
    public static String ParseNewListRoomFileFailTask = "ParseNewListRoomFileFail";
    public static String TrueValue2 = "true";
    public static String GcProAutomationPath2 = "/eup/sw/gcpro/automation";
    public static String TlpAddressKey = "TLPAddress";
    public static String PartNo60_1284_02 = "60-1284-02";
    public static String CurrentRoomDemoIndexKey = "CurrentRoomDemoIndex";
    /**
     * The leading and trailing spaces are part of the value, so concatenating it between two other
     * strings needs no extra separators.
     */
    public static String SshRsaKeyType = " ssh-rsa ";
    public static String ApplicationSettingsActivityName = "ApplicationSettingsActivity";
    public static String AssetsFolderName2 = "assets";
    public static String ActionDownloadCredentialsRejectedByHost = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_CREDENTIALS_REJECTED_BY_HOST";
    public static String ParseNewListRoomFileSuccessTask = "ParseNewListRoomFileSuccess";
    public static String StateKey = "state";
    public static String GcProAutomationPath3 = "/eup/sw/gcpro/automation";
    public static String TlpWebPortKey = "TLPWebPort";
    public static String PartNo60_1345_02 = "60-1345-02";
    public static String WebPortKey = "WebPort";
    public static String KnownHostsFileName = "knownhosts";
    public static String PinManagerActivityName = "PinManagerActivity";
    public static String SwisNetworkInterfacesPath = "/api/swis/resource/network/interfaces/";
    public static String ActionDownloadConnected = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_CONNECTED";
    public static String ParseTlpLayoutFileFailTask = "ParseTlpLayoutFileFail";
    public static String StatesKey = "states";
    public static String GmConnectPath2 = "/gm/connect";
    public static String TlpTelnetPortKey = "TLPTelnetPort";
    public static String PartNo60_1344_02 = "60-1344-02";
    public static String PinKey = "Pin";
    public static String TokenKey = "Token";
    public static String SetRoomManagerPinTitle = "Set Room Manager PIN";
    /**
     * The query begins with "?&" and repeats the uri parameter four times. Its four values are the
     * same texts as UnitNamePath, UnitModelAssetsPath, Eth0InterfacePath and Eth1InterfacePath,
     * but they are written into this literal, so changing those fields leaves the query as it is.
     */
    public static String SwisResourcesQueryPath = "/api/swis/resources?&uri=/unit/name&uri=/unit/model/assets&uri=/network/interfaces/eth0&uri=/network/interfaces/eth1";
    public static String ActionDownloadDismissed = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_DISMISSED";
    public static String ParseTlpBezelLayoutFileFailTask = "ParseTlpBezelLayoutFileFail";
    public static String StatusKey = "status";
    public static String GmWelcomePath2 = "/gm/welcome";
    public static String TlpPasswordKey = "TLPPassword";
    public static String PartNo60_1601_02 = "60-1601-02";
    public static String TelnetPortKey = "TelnetPort";
    public static String HostnameKey = "hostname";
    public static String DisableRoomManagerPinTitle = "Disable Room Manager PIN";
    public static String ResourcesKey = "resources";
    public static String ActionDownloadComplete = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_COMPLETE";
    public static String ParseConfigVtlpZipFileFailTask = "ParseConfigVtlpZipFileFail";
    public static String StatusLabel = "Status";
    public static String SetValue = "set";
    public static String ShowPageKey = "ShowPage";
    public static String PartNo60_1602_02 = "60-1602-02";
    public static String AutoConnectKey2 = "AutoConnect";
    public static String UsernameKey = "username";
    public static String ChangeRoomManagerPinTitle = "Change Room Manager PIN";
    public static String ApiLoginPath = "/api/login";
    public static String ActionDownloadFailed = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_FAILED";
    public static String ParseConfigVtlpZipFileSuccessTask = "ParseConfigVtlpZipFileSuccess";
    public static String StatesLabel = "States";
    public static String GetValue = "get";
    public static String ShowPageDiscretelyKey = "ShowPageDiscretely";
    public static String PartNo79_600_01 = "79-600-01";
    public static String AutoLockKey = "AutoLock";
    public static String PasswordKey = "password";
    public static String EnterPinPrompt = "Enter your  pin";
    public static String ApiLogoutPath = "/api/logout";
    public static String ActionDownloadHostKeyRejected = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_HOSTKEY_REJECTED";
    public static String ParseTlpLayoutFileSuccessTask = "ParseTlpLayoutFileSuccess";
    public static String MillisecondsKey = "milliseconds";
    public static String PubValue = "pub";
    public static String PageForwardKey = "PageForward";
    public static String PartNo60_1236_02 = "60-1236-02";
    public static String StatusBarKey = "StatusBar";
    public static String DefaultGatewayAddress = "192.168.254.254";
    public static String ReenterPinPrompt = "Re-enter your pin";
    /**
     * Includes the equals sign, so the cookie's value starts right after the prefix. The
     * set-cookie name in SetCookieHeader is lowercase; HTTP header names are case-insensitive on
     * the wire.
     */
    public static String SessionCookiePrefix = "NortxeSession=";
    public static String ActionDownloadProgress = "com.ralmetix.broadcastlistenerservice.action.ACTION_DOWNLOAD_PROGRESS";
    /**
     * Extensions include the leading dot. Appending one to a base name therefore needs no dot of
     * its own, and an endsWith check against it rejects a name that merely ends in the letters.
     */
    public static String ZipExtension = ".zip";
    public static String IntervalMultiplierKey = "interval_multiplier";
    public static String UriKey = "uri";
    public static String PageBackKey = "PageBack";
    public static String PartNo60_1564_02 = "60-1564-02";
    public static String PinManagerKey = "PinManager";
    public static String ShellValue = "shell";
    public static String EnterOldPinPrompt = "Enter your old pin";
    public static String SetCookieHeader = "set-cookie";
    public static String ActionDownloadConnectFailed = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_CONNECT_FAILED";
    public static String Tgz4Extension = ".tgz4";
    public static String ControlTypeKey = "controlType";
    public static String SystemKeyKey = "systemkey";
    public static String ShowPopupKey = "ShowPopup";
    public static String PartNo60_1563_02 = "60-1563-02";
    public static String ShowActionBarKey = "ShowActionBar";
    public static String WlanInterfaceName = "wlan0";
    public static String EnterNewPinPrompt = "Enter your new pin";
    public static String CacheControlHeader = "Cache-Control";
    public static String ActionDownloadFileNotFound = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_FILE_NOT_FOUND";
    public static String PngExtension = ".png";
    public static String ControllerTypeKey = "controllerType";
    public static String NameKey = "name";
    public static String HidePopupKey = "HidePopup";
    public static String PartNo60_1562_02 = "60-1562-02";
    public static String NavigationDrawerLearnedKey = "navigation_drawer_learned";
    public static String Eth0InterfaceName = "eth0";
    public static String ReenterNewPinPrompt = "Re-enter your new pin";
    public static String NoCacheValue = "no-cache";
    public static String ActionDownloadConnectionTimeout = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_CONNECTION_TIMEOUT";
    public static String WavExtension = ".wav";
    public static String PageActivityStatusKey2 = "PageActivityStatus";
    public static String ParamsKey = "params";
    public static String TogglePopupKey = "TogglePopup";
    public static String PartNo60_1388_00 = "60-1388-00";
    public static String OrientationLandscapeLockedKey = "orientation_landscape_locked";
    public static String MacKey = "mac";
    public static String AddRoomActivityName = "AddRoomActivity";
    public static String StatusKey2 = "status";
    public static String ActionSessionDismissedByActivity = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_DISMISSED_BY_ACTIVITY";
    public static String JsonExtension = ".json";
    public static String PageActivityModeKey = "PageActivityMode";
    public static String BoxIdKey = "BoxId";
    public static String HideAllPopupsKey = "HideAllPopups";
    public static String PartNo60_1389_00 = "60-1389-00";
    public static String DemoModeKey = "DemoMode";
    public static String MacAddressesKey = "MacAddresses";
    public static String DialogTitleKey = "DialogTitle";
    public static String ResultKey = "result";
    public static String ActionSessionStoppedByService = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_STOPPED_BY_SERVICE";
    public static String BlinkRateKey = "BlinkRate";
    public static String SoundNameKey = "sound_name";
    public static String SubBoxIdKey = "SubBoxId";
    public static String HideAllPopupsOnPageKey = "HideAllPopupsOnPage";
    public static String PartNo60_1085_00 = "60-1085-00";
    public static String DemoVtlpRoomsPath = "demo/vtlprooms.json";
    public static String ResourcesPath = "/resources/";
    public static String SettingsActivityName = "Settings";
    public static String MetaKey = "meta";
    public static String ActionSessionConnected = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CONNECTED";
    public static String ButtonKey = "button";
    public static String RepetitionKey = "repetition";
    public static String PressedValue = "pressed";
    public static String PlaySoundKey = "PlaySound";
    public static String PartNo60_1085_30 = "60-1085-30";
    public static String VtlpPrefsName = "aVTLP";
    public static String StartLabel2 = "Start";
    public static String AddRoomLabel = "Add Room";
    public static String UriKey2 = "uri";
    public static String ActionSessionConnectFailed = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_CONNECT_FAILED";
    public static String LabelKey = "label";
    public static String IntervalKey = "interval";
    public static String ReleasedValue = "released";
    public static String TurnBacklightOnKey = "TurnBacklightOn";
    public static String PartNo60_1084_00 = "60-1084-00";
    public static String RoomListKey = "RoomList";
    public static String EndLabel2 = "End";
    public static String EditRoomLabel = "Edit Room";
    public static String EthernetPortsKey = "ethernetPorts";
    public static String ActionSessionHostDisconnected = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_HOST_DISCONNECTED";
    public static String LevelKey = "level";
    public static String MillisDeltaKey = "millisDelta";
    public static String ChangedValue = "changed";
    public static String TurnBacklightOffKey = "TurnBacklightOff";
    public static String PartNo60_1084_30 = "60-1084-30";
    public static String VtlpRoomListKey = "VtlpRoomList";
    /**
     * The command name inside this JSON text is the same text as BoxConnectCommand, but written
     * into the literal. Like the other fragments, it has no opening brace and is meant to be
     * appended to other JSON text.
     */
    public static String BoxConnectCommandJson = "\"value\":{\"commands\":[{\"name\":\"boxconnect\",\"params\":{}}]}}]";
    public static String VerifyingLabel = "Verifying";
    public static String IpAddressKey = "ip_address";
    public static String ActionSessionReceived = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_RECEIVED";
    public static String LightBarStateKey = "LightBarState";
    public static String ValueKey2 = "value";
    /**
     * A member fragment taking two %s arguments, inserted inside quotes without escaping. For
     * example, String.format with "get" and "/unit/name" gives "method":"get","uri":"/unit/name"
     * with the quotes included.
     */
    public static String MethodUriJsonFormat = "\"method\":\"%s\",\"uri\":\"%s\"";
    public static String SetEncoderKnobKey = "SetEncoderKnob";
    public static String PartNo60_1189_00 = "60-1189-00";
    public static String EmptyVtlpRoomListJson = "{VtlpRoomList:[]}";
    /**
     * %d accepts only integral types such as Integer or Long. Passing a Double throws
     * IllegalFormatConversionException. The status argument is placed inside quotes; the id is
     * not.
     */
    public static String IdStatusJsonFormat = "\"value\":{\"id\":%d, \"status\":\"%s\"}";
    public static String NextButtonLabel = "   Next";
    public static String DhcpValue = "dhcp";
    public static String ActionSessionSend = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_SEND";
    public static String PageLowerKey = "page";
    public static String MuteStateKey = "MuteState";
    /**
     * The leading comma lets this member follow another member of the same object directly.
     * Appended after ,"replyto": it yields, for example, ,"replyto":"x" when given "x".
     */
    public static String ReplyToFormat = ",\"replyto\":\"%s\"";
    public static String ButtonGroupKey = "ButtonGroup";
    public static String PartNo60_1190_00 = "60-1190-00";
    public static String EmptyRoomsJson = "{\"Rooms\":[]}";
    /**
     * %f prints six decimal places by default, so 0.5 becomes 0.500000. String.format without a
     * Locale uses the default locale's decimal mark. Like IdStatusJsonFormat, the id and the value
     * are unquoted and the status is quoted.
     */
    public static String IdStatusValueJsonFormat = "\"value\":{\"id\":%d, \"status\":\"%s\", \"value\":%f}";
    public static String SaveButtonLabel = "   Save";
    public static String UnitNamePath = "/unit/name";
    public static String ActionSessionKeepAliveReceived = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_KEEP_ALIVE_RECEIVED";
    public static String PopupLowerKey = "popup";
    public static String TextKey = "text";
    /**
     * Each %0nX prints an integer as uppercase hex, padded with zeros to at least n digits; 255
     * under %08X gives 000000FF. The widths are minimums: 0x12345 under %04X prints five digits,
     * and a negative int prints all eight of its two's-complement digits, so -1 under %04X gives
     * FFFFFFFF. Either case shifts every later field. The final %s is inserted as given.
     */
    public static String PacketHexFormat = "fD220000%08X%04X%04X%08X%04X%04X%sfE";
    public static String ToggleButtonKey = "ToggleButton";
    public static String PartNo60_1087_00 = "60-1087-00";
    public static String SharedPrefsPath = "/shared_prefs";
    /**
     * %d keeps the sign, so a delta of -3 gives "delta":-3, with the id 7 giving "value":{"id":7,
     * "delta":-3}.
     */
    public static String IdDeltaJsonFormat = "\"value\":{\"id\":%d, \"delta\":%d}";
    public static String RunFlagCheckMessage = "mRun == false";
    public static String UnitModelAssetsPath = "/unit/model/assets";
    public static String ActionSessionKeepAliveTimeout = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_KEEP_ALIVE_TIMEOUT";
    public static String ButtonsKey = "Buttons";
    public static String TextLabel = "Text";
    public static String ValueSixThousandJson = "\"value\":6000";
    public static String HardButtonGroupKey = "HardButtonGroup";
    public static String PartNo60_1189_30 = "60-1189-30";
    /**
     * Equal to AndroidDataPathFormat followed by SharedPrefsPath's text. It takes the same two
     * arguments and yields, for example, "/sdcard/Android/data/com.example.app/shared_prefs".
     */
    public static String SharedPrefsPathFormat = "%s/Android/data/%s/shared_prefs";
    /**
     * BoxId and SubBoxId take integral arguments through %d, and the token is placed inside quotes
     * without escaping. The command name "vtlpsync" is the shared start of VtlpSyncAckCommand and
     * VtlpSyncDataCommand, but it is not derived from either.
     */
    public static String VtlpSyncCommandJsonFormat = "\"value\":{\"commands\":[{\"name\":\"vtlpsync\",\"params\":{\"BoxId\":%d,\"SubBoxId\":%d,\"Token\":\"%s\"}}]}";
    public static String FalseValue2 = "false";
    public static String Eth0InterfacePath = "/network/interfaces/eth0";
    public static String ActionSessionRequestLinkLicense = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_REQUEST_LINK_LICENSE";
    public static String LabelsKey = "Labels";
    public static String ProgressKey = "progress";
    /**
     * ZeroValue and OneValue are text, not numbers. Comparing them with an int requires parsing
     * first, for example Integer.parseInt(OneValue) == 1.
     */
    public static String ZeroValue = "0";
    public static String ToggleHardButtonKey = "ToggleHardButton";
    public static String PartNo60_1190_30 = "60-1190-30";
    /**
     * Takes one argument, the app's data folder, and appends the prefs file under shared_prefs;
     * "/data/x" gives "/data/x/shared_prefs/aVTLP.xml". It repeats VtlpPrefsFileName's text
     * instead of formatting it in.
     */
    public static String VtlpPrefsFilePathFormat = "%s/shared_prefs/aVTLP.xml";
    public static String BoxesKey = "Boxes";
    public static String TrueValue3 = "true";
    public static String Eth1InterfacePath = "/network/interfaces/eth1";
    public static String ActionSessionLinkLicenseResponse = "com.ralmetix.broadcastlistenerservice.ACTION_SESSION_LINK_LICENSE_RESPONSE";
    public static String LevelsKey = "Levels";
    public static String UpdateValue = "update";
    public static String OneValue = "1";
    public static String BarControlKey = "BarControl";
    public static String PartNo60_1093_00 = "60-1093-00";

    /**
     * Main's version text and the messages it shows when a build is not supported or must be
     * upgraded. The button closes the app.
     */
    public static String VERSION = "1.0";
    public static String DEFAULT_MESSAGE_TOP = "Not supported";
    public static String DEFAULT_MESSAGE_BOTTOM = "This application is not supported on this device.";
    public static String UPGRADE_MESSAGE_TOP = "Upgrade required";
    public static String UPGRADE_MESSAGE_BOTTOM = "A newer version of this application is required.";
    /**
     * Copies OkButtonLabel's value when the class initializes. Because OkButtonLabel is declared
     * earlier, the copy sees its literal; reassigning OkButtonLabel later does not change the
     * button text.
     */
    public static String MESSAGE_BUTTON = OkButtonLabel;

    /**
     * The file-sync client's broadcasts to the add-room wizard, and the extras that say which
     * host and which request they report on.
     */
    public static String ACTION_HOST_KEY_CHECKED = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_HOSTKEY_CHECKED";
    public static String ACTION_CERT_DATA_RECEIVED = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_CERT_DATA_RECEIVED";
    /**
     * Each ACTION_TUNNEL alias that names an earlier Action field holds the same string, so a
     * receiver filtering on either one hears the same broadcast. These initializers may only name
     * fields declared above them; moving this block higher would make them illegal forward
     * references.
     */
    public static String ACTION_TUNNEL_SOCKET_CLOSING = ActionDownloadDisconnectedByHost;
    public static String ACTION_TUNNEL_WRONG_PANEL = ActionDownloadFileNotFound;
    public static String ACTION_TUNNEL_HOST_KEY_NEW = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_HOSTKEY_NEW";
    public static String ACTION_TUNNEL_AUTH_REJECT = ActionDownloadCredentialsRejectedByHost;
    public static String ACTION_TUNNEL_AUTH_ACCEPT = "com.ralmetix.broadcastlistenerservice.ACTION_DOWNLOAD_CREDENTIALS_ACCEPTED";
    public static String ACTION_TUNNEL_TIMED_OUT = ActionDownloadConnectionTimeout;
    public static String ACTION_TUNNEL_CONNECTION_COMPLETE = ActionDownloadComplete;
    public static String ACTION_TUNNEL_ESTABLISHED = ActionDownloadConnected;
    public static String EXTRA_CONNECTION_ID = "connection_id";
    public static String EXTRA_REQUEST_TYPE = "request_type";
    // The page hears the same reports: the host is the transfer, and the status is 0 once the
    // files are in the storage folder.
    public static String EXTRA_TRANSFER_ID = EXTRA_CONNECTION_ID;
    /**
     * Shares the text "status" with StatusKey and StatusKey2. StatusLabel's "Status" differs only
     * in case, and Intent extra keys are case-sensitive, so it would read a different extra.
     */
    public static String EXTRA_STATUS = StatusKey;

    /**
     * The page's demo title, and the touch panel models whose page sizes are known: 1024 x 600
     * and 800 x 480.
     */
    public static String demoTitle = "Demo";
    /**
     * Each model field copies its part-number string at class initialization. Reassigning the
     * PartNo field later leaves the model field with the old text, and the reverse holds too.
     */
    public static String model1024A = PartNo60_1394_02;
    public static String model1024B = PartNo60_1395_02;
    public static String model800A = PartNo60_1392_02;
    public static String model800B = PartNo60_1393_02;

    /**
     * The tags of a controller's configuration file: [{"meta":{"id":...},"value":...}].
     */
    public static String K_TAG_METAOBJECT = MetaKey;
    public static String K_TAG_META = "error";
    public static String K_TAG_ID = "id";
    /**
     * Uses ValueKey2's lowercase "value", not ValueKey's "Value". JSON member names are
     * case-sensitive, so swapping the two would fail to find the member.
     */
    public static String K_TAG_VALUE = ValueKey2;
    public static String K_TAG_PRODUCTID = "productId";
    public static String K_TAG_FWVERSION = "firmwareVersion";
    public static String K_TAG_MINVERSION = "minVersion";
    public static String K_TAG_SECURITYHOST = "securityHost";
    public static String K_TAG_SECURITYUSER = "securityUser";
    /**
     * Copies HostnameKey's "hostname" at class initialization. The other K_TAG values hold their
     * own literals, and K_TAG_ID's "id" repeats IdLowerKey's text without referring to that field.
     */
    public static String K_TAG_HOSTNAME = HostnameKey;
    public static String K_TAG_SECURITYLEVEL = "securityLevel";
}
