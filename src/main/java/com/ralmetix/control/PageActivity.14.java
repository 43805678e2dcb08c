package com.ralmetix.control;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import unnamed.ActionBarHolder;
import unnamed.ActionCodes;
import unnamed.AppDialog;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.DeviceIdProvider;
import unnamed.KeyFile;
import unnamed.ListItem2;
import unnamed.LocalBroadcaster;
import unnamed.Strings;

/**
 * Screen for one page of controls. Controls are refreshed from broadcast intents keyed by a
 * control id, and page files are loaded on background tasks that serialize their work on
 * stateLock.
 */
public class PageActivity extends BaseActivity {
    public String deviceName;
    public GestureDetector gestureDetector;
    public GestureDetector rightGestureDetector;
    public String[] extraArgs;
    public TextView titleView;
    public ActionBarHolder actionBarHolder;
    public int screenHeight;
    public int pageTotal;
    public int lastPage;
    public LocalBroadcaster broadcastManager;
    public double scaleValue;
    public BroadcastReceiver headsetReceiver;
    public Button pressedButton;
    public AppDialog activeDialog;
    public int animDuration;
    public View contentView;
    public ViewGroup bottomLayout;
    public ViewGroup overlayContainer;
    public ViewGroup pageContainer;
    public LinearLayout listLayout;
    public Timer hideTimer;
    public Timer refreshTimer;
    public long lastTapTime;
    public ScaleGestureDetector scaleDetector;
    public BaseActivity hostActivity;
    public Intent launchIntent;
    public TextView roomLoadingView = null;
    public final Context context = this;
    public String defaultPath = "";
    public int connectState = 0;
    public List<String> historyNames = new ArrayList<>();
    public List<KeyFile> historyEntries = new ArrayList<>();
    public boolean isBusy = false;
    public boolean isPaused = false;
    public final String pageTag = Strings.PAGE_TAG;
    public int gestureMode;
    public int connectionStatus;
    public int activeItemIndex;
    public int startScale;
    public int connectionState;
    public int columnCount;
    public int activeCursor;
    public View.OnTouchListener touchListener;
    public Boolean hasCachedLayout;
    public Boolean scaleBlocked;
    public int columns;
    public boolean isLocked;
    public boolean detached;
    public boolean spinning;
    public boolean hidden;
    public boolean exitFlag;
    public Lock stateLock;
    public FrameLayout contentContainer;
    public int baseY;
    public long lastUpdateTime;
    public int canvasWidth;
    public int actionBarHeight;
    public int dragEndIndex;
    public int maxHeight;
    public int outlineLeft;
    public int outlineTop;
    public int outlineRight;
    public int outlineBottom;
    public boolean autoReconnect;
    public int pageIndex;
    public View.OnLayoutChangeListener layoutListener;
    public View.OnTouchListener overlayTouchListener;
    public View.OnTouchListener barTouchListener;
    public boolean isLoaded;
    public int activeIndex;
    public boolean isFirstLaunch;
    public boolean isCalibrating;
    public boolean isFocused;
    public boolean isDragging;
    public boolean hasAudioFocus;
    public int contentHeight;
    public int frameCount;
    public boolean ignoreSelection;
    public boolean awaitingConfirm;
    public Handler messageHandler;
    public float dragX;
    public float dragY;
    public float zoomFactor;
    public String currentDescription;
    public boolean pinchActive;
    public boolean isLandscape;
    public String currentSubtitle;
    public String currentTitle;

    public void suspendTracking(){
        launchIntent.putExtra(Strings.EXTRA_DISCONNECTED, false);
        super.onPause();
    }

    /**
     * Moves the page to the disconnected state and shows a single offline dialog. If a dialog is
     * already in activeDialog, no second one is stacked.
     */
    public void showPrimaryOfflineError() {
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing activeDialog after dismissing lets a later offline error open a fresh
                // dialog.
                AppDialog dialog = PageActivity.this.activeDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    PageActivity.this.activeDialog = null;
                }
                view.getId();
            }
        };
        clearPendingFlag(true);
        handleBackState();
        cleanup();
        launchIntent.putExtra(Strings.EXTRA_CONNECTED, false);
        launchIntent.putExtra(Strings.EXTRA_DISCONNECTED, true);
        showDisconnectedState();
        connectionStatus = 1;
        // Only creates the dialog when none is held, so repeated offline events leave the first
        // dialog in place.
        if (activeDialog == null) {
            String title = getResources().getString(com.ralmetix.control.R.string.primary_touchpanel_offline_error_title);
            String message = getResources()
                    .getString(com.ralmetix.control.R.string.primary_touchpanel_offline_error_message);
            String okText = getResources().getString(com.ralmetix.control.R.string.ok_button_text);
            activeDialog = new AppDialog(hostActivity, title, message, null, null, okText, dismissListener);
        }
    }

    /**
     * Updates every Level control bound to the intent's control id. An id of -1 means the extra
     * was absent, and nothing is done.
     */
    public void applyLevelUpdates(Intent intent) {
        int uniqueId = intent.getIntExtra(Strings.EXTRA_CONTROL_ID, -1);
        if (uniqueId == -1) { return; }

        List<String> names = ControlApplication.getItemNames(uniqueId);
        int count = names.size();
        if (count <= 0) { return; }

        for (int i = 0; i < count; i++) {
            ControlModel control = ControlApplication.findItem(names.get(i));
            if (control == null) { continue; }

            // Controls of any other type under the same id are left for the other apply methods.
            if (control.type != ControlModel.ControlType.Level) { continue; }

            int bindingId = control.getUniqueId();
            View view = createViewFor(control);
            // Read inside the loop, so a missing action skips every control but still lets
            // createViewFor run for each one.
            String action = intent.getStringExtra(Strings.EXTRA_LEVEL_ACTION);
            if (action == null) { continue; }

            // Each control is cast to ImageView inside the try, so one failing control is logged
            // and the rest are still processed.
            try {
                if (action.equals(Strings.LEVEL_ACTION_STOP)) {
                    control.setActiveStates(0, null);
                    removePending(bindingId);
                    updateViewState((ImageView) view, control);
                } else if (action.equals(Strings.LEVEL_ACTION_START)) {
                    // Starting marks two active states, indices 0 and 1, and registers them as
                    // pending for this binding. Stopping clears both.
                    int[] indices = {0, 1};
                    control.setActiveStates(2, indices);
                    setPendingLayout(bindingId, view, 2, indices);
                    updateContentDescription((ImageView) view, control);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterHeadsetReceiver(){
        super.onPause();
        if (!this.isBusy) {
            this.broadcastManager.unregister(this.headsetReceiver);
        }
    }

    public void refreshTitle() {
        String titleText = AppSettings.getTitleText();
        TextView view = titleView;
        if (view != null) {
            view.setText(titleText);
        }
        getHeaderBar().setSubtitle(null);
    }

    /**
     * Updates every slider bound to the intent's control id. If the intent also carries a level
     * action, the level path is run as well.
     */
    public void applySliderUpdates(Intent intent) {
        int uniqueId = intent.getIntExtra(Strings.EXTRA_CONTROL_ID, -1);
        if (uniqueId == -1) { return; }

        int sliderValue = intent.getIntExtra(Strings.EXTRA_SLIDER_VALUE, -1);
        String opcode = intent.getStringExtra(Strings.EXTRA_SLIDER_TEXT);
        String opcode2 = intent.getStringExtra(Strings.EXTRA_LEVEL_ACTION);
        List<String> names = ControlApplication.getItemNames(uniqueId);

        int itemCount = names.size();
        if (itemCount <= 0) { return; }

        for (int i = 0; i < itemCount; i++) {
            ControlModel control = ControlApplication.findItem(names.get(i));
            if (control == null) { continue; }

            if (control.type != ControlModel.ControlType.SliderControl) { continue; }

            // A missing value defaults to -1. Values outside 0..100 never reach rotation, so the
            // last good position is kept.
            if (sliderValue >= 0 && sliderValue <= 100) {
                control.rotation = sliderValue;
            }

            if (null != opcode2 && opcode2 != "") {
                // This passes the whole intent, so the level update repeats once for each matching
                // slider control.
                applyLevelUpdates(intent);
            }

            View view = createViewFor(control);
            if (view != null && view instanceof ImageView) {
                // Sliders with an active state or an expression only get their description
                // refreshed. Otherwise the image is moved, unless the control is active, and its
                // level drawable is redrawn.
                if (!control.hasActiveState() && !control.hasExpression()) {
                    ImageView imageView = (ImageView) view;
                    if (!control.isActive) {
                        positionView(imageView, control);
                    }
                    updateLevelDrawable(control);
                } else {
                    updateContentDescription((ImageView) view, control);
                }
            }
        }
    }

    public void closePage() {
        AppDialog dialog = activeDialog;
        if (dialog != null) {
            dialog.dismiss();
            activeDialog = null;
        }
        overridePendingTransition(0, 0);
        finishPage();
    }

    /**
     * The RoomLoading view is looked up once and reused on later calls.
     */
    public void showSynchronizing() {
        showLoadingViews();
        if (roomLoadingView == null) {
            roomLoadingView = (TextView) findViewById(com.ralmetix.control.R.id.RoomLoading);
        }
        roomLoadingView.setText(com.ralmetix.control.R.string.room_synchronizing_upper);
        applyLabelColors(getResources().getString(com.ralmetix.control.R.string.content_description_synchronizing_tap_to_cancel));
    }

    /**
     * Applies a received state to the Picker and PickerSelector controls bound to the intent's
     * control id.
     */
    public void applyButtonUpdates(Intent intent) {
        int uniqueId = intent.getIntExtra(Strings.EXTRA_CONTROL_ID, -1);
        if (uniqueId == -1) { return;
        }
        List < String > names = ControlApplication.getItemNames(uniqueId);

        int count = names.size();
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count; i++) {

            ControlModel control = ControlApplication.findItem(names.get(i));
            if (control == null) {

                continue;
            }

            ControlModel.ControlType type = control.type;
            switch (type) {
                case Picker:
                case PickerSelector: {
                    List<ListItem2> itemList = control.items;

                    int itemId = intent.getIntExtra(Strings.EXTRA_ITEM_ID, 0);
                    int layoutIndex = intent.getIntExtra(Strings.EXTRA_STATE, -1);

                    // A missing or negative state returns from the whole method, so the remaining
                    // controls in names are not updated either.
                    if (layoutIndex < 0) {

                        return;
                    }

                    int bindingId = control.getUniqueId();
                    View view = createViewFor(control);

                    // A view of any other type stops this control only. A null view still updates
                    // the model.
                    if (view != null && !(view instanceof Button) && !(view instanceof ImageView)) {
                        break;
                    }

                    // The pending entry for this binding is dropped before the new state is
                    // written, on both branches.
                    removePending(bindingId);

                    switch (type) {

                        case Picker: {
                            // Falls back to "1" when no list item carries the received state
                            String value = "1";
                            ListItem2 item;
                            // On a match, the received state, which is an item id, is replaced by
                            // that item's position in the list. Example: ids [10, 20, 30] with
                            // state 20 give index 1. With no match, selectedIndex keeps the raw
                            // state.
                            for (int j = 0; j < itemList.size(); j++) {
                                item = itemList.get(j);
                                if (item.id == layoutIndex) {
                                    value = item.text;
                                    layoutIndex = j;
                                    break;
                                }
                            }

                            control.setActiveStates(0, null);
                            control.value = value;
                            control.selectedIndex = layoutIndex;
                            if (view != null) {
                                loadSliderImage(control, (ImageView) view);
                            }

                            ControlModel.buildTitle(control);
                            if (view != null) {
                                view.setContentDescription(control.contentDescription);
                            }
                            continue;
                        }

                        case PickerSelector: {
                            Button btn = (Button) view;
                            control.setActiveStates(0, null);
                            control.selectedIndex = layoutIndex;
                            // The displayed state is taken from the target state once the
                            // selection is confirmed.
                            control.shownState = control.targetState;
                            if (btn != null) {
                                updateButtonStyle(control, btn);
                            }
                            continue;
                        }

                        default:
                            continue;
                    }
                }
                default:
                    break;
            }
        }
    }

    /**
     * Same disconnect sequence as the offline error, but with no dialog and no change to
     * connectionStatus.
     */
    public void markDisconnected() {
        resetViews();
        handleBackState();
        launchIntent.putExtra(Strings.EXTRA_CONNECTED, false);
        launchIntent.putExtra(Strings.EXTRA_DISCONNECTED, true);
        showDisconnectedState();
    }

    /**
     * Copies the type, id and hidden flag at construction. Later changes to the control are not
     * reflected.
     */
    public class ControlSnapshot {

        public boolean enabled = true;
        public ControlModel.ControlType type;
        public int controlId;
        public boolean flagged;

        public ControlSnapshot(ControlModel control) {

            this.type = control.type;

            this.controlId = control.getUniqueId();
            this.flagged = control.hiddenFlag;

        }

    }

    /**
     * Reads the outline fields each time the outline is requested, so new bounds show only when
     * the outline is requested again.
     */
    public class RectOutlineProvider extends ViewOutlineProvider {
        public RectOutlineProvider() {}

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRect(outlineLeft, outlineTop, outlineRight, outlineBottom);
        }
    }

    /**
     * Runs page file steps off the UI thread. Each step holds stateLock and returns a result
     * string that onPostExecute maps through ActionCodes.codes.
     */
    public class SendCommandTask extends AsyncTask < String, String, String > {

        public SendCommandTask() {
            super();
        }

        @Override
        public String doInBackground(String...commands) {

            int count = commands.length;
            List<String> commandList = Arrays.asList(commands);

            String command;
            String payload;

            // Commands arrive as (command, payload) pairs
            int i = 0;
            // The argument count must be even, because an odd count makes get(i + 1) throw on the
            // last command.
            while (i < count) {

                // hidden is checked before each pair and after each locked step, so cancellation
                // wins over both success and failure.
                if (hidden) {
                    return Strings.RESULT_CANCELLED;
                }

                command = commandList.get(i);
                payload = commandList.get(i + 1);
                int val;

                HashMap<String, Integer> hashMap = ActionCodes.codes;

                if (hashMap.keySet().contains(command)) {
                    val = hashMap.get(command);
                } else {
                    val = -1;
                }

                // Commands missing from ActionCodes.codes map to -1 and are skipped. Only code 2
                // on success also moves on to the next pair. Every other handled code ends the
                // task.
                switch (val) {

                    case 0:

                        stateLock.lock();
                        boolean loaded = loadDataFile(payload);
                        stateLock.unlock();

                        if (hidden) {
                            return Strings.RESULT_CANCELLED;

                        } else if (!loaded) {

                            return Strings.RESULT_OPEN_FAILED;

                        }

                        return Strings.RESULT_OPEN_DONE;

                    case 1:

                        stateLock.lock();
                        boolean projectRead = importFile(payload);
                        stateLock.unlock();

                        if (hidden) {
                            return Strings.RESULT_CANCELLED;
                        } else if (!projectRead) {

                            return Strings.RESULT_IMPORT_FAILED;


                        }

                        return Strings.RESULT_IMPORT_DONE;

                    case 2:

                        stateLock.lock();
                        boolean imported = loadProjectFile(payload);
                        stateLock.unlock();

                        if (hidden) {
                            return Strings.RESULT_CANCELLED;
                        } else if (!imported) {
                            return Strings.RESULT_PROJECT_FAILED;
                        }

                        break;

                    case 3:

                        stateLock.lock();
                        boolean useSuccess = selectAlternatePath(payload);
                        stateLock.unlock();

                        if (hidden) {
                            return Strings.RESULT_CANCELLED;

                        } else if (!useSuccess) {

                            return Strings.RESULT_ALTERNATE_FAILED;


                        }

                        // Needs extraArgs to hold at least three entries. Slot 2 becomes slot 1
                        // with the path token replaced.
                        String combined = extraArgs[1].replace(Strings.PATH_TOKEN, Strings.ALTERNATE_PATH_TOKEN);
                        extraArgs[2] = combined;


                        try {

                            // Holds the result for two seconds before returning. If interrupted,
                            // the interrupt flag is restored rather than lost.
                            Thread.sleep(2000L);

                        } catch (InterruptedException e) {

                            Thread.currentThread().interrupt();
                        }

                        return Strings.RESULT_ALTERNATE_DONE;

                    default:
                        break;

                }

                i += 2;
             }
            // Reached when no pair ends the task. The empty result falls to the default branch
            // unless ActionCodes.codes maps it.
            return "";
        }

        @Override
        public void onPostExecute(String result) {

            int val;

            HashMap<String, Integer> hashMap = ActionCodes.codes;

            if (hashMap.keySet().contains(result)) {
                val = hashMap.get(result);

            } else {
                val = -1;
            }

            switch (val) {

                // Sets connectState to 1 before the session starts, so later code-7 results read
                // extraArgs[1]. The current page is written back unchanged.
                case 5:
                    if (!hidden) {
                        connectState = 1;

                        startSession(extraArgs[1]);

                        int page = AppSettings.getCurrentPage();

                        AppSettings.setCurrentPage(page);
                    }

                    break;

                case 6:
                    if (!hidden) {
                        setupController();
                        connectionState = 4;
                    }

                    break;

                // Indexes extraArgs by connectState, which is 0 unless a code-5 result has already
                // run.
                case 7:
                    if (!hidden) {
                        startSession(extraArgs[connectState]);

                    }

                    break;

                // All four failure codes clear the side flag and show the same configuration
                // error, even when the page is hidden.
                case 8:
                case 9:
                case 10:
                case 11:
                    PageActivity.applySideFlag(PageActivity.this, false);

                    showConfigurationError();

                    break;

                default:
                    break;

            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Like SendCommandTask, but cancellation is driven by exitFlag, and code 0 uses
     * findAndSetPath. It also handles a resource list step, code 12.
     */
    public class RemoteCommandTask extends AsyncTask<String, String, String> {

        public RemoteCommandTask() {}

        @Override
        public String doInBackground(String... commands) {
            int length = commands.length;
            List<String> commandList = Arrays.asList(commands);
            int i = 0;
            boolean success = false;

            // Commands arrive as (command, payload) pairs
            while (i < length) {
                if (exitFlag) return Strings.RESULT_CANCELLED;

                String command = commandList.get(i);
                // The argument count must be even, or the last get(i + 1) throws.
                String payload = commandList.get(i + 1);

                HashMap<String, Integer> commandMap = ActionCodes.codes;
                int commandCode = commandMap.keySet().contains(command) ? commandMap.get(command) : -1;

                switch (commandCode) {

                    case 0:
                        stateLock.lock();
                        boolean importSuccess = findAndSetPath(payload);
                        stateLock.unlock();

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!importSuccess) return Strings.RESULT_OPEN_FAILED;

                        return Strings.RESULT_OPEN_DONE;

                    case 1:
                        stateLock.lock();
                        boolean loadSuccess = importFile(payload);
                        stateLock.unlock();

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!loadSuccess) return Strings.RESULT_IMPORT_FAILED;

                        return Strings.RESULT_IMPORT_DONE;


                    case 2:
                        stateLock.lock();
                        // success is a field of the method shared across steps, and it is only
                        // ever set to true.
                        success = loadProjectFile(payload);
                        stateLock.unlock();

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!success) return Strings.RESULT_PROJECT_FAILED;
                        break;

                    case 3:
                        stateLock.lock();
                        boolean relevantSuccess = selectAlternatePath(payload);
                        stateLock.unlock();

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!relevantSuccess) return Strings.RESULT_ALTERNATE_FAILED;

                        return Strings.RESULT_ALTERNATE_DONE;

                    case 12:
                        stateLock.lock();
                        List<String> resources = loadResourceList(payload);
                        stateLock.unlock();
                        if (resources.size() > 0) {
                            success = true;
                        }
                        // The list is copied into a new historyNames before the exit check, so the
                        // names are kept even when the task then reports cancellation.
                        historyNames = new ArrayList<>(resources);

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!success) return Strings.RESULT_RESOURCES_EMPTY;

                        return Strings.RESULT_RESOURCES_LOADED;

                    default:
                        break;
                }

                i += 2;
            }

            // Reached only when every pair falls through. The result is mapped through
            // ActionCodes.codes like any other.
            return "result";
        }

        @Override
        public void onPostExecute(String result) {
            int resultCode = ActionCodes.codes.keySet().contains(result) ? ActionCodes.codes.get(result) : -1;

            // Failure codes 8 to 11 also reset the content before showing the configuration error.
            switch (resultCode) {
                case 8:

                case 9:
                case 10:
                case 11:
                    PageActivity.applySideFlag(PageActivity.this, false);
                    resetContent();
                    showConfigurationError();
                    return;

                case 6:
                    if (exitFlag) return;

                    // When paused, release runs and the thread then waits two seconds before the
                    // state is copied to the device.
                    if (isPaused) {
                        release();

                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }

                    copyStateToDevice();
                    // initPageOnce receives one less than DeviceIdProvider.count.
                    columns = DeviceIdProvider.count - 1;
                    initPageOnce(columns);
                    break;

                case 7:
                    if (exitFlag) return;

                    // History entries are cleared before the session restarts, so the new session
                    // begins with an empty list.
                    historyEntries.clear();
                    startSession(extraArgs[connectState]);
                    break;

                case 14:
                    if (exitFlag) return;

                    // Paging restarts at 0 over the freshly loaded names.
                    pageTotal = historyNames.size();
                    lastPage = 0;
                    startSession("resources");
                    break;

                case 5:
                    if (!exitFlag) {
                        historyEntries.clear();
                        startSession(extraArgs[connectState]);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }
    }

    public class ViewSlot {

        public int level = 0;
        public int attempts = 0;

        public int index;
        public View view;
        public int[] bounds;

        public ViewSlot(int index, View v, int level, int[] bounds) {
            this.index = index;
            this.view = v;
            this.bounds = bounds;
            this.level = level;
        }

    }

    /**
     * Tracks a short press progress for one control, measured on the uptime clock from
     * construction.
     */
    public class ProgressTimer {

        /**
         * Milliseconds until the timer counts as expired.
         */
        private static final int DELAY = 500;

        public String label = Strings.DEFAULT_LABEL;
        public int controlId;
        public ImageView icon;
        public long startTime;

        public ProgressTimer(ControlModel control, ImageView iconView, String text) {
            this.controlId = control.getUniqueId();
            this.icon = iconView;
            this.label = text;
            this.startTime = SystemClock.uptimeMillis();
        }

        public boolean isExpired() {
            // uptimeMillis is monotonic, so changes to the wall clock cannot shorten or stretch
            // the delay.
            return SystemClock.uptimeMillis() - startTime >= DELAY;
        }

        public int progressPercent() {
            // Elapsed time as a percentage of DELAY, capped at 100. Example: 250 ms gives 250 *
            // 100 / 500 = 50, and 700 ms gives 140, which is capped to 100.
            int value = (int) ((SystemClock.uptimeMillis() - startTime) * 100L / DELAY);
            return value > 100 ? 100 : value;
        }
    }

    public class HeadsetReceiver extends BroadcastReceiver {
        public HeadsetReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean setMute = false;

            // A plug broadcast only triggers when its state is 0. A missing state defaults to -1
            // and does not trigger. A becoming-noisy broadcast always triggers.
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                setMute = intent.getIntExtra(Strings.EXTRA_STATE, -1) == 0;
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                setMute = true;
            }

            if (setMute) {
                PageActivity.applyOverlayFlag(PageActivity.this, true);
            }
        }
    }

    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public PinchZoomListener() {

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom scale is multiplied by every frame's factor, so it accumulates across the
            // gesture. Example: 0.9 then 0.8 gives 0.72.
            PageActivity.multiplyZoomScale(PageActivity.this, detector.getScaleFactor());
            boolean darkmode = AppSettings.isDarkMode();

            // Below 0.75 the app switches to dark mode, and above 1.25 it switches back. Between
            // the two, or when the mode already matches, nothing changes and updateSessionState is
            // not called.
            if (PageActivity.getZoomScale(PageActivity.this) < 0.75f) {
                if (darkmode) return true;
                AppSettings.setDarkMode(true);
            } else if (PageActivity.getZoomScale(PageActivity.this) > 1.25f) {
                if (!darkmode) return true;
                AppSettings.setDarkMode(false);
            } else return true;

            updateSessionState();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    public class BrightnessScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public BrightnessScaleListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Both Boolean fields are unboxed here and must be non-null before the first scale
            // event. Once a switch sets hasCachedLayout, later events are ignored until something
            // clears it.
            if (hasCachedLayout) return true;
            if (scaleBlocked) return true;
            // The gesture flag blocks re-entry while one event is still being handled. It is
            // cleared on every path that gets past the guards.
            if (PageActivity.isGestureActive(PageActivity.this)) return true;

            Button button = pressedButton;
            // Pinching is ignored while a button is being held down.
            if (button != null && button.isPressed()) return true;
            PageActivity.setGestureActive(PageActivity.this, true);

            PageActivity.multiplyPinchScale(PageActivity.this, detector.getScaleFactor());
            boolean isDarkMode = AppSettings.isDarkMode();
            // Same 0.75 and 1.25 thresholds as the zoom listener, applied to the pinch scale. A
            // switch also runs a connection check.
            if (PageActivity.getPinchScale(PageActivity.this) < 0.75f) {
                if (!isDarkMode) {
                    hasCachedLayout = Boolean.TRUE;

                    AppSettings.setDarkMode(true);
                    PageActivity.runConnectionCheck(PageActivity.this);
                }
            } else if (PageActivity.getPinchScale(PageActivity.this) > 1.25f && isDarkMode) {
                hasCachedLayout = Boolean.TRUE;

                AppSettings.setDarkMode(false);
                PageActivity.runConnectionCheck(PageActivity.this);
            }
            PageActivity.setGestureActive(PageActivity.this, false);
            return true;
        }


    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {

        public TapListener() {}

        /**
         * Returning true from onDown is what makes the detector deliver the rest of the gesture to
         * this listener.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            return true;

        }
    }

    public class PanDownListener extends GestureDetector.SimpleOnGestureListener {

        public PanDownListener() {}

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
