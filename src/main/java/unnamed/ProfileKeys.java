/*
 * Holds the string keys used to name fields in profile and configuration data, as public static
 * String fields rather than constants. Most copy the ConfigKeys field of the same name, a few copy
 * AppStrings fields, and the rest are string literals. Every value is read once when ProfileKeys
 * is initialized, so later changes to a ConfigKeys field are not seen here. Since no field is
 * final, assigning one changes the key for every later reader. Several fields draw on one
 * ConfigKeys source and so hold equal strings under different names.
 */
package unnamed;

public class ProfileKeys {

    /**
     * Literal keys. Field names are case-sensitive, so addressKey (the literal "Address"), Address
     * (copied from ConfigKeys.Address) and AddressKey (copied from ConfigKeys.Id) are three
     * separate fields whose values need not match.
     */
    public static String addressKey = "Address";
    public static String boxIdKey = "BoxID";
    public static String systemIdKey = "SystemID";
    public static String subBoxIdKey = "SubBoxID";

    /**
     * From here down to Platform, each field copies the ConfigKeys field of exactly the same name.
     * The only exceptions are GUICVideoConference1, GUICVideoConference1a, GUICVideoConference2,
     * GUIConfigurator and ControlForWeb, whose ConfigKeys sources carry a longer name.
     */
    public static String ControllerAddress = ConfigKeys.ControllerAddress;
    public static String ControllerLanAddress = ConfigKeys.ControllerLanAddress;
    public static String ControllerAvLanAddress = ConfigKeys.ControllerAvLanAddress;
    public static String ControllerLanDhcp = ConfigKeys.ControllerLanDhcp;
    public static String ControllerAvLanDhcp = ConfigKeys.ControllerAvLanDhcp;
    public static String ControllerRoomUnitName = ConfigKeys.ControllerRoomUnitName;
    /**
     * Differs from ControllerAddress only in case. The two copy different ConfigKeys fields, so
     * use the spelling that matches the data being read.
     */
    public static String controllerAddress = ConfigKeys.controllerAddress;
    public static String ControllerFirmware = ConfigKeys.ControllerFirmware;
    public static String controllerModel = ConfigKeys.controllerModel;
    public static String ControllerModel = ConfigKeys.ControllerModel;
    public static String ControllerName2 = ConfigKeys.ControllerName2;
    public static String ControllerPartNumber2 = ConfigKeys.ControllerPartNumber2;
    public static String controllerPartNumber = ConfigKeys.controllerPartNumber;
    public static String controllerPassword = ConfigKeys.controllerPassword;
    public static String ControllerPassword = ConfigKeys.ControllerPassword;
    public static String controllerTelnetPort = ConfigKeys.controllerTelnetPort;
    public static String ControllerTelnetPort = ConfigKeys.ControllerTelnetPort;
    public static String controllerType = ConfigKeys.controllerType;
    public static String ControllerWebPort = ConfigKeys.ControllerWebPort;
    public static String controllerWebPort = ConfigKeys.controllerWebPort;
    public static String EncryptedRoomPassword = ConfigKeys.EncryptedRoomPassword;
    public static String gcpprojectversion = ConfigKeys.gcpprojectversion;
    public static String gcpversion = ConfigKeys.gcpversion;
    public static String GlobalConfiguratorProjectVersion2 = ConfigKeys.GlobalConfiguratorProjectVersion2;
    public static String GlobalConfiguratorVersion2 = ConfigKeys.GlobalConfiguratorVersion2;


    public static String globalscripter = ConfigKeys.globalscripter;
    public static String GuiDesignerProjectVersion = ConfigKeys.GuiDesignerProjectVersion;
    public static String GuiDesignerVersion = ConfigKeys.GuiDesignerVersion;
    public static String guiProjectVersion = ConfigKeys.guiProjectVersion;
    public static String guiVersion = ConfigKeys.guiVersion;
    /**
     * Numbered suffixes come from the ConfigKeys names and mark neither an order nor a version:
     * index, Index, Index2 and Index3 are four independent copies.
     */
    public static String index = ConfigKeys.index;
    public static String knextDuplicate = ConfigKeys.knextDuplicate;
    public static String PanelFileName = ConfigKeys.PanelFileName;
    public static String panelFileName = ConfigKeys.panelFileName;
    public static String PanelIPHostName = ConfigKeys.PanelIPHostName;
    public static String panelIPHostName = ConfigKeys.panelIPHostName;
    public static String PanelName = ConfigKeys.PanelName;
    public static String panelName = ConfigKeys.panelName;
    public static String PanelPassword = ConfigKeys.PanelPassword;
    public static String panelPassword = ConfigKeys.panelPassword;
    public static String panelTelnetPort = ConfigKeys.panelTelnetPort;
    public static String PanelTelnetPort = ConfigKeys.PanelTelnetPort;
    public static String panelWebPort = ConfigKeys.panelWebPort;
    public static String PanelWebPort = ConfigKeys.PanelWebPort;
    public static String RoomIPHostName = ConfigKeys.RoomIPHostName;
    public static String roomIPHostName = ConfigKeys.roomIPHostName;
    public static String roomName = ConfigKeys.roomName;
    public static String RoomName = ConfigKeys.RoomName;
    public static String RoomPassword = ConfigKeys.RoomPassword;
    public static String roomPassword = ConfigKeys.roomPassword;
    public static String roomScaleToFit = ConfigKeys.roomScaleToFit;
    public static String RoomTelnetPort = ConfigKeys.RoomTelnetPort;





    public static String roomTelnetPort = ConfigKeys.roomTelnetPort;
    public static String roomUsername = ConfigKeys.roomUsername;
    public static String RoomWebPort = ConfigKeys.RoomWebPort;
    public static String roomWebPort = ConfigKeys.roomWebPort;
    public static String ScaleToFit = ConfigKeys.ScaleToFit;
    public static String tlpAddress = ConfigKeys.tlpAddress;
    public static String TLPAddress = ConfigKeys.TLPAddress;
    public static String TLPFirmware2 = ConfigKeys.TLPFirmware2;
    public static String tlpFirmware = ConfigKeys.tlpFirmware;
    public static String TLPModel2 = ConfigKeys.TLPModel2;
    public static String tlpModel = ConfigKeys.tlpModel;
    public static String tlpName = ConfigKeys.tlpName;
    public static String TLPName = ConfigKeys.TLPName;
    public static String tlpPartNumber = ConfigKeys.tlpPartNumber;
    public static String TLPPartNumber2 = ConfigKeys.TLPPartNumber2;
    public static String TLPPassword = ConfigKeys.TLPPassword;
    public static String tlpPassword = ConfigKeys.tlpPassword;
    public static String TLPTelnetPort = ConfigKeys.TLPTelnetPort;
    public static String tlpTelnetPort = ConfigKeys.tlpTelnetPort;
    public static String TLPType = ConfigKeys.TLPType;
    public static String tlpType = ConfigKeys.tlpType;
    public static String TLPWebPort = ConfigKeys.TLPWebPort;
    public static String tlpWebPort = ConfigKeys.tlpWebPort;
    public static String UserName = ConfigKeys.UserName;
    public static String Type5 = ConfigKeys.Type5;
    public static String Address3 = ConfigKeys.Address3;
    public static String AdminPassword = ConfigKeys.AdminPassword;
    public static String BuildPath = ConfigKeys.BuildPath;
    public static String BuildStatus = ConfigKeys.BuildStatus;
    public static String BuildType = ConfigKeys.BuildType;
    public static String Comments = ConfigKeys.Comments;
    public static String Id2 = ConfigKeys.Id2;
    public static String Index = ConfigKeys.Index;
    public static String LastProjectUpdate = ConfigKeys.LastProjectUpdate;
    public static String Name3 = ConfigKeys.Name3;
    public static String TelnetPort = ConfigKeys.TelnetPort;
    public static String UploadStatus = ConfigKeys.UploadStatus;
    public static String TypeMarker = ConfigKeys.TypeMarker;
    /**
     * Same string as AlphaKey, which copies ConfigKeys.CodeA; CodeB on the next line matches
     * BlueKey. CodeA2 and CodeB2 are separate fields that no key below copies.
     */
    public static String CodeA = ConfigKeys.CodeA;
    public static String CodeB = ConfigKeys.CodeB;
    /**
     * Bold2 and Italic2 are separate from Bold and Italic, which are the fields BoldKey and
     * ItalicKey copy.
     */
    public static String Bold2 = ConfigKeys.Bold2;
    /**
     * Bounds2 further down copies a different ConfigKeys field, so the two are not
     * interchangeable.
     */
    public static String Bounds = ConfigKeys.Bounds;
    public static String Comments2 = ConfigKeys.Comments2;
    public static String DaylightSavingsTime = ConfigKeys.DaylightSavingsTime;
    /**
     * DeselectedStateID2, DeselectedStateID and DeslectedStateID are three distinct fields with
     * three ConfigKeys sources, and StartValueKey copies only DeselectedStateID.
     */
    public static String DeselectedStateID2 = ConfigKeys.DeselectedStateID2;
    /**
     * Source shared by DisplayTextKey and KEY_TITLE_OVERRIDE, so those two hold the same string;
     * DisplayName2 is separate.
     */
    public static String DisplayName = ConfigKeys.DisplayName;
    public static String DisplayType = ConfigKeys.DisplayType;
    /**
     * Same string as LabelKey.
     */
    public static String DynamicText = ConfigKeys.DynamicText;
    public static String Font = ConfigKeys.Font;
    public static String CodeG2 = ConfigKeys.CodeG2;










    /**
     * HeightKey and SizeHeightKey copy ConfigKeys.Height, not this Height2.
     */
    public static String Height2 = ConfigKeys.Height2;










    public static String HwID = ConfigKeys.HwID;

    public static String Id4 = ConfigKeys.Id4;

    public static String ImageName = ConfigKeys.ImageName;







    public static String IsHardwareBased = ConfigKeys.IsHardwareBased;






    public static String Italic2 = ConfigKeys.Italic2;










    public static String Items = ConfigKeys.Items;






    public static String Left2 = ConfigKeys.Left2;





    public static String Location2 = ConfigKeys.Location2;






    public static String Name9 = ConfigKeys.Name9;


    /**
     * DirectionKey copies ConfigKeys.Orientation, not this Orientation2.
     */
    public static String Orientation2 = ConfigKeys.Orientation2;









    /**
     * Same string as DateFormatKey. The index and fallback keys beside that key are literals, not
     * copies.
     */
    public static String Pattern = ConfigKeys.Pattern;









    public static String PointSize2 = ConfigKeys.PointSize2;














    /**
     * PopupPageReferenceKey is a literal and does not take this value.
     */
    public static String PopupPageID = ConfigKeys.PopupPageID;





























    /**
     * Same string as ActionsKey; ReleaseActions further down matches SecondaryActionsKey.
     */
    public static String PressActions = ConfigKeys.PressActions;















    public static String CodeR2 = ConfigKeys.CodeR2;






























    public static String ReleaseActions = ConfigKeys.ReleaseActions;









    public static String SelectedStateID3 = ConfigKeys.SelectedStateID3;














    public static String Size2 = ConfigKeys.Size2;









    /**
     * No key further down copies these indicator fields. SliderOffsetKey, SliderSpanKey and
     * SliderMarkerKey are literals.
     */
    public static String SliderIndicatorImageID = ConfigKeys.SliderIndicatorImageID;






    public static String SliderIndicatorMaxRectHeight = ConfigKeys.SliderIndicatorMaxRectHeight;

    public static String SliderIndicatorMaxRectLeft = ConfigKeys.SliderIndicatorMaxRectLeft;

    public static String SliderIndicatorMaxRectTop = ConfigKeys.SliderIndicatorMaxRectTop;

    public static String SliderIndicatorMaxRectWidth = ConfigKeys.SliderIndicatorMaxRectWidth;

    public static String SliderIndicatorMinRectHeight = ConfigKeys.SliderIndicatorMinRectHeight;

    public static String SliderIndicatorMinRectLeft = ConfigKeys.SliderIndicatorMinRectLeft;

    public static String SliderIndicatorMinRectTop = ConfigKeys.SliderIndicatorMinRectTop;

    public static String SliderIndicatorMinRectWidth = ConfigKeys.SliderIndicatorMinRectWidth;









    public static String SliderIndicatorWidth = ConfigKeys.SliderIndicatorWidth;

    public static String SliderIndicatorHeight = ConfigKeys.SliderIndicatorHeight;









    /**
     * Same string as ItemsKey. Items above matches NestedItemsKey, and States2 is separate.
     */
    public static String States = ConfigKeys.States;







    /**
     * StrikeKey copies this field, not Strikeout2.
     */
    public static String Strikeout = ConfigKeys.Strikeout;




    public static String Style2 = ConfigKeys.Style2;


    public static String SystemFunction = ConfigKeys.SystemFunction;







    /**
     * Source of both CaptionKey and ItemSubtextKey, so both resolve to this string; Text2 is
     * separate.
     */
    public static String Text = ConfigKeys.Text;










    /**
     * Same string as AlignmentKey; TextAlignment2 is separate.
     */
    public static String TextAlignment = ConfigKeys.TextAlignment;







    /**
     * Same string as ColorObjectKey; TextColor2 is separate.
     */
    public static String TextColor = ConfigKeys.TextColor;
    public static String TimeZoneGMTMinuteOffset = ConfigKeys.TimeZoneGMTMinuteOffset;

    /**
     * Same string as InitialStartKey, whose counterpart InitialEndKey is a literal.
     */
    public static String TLPDefaultStateID = ConfigKeys.TLPDefaultStateID;

    public static String TLPImageID = ConfigKeys.TLPImageID;

    public static String TLPMaxValueImageID = ConfigKeys.TLPMaxValueImageID;

    public static String TLPMinValueImageID = ConfigKeys.TLPMinValueImageID;

    public static String TLPPressFeedbackStateID = ConfigKeys.TLPPressFeedbackStateID;

    public static String Top = ConfigKeys.Top;

    public static String TransitionDelay = ConfigKeys.TransitionDelay;

    public static String TransparentPixels = ConfigKeys.TransparentPixels;

    public static String Type2 = ConfigKeys.Type2;

    public static String Underline2 = ConfigKeys.Underline2;

    public static String Use2 = ConfigKeys.Use2;

    public static String UserId2 = ConfigKeys.UserId2;

    /**
     * Same string as LedCountKey.
     */
    public static String VolumeLEDCount = ConfigKeys.VolumeLEDCount;

    /**
     * Source of both WidthKey and SizeWidthKey; Width2 and Width3 are separate copies.
     */
    public static String Width = ConfigKeys.Width;

    public static String WindowsFamilyName2 = ConfigKeys.WindowsFamilyName2;

    /**
     * The field name differs from its ConfigKeys source, so search for the source's longer name
     * when tracing this value; the next three fields work the same way.
     */
    public static String GUICVideoConference1 = ConfigKeys.RalmetixGUICVideoConference1;

    public static String GUICVideoConference1a = ConfigKeys.RalmetixGUICVideoConference1a;

    public static String GUICVideoConference2 = ConfigKeys.RalmetixGUICVideoConference2;

    public static String GUIConfigurator = ConfigKeys.RalmetixGUIConfigurator;

    public static String WindowsStyleName2 = ConfigKeys.WindowsStyleName2;

    public static String CodeX2 = ConfigKeys.CodeX2;

    public static String CodeY2 = ConfigKeys.CodeY2;

    public static String PopupID2 = ConfigKeys.PopupID2;

    public static String GroupID2 = ConfigKeys.GroupID2;

    public static String IsPopupGroupIdValid = ConfigKeys.IsPopupGroupIdValid;

    public static String IsPopupPageIdValid = ConfigKeys.IsPopupPageIdValid;

    public static String TimeZone = ConfigKeys.TimeZone;

    /**
     * Same string as LightBarConfigKey.
     */
    public static String ConfigTLPLightBar = ConfigKeys.ConfigTLPLightBar;

    public static String TLPImageID3 = ConfigKeys.TLPImageID3;
    public static String ClockwiseNormal = ConfigKeys.ClockwiseNormal;
    public static String ClockwiseSelected = ConfigKeys.ClockwiseSelected;








    public static String CounterClockwiseNormal = ConfigKeys.CounterClockwiseNormal;





    public static String CounterClockwiseSelected = ConfigKeys.CounterClockwiseSelected;





    public static String WindowsFamilyName3 = ConfigKeys.WindowsFamilyName3;







    public static String WindowsStyleName3 = ConfigKeys.WindowsStyleName3;







    public static String Language2 = ConfigKeys.Language2;



    public static String Size3 = ConfigKeys.Size3;



    public static String EmbeddedFileName = ConfigKeys.EmbeddedFileName;



    public static String Locale = ConfigKeys.Locale;






    /**
     * FontFamilyKey copies this unnumbered field, just as FontStyleKey, FontSizeKey and
     * FontFlagsObjectKey copy WindowsStyleName, PointSize and Style. The numbered variants are not
     * used by those keys.
     */
    public static String WindowsFamilyName = ConfigKeys.WindowsFamilyName;


    public static String WindowsStyleName = ConfigKeys.WindowsStyleName;


    public static String PointSize = ConfigKeys.PointSize;



    /**
     * Also the source of KEY_PRIMARY_STYLE, so that key and FontFlagsObjectKey are equal strings.
     */
    public static String Style = ConfigKeys.Style;
































    public static String Bold = ConfigKeys.Bold;


























    public static String Italic = ConfigKeys.Italic;















    public static String Strikeout2 = ConfigKeys.Strikeout2;







    public static String Underline = ConfigKeys.Underline;







    public static String ActionType = ConfigKeys.ActionType;









    public static String BlinkRate = ConfigKeys.BlinkRate;






    public static String DelayInMinSec = ConfigKeys.DelayInMinSec;
























    /**
     * Same string as StartValueKey; SelectedStateID further down matches EndValueKey.
     */
    public static String DeselectedStateID = ConfigKeys.DeselectedStateID;
















    public static String GroupID = ConfigKeys.GroupID;

    public static String IfNotOnCurrentPage = ConfigKeys.IfNotOnCurrentPage;


















    public static String OtherStateID = ConfigKeys.OtherStateID;








    public static String PageID = ConfigKeys.PageID;








    public static String PopupID = ConfigKeys.PopupID;








    public static String SelectedStateID = ConfigKeys.SelectedStateID;



























    public static String SoundIndex = ConfigKeys.SoundIndex;

    public static String StateID = ConfigKeys.StateID;

    /**
     * Same string as StepSizeKey.
     */
    public static String Step = ConfigKeys.Step;


























    public static String Timeout = ConfigKeys.Timeout;


















    public static String UserId = ConfigKeys.UserId;



















    public static String Value2 = ConfigKeys.Value2;

    public static String Type3 = ConfigKeys.Type3;

    public static String Height = ConfigKeys.Height;
    public static String Index2 = ConfigKeys.Index2;

    public static String Left = ConfigKeys.Left;
    public static String Top2 = ConfigKeys.Top2;
    public static String Width2 = ConfigKeys.Width2;
    public static String Comments3 = ConfigKeys.Comments3;

    /**
     * Copies its own ConfigKeys field of this exact spelling, so it is not the same field as
     * DeselectedStateID.
     */
    public static String DeslectedStateID = ConfigKeys.DeslectedStateID;
    public static String Id5 = ConfigKeys.Id5;






    public static String LayoutHashCode2 = ConfigKeys.LayoutHashCode2;






    public static String Name8 = ConfigKeys.Name8;






    public static String SelectedStateID2 = ConfigKeys.SelectedStateID2;






    public static String TransitionDelay2 = ConfigKeys.TransitionDelay2;






    public static String UserId3 = ConfigKeys.UserId3;





                                                                                                            public static String BackgroundImageAlignment = ConfigKeys.BackgroundImageAlignment;






    public static String CreationDate = ConfigKeys.CreationDate;








    public static String TLPImageID2 = ConfigKeys.TLPImageID2;









    public static String Controls = ConfigKeys.Controls;







    public static String GroupName = ConfigKeys.GroupName;







    public static String GroupID3 = ConfigKeys.GroupID3;







    public static String IsGroupValid = ConfigKeys.IsGroupValid;

    public static String Modal = ConfigKeys.Modal;

    public static String ApplicationBuildVersionInfo = ConfigKeys.ApplicationBuildVersionInfo;











    public static String ApplicationCategory = ConfigKeys.ApplicationCategory;








    public static String Comments4 = ConfigKeys.Comments4;








    public static String CreationDate2 = ConfigKeys.CreationDate2;








    public static String DefaultPage = ConfigKeys.DefaultPage;








    public static String EnableOfflinePage = ConfigKeys.EnableOfflinePage;








    /**
     * Same string as AddressKey, not as addressKey or Address.
     */
    public static String Id = ConfigKeys.Id;








    public static String Language = ConfigKeys.Language;







    public static String LayoutHashCode = ConfigKeys.LayoutHashCode;








    public static String Name2 = ConfigKeys.Name2;








    public static String NonDefaultFontResources = ConfigKeys.NonDefaultFontResources;








    public static String OfflinePageID = ConfigKeys.OfflinePageID;







    public static String Pages = ConfigKeys.Pages;







    public static String PagesLayoutHashCode = ConfigKeys.PagesLayoutHashCode;







    public static String Panels = ConfigKeys.Panels;







    public static String PlatformType2 = ConfigKeys.PlatformType2;








    public static String PopupPages = ConfigKeys.PopupPages;







    public static String PopupPagesLayoutHashCode = ConfigKeys.PopupPagesLayoutHashCode;








    public static String RevisionDate = ConfigKeys.RevisionDate;








    public static String SchemaVersion2 = ConfigKeys.SchemaVersion2;







    public static String SideButtons = ConfigKeys.SideButtons;







    public static String SideButtonsLayoutHashCode = ConfigKeys.SideButtonsLayoutHashCode;








    public static String Skin = ConfigKeys.Skin;







    public static String SoundList = ConfigKeys.SoundList;








    public static String SyncLocalActions = ConfigKeys.SyncLocalActions;







    public static String Id7 = ConfigKeys.Id7;
    public static String Name6 = ConfigKeys.Name6;



    /**
     * Same string as RedKey; CodeG further down matches GreenKey. CodeR2 and CodeG2 are separate
     * fields that no key copies.
     */
    public static String CodeR = ConfigKeys.CodeR;


    public static String CodeB2 = ConfigKeys.CodeB2;


    public static String CodeG = ConfigKeys.CodeG;


    public static String CodeA2 = ConfigKeys.CodeA2;


    public static String Font2 = ConfigKeys.Font2;







    public static String Id3 = ConfigKeys.Id3;



    public static String Index3 = ConfigKeys.Index3;



    public static String Name7 = ConfigKeys.Name7;






    public static String Text2 = ConfigKeys.Text2;






    public static String TextAlignment2 = ConfigKeys.TextAlignment2;






    public static String TextColor2 = ConfigKeys.TextColor2;






    public static String TLPBlinkingImageID = ConfigKeys.TLPBlinkingImageID;








    public static String TLPImageID4 = ConfigKeys.TLPImageID4;






    public static String TLPPressFeedbackBlinkingImageID = ConfigKeys.TLPPressFeedbackBlinkingImageID;






    public static String TLPPressFeedbackImageID = ConfigKeys.TLPPressFeedbackImageID;






    public static String Address2 = ConfigKeys.Address2;



    public static String Name10 = ConfigKeys.Name10;
    public static String TelnetPort2 = ConfigKeys.TelnetPort2;
    public static String WebPort = ConfigKeys.WebPort;
    public static String Password = ConfigKeys.Password;

    public static String HostAddress = ConfigKeys.HostAddress;
    public static String Telnet = ConfigKeys.Telnet;
    public static String Rooms = ConfigKeys.Rooms;
    public static String Rooms2 = ConfigKeys.Rooms2;
    public static String version = ConfigKeys.version;
    public static String ConfigFileName2 = ConfigKeys.ConfigFileName2;
    public static String ConfigHostAddress = ConfigKeys.ConfigHostAddress;
    public static String Controller3 = ConfigKeys.Controller3;


    public static String ControllerFirmware2 = ConfigKeys.ControllerFirmware2;


    public static String ControllerModel2 = ConfigKeys.ControllerModel2;


    public static String ControllerName = ConfigKeys.ControllerName;




    public static String ControllerPartNumber = ConfigKeys.ControllerPartNumber;


    public static String FileName = ConfigKeys.FileName;


    public static String GUIDesignerProjectVersion = ConfigKeys.GUIDesignerProjectVersion;


    public static String GUIDesignerVersion = ConfigKeys.GUIDesignerVersion;


    public static String IgnoreControllerDetails = ConfigKeys.IgnoreControllerDetails;


    public static String IgnoreControllerLinkLicense = ConfigKeys.IgnoreControllerLinkLicense;


    public static String IgnoreTLPDetails = ConfigKeys.IgnoreTLPDetails;








    public static String Name4 = ConfigKeys.Name4;

    public static String TLP = ConfigKeys.TLP;
    public static String TLPFirmware = ConfigKeys.TLPFirmware;
    public static String TLPModel = ConfigKeys.TLPModel;
    public static String TLPPartNumber = ConfigKeys.TLPPartNumber;
    /**
     * Like the video-conference fields above, its ConfigKeys source has a longer name than the
     * field.
     */
    public static String ControlForWeb = ConfigKeys.RalmetixControlForWeb;
    public static String ConfigFileName = ConfigKeys.ConfigFileName;
    public static String FriendlyName = ConfigKeys.FriendlyName;


    public static String GCPro = ConfigKeys.GCPro;
    public static String GlobalConfiguratorProjectVersion = ConfigKeys.GlobalConfiguratorProjectVersion;
    public static String GlobalConfiguratorVersion = ConfigKeys.GlobalConfiguratorVersion;


    public static String Name5 = ConfigKeys.Name5;
    public static String Panels2 = ConfigKeys.Panels2;

    public static String Address = ConfigKeys.Address;
    public static String Bezel = ConfigKeys.Bezel;
    public static String Bounds2 = ConfigKeys.Bounds2;
    public static String BoxID = ConfigKeys.BoxID;





    public static String Buttons = ConfigKeys.Buttons;
    public static String ConfigToolID = ConfigKeys.ConfigToolID;

    public static String Controller2 = ConfigKeys.Controller2;


    public static String DefaultText = ConfigKeys.DefaultText;


    public static String Delta = ConfigKeys.Delta;


    public static String Directory = ConfigKeys.Directory;


    public static String DisplayName2 = ConfigKeys.DisplayName2;


    public static String EncoderKnobs = ConfigKeys.EncoderKnobs;


    public static String FactorX = ConfigKeys.FactorX;


    public static String FactorY = ConfigKeys.FactorY;


    public static String FileName2 = ConfigKeys.FileName2;


    public static String GlobalClickSound = ConfigKeys.GlobalClickSound;


    public static String Group = ConfigKeys.Group;


    public static String GUICVersion = ConfigKeys.GUICVersion;

    public static String Height3 = ConfigKeys.Height3;

    public static String HwID2 = ConfigKeys.HwID2;

    public static String Id6 = ConfigKeys.Id6;

    public static String ImageName2 = ConfigKeys.ImageName2;

    /**
     * Same string as EnabledKey. KEY_ENABLED takes AppStrings.EnabledKey instead, so the two
     * enabled keys need not match.
     */
    public static String IsEnabled = ConfigKeys.IsEnabled;

    public static String IsHardButton = ConfigKeys.IsHardButton;

    public static String IsHardwareBased2 = ConfigKeys.IsHardwareBased2;

    public static String IsPrimary = ConfigKeys.IsPrimary;

    public static String IsVisible = ConfigKeys.IsVisible;
    public static String IsVTLPEnabled = ConfigKeys.IsVTLPEnabled;

    public static String Layout = ConfigKeys.Layout;

    /**
     * LightBar backs LightBarLabel and LightBarColor backs LightBarTypeValue.
     */
    public static String LightBar = ConfigKeys.LightBar;

    public static String LightBarColor = ConfigKeys.LightBarColor;

    /**
     * Same string as PositionKey; Location2 is separate.
     */
    public static String Location = ConfigKeys.Location;

    /**
     * Source of TitleKey, ItemLabelKey and KEY_TITLE, so all three are the same string.
     */
    public static String Name = ConfigKeys.Name;

    public static String OfflinePageId = ConfigKeys.OfflinePageId;

    public static String PageBounds = ConfigKeys.PageBounds;

    public static String PartNumber = ConfigKeys.PartNumber;

    public static String PlatformType = ConfigKeys.PlatformType;

    public static String PressFeedback = ConfigKeys.PressFeedback;

    public static String RepeatRate = ConfigKeys.RepeatRate;

    public static String SchemaVersion = ConfigKeys.SchemaVersion;

    /**
     * Same string as SizeKey; Size2 and Size3 are separate.
     */
    public static String Size = ConfigKeys.Size;

    public static String Sliders = ConfigKeys.Sliders;

    public static String SoundName = ConfigKeys.SoundName;

    public static String StateOff = ConfigKeys.StateOff;

    public static String StateOn = ConfigKeys.StateOn;

    public static String States2 = ConfigKeys.States2;

    public static String SystemID = ConfigKeys.SystemID;

    public static String ThumbChangeInterval = ConfigKeys.ThumbChangeInterval;

    public static String ThumbSnapInterval = ConfigKeys.ThumbSnapInterval;

    public static String TLP2 = ConfigKeys.TLP2;

    public static String Use = ConfigKeys.Use;

    public static String Value = ConfigKeys.Value;

    public static String Version = ConfigKeys.Version;

    public static String VTLPSubBoxID = ConfigKeys.VTLPSubBoxID;

    public static String Width3 = ConfigKeys.Width3;

    public static String CodeX = ConfigKeys.CodeX;

    public static String CodeY = ConfigKeys.CodeY;

    public static String HorizontalResolution = ConfigKeys.HorizontalResolution;

    public static String VerticalResolution = ConfigKeys.VerticalResolution;

    public static String Type4 = ConfigKeys.Type4;

    public static String Orientation = ConfigKeys.Orientation;

    /**
     * Same string as KEY_CATEGORY; PlatformType is a separate field.
     */
    public static String Platform = ConfigKeys.Platform;

    /**
     * The keys of a control's profile that ControlModel reads. Where ConfigKeys holds the word,
     * the key is its copy.
     */
    public static String TitleKey = ConfigKeys.Name;
    /**
     * CaptionKey and ItemSubtextKey both copy ConfigKeys.Text, and TitleKey and ItemLabelKey both
     * copy ConfigKeys.Name. A lookup with either name of a pair therefore reads the same entry.
     */
    public static String CaptionKey = ConfigKeys.Text;
    public static String PageIdKey = ConfigKeys.PageID;
    public static String EnabledKey = ConfigKeys.IsEnabled;
    /**
     * Copied from AppStrings rather than ConfigKeys.
     */
    public static String HiddenKey = AppStrings.HiddenKey;
    /**
     * A literal, so renaming a ConfigKeys field leaves it unchanged.
     */
    public static String LockModeKey = "LockMode";
    public static String DisplayTextKey = ConfigKeys.DisplayName;
    public static String LabelKey = ConfigKeys.DynamicText;
    public static String AddressKey = ConfigKeys.Id;
    /**
     * ConfigKeys.Type has no same-named copy in this class, and KEY_TYPE copies it as well.
     */
    public static String TypeKey = ConfigKeys.Type;
    /**
     * Literal keys; their values are exactly the strings shown.
     */
    public static String ExtraAKey = "ExtraA";
    public static String ExtraCKey = "ExtraC";
    public static String ExtraEKey = "ExtraE";
    public static String StartValueKey = ConfigKeys.DeselectedStateID;
    public static String EndValueKey = ConfigKeys.SelectedStateID;
    public static String InitialStartKey = ConfigKeys.TLPDefaultStateID;
    /**
     * A literal, while InitialStartKey copies ConfigKeys, so a change to the ConfigKeys naming
     * moves only the start key.
     */
    public static String InitialEndKey = "TLPSelectedStateID";
    public static String PositionXKey = ConfigKeys.Left;
    public static String PositionYKey = ConfigKeys.Top;
    public static String WidthKey = ConfigKeys.Width;
    public static String HeightKey = ConfigKeys.Height;
    public static String AlignmentKey = ConfigKeys.TextAlignment;
    public static String ActionsKey = ConfigKeys.PressActions;
    public static String SecondaryActionsKey = ConfigKeys.ReleaseActions;
    public static String ItemsKey = ConfigKeys.States;
    public static String NestedItemsKey = ConfigKeys.Items;
    public static String ItemLabelKey = ConfigKeys.Name;
    public static String ItemSubtextKey = ConfigKeys.Text;
    public static String TextObjectKey = ConfigKeys.Font;
    public static String FontFamilyKey = ConfigKeys.WindowsFamilyName;
    public static String FontStyleKey = ConfigKeys.WindowsStyleName;
    public static String FontSizeKey = ConfigKeys.PointSize;
    public static String FontFlagsObjectKey = ConfigKeys.Style;
    public static String BoldKey = ConfigKeys.Bold;
    public static String ItalicKey = ConfigKeys.Italic;
    public static String UnderlineKey = ConfigKeys.Underline;
    public static String StrikeKey = ConfigKeys.Strikeout;
    public static String ColorObjectKey = ConfigKeys.TextColor;
    public static String AlphaKey = ConfigKeys.CodeA;
    public static String RedKey = ConfigKeys.CodeR;
    public static String GreenKey = ConfigKeys.CodeG;
    public static String BlueKey = ConfigKeys.CodeB;
    public static String GaugeTypeKey = ConfigKeys.DisplayType;
    public static String DirectionKey = ConfigKeys.Orientation;
    public static String LedCountKey = ConfigKeys.VolumeLEDCount;
    public static String StepSizeKey = ConfigKeys.Step;
    /**
     * Range and zone-limit keys, all written as literals.
     */
    public static String MinimumKey = "Minimum";
    public static String MaximumKey = "Maximum";
    public static String LabelOffsetXKey = "LabelOffsetX";
    public static String LabelOffsetYKey = "LabelOffsetY";
    public static String ZoneOneLimitKey = "ZoneOneLimit";
    public static String ZoneTwoLimitKey = "ZoneTwoLimit";
    public static String ZoneThreeLimitKey = "ZoneThreeLimit";
    /**
     * Literals, separate from the SliderIndicator fields copied above.
     */
    public static String SliderOffsetKey = "SliderOffset";
    public static String SliderSpanKey = "SliderSpan";
    public static String SliderMarkerKey = "SliderMarker";
    public static String DateFormatKey = ConfigKeys.Pattern;
    /**
     * Literal keys that go with DateFormatKey. The fallback key holds a different literal from the
     * index key.
     */
    public static String DateFormatIndexKey = "PatternIndex";
    public static String DateFormatIndexFallbackKey = "DefaultPatternIndex";
    public static String DateTimeExtraKey = "DateTimeKind";
    /**
     * A literal, separate from PopupPageID and PopupID.
     */
    public static String PopupPageReferenceKey = "PopupPageReference";
    public static String ObjectTypeNameKey = ConfigKeys.TypeMarker;
    /**
     * Copies ConfigKeys.LightBarColor, the same source as the LightBarColor field. Its name ends
     * in Value where its neighbours end in Key.
     */
    public static String LightBarTypeValue = ConfigKeys.LightBarColor;
    public static String IsLightBarKey = "IsLightBar";
    public static String LightBarConfigKey = ConfigKeys.ConfigTLPLightBar;
    public static String LightBarLabel = ConfigKeys.LightBar;
    /**
     * SizeWidthKey and SizeHeightKey equal WidthKey and HeightKey, so the strings alone cannot
     * tell them apart.
     */
    public static String SizeKey = ConfigKeys.Size;
    public static String SizeWidthKey = ConfigKeys.Width;
    public static String SizeHeightKey = ConfigKeys.Height;
    /**
     * Copies ConfigKeys.Location, not Location2.
     */
    public static String PositionKey = ConfigKeys.Location;
    /**
     * Font family names held as literals beside the font keys.
     */
    public static String SymbolFont = "Symbol";
    public static String WebdingsFont = "Webdings";
    public static String WingdingsFont = "Wingdings";
    public static String MarlettFont = "Marlett";

    /**
     * The result extras of the add-room wizard: the controller's host, its LAN settings and its
     * product id.
     */
    public static String HOST = AppStrings.HostLabel;
    /**
     * Field names and values differ here; for example, SECURITY_USER holds "AvLanAddress". Search
     * the code by field name and stored data by the literal.
     */
    public static String SECURITY_HOST = "LanHostName";
    public static String SECURITY_USER = "AvLanAddress";
    public static String SECURITY_HOST_ENABLED = "WiredEnabled";
    public static String SECURITY_USER_ENABLED = "WirelessEnabled";
    public static String PRODUCT_ID = "ProductID";

    /**
     * The keys of an application entry in a controller's project.
     */
    public static String KEY_TITLE_OVERRIDE = ConfigKeys.DisplayName;
    /**
     * Same string as TitleKey and ItemLabelKey, while KEY_TITLE_OVERRIDE equals DisplayTextKey.
     */
    public static String KEY_TITLE = ConfigKeys.Name;
    /**
     * From here down, the keys without a ConfigKeys or AppStrings source are literals.
     */
    public static String KEY_SUMMARY = "Description";
    public static String KEY_IMAGE_URL = "ImageUrl";
    public static String KEY_LINK_URL = "LinkUrl";
    public static String KEY_ICON_URL = "IconUrl";
    public static String KEY_BADGE_TEXT = "Badge";
    public static String KEY_FOOTER_TEXT = "Footer";
    public static String KEY_BRAND_NAME = "Brand";
    /**
     * Copies ConfigKeys.Platform.
     */
    public static String KEY_CATEGORY = ConfigKeys.Platform;
    public static String KEY_DATE_LABEL = "Date";
    /**
     * Same string as TypeKey; KEY_RAW_TYPE copies ConfigKeys.PartNumber.
     */
    public static String KEY_TYPE = ConfigKeys.Type;
    public static String KEY_RAW_TYPE = ConfigKeys.PartNumber;
    /**
     * A literal without the KEY_ prefix its neighbours carry.
     */
    public static String OUTPUT_TYPE = "Output";
    /**
     * Same string as FontFlagsObjectKey; KEY_SECONDARY_STYLE is a literal.
     */
    public static String KEY_PRIMARY_STYLE = ConfigKeys.Style;
    public static String KEY_SECONDARY_STYLE = "SecondaryStyle";
    /**
     * Copied from AppStrings, not from ConfigKeys.IsEnabled, so it need not equal EnabledKey.
     */
    public static String KEY_ENABLED = AppStrings.EnabledKey;
    /**
     * Literal keys.
     */
    public static String KEY_FEATURED = "Featured";
    public static String KEY_PINNED = "Pinned";
}
