/*
 * Holds the string literals used as keys, names and fixed values across the program's
 * configuration and project data, as public static fields on one class with no methods. Callers
 * read a field such as ConfigKeys.Name instead of writing the literal, so each spelling lives in
 * one place. Many fields share a value, and several pairs differ only in letter case, which
 * matters for case-sensitive comparisons. No field is final, so each is read at runtime and any
 * assignment is seen by every later reader.
 */
package unnamed;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Instances carry no state,
 * because every field is static.
 */
public class ConfigKeys {
	
	/**
	 * Most fields hold text equal to their own name. Because the fields are not final, they are
	 * not compile-time constants. A reading class loads ConfigKeys and gets the current value, and
	 * none of these fields can serve as a case label in a switch.
	 */
	public static String GuiDesignerProjectVersion	= "GuiDesignerProjectVersion";
	public static String AdminPassword	= "AdminPassword";
	public static String SliderIndicatorMinRectHeight	= "SliderIndicatorMinRectHeight";
	/**
	 * Unlike its neighbours, this field holds a language-region tag rather than its own name. Code
	 * using it gets that tag, not the text Locale.
	 */
	public static String Locale	= "en-US";
	public static String EnableOfflinePage	= "EnableOfflinePage";
	public static String ControllerName	= "ControllerName";
	/**
	 * The value is compound: the text LightBar, a colon, then an eight-character suffix. Splitting
	 * on the colon yields LightBar, which equals the value of the LightBar field at the end of the
	 * class.
	 */
	public static String LightBarColor	= "LightBar:0000FFFD";
	public static String GuiDesignerVersion	= "GuiDesignerVersion";
	public static String BuildPath	= "BuildPath";
	public static String SliderIndicatorMinRectLeft	= "SliderIndicatorMinRectLeft";
	public static String WindowsFamilyName	= "WindowsFamilyName";
	/**
	 * The field name is mixed case but the value is upper-case ID. Id2 through Id7 hold the same
	 * text, so any of them compares equal with equals.
	 */
	public static String Id	= "ID";
	public static String ControllerPartNumber	= "ControllerPartNumber";
	public static String Location	= "Location";
	/**
	 * The value is all lower case while the name is camel case. A case-sensitive match against the
	 * camel-case spelling of the name would fail. guiVersion, gcpprojectversion and gcpversion use
	 * the same all-lower-case form.
	 */
	public static String guiProjectVersion	= "guiprojectversion";
	public static String BuildStatus	= "BuildStatus";
	public static String SliderIndicatorMinRectTop	= "SliderIndicatorMinRectTop";
	public static String WindowsStyleName	= "WindowsStyleName";
	public static String Language	= "Language";
	public static String FileName	= "FileName";
	public static String Name	= "Name";
	public static String guiVersion	= "guiversion";
	public static String BuildType	= "BuildType";
	public static String SliderIndicatorMinRectWidth	= "SliderIndicatorMinRectWidth";
	public static String PointSize	= "PointSize";
	public static String LayoutHashCode	= "LayoutHashCode";
	/**
	 * Differs from GuiDesignerProjectVersion only in the case of GUI. String.equals treats the two
	 * as different keys, while equalsIgnoreCase treats them as the same. GUIDesignerVersion pairs
	 * with GuiDesignerVersion in the same way.
	 */
	public static String GUIDesignerProjectVersion	= "GUIDesignerProjectVersion";
	public static String OfflinePageId	= "OfflinePageId";
	/**
	 * Lower-case index and the Index field further down are distinct under case-sensitive
	 * comparison, for example as keys in a HashMap.
	 */
	public static String index	= "index";
	public static String Comments	= "Comments";
	public static String SliderIndicatorWidth	= "SliderIndicatorWidth";
	public static String Style	= "Style";
	/**
	 * Name2 repeats the value of Name. Both initialisers are the same string literal, and the JVM
	 * interns equal literals to one String instance. So until either field is reassigned, == and
	 * equals agree on them.
	 */
	public static String Name2	= "Name";
	public static String GUIDesignerVersion	= "GUIDesignerVersion";
	public static String PageBounds	= "PageBounds";
	public static String knextDuplicate	= "knextDuplicate";
	public static String Id2	= "ID";
	public static String SliderIndicatorHeight	= "SliderIndicatorHeight";
	public static String Bold	= "Bold";
	public static String NonDefaultFontResources	= "NonDefaultFontResources";
	public static String IgnoreControllerDetails	= "IgnoreControllerDetails";
	public static String PartNumber	= "PartNumber";
	public static String PanelFileName	= "PanelFileName";
	public static String Index	= "Index";
	public static String States	= "States";
	public static String Italic	= "Italic";
	/**
	 * OfflinePageID and OfflinePageId differ only in the case of the final letter. A
	 * case-sensitive map treats them as two separate entries.
	 */
	public static String OfflinePageID	= "OfflinePageID";
	public static String IgnoreControllerLinkLicense	= "IgnoreControllerLinkLicense";
	public static String PlatformType	= "PlatformType";
	/**
	 * Lower-camel forms such as panelFileName, panelIPHostName and panelName sit beside
	 * capitalised forms of the same words. Each such pair is a separate key unless compared
	 * ignoring case.
	 */
	public static String panelFileName	= "panelFileName";
	public static String LastProjectUpdate	= "LastProjectUpdate";
	public static String Strikeout	= "Strikeout";
	public static String Strikeout2	= "Strikeout";
	public static String Pages	= "Pages";
	public static String IgnoreTLPDetails	= "IgnoreTLPDetails";
	public static String PressFeedback	= "PressFeedback";
	public static String PanelIPHostName	= "PanelIPHostName";
	public static String Name3	= "Name";
	public static String Style2	= "Style";
	public static String Underline	= "Underline";
	public static String PagesLayoutHashCode	= "PagesLayoutHashCode";
	public static String Name4	= "Name";
	public static String RepeatRate	= "RepeatRate";
	public static String panelIPHostName	= "panelIPHostName";
	public static String TelnetPort	= "TelnetPort";
	public static String SystemFunction	= "SystemFunction";
	public static String ActionType	= "ActionType";
	public static String Panels	= "Panels";
	public static String TLP	= "TLP";
	public static String SchemaVersion	= "SchemaVersion";
	public static String PanelName	= "PanelName";
	public static String UploadStatus	= "UploadStatus";
	public static String Text	= "Text";
	public static String BlinkRate	= "BlinkRate";
	public static String PlatformType2	= "PlatformType";
	public static String TLPFirmware	= "TLPFirmware";
	public static String Size	= "Size";
	public static String panelName	= "panelName";
	public static String Type	= "Type";
	public static String TextAlignment	= "TextAlignment";
	public static String DelayInMinSec	= "DelayInMinSec";
	public static String PopupPages	= "PopupPages";
	public static String TLPModel	= "TLPModel";
	public static String Sliders	= "Sliders";
	public static String PanelPassword	= "PanelPassword";
	public static String ResourceName	= "ResourceName";
	public static String TextColor	= "TextColor";
	public static String DeselectedStateID	= "DeselectedStateID";
	public static String PopupPagesLayoutHashCode	= "PopupPagesLayoutHashCode";
	public static String TLPPartNumber	= "TLPPartNumber";
	public static String SoundName	= "SoundName";
	public static String panelPassword	= "panelPassword";
	public static String ResourceType	= "ResourceType";
	public static String TimeZoneGMTMinuteOffset	= "TimeZoneGMTMinuteOffset";
	public static String GroupID	= "GroupID";
	public static String RevisionDate	= "RevisionDate";
	/**
	 * Holds a multi-word title containing spaces rather than text matching the field name. The
	 * other title-named fields further down follow the same form.
	 */
	public static String RalmetixControlForWeb	= "Ralmetix Control for Web";
	public static String StateOff	= "StateOff";
	public static String panelTelnetPort	= "panelTelnetPort";
	public static String Controller	= "Controller";
	public static String TLPDefaultStateID	= "TLPDefaultStateID";
	public static String IfNotOnCurrentPage	= "IfNotOnCurrentPage";
	public static String SchemaVersion2	= "SchemaVersion";
	public static String ConfigFileName	= "ConfigFileName";
	public static String StateOn	= "StateOn";
	public static String PanelTelnetPort	= "PanelTelnetPort";
	/**
	 * The value differs from the field name. Its leading double underscore means it cannot equal
	 * any other value in this class, since all the others start with a letter.
	 */
	public static String TypeMarker	= "__type";
	public static String TLPImageID	= "TLPImageID";
	public static String OtherStateID	= "OtherStateID";
	public static String SideButtons	= "SideButtons";
	public static String FriendlyName	= "FriendlyName";
	public static String States2	= "States";
	public static String panelWebPort	= "panelWebPort";
	/**
	 * CodeA and the other Code fields each hold a single upper-case letter. The 2-suffixed ones,
	 * such as CodeA2 and CodeB2, hold the same letter as their base field.
	 */
	public static String CodeA	= "A";
	public static String TLPMaxValueImageID	= "TLPMaxValueImageID";
	public static String PageID	= "PageID";
	public static String SideButtonsLayoutHashCode	= "SideButtonsLayoutHashCode";
	public static String GCPro	= "GCPro";
	public static String SystemID	= "SystemID";
	public static String PanelWebPort	= "PanelWebPort";
	public static String CodeB	= "B";
	public static String TLPMinValueImageID	= "TLPMinValueImageID";
	public static String PopupID	= "PopupID";
	public static String Skin	= "Skin";
	public static String GlobalConfiguratorProjectVersion	= "GlobalConfiguratorProjectVersion";
	public static String ThumbChangeInterval	= "ThumbChangeInterval";
	public static String RoomIPHostName	= "RoomIPHostName";
	public static String Bold2	= "Bold";
	public static String TLPPressFeedbackStateID	= "TLPPressFeedbackStateID";
	public static String SelectedStateID	= "SelectedStateID";
	public static String SoundList	= "SoundList";
	public static String GlobalConfiguratorVersion	= "GlobalConfiguratorVersion";
	public static String ThumbSnapInterval	= "ThumbSnapInterval";
	public static String roomIPHostName	= "roomIPHostName";
	public static String Bounds	= "Bounds";
	public static String Top	= "Top";
	public static String SoundIndex	= "SoundIndex";
	public static String SyncLocalActions	= "SyncLocalActions";
	public static String Name5	= "Name";
	public static String TLP2	= "TLP";
	public static String roomName	= "roomName";
	public static String Comments2	= "Comments";
	public static String TransitionDelay	= "TransitionDelay";
	public static String StateID	= "StateID";
	/**
	 * Duplicate suffixes do not follow declaration order: Id7 is declared before Id3 through Id6.
	 * The number only tells duplicates apart and says nothing about position.
	 */
	public static String Id7	= "ID";
	public static String Panel	= "Panel";
	public static String Use	= "Use";
	public static String RoomName	= "RoomName";
	public static String DaylightSavingsTime	= "DaylightSavingsTime";
	public static String TransparentPixels	= "TransparentPixels";
	public static String Step	= "Step";
	public static String Name6	= "Name";
	public static String Panels2	= "Panels";
	public static String Value	= "Value";
	public static String RoomPassword	= "RoomPassword";
	public static String DeselectedStateID2	= "DeselectedStateID";
	public static String Type2	= "Type";
	public static String Timeout	= "Timeout";
	public static String CodeR	= "R";
	public static String Address	= "Address";
	public static String Version	= "Version";
	public static String roomPassword	= "roomPassword";
	public static String DisplayName	= "DisplayName";
	public static String Underline2	= "Underline";
	public static String UserId	= "UserId";
	public static String CodeB2	= "B";
	public static String Bezel	= "Bezel";
	public static String VTLPSubBoxID	= "VTLPSubBoxID";
	/**
	 * roomScaleToFit has no capitalised Room counterpart. The nearest match, ScaleToFit, lacks the
	 * room prefix, so converting between the two needs more than changing the case of the first
	 * letter.
	 */
	public static String roomScaleToFit	= "roomScaleToFit";
	public static String DisplayType	= "DisplayType";
	public static String Use2	= "Use";
	public static String Value2	= "Value";
	public static String CodeG	= "G";
	public static String Bounds2	= "Bounds";
	/**
	 * Width3 is declared before Width and Width2. As with the Id fields, the suffix only separates
	 * fields that share a value.
	 */
	public static String Width3	= "Width";
	public static String RoomTelnetPort	= "RoomTelnetPort";
	public static String DynamicText	= "DynamicText";
	public static String UserId2	= "UserId";
	public static String Type3	= "Type";
	public static String CodeA2	= "A";
	public static String BoxID	= "BoxID";
	public static String CodeX	= "X";
	public static String ControllerAddress	= "ControllerAddress";
	public static String roomTelnetPort	= "roomTelnetPort";
	public static String Font	= "Font";
	public static String VolumeLEDCount	= "VolumeLEDCount";
	public static String Height	= "Height";
	public static String Font2	= "Font";
	public static String Buttons	= "Buttons";
	public static String CodeY	= "Y";
	public static String ControllerLanAddress	= "ControllerLanAddress";
	public static String roomUsername	= "roomUsername";
	public static String CodeG2	= "G";
	public static String Width	= "Width";
	public static String Index2	= "Index";
	public static String Id3	= "ID";
	public static String ConfigToolID	= "ConfigToolID";
	public static String resources	= "resources";
	public static String ControllerAvLanAddress	= "ControllerAvLanAddress";
	public static String RoomWebPort	= "RoomWebPort";
	public static String Height2	= "Height";
	public static String WindowsFamilyName2	= "WindowsFamilyName";
	public static String Left	= "Left";
	public static String Index3	= "Index";
	public static String Controller2	= "Controller";
	public static String HorizontalResolution	= "HorizontalResolution";
	public static String ControllerLanDhcp	= "ControllerLanDhcp";
	public static String roomWebPort	= "roomWebPort";
	public static String HwID	= "HwID";
	public static String RalmetixGUICVideoConference1	= "Ralmetix GUIC Video Conference 1";
	public static String Top2	= "Top";
	public static String Name7	= "Name";
	public static String DefaultText	= "DefaultText";
	public static String VerticalResolution	= "VerticalResolution";
	public static String ControllerAvLanDhcp	= "ControllerAvLanDhcp";
	public static String ScaleToFit	= "ScaleToFit";
	public static String Id4	= "ID";
	/**
	 * Its value extends the preceding video-conference title by one trailing letter. A startsWith
	 * test using the shorter title therefore matches both, while equals tells them apart.
	 */
	public static String RalmetixGUICVideoConference1a	= "Ralmetix GUIC Video Conference 1a";
	public static String Width2	= "Width";
	public static String Text2	= "Text";
	public static String Delta	= "Delta";
	public static String Type4	= "Type";
	public static String ControllerRoomUnitName	= "ControllerRoomUnitName";
	/**
	 * Every tlp-prefixed lower-camel field in this class has an upper-case TLP-prefixed
	 * counterpart, for example tlpModel and TLPModel. Each pair differs only in the case of the
	 * prefix's letters.
	 */
	public static String tlpAddress	= "tlpAddress";
	public static String ImageName	= "ImageName";
	public static String RalmetixGUICVideoConference2	= "Ralmetix GUIC Video Conference 2";
	public static String Comments3	= "Comments";
	public static String TextAlignment2	= "TextAlignment";
	public static String Directory	= "Directory";
	public static String Orientation	= "Orientation";
	/**
	 * Most controller-prefixed lower-camel fields, such as controllerAddress and
	 * controllerWebPort, have a capitalised Controller counterpart. controllerType does not.
	 */
	public static String controllerAddress	= "controllerAddress";
	public static String TLPAddress	= "TLPAddress";
	public static String IsHardwareBased	= "IsHardwareBased";
	public static String RalmetixGUIConfigurator	= "Ralmetix GUI Configurator";
	public static String DeslectedStateID	= "DeslectedStateID";
	public static String TextColor2	= "TextColor";
	public static String DisplayName2	= "DisplayName";
	public static String Platform	= "Platform";
	public static String ControllerFirmware	= "ControllerFirmware";
	public static String TLPFirmware2	= "TLPFirmware";
	public static String Italic2	= "Italic";
	public static String WindowsStyleName2	= "WindowsStyleName";
	public static String Id5	= "ID";
	public static String TLPBlinkingImageID	= "TLPBlinkingImageID";
	public static String EncoderKnobs	= "EncoderKnobs";
	public static String controllerModel	= "controllerModel";
	public static String tlpFirmware	= "tlpFirmware";
	public static String Items	= "Items";
	public static String CodeX2	= "X";
	public static String LayoutHashCode2	= "LayoutHashCode";
	/**
	 * TLPImageID4 is declared before TLPImageID2 and TLPImageID3. All four TLPImageID fields hold
	 * the same text, so switching a caller from one to another changes nothing while the values
	 * stay untouched.
	 */
	public static String TLPImageID4	= "TLPImageID";
	public static String FactorX	= "FactorX";
	public static String ControllerModel	= "ControllerModel";
	public static String TLPModel2	= "TLPModel";
	public static String Left2	= "Left";
	public static String CodeY2	= "Y";
	public static String Name8	= "Name";
	public static String TLPPressFeedbackBlinkingImageID	= "TLPPressFeedbackBlinkingImageID";
	public static String FactorY	= "FactorY";
	public static String ControllerName2	= "ControllerName";
	public static String tlpModel	= "tlpModel";
	public static String Location2	= "Location";
	public static String PopupID2	= "PopupID";
	public static String SelectedStateID2	= "SelectedStateID";
	public static String TLPPressFeedbackImageID	= "TLPPressFeedbackImageID";
	public static String FileName2	= "FileName";
	public static String ControllerPartNumber2	= "ControllerPartNumber";
	public static String tlpName	= "tlpName";
	public static String Name9	= "Name";
	public static String GroupID2	= "GroupID";
	public static String TransitionDelay2	= "TransitionDelay";
	public static String Address2	= "Address";
	public static String GlobalClickSound	= "GlobalClickSound";
	public static String controllerPartNumber	= "controllerPartNumber";
	public static String TLPName	= "TLPName";
	public static String Orientation2	= "Orientation";
	public static String IsPopupGroupIdValid	= "IsPopupGroupIdValid";
	public static String UserId3	= "UserId";
	public static String Name10	= "Name";
	public static String Group	= "Group";
	public static String controllerPassword	= "controllerPassword";
	public static String tlpPartNumber	= "tlpPartNumber";
	public static String Pattern	= "Pattern";
	public static String IsPopupPageIdValid	= "IsPopupPageIdValid";
	public static String BackgroundImageAlignment	= "BackgroundImageAlignment";
	public static String TelnetPort2	= "TelnetPort";
	public static String GUICVersion	= "GUICVersion";
	public static String ControllerPassword	= "ControllerPassword";
	public static String TLPPartNumber2	= "TLPPartNumber";
	public static String PointSize2	= "PointSize";
	public static String TimeZone	= "TimeZone";
	public static String CreationDate	= "CreationDate";
	public static String WebPort	= "WebPort";
	public static String Height3	= "Height";
	public static String controllerTelnetPort	= "controllerTelnetPort";
	public static String TLPPassword	= "TLPPassword";
	public static String PopupPageID	= "PopupPageID";
	public static String ConfigTLPLightBar	= "ConfigTLPLightBar";
	public static String TLPImageID2	= "TLPImageID";
	public static String Password	= "Password";
	public static String HwID2	= "HwID";
	public static String ControllerTelnetPort	= "ControllerTelnetPort";
	public static String tlpPassword	= "tlpPassword";
	public static String PressActions	= "PressActions";
	public static String TLPImageID3	= "TLPImageID";
	public static String Controls	= "Controls";
	public static String HostAddress	= "HostAddress";
	public static String Id6	= "ID";
	public static String controllerType	= "controllerType";
	public static String TLPTelnetPort	= "TLPTelnetPort";
	public static String CodeR2	= "R";
	public static String ClockwiseNormal	= "ClockwiseNormal";
	public static String GroupName	= "GroupName";
	public static String Telnet	= "Telnet";
	public static String ImageName2	= "ImageName";
	public static String ControllerWebPort	= "ControllerWebPort";
	public static String tlpTelnetPort	= "tlpTelnetPort";
	public static String ReleaseActions	= "ReleaseActions";
	public static String ClockwiseSelected	= "ClockwiseSelected";
	public static String GroupID3	= "GroupID";
	public static String Rooms	= "Rooms";
	public static String IsEnabled	= "IsEnabled";
	public static String controllerWebPort	= "controllerWebPort";
	public static String TLPType	= "TLPType";
	public static String SelectedStateID3	= "SelectedStateID";
	public static String CounterClockwiseNormal	= "CounterClockwiseNormal";
	public static String IsGroupValid	= "IsGroupValid";
	public static String Rooms2	= "Rooms";
	public static String IsHardButton	= "IsHardButton";
	/**
	 * A separate key from RoomPassword and roomPassword. Like every password-named field here, it
	 * holds only the key text, not any password.
	 */
	public static String EncryptedRoomPassword	= "EncryptedRoomPassword";
	public static String tlpType	= "tlpType";
	public static String Size2	= "Size";
	public static String CounterClockwiseSelected	= "CounterClockwiseSelected";
	public static String Modal	= "Modal";
	/**
	 * Lower-case version and the Version field compare unequal under equals. A lookup must use the
	 * exact case the data was stored under.
	 */
	public static String version	= "version";
	public static String IsHardwareBased2	= "IsHardwareBased";
	public static String gcpprojectversion	= "gcpprojectversion";
	public static String TLPWebPort	= "TLPWebPort";
	public static String SliderIndicatorImageID	= "SliderIndicatorImageID";
	public static String WindowsFamilyName3	= "WindowsFamilyName";
	public static String ApplicationBuildVersionInfo	= "ApplicationBuildVersionInfo";
	public static String ConfigFileName2	= "ConfigFileName";
	public static String IsPrimary	= "IsPrimary";
	public static String gcpversion	= "gcpversion";
	public static String tlpWebPort	= "tlpWebPort";
	/**
	 * The four SliderIndicatorMaxRect fields (Height, Left, Top, Width) mirror the four
	 * SliderIndicatorMinRect fields declared near the top, one for each side or dimension name.
	 */
	public static String SliderIndicatorMaxRectHeight	= "SliderIndicatorMaxRectHeight";
	public static String WindowsStyleName3	= "WindowsStyleName";
	public static String ApplicationCategory	= "ApplicationCategory";
	public static String ConfigHostAddress	= "ConfigHostAddress";
	public static String IsVisible	= "IsVisible";
	/**
	 * Each 2-suffixed field, such as this one or ConfigFileName2, is its own static variable.
	 * Assigning a new value to one leaves its earlier-declared duplicate unchanged.
	 */
	public static String GlobalConfiguratorProjectVersion2	= "GlobalConfiguratorProjectVersion";
	public static String UserName	= "UserName";
	public static String SliderIndicatorMaxRectLeft	= "SliderIndicatorMaxRectLeft";
	public static String Language2	= "Language";
	public static String Comments4	= "Comments";
	public static String Controller3	= "Controller";
	public static String IsVTLPEnabled	= "IsVTLPEnabled";
	public static String GlobalConfiguratorVersion2	= "GlobalConfiguratorVersion";
	public static String Type5	= "Type";
	public static String SliderIndicatorMaxRectTop	= "SliderIndicatorMaxRectTop";
	public static String Size3	= "Size";
	public static String CreationDate2	= "CreationDate";
	public static String ControllerFirmware2	= "ControllerFirmware";
	public static String Layout	= "Layout";
	public static String globalscripter	= "globalscripter";
	public static String Address3	= "Address";
	public static String SliderIndicatorMaxRectWidth	= "SliderIndicatorMaxRectWidth";
	public static String EmbeddedFileName	= "EmbeddedFileName";
	public static String DefaultPage	= "DefaultPage";
	public static String ControllerModel2	= "ControllerModel";
	/**
	 * Holds the bare name that LightBarColor's value begins with. Building or parsing that
	 * compound text means adding or removing the colon separator, since this field holds none.
	 */
	public static String LightBar	= "LightBar";

}
