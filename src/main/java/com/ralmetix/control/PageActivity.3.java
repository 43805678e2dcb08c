package com.ralmetix.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import unnamed.ActionCodes;
import unnamed.ActionNames;
import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.BaseActivity;
import unnamed.ConnectionProfile;
import unnamed.ControlAction;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.HostSettings;
import unnamed.KeyFile;
import unnamed.ListItem;
import unnamed.LocalBroadcaster;
import unnamed.RemoteServiceClient;
import unnamed.Resolution;
import unnamed.ResourcePackage;
import unnamed.ScreenUtils;
import unnamed.ServiceBase;
import unnamed.Strings;
import unnamed.TouchGestureDetector;

public class PageActivity extends BaseActivity {
    public double horizontalScale;
    public String pageName;
    public NavigationView navView;
    public Toolbar toolbar;
    public ServiceBase service;
    public FrameLayout overlayLayout;
    public LocalBroadcaster eventBroadcaster;
    public double verticalScale;
    public BroadcastReceiver eventReceiver;
    public IntentFilter eventFilter;
    public Button pressedButton;
    public View contentView;
    public ViewGroup rootGroup;
    public View.OnClickListener controlClickHandler;
    public ViewGroup pageGroup;
    public TouchGestureDetector gestureDetector;
    public Timer clockTimer;
    public ViewGroup controlsGroup;
    public ServiceBase remoteService;
    public Timer statusTimer;
    public LocalBroadcaster localBroadcaster;
    public BroadcastReceiver dataReceiver;
    public Timer hideTimer2;
    public long lastTouchTime;
    public ScaleGestureDetector zoomDetector;
    public float lastZoomScale;
    public long lastEventTime;
    public int pageState = 0;
    public int profileIndex = -1;
    public List<KeyFile> projectFilesList = new ArrayList<>();
    public boolean connected = false;
    public boolean paused = false;
    public final IntentFilter dataAccessIntentFilter = new IntentFilter(Strings.DataRefreshSignal);
    public boolean dataReceiverRegistered = false;
    public boolean busyFlag = false;
    public int touchCount;
    public int displayMode;
    public int connectionMode;
    public int connectionStage;
    public int retryCount;
    public View.OnTouchListener overlayTouchHandler;
    public float touchStartX;
    public float touchStartY;
    public View.OnTouchListener controlTouchHandler;
    public HashMap<String, FrameLayout> switchPanels2;
    public List<String> indexedPages;
    public List<Integer> idList;
    public List<Integer> indexList2;
    public List<ListItem> listItems;
    public HashMap<Long, ImageView> monitorMap;
    public HashMap<Long, ImageView> autoLabels;
    public Boolean hasOverlay2;
    public Boolean hasCachedLayout;
    public Boolean booleanFlag2;
    public boolean isFullScreen;
    public boolean isVisible;
    public boolean waitingForHost;
    public boolean waitingForLogin;
    public boolean pagesLoaded;
    public boolean layoutDone;
    public FrameLayout rootFrame;
    public int layoutOffset;
    public float densityScale;
    public int pageWidth;
    public int pageHeight;
    public int outlineLeft;
    public int outlineTop;
    public int outlineRight;
    public int screenWidthPx;
    public int screenHeightPx;
    public float viewOffsetX;
    public float viewOffsetY;
    public View.OnTouchListener sliderTouchHandler;
    public ArrayList<MediaPlayer> audioEffectList;
    public HashMap<Integer, String> staticLabels;
    public int systemVolumeLevel;
    public long lastClickTime;
    public boolean audioSessionActive;
    public boolean initialized;
    public boolean awaitingClick;
    public boolean useStaticLabels;
    public NavigationView.c menuListener;
    public boolean controlsExpanded;
    public boolean findingFile;
    public Rect safeInsets;
    public int minWidth;
    public int buttonHeight;
    public boolean immersive;
    public boolean cutoutHandled;
    public float pinchScale;
    public float zoomScale;

    /**
     * Identity of a control, kept as the tag of its view
     */
    public class ControlSnapshot {
        public boolean linkFlag = true;
        public ControlModel.ControlType type;
        public int uniqueId;
        public boolean statusFlag;

        /**
         * statusFlag is copied from hiddenFlag once, so it does not follow later changes to the
         * model.
         */
        public ControlSnapshot(ControlModel item) {
            type = item.type;
            uniqueId = item.getUniqueId();
            statusFlag = item.hiddenFlag;
        }
    }

    public class RectOutlineProvider extends ViewOutlineProvider {
        public RectOutlineProvider() {}

        @Override
        public void getOutline(View view, Outline outline) {
            PageActivity activity = PageActivity.this;
            // The outline fields are read each time the outline is requested, so the rectangle
            // uses their current values.
            outline.setRect(activity.outlineLeft, activity.outlineTop, activity.outlineRight, activity.outlineBottom);
        }
    }

    public class HeadsetReceiver extends BroadcastReceiver {
        public HeadsetReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A plug event with state 0 is handled like audio becoming noisy. A plug with any
            // other state, including a missing one read as -1, is ignored, as is every other
            // action.
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra(Strings.HeadsetState, -1);
                boolean wasConnected = state != 0;
                if (wasConnected) return;
            } else if (!action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                return;
            }
            PageActivity.applyOverlayFlag(PageActivity.this, true);
        }
    }

    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public PinchZoomListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            PageActivity.applyZoomScale(PageActivity.this, detector.getScaleFactor());
            boolean zoomedOut = AppSettings.isZoomedOut();
            // The zoomed-out setting only turns on below 0.75 and only turns off above 1.25, so a
            // scale wandering between the two never flips it back and forth. updateSessionState
            // runs only when the setting actually changes.
            if (PageActivity.getZoomScale(PageActivity.this) < 0.75F) {
                // Pinched in far enough to switch to the zoomed-out view
                if (zoomedOut) {
                    return true;
                }
                AppSettings.setZoomedOut(true);
            } else {
                // Pinched out far enough to leave the zoomed-out view
                if (!(PageActivity.getZoomScale(PageActivity.this) > 1.25F) || !zoomedOut) {
                    return true;
                }
                AppSettings.setZoomedOut(false);
            }
            PageActivity.this.updateSessionState();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true here lets the detector go on to deliver onScale events.
            return true;
        }
    }

    /**
     * This gesture handler responds to only a single tap action
     */
    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        public TapListener() {}

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true from onDown keeps the detector tracking the gesture. With false, the
            // later tap callbacks are not delivered.
            return true;
        }
    }

    /**
     * Dispatches an intent according to the action code named in its extras
     */
    public void handleIntent(Intent intent) {
        System.currentTimeMillis();
        String code = intent.getStringExtra(Strings.ActionCodeExtra);
        int actionCode;
        if (ActionCodes.codes.containsKey(code)) {
            actionCode = ActionCodes.codes.get(code).intValue();
        } else {
            actionCode = -1;
        }
        // Code 27 drives the clock. Codes missing from ActionCodes become -1 and fall to the
        // default, which does nothing.
        if (actionCode != 27) {
            switch (actionCode) {
                case 0:
                case 1:
                    {
                        intent.getIntExtra(Strings.RoomIndex, -1);
                        intent.getIntExtra(Strings.ExtraState, 0);
                        intent.getIntExtra(Strings.HeadsetState, -1);
                        handleButtonActionIntent(intent);
                        break;
                    }
                case 2:
                    handleLevelIntent(intent);
                    break;
                case 3:
                    handleSliderIntent(intent);
                    break;
                case 4:
                    handleMonitorIntent(intent);
                    break;
                case 5:
                    handleHostIntent(intent);
                    break;
                case 6:
                    applyLevelUpdates(intent);
                    break;
                case 7:
                    handleMatrixIntent(intent);
                    break;
                case 8:
                    handleDialogIntent(intent);
                    break;
                case 9:
                    {
                        intent.getIntExtra(Strings.RoomIndex, -1);
                        intent.getStringExtra(Strings.ExtraText);
                        handleTextIntent(intent);
                        break;
                    }
                case 10:
                    {
                        int pageId = intent.getIntExtra(Strings.RoomIndex, -1);
                        ResourcePackage activePackage = ControlApplication.getActivePackage();
                        // The page state is only refreshed when the id actually changes.
                        if (activePackage.currentId != pageId) {
                            activePackage.currentId = pageId;
                            refreshState();
                        }
                        break;
                    }
                case 11:
                    refreshPage();
                    break;
                case 12:
                    {
                        int popupId = intent.getIntExtra(Strings.RoomIndex, -1);
                        String popupAction = intent.getStringExtra(Strings.ExtraPopupAction);
                        // Any action other than show or hide breaks out without calling
                        // reorderPages.
                        if (popupAction.equals(Strings.PopupShow)) {
                            showPopup(popupId, 0);
                        } else {
                            if (!popupAction.equals(Strings.PopupHide)) {
                                break;
                            }
                            closePopup(popupId);
                        }
                        reorderPages();
                        break;
                    }
                case 13:
                    showNotification(intent.getStringExtra(Strings.ExtraNotification));
                    break;
                case 14:
                    // A message without a type defaults to 1, and one without a duration defaults
                    // to 0.
                    showMessage(intent.getStringExtra(Strings.ExtraMessage), intent.getIntExtra(Strings.ExtraMessageType, 1), intent.getIntExtra(Strings.ExtraMessageDuration, 0));
                    break;
                default:
                    break;
            }
        } else {
            handleClockIntent(intent);
        }
        System.currentTimeMillis();
    }

    /**
     * Recomputes minWidth for landscape and buttonHeight for portrait from the safe insets. Both
     * are reset first so a value from the other orientation does not linger.
     */
    public void updateBarSizes() {
        minWidth = 0;
        buttonHeight = 0;
        Rect insets = ControlApplication.getSafeInsets(this);
        safeInsets = insets;
        // Only one branch can run, so a square screen leaves both values at 0.
        if (ControlApplication.screenWidth > ControlApplication.screenHeight) {
            // Landscape mode
            int width;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Before API 30 the larger of the horizontal and vertical inset spans is used.
                // Math.min(0, ...) only shifts the span when left or top is negative. With left 0,
                // right 80 and no vertical insets, width is 80.
                int leftShift = Math.min(0, insets.left);
                Rect bounds = safeInsets;
                int rightExtent = Math.abs(Math.max(bounds.left, bounds.right) - leftShift);
                int topShift = Math.min(0, safeInsets.top);
                Rect verticalBounds = safeInsets;
                width = Math.max(rightExtent, Math.abs(Math.max(verticalBounds.top, verticalBounds.bottom) - topShift));
            } else {
                width = Math.abs(insets.width());
            }
            minWidth = width;
        }
        // In portrait, buttonHeight comes from the insets: before API 30 the larger of their width
        // and bottom, otherwise their height.
        if (ControlApplication.screenWidth < ControlApplication.screenHeight) {
            // Portrait mode
            buttonHeight = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? Math.max(Math.abs(safeInsets.width()), Math.abs(safeInsets.bottom))
                    : Math.abs(safeInsets.height());
        }
    }

    /**
     * Returns the activity to its starting state. A pending click is cleared first, while
     * awaitingClick is still set, and displayMode ends at 2.
     */
    public void resetState() {
        if (awaitingClick) {
            clearPendingFlag(true);
        }
        initialized = false;
        isVisible = false;
        isFullScreen = false;
        pagesLoaded = false;
        layoutDone = false;
        connectionStage = 0;
        retryCount = 0;
        touchCount = 0;
        loadMonitors();
        displayMode = 2;
        pageState = 0;
    }

    /**
     * Instruct the activity to start repeatedly sending a button down command
     */
    public void startButtonRepeat() {
        // A non-null timer means repeating has already started, so a second call does not add
        // another.
        if (this.hideTimer2 == null) {
            Button button = pressedButton;
            // Only Button controls auto-repeat
            if (button != null && ((ControlSnapshot) button.getTag()).type == ControlModel.ControlType.Button) {
                this.hideTimer2 = new Timer("ButtonRepeatTimer");
                // We need to run this on the UI thread
                Runnable pieBtnTouched = new Runnable() {
                    @Override
                    public void run() {
                        PageActivity activity = PageActivity.this;
                        Button button = activity.pressedButton;
                        // Once pressedButton is cleared, the next tick cancels repeating instead
                        // of sending.
                        if (button != null) {
                            ControlModel pressedControl = activity.findControl(button);
                            PageActivity.this.refreshItems(pressedControl, true);
                        } else {
                            activity.cancelStatusTicker();
                        }
                    }
                };
                // styleType is used as the repeat period in milliseconds, and the first repeat
                // comes after one period. At 0 or less the timer exists but nothing is scheduled,
                // and since hideTimer2 stays set, later calls do nothing.
                int delayTime = findControl(pressedButton).styleType;
                if (delayTime > 0) {
                    Timer repeatTimer = this.hideTimer2;
                    TimerTask repeatTask = new TimerTask() {
                        @Override
                        public void run() {
                            PageActivity.this.runOnUiThread(pieBtnTouched);
                        }
                    };
                    long delay;
                    long period = delay = delayTime;
                    repeatTimer.scheduleAtFixedRate(repeatTask, delay, period);
                }
            }
        }
    }

    /**
     * Update the accessibility description for the specified control item
     */
    public void updateContentDescription(ImageView titleImageView, ControlModel item) {
        int focusState = item.value;
        if (titleImageView != null) {
            // For title "Volume", displayText "Main" and value 40, this reads "Volume Main 40%".
            // AppStrings.MutedKey is appended when the control is in its active state.
            String stateMessage = String.format("%s %s %d%%", item.title, item.displayText, Integer.valueOf(focusState));
            if (item.hasActiveState()) {
                stateMessage = stateMessage + String.format(" %s", AppStrings.MutedKey);
            }
            titleImageView.setContentDescription(stateMessage);
            // When leftPadding names a different view, that view gets the same description.
            if (item.leftPadding != titleImageView.getId()) {
                ImageView levelImageView = (ImageView) findViewById(item.leftPadding);
                if (levelImageView != null) {
                    levelImageView.setContentDescription(stateMessage);
                }
            }
        }
    }

    public FrameLayout getOrCreateItemLayout(ListItem item) {
        String itemIndex = Integer.toString(item.id);
        FrameLayout frameLayout;
        // Panels are cached by the decimal form of the item id, so a second call returns the same
        // panel. When no control is found on the current page, null is returned and nothing is
        // cached.
        if (!switchPanels2.containsKey(itemIndex)) {
            ResourcePackage primaryPackage = ControlApplication.primaryPackage;
            long currentId = primaryPackage.currentId;
            ControlModel control;
            if (item.useName) {
                control = primaryPackage.findByName(currentId, item.name);
            } else {
                control = primaryPackage.findById(currentId, item.id);
            }
            if (control == null) {
                if (item.useName) {
                    control = primaryPackage.findByName(currentId, item.name);
                } else {
                    control = primaryPackage.findById(currentId, item.id);
                }
            }
            if (control == null) {
                return null;
            }
            frameLayout = createPanel(item, control);
            frameLayout.setOnTouchListener(overlayTouchHandler);
            switchPanels2.put(itemIndex, frameLayout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 30);
            layoutFrame(overlayLayout, control, params);
            int[] posArray = new int[2];
            contentView.getLocationOnScreen(posArray);
            int panelX = posArray[0];
            int panelY = posArray[1];
            getTopInset();
            int bottomY = posArray[1];
        } else {
            frameLayout = switchPanels2.get(itemIndex);
        }
        return frameLayout;
    }

    /**
     * Runs either the primary or the secondary actions of the control
     */
    public void refreshItems(ControlModel control, boolean flag) {
        List<ControlAction> items;
        if (flag) {
            items = control.actions;
        } else {
            items = control.secondaryActions;
        }
        // The pending id lists are cleared whenever there are actions, even when one of the checks
        // below then returns early.
        if (items.size() > 0) {
            idList.clear();
            indexList2.clear();
        }
        // hasCachedLayout, booleanFlag2 and hasOverlay2 are Boolean objects unboxed here, so they
        // must be set before this runs.
        if (hasCachedLayout) {
            return;
        }
        if (booleanFlag2) {
            return;
        }
        if (busyFlag) {
            return;
        }
        boolean hasToggled = dispatchActions(items);
        // A page switch takes precedence and refreshes everything. A plain reorder is done only
        // otherwise.
        if (hasOverlay2) {
            refreshState();
        } else if (hasToggled) {
            reorderPages();
        }
    }

    /**
     * Starts the once-a-second clock and draws it at once, so it is not blank until the first
     * tick. Does nothing while clockTimer is already set.
     */
    public void startClock() {
        if (clockTimer == null) {
            updateClock();
            clockTimer = new Timer("DigitalClock");
            Runnable clockTick = new Runnable() {
                @Override
                public void run() {
                    PageActivity.this.updateClock();
                }
            };
            // Start at the next full second
            int delay = 999 - Calendar.getInstance().get(Calendar.MILLISECOND);
            // The first tick waits for the next whole second and then repeats every 1000 ms. At
            // 250 ms past the second the delay is 749 ms. Ticks arrive on the timer thread, so the
            // update is posted to the UI thread.
            clockTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    PageActivity.this.runOnUiThread(clockTick);
                }
            }, delay, 1000L);
        }
    }

    /**
     * Shows the current level of the control on its view
     */
    public void updateLevelView(ImageView view, ControlModel item) {
        updateContentDescription(view, item);
        int level = item.value;
        getResources();
        int posX = item.left;
        int posY = item.top;
        ControlModel.Direction direction = item.direction;
        int scale = 1;
        switch (item.style) {
            case VolumeLED:
                // ClipDrawable levels run from 0 to 10000, hence the factor of 100. With 8 LEDs,
                // level 51 gives ceil(4.08) = 5 lit LEDs, 5 * 100 / 8 = 62, drawn as 6200, while
                // level 50 stays at exactly 4 LEDs, drawn as 5000. A control in its active state
                // keeps its current drawing.
                if (view != null && !item.hasActiveState()) {
                    // Round up to the next lit LED
                    int ledLevel = (int) (Math.ceil(level * item.ledCount / 100.0) * 100.0 / item.ledCount);
                    ((ClipDrawable) view.getDrawable()).setLevel(ledLevel * 100);
                }
                break;
            case Gauge:
                if (view != null) {
                    ((ClipDrawable) view.getDrawable()).setLevel(level * 100);
                }
                break;
            case MultistateLevel:
                {
                    // The percentage is split into equal bands, one per state. With 4 states,
                    // level 60 gives 240 / 100 = 2, and level 100 gives 4, which is clamped to the
                    // last state, 3.
                    int size = item.states.size();
                    int stateIndex = level * size / 100;
                    if (stateIndex >= size) {
                        stateIndex = size - 1;
                    }
                    String imageName = item.states.get(stateIndex).imageName;
                    long currentState = item.currentState;
                    long newState = stateIndex;
                    // The drawable is only reloaded when the band changes, and currentState is
                    // recorded even when there is no view.
                    if (currentState != newState) {
                        if (view != null) {
                            // Controls wider or taller than half the screen load their state
                            // images at scale 2, all others at 1.
                            int imageScale = item.width > screenWidthPx / 2 || item.height > screenHeightPx / 2 ? 2 : scale;
                            view.setImageDrawable(loadStateDrawable(imageName, item.id, item.hiddenFlag, imageScale));
                        }
                        item.currentState = newState;
                    }
                    break;
                }
            case Slider:
                {
                    // The thumb moves away from trackStart by the level's share of the track span,
                    // rounded up. The reversed directions subtract, so trackStart is always the 0%
                    // end. With a span of 150 and level 33 the offset is ceil(49.5) = 50 before
                    // toScreenX and toScreenY convert the position.
                    int spanX = Math.abs(item.trackEndX - item.trackStartX);
                    int spanY = Math.abs(item.trackEndY - item.trackStartY);
                    switch (direction) {
                        case LeftToRight:
                            posX = item.left + item.trackStartX + (int) Math.ceil(spanX * level / 100.0);
                            posY = item.top + item.trackStartY;
                            break;
                        case RightToLeft:
                            posX = item.left + item.trackStartX - (int) Math.ceil(spanX * level / 100.0);
                            posY = item.top + item.trackStartY;
                            break;
                        case TopToBottom:
                            posX = item.left + item.trackStartX;
                            posY = item.top + item.trackStartY + (int) Math.ceil(spanY * level / 100.0);
                            break;
                        case BottomToTop:
                            posX = item.left + item.trackStartX;
                            posY = item.top + item.trackStartY - (int) Math.ceil(spanY * level / 100.0);
                            break;
                        default:
                            break;
                    }
                    int screenX = toScreenX(posX, 0.0F);
                    int screenY = toScreenY(posY, 0.0F);
                    if (view != null) {
                        view.setX(screenX);
                        view.setY(screenY);
                    }
                    break;
                }
            default:
                break;
        }
    }

    public float scaleValue(double value, boolean horizontal) {
        // The result is densityScale / baseScale * value * axis scale * zoomScale. With
        // densityScale 3, baseScale 2, value 100, horizontalScale 0.5 and zoomScale 1, the
        // horizontal result is 75.
        return (float) (densityScale / ControlApplication.baseScale * (float) value * (horizontal ? horizontalScale : verticalScale) * zoomScale);
    }

    public void setActionToggle(ControlModel item, boolean enabled) {
        List<ControlAction> list = item.actions;
        if (list.size() > 0) {
            for (ControlAction action : list) {
                // Code 17 is the level step action. Disabling marks it inverted, so executeAction
                // negates its step. The actions run only when the control has any.
                if (action.code == 17) {
                    action.inverted = !enabled;
                }
            }
            refreshItems(item, true);
        }
    }

    public void connectRemote() {
        // The data receiver is taken off before the host settings are read and put back after
        // setHostPorts. dataReceiverRegistered records that it is on.
        localBroadcaster.unregisterReceiver(dataReceiver);
        HostSettings hostSettings = ControlApplication.hostManager.getCurrentHost();
        HostSettings.Ports ports = hostSettings.getPorts();
        int controlPort = ports.getControlPort();
        int statusPort = hostSettings.getStatusPort();
        int dataPort = ports.getDataPort();
        Resolution resolution = hostSettings.getResolution();
        int width = resolution.width;
        int height = resolution.height;
        setHostPorts(controlPort, statusPort);
        localBroadcaster.registerReceiver(dataReceiver, dataAccessIntentFilter);
        dataReceiverRegistered = true;
        (remoteService = new RemoteServiceClient(width, height, dataPort, controlPort, statusPort)).start(this);
        connectionStage = 4;
        setConnectionStatus(1);
        ConnectionProfile profile = ControlApplication.profileStore.getProfiles().getProfile(profileIndex);
        // A profile still using its default password puts the service into defaults mode.
        if (profile.password.equals(profile.defaultPassword)) {
            remoteService.setUsingDefaults(true);
        }
        // Cleared before the startup actions run, because executeAction skips every action while
        // hasCachedLayout is set.
        hasCachedLayout = Boolean.FALSE;
        ArrayList<ControlAction> startupActions = ControlApplication.getActivePackage().startupActions;
        if (startupActions != null && startupActions.size() > 0) {
            dispatchActions(startupActions);
        }
    }

    public void applyLevelUpdates(Intent intent) {
        int idx = intent.getIntExtra(Strings.RoomIndex, -1);
        // -1 means no index was given, so nothing is updated.
        if (idx == -1) {
            return;
        }
        String levelInfo = intent.getStringExtra(Strings.ExtraLevel);
        if (levelInfo != null) {
            List<String> linkedControlIds = ControlApplication.getItemNames(idx);
            int idCount = linkedControlIds.size();
            if (idCount > 0) {
                for (int i = 0; i < idCount; i++) {
                    ControlModel control = ControlApplication.findItem(linkedControlIds.get(i));
                    // Only the Level controls linked to the index take the level text.
                    if (control != null && control.type == ControlModel.ControlType.Level) {
                        setImageStatus(control, (ImageView) createViewFor(control), levelInfo);
                    }
                }
            }
        }
    }

    public ConnectionProfile getActiveProfile() {
        return AppSettings.getActiveProfile();
    }

    /**
     * Runs a single action; returns whether the pages need to be reordered
     */
    public boolean executeAction(ControlAction action) {
        int mode = connectionMode;
        boolean handled = false;
        // Mode 0 runs no actions at all, and neither does a cached layout or an action suppressed
        // for the current page. Each of these cases reports that no reordering is needed.
        if (mode == 0) {
            return false;
        }
        if (hasCachedLayout) {
            return false;
        }
        if (action.isSuppressedFor(ControlApplication.primaryPackage.currentId)) {
            return false;
        }
        int code = action.code;
        if (code != 0) {
            if (code != 13) {
                if (code != 14) {
                    boolean result;
                    switch (code) {
                        case 4:
                            result = showPopup(action.targetId, action.delay);
                            // The popup result is what tells the caller the pages need reordering.
                            return false | result;
                        case 5:
                            result = closePopup(action.targetId);
                            return false | result;
                        case 6:
                            {
                                Integer.toString(action.targetId);
                                throw null;
                            }
                        case 7:
                        case 8:
                            // Codes 7 and 8 close every popup of the active package. Reordering is
                            // needed if any of them closed.
                            for (ListItem listItem : ControlApplication.getActivePackage().items.values()) {
                                handled |= closePopup(listItem.id);
                            }
                            return handled;
                        default:
                            {
                                Intent intent;
                                switch (code) {
                                    case 16:
                                        break;
                                    case 17:
                                        {
                                            int step = action.step;
                                            // An inverted action turns the step negative, as set
                                            // by setActionToggle.
                                            int delta = action.inverted ? -step : step;
                                            adjustLevel(action.controlId, delta);
                                            return handled;
                                        }
                                    case 18:
                                        sendToggleAction(action);
                                        return handled;
                                    case 19:
                                        {
                                            intent = new Intent(Strings.ControlIntent);
                                            intent.putExtra(Strings.ActionCodeExtra, ActionNames.Text);
                                            intent.putExtra(Strings.RoomIndex, action.controlId);
                                            intent.putExtra(Strings.ExtraText, action.text);
                                            handleIntent(intent);
                                            return handled;
                                        }
                                    case 20:
                                        {
                                            // Only the first Button among the controls linked to
                                            // controlId is acted on. An active one sends a toggle
                                            // carrying its own toggleValue, and any other sends a
                                            // plain button action.
                                            List<String> names = ControlApplication.getItemNames(action.controlId);
                                            int size = names.size();
                                            if (size > 0) {
                                                for (int i = 0; i < size; i++) {
                                                    ControlModel control = ControlApplication.findItem(names.get(i));
                                                    if (control != null && control.type == ControlModel.ControlType.Button) {
                                                        if (control.hasActiveState()) {
                                                            ControlAction toggle = new ControlAction(action.controlId);
                                                            toggle.code = action.code;
                                                            toggle.controlId = action.controlId;
                                                            toggle.value = (int) control.toggleValue;
                                                            sendToggleAction(toggle);
                                                            return handled;
                                                        }
                                                        sendButtonAction(action);
                                                        return handled;
                                                    }
                                                }
                                                return handled;
                                            }
                                            return handled;
                                        }
                                    default:
                                        {
                                            String extraName;
                                            String actionName;
                                            switch (code) {
                                                // Codes 24 and 25 are turned into Level and State
                                                // intents and fed back through handleIntent.
                                                case 23:
                                                    sendButtonAction(action);
                                                    return handled;
                                                case 24:
                                                    intent = new Intent(Strings.ControlIntent);
                                                    extraName = Strings.ActionCodeExtra;
                                                    actionName = ActionNames.Level;
                                                    break;
                                                case 25:
                                                    intent = new Intent(Strings.ControlIntent);
                                                    extraName = Strings.ActionCodeExtra;
                                                    actionName = ActionNames.State;
                                                    break;
                                                default:
                                                    return handled;
                                            }
                                            intent.putExtra(extraName, actionName);
                                            intent.putExtra(Strings.RoomIndex, action.controlId);
                                            intent.putExtra(Strings.ExtraValue, action.value);
                                            handleIntent(intent);
                                            return handled;
                                        }
                                }
                                break;
                            }
                    }
                }
                // Reached for code 14 and also for code 16, whose inner break ends up here, so
                // both hide the page.
                hidePage(action.controlId);
            } else {
                showPage(action.controlId);
            }
        } else {
            // Code 0 switches the current page. The flag makes refreshItems call refreshState once
            // all the actions have run.
            ControlApplication.primaryPackage.currentId = action.pageId;
            hasOverlay2 = Boolean.TRUE;
        }
        return handled;
    }

    /**
     * Starts a session for the current connection mode. Mode 1 connects to the host, and mode 0
     * logs in when the active profile's loginMode is 1 or 2. A failed login returns before
     * connected is set, while any other mode or loginMode goes straight to connected.
     */
    public void startSession(String credentials) {
        eventBroadcaster.unregisterReceiver(eventReceiver);
        eventBroadcaster.registerReceiver(eventReceiver, eventFilter);
        int mode = connectionMode;
        if (mode != 0) {
            if (mode == 1) {
                waitingForHost = false;
                connectToHost();
            }
        } else {
            waitingForLogin = false;
            int loginMode = getActiveProfile().loginMode;
            if (loginMode == 2) {
                if (!login(credentials)) {
                    return;
                }
            } else if (loginMode == 1 && !login(credentials)) {
                return;
            }
        }
        connected = true;
        setConnected(true);
    }

    public void refreshAllViews() {
        HashMap<Long, ImageView> monitors = monitorMap;
        if (monitors != null) {
            for (ImageView view : monitors.values()) {
                // Views without a tag are skipped.
                ControlSnapshot snapshot = (ControlSnapshot) view.getTag();
                if (snapshot != null) {
                    ControlModel item = findControl(view);
                    if (item != null) {
                        updateLevelControls(item.id);
                    }
                }
            }
        }
        HashMap<Long, ImageView> labels = autoLabels;
        if (labels != null) {
            for (ImageView view : labels.values()) {
                ControlSnapshot snapshot = (ControlSnapshot) view.getTag();
                if (snapshot != null) {
                    ControlModel item = findControl(view);
                    if (item != null) {
                        updateLevelControls(item.id);
                        updateLevelDrawable(item);
                    }
                }
            }
        }
    }

    /**
     * Get the height of the Android status bar if it is shown, or the
     * portrait inset if that is larger
     * @return the height to be used.
     */
    public int getTopInset() {
        int topInset;
        if (AppSettings.isStatusBarVisible()) {
            topInset = ScreenUtils.getStatusBarHeight(this);
        } else {
            topInset = 0;
        }
        // In portrait the top inset is at least buttonHeight, which updateBarSizes refreshes
        // first.
        if (ControlApplication.screenWidth < ControlApplication.screenHeight) {
            updateBarSizes();
            topInset = Math.max(topInset, buttonHeight);
        }
        return topInset;
    }

    public void loadIndexList() {
        // Each entry must be a decimal integer, or parseInt throws. Entries are appended, so
        // idList is not cleared here.
        for (String indexString : indexedPages) {
            idList.add(Integer.valueOf(Integer.parseInt(indexString)));
        }
        reorderPages();
    }
}
