package com.ralmetix.control;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import unnamed.ActionCodes;
import unnamed.AppDialog;
import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.CustomAlertDialog;
import unnamed.DeviceIdProvider;
import unnamed.FileSyncClient;
import unnamed.HostSettings;
import unnamed.MessageBuffer;
import unnamed.PageDescriptor;
import unnamed.ServiceBase;
import unnamed.Session2;
import unnamed.Strings;

public class PageActivity extends BaseActivity {
    public String deviceName;
    public int mode;
    public GestureDetector gestureDetector;
    public GestureDetector rightGestureDetector;
    public String[] extraArgs;
    public AppDialog cancelDialog;
    public ServiceBase knobHandler;
    public int actionCode;
    public long lastTouchTime;
    public double scaleValue;
    public BroadcastReceiver headsetReceiver;
    public long durationMs;
    public IntentFilter receiverFilter;
    public Button pressedButton;
    public CustomAlertDialog activeDialog2;
    public int activeItemIndex;
    public View.OnClickListener moduleHostKeyListener;
    public View.OnClickListener clickListener;
    public ViewGroup contentContainer;
    public View.OnClickListener clickListener2;
    public ViewGroup bottomLayout;
    public AppDialog adapter;
    public Timer refreshTimer;
    public ServiceBase activeSession;
    public Timer retryTimer;
    public Timer blinkTimer;
    public Timer hideTimer2;
    public BroadcastReceiver headsetReceiver2;
    public boolean waitingForState;
    public Timer hideTimer;
    public float startScale;
    public ScaleGestureDetector scaleDetector;
    public float dragX;
    public BaseActivity hostActivity;
    public ScaleGestureDetector zoomDetector;
    public AudioManager audioManager;
    public Intent launchIntent;
    public HeadsetReceiver headsetReceiver3;
    public final Context context = this;
    public HashMap<String, FileSyncClient> activeTransfers = new HashMap<>();
    public String currentId = "";
    public String defaultPath = "";
    public int connectState = 0;
    public List<String> historyNames = new ArrayList<>();
    public String lastAction = "";
    public boolean isBusy = false;
    public boolean isBusy2 = false;
    public String hostKey = null;
    public final IntentFilter actionFilter = new IntentFilter(Strings.MODULE_ACTION);
    public boolean isPaused = false;
    public float pinchScale = 1.0F;
    public final String extraKeyPage = Strings.EXTRA_KEY_PAGE;
    public final String argsExtraKey = Strings.EXTRA_KEY_ARGS;
    public int connectionState2;
    public int headerHeight;
    public int screenWidth;
    public int connectionState;
    public int count;
    public float density;
    public List<Integer> pendingIds;
    public int columns;
    public boolean isLocked;
    public boolean hidden;
    public boolean awaitingConfirm;
    public boolean hasOverlay;
    public boolean exitFlag;
    public boolean isAnimating;
    public boolean finishing;
    public Lock stateLock;
    public FrameLayout rootLayout;
    public int screenHeight;
    public int maxHeight;
    public long lastChange;
    public int deltaX;
    public int count2;
    public int mode2;
    public int offsetTop;
    public int outlineLeft;
    public int outlineTop;
    public int outlineRight;
    public boolean autoReconnect;
    public int baseWidth;
    public int baseHeight;
    public int count3;
    public int animDuration;
    public int textSizeUnit;
    public float cellScaleX;
    public float zoomFactor;
    public int frameCount;
    public View.OnLayoutChangeListener layoutListener;
    public View.OnTouchListener touchListener2;
    public View.OnTouchListener secondTouchListener;
    public ArrayList<MediaPlayer> mediaPlayers;
    public int touchStartX;
    public int touchStartY;
    public long lastTapTime;
    public boolean ignoreSelection;
    public boolean connecting;
    public boolean detached;
    public boolean dirty;
    public boolean hasResumed;
    public Rect clipRect;
    public int gridSpacing;
    public float lastTouchX;
    public float lastTouchY;
    public long endTime;

    /**
     * Copies type, id and flagged from the model when constructed, so later changes to the model
     * are not seen. enabled starts true.
     */
    public class ControlSnapshot {
        public boolean enabled = true;
        public ControlModel.ControlType type;
        public int controlId;
        public boolean flagged;

        public ControlSnapshot(ControlModel ctrl) {
            type = ctrl.type;
            controlId = ctrl.getControlId();
            flagged = ctrl.flagged;
        }
    }

    /**
     * Reads the outline fields on every getOutline call, so new values apply once the view's
     * outline is invalidated.
     */
    public class RectOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View v, Outline outline) {
            outline.setRect(outlineLeft, outlineTop, outlineRight, outlineBottom);
        }
    }

    /**
     * attempts always starts at 0, while level comes from the constructor.
     */
    public class ViewSlot {
        public int level = 0;
        public int attempts = 0;
        public int index;
        public View view;
        public int[] bounds;

        public ViewSlot(int index, View view, int level, int[] bounds) {
            this.index = index;
            this.view = view;
            this.bounds = bounds;
            this.level = level;
        }
    }

    // Pauses playback when headphones are unplugged or audio is about to become noisy.
    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For HEADSET_PLUG only a state extra of 0 counts, and a missing extra reads as -1 and
            // is ignored. Any other action except AUDIO_BECOMING_NOISY is ignored too.
            if (action.equals("android.intent.action.HEADSET_PLUG") ? intent.getIntExtra(Strings.EXTRA_HEADSET_STATE, -1) == 0
                    : action.equals("android.media.AUDIO_BECOMING_NOISY")) {
                PageActivity.applySideFlag(PageActivity.this, true);
            }
        }
    }

    /**
     * Each scale event multiplies the stored zoom scale rather than replacing it.
     */
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector paramScaleGestureDetector) {
            PageActivity.multiplyZoomScale(PageActivity.this, paramScaleGestureDetector.getScaleFactor());
            boolean isDimmed = AppSettings.isDimmed();
            // The zoom scale builds up across onScale calls. Dimming turns on below 0.75 and off
            // above 1.25, and nothing changes between them. Starting at 1.0, three events with
            // factor 0.9 give 0.729, which turns dimming on.
            if (PageActivity.getZoomScale(PageActivity.this) < 0.75F) {
                if (isDimmed)
                    return true;
                AppSettings.setDimmed(true);
            } else if (PageActivity.getZoomScale(PageActivity.this) > 1.25F) {
                if (!isDimmed)
                    return true;
                AppSettings.setDimmed(false);
            } else {
                return true;
            }
            // Reached only when the dimmed setting actually flipped, so session state is not
            // refreshed on every scale event.
            updateSessionState();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector param1ScaleGestureDetector) {
            return true;
        }
    }

    /**
     * Builds the filter for the ten transfer actions and creates the receiver, without registering
     * it.
     */
    public void initStateReceiver() {
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(Strings.TRANSFER_ACTION_1);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_2);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_3);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_4);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_5);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_6);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_7);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_8);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_9);
        receiverFilter.addAction(Strings.TRANSFER_ACTION_10);

        // Handles only intents whose category is CATEGORY_CONTROL and whose transfer id is in
        // activeTransfers.
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                if (exitFlag) {
                    exitFlag = true;
                    return;
                }
                String name = paramIntent.getStringExtra(Strings.EXTRA_PATH);
                int i = paramIntent.getIntExtra(AppStrings.EXTRA_STATUS, -1);
                String category = paramIntent.getStringExtra(Strings.EXTRA_CATEGORY);
                if (category == null)
                    return;
                if (!category.equals(Strings.CATEGORY_CONTROL))
                    return;
                lastAction = paramIntent.getAction();
                // Actions missing from actionCodeMap become -1, which the switch ignores.
                int n = ActionCodes.actionCodeMap.containsKey(lastAction) ? ActionCodes.actionCodeMap.get(lastAction).intValue() : -1;
                String action = paramIntent.getStringExtra(AppStrings.EXTRA_TRANSFER_ID);
                // Lookups lowercase the transfer id, so keys in activeTransfers must be stored
                // lowercase or their events are dropped.
                if (!activeTransfers.containsKey(action.toLowerCase()))
                    return;
                switch (n) {
                    case 39:
                    case 46:
                    case 48: {
                        FileSyncClient fileSyncClient = activeTransfers.remove(action.toLowerCase());
                        if (fileSyncClient != null)
                            fileSyncClient.cancel();
                        // Only removing the last transfer leads on to cleanup or the error.
                        // Earlier removals just cancel their client.
                        if (activeTransfers.size() > 0)
                            return;
                        if (ignoreSelection) {
                            cleanup();
                            return;
                        }
                        stopTimers();
                        showConnectionError();
                        return;
                    }
                    case 40:
                        paramIntent.getStringExtra(Strings.EXTRA_MESSAGE).replace('\r', '\n');
                        return;
                    case 41:
                        if (paramIntent.getIntExtra(AppStrings.EXTRA_STATUS, -1) == 6) {
                            showStartupMessage();
                            return;
                        }
                        // Any status other than 6 stops the timers and breaks out to the
                        // configuration error below the switch.
                        stopTimers();
                        break;
                    case 44: {
                        clickListener2 = clickListener;
                        cleanup();
                        String newHostKey = paramIntent.getStringExtra(Strings.EXTRA_HOST_KEY);
                        String str = paramIntent.getStringExtra(Strings.EXTRA_KEY_TEXT);
                        showNewHostKeyDialog(newHostKey, str);
                        return;
                    }
                    case 45:
                        stopTimers();
                        showAuthenticationError();
                        return;
                    case 47:
                    case 49:
                        if (activeTransfers.size() > 1)
                            closeOtherPlayers(action);
                        // Checked again after closeOtherPlayers, so a transfer no longer in the
                        // map stops here.
                        if (!activeTransfers.containsKey(action.toLowerCase()))
                            return;
                        currentId = action;
                        // i is the status extra read above, and a missing extra gives -1, which
                        // falls to default.
                        switch (i) {
                            case 0: {
                                if (!defaultPath.isEmpty()) {
                                    startSession(Strings.DEFAULT_SESSION_NAME);
                                }
                                cleanup();
                                deleteRecursively(ControlApplication.storageDir);
                                endTime = System.currentTimeMillis();
                                // Time since status 1 stamped lastTouchTime. A transfer stamped at
                                // 10,000 ms and finishing at 12,500 ms records 2,500.
                                durationMs = endTime - lastTouchTime;
                                deleteRecursively(ControlApplication.storageDir);
                                String importName = Strings.IMPORT_FILE_NAME;
                                String projectName = Strings.PROJECT_FILE_NAME;
                                String profileName = Strings.PROFILE_FILE_NAME;
                                loadProfile(profileName);
                                boolean loaded = loadProjectFile(projectName);
                                // The import runs only when the project file loaded. A failed
                                // project load leaves localResult false and takes the error path.
                                boolean localResult = loaded ? importFile(importName) : loaded;
                                if (localResult) {
                                    copyStateToDevice();
                                    // columns is both the index passed here and the budget that
                                    // event 51 counts down, so it must be assigned before
                                    // initPageOnce runs.
                                    initPageOnce(columns = DeviceIdProvider.roomCount - 1);
                                    return;
                                }
                                PageActivity.applyOverlayFlag(PageActivity.this, false);
                                resetContent();
                                showConfigurationError();
                                return;
                            }
                            case 1:
                                // Marks the start of a transfer. Statuses 0 and 4 measure
                                // durationMs against this stamp, and both timing fields restart
                                // here.
                                lastTouchTime = System.currentTimeMillis();
                                endTime = 0L;
                                durationMs = 0L;
                                new FetchTask().execute(new String[]{Strings.TASK_STATUS_1, name});
                                return;
                            case 2:
                                deleteRecursively(ControlApplication.storageDir);
                                new FetchTask().execute(new String[]{Strings.TASK_STATUS_2, name});
                                return;
                            case 3:
                                deleteRecursively(ControlApplication.storageDir);
                                new FetchTask().execute(new String[]{Strings.TASK_STATUS_3, name});
                                return;
                            case 4:
                                deleteRecursively(ControlApplication.storageDir);
                                endTime = System.currentTimeMillis();
                                durationMs = endTime - lastTouchTime;
                                new FetchTask().execute(new String[]{Strings.TASK_STATUS_4, ControlApplication.selectedPath, Strings.TASK_ARGUMENT_KEY, name});
                                return;
                            case 5:
                                if (ignoreSelection)
                                    resetState2();
                                deleteRecursively(ControlApplication.storageDir);
                                showSendError(name);
                                return;
                            case 6:
                                if (ignoreSelection)
                                    resetState2();
                                showRemoteError(name);
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
                // Reached only from code 41 with a status other than 6, because every other path
                // returns inside the switch.
                showConfigurationError();
            }
        };
    }

    /**
     * The dialog cannot be cancelled. Both buttons share clickListener2, which each caller assigns
     * first, so that listener must tell accept from reject by the clicked view.
     */
    public void showNewHostKeyDialog(String hostKey, String key) {
        adapter = new AppDialog(context);
        adapter.setCancelable(false);
        // Window features have to be requested before setContentView, or the framework throws.
        adapter.requestWindowFeature(1);
        adapter.getContext().setTheme(R.style.Theme_Popup);
        adapter.setContentView(R.layout.connection_host_key);
        TextView textView = (TextView) adapter.findViewById(R.id.host_verification_new_key_text);
        String string = getResources().getString(R.string.host_verification_new_key_message);
        new String();
        // The message format takes the device name first and the key text second.
        textView.setText(String.format(string, deviceName, key));
        Button button = (Button) adapter.findViewById(R.id.host_verification_accept_button);
        Button button1 = (Button) adapter.findViewById(R.id.host_verification_reject_button);
        button.setOnClickListener(clickListener2);
        button1.setOnClickListener(clickListener2);
        adapter.show();
    }

    /**
     * Buttons on the model's own page get the slot's maxValue, and buttons on the slot's other
     * pages get minValue. Without a session or an id list nothing changes.
     */
    public void updateButtonStates(ControlModel model) {
        Session2 session = ControlApplication.manager.getSession();
        if (session == null)
            return;
        Session2.SessionSlots slots = session.slots();
        int i = model.defaultIndex;
        Session2.SlotInfo slot = session.slots().slotFor(i);
        List<Integer> list = slots.idsFor(i);
        if (list == null)
            return;
        Iterator<Integer> iterator = list.iterator();
        while (true) {
            if (!iterator.hasNext())
                return;
            int page = iterator.next();
            int endValue = slot.minValue;
            if (page == model.pageId)
                endValue = slot.maxValue;
            List<String> list1 = ControlApplication.getItemNames(page);
            int size = list1.size();
            if (size > 0)
                for (int j = 0; j < size; j++) {
                    ControlModel item = ControlApplication.findItem(list1.get(j));
                    if (item != null && item.type == ControlModel.ControlType.Button) {
                        item.endValue = endValue;
                        updateButtonStyle(item, (Button) createViewFor(item));
                    }
                }
        }
    }

    /**
     * Only a request for mode 1 can be promoted to 4. That happens when the descriptor is
     * featured, or when there is no descriptor and connectionMode is 4.
     */
    public void setMode(int state) {
        PageDescriptor descriptor;
        HostSettings settings;
        if (state == 1) {
            settings = getSettings();
            descriptor = resolveDescriptor(settings);
            if (descriptor != null) {
                if (descriptor.featured)
                    state = 4;
            } else if (settings.connectionMode == 4) {
                state = 4;
            }
        }
        int resolved = resolveStateForMode(state, count);
        // connectionState keeps the requested, possibly promoted mode. applyState runs only when
        // the resolved state differs from connectionState2, so repeated calls with the same
        // outcome do nothing.
        connectionState = state;
        if (resolved != connectionState2) {
            applyState(resolved);
        }
    }

    /**
     * Adds the seventeen module actions to actionFilter and creates the receiver, without
     * registering it.
     */
    public void initEventReceiver(int offset, int length) {
        new MessageBuffer(262144, offset, length);
        actionFilter.addAction(Strings.MODULE_ACTION_1);
        actionFilter.addAction(Strings.MODULE_ACTION_2);
        actionFilter.addAction(Strings.MODULE_ACTION_3);
        actionFilter.addAction(Strings.MODULE_ACTION_4);
        actionFilter.addAction(Strings.MODULE_ACTION_5);
        actionFilter.addAction(Strings.MODULE_ACTION_6);
        actionFilter.addAction(Strings.MODULE_ACTION_7);
        actionFilter.addAction(Strings.MODULE_ACTION_8);
        actionFilter.addAction(Strings.MODULE_ACTION_9);
        actionFilter.addAction(Strings.MODULE_ACTION_10);
        actionFilter.addAction(Strings.MODULE_ACTION_11);
        actionFilter.addAction(Strings.MODULE_ACTION_12);
        actionFilter.addAction(Strings.MODULE_ACTION_13);
        actionFilter.addAction(Strings.MODULE_ACTION_14);
        actionFilter.addAction(Strings.MODULE_ACTION_15);
        actionFilter.addAction(Strings.MODULE_ACTION_16);
        actionFilter.addAction(Strings.MODULE_ACTION_17);
        headsetReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While isPaused is false every event is dropped and the four lock and sync flags
                // are cleared.
                if (!isPaused) {
                    awaitingConfirm = false;
                    isLocked = false;
                    isAnimating = false;
                    finishing = false;
                    return;
                }
                String action = intent.getAction();
                int i = -1;
                if (ActionCodes.eventCodeMap.containsKey(action))
                    i = ActionCodes.eventCodeMap.get(action).intValue();
                String extra = intent.getStringExtra(Strings.EXTRA_SESSION_KEY);
                // An empty session key accepts events from any session. Otherwise the event's key
                // must match.
                if (!activeSession.sessionKey.equals("")
                        && !activeSession.sessionKey.equals(extra)) {
                    return;
                }
                switch (i) {
                    case 20: {
                        hostKey = intent.getStringExtra(Strings.EXTRA_HOST_KEY);
                        clickListener2 = moduleHostKeyListener;
                        handleBackState();
                        String keyText = intent.getStringExtra(Strings.EXTRA_KEY_TEXT);
                        showNewHostKeyDialog(hostKey, keyText);
                        return;
                    }
                    case 30:
                        // headerHeight acts as a state here: 0 dismisses dialogs and unpauses the
                        // session, 2 shows the connection error, and any other value does nothing.
                        if (headerHeight == 0) {
                            dismissAllDialogs();
                            if (activeSession != null)
                                activeSession.setPaused(false);
                            return;
                        }
                        if (headerHeight == 2) {
                            handleBackState();
                            showConnectionError2();
                        }
                        return;
                    case 32: {
                        // A value starting with "1" selects mode 2, and anything else selects mode
                        // 1.
                        boolean startsWith = intent.getStringExtra(Strings.EXTRA_VALUE).startsWith("1");
                        ControlApplication.manager.getSession().reload();
                        waitingForState = false;
                        Dialog dialog = cancelDialog;
                        if (dialog != null && dialog.isShowing()) {
                            cancelDialog.dismiss();
                        }
                        if (startsWith) {
                            setMode(2);
                        } else {
                            setMode(1);
                        }
                        // The rest runs only when the applied state is 1.
                        if (connectionState2 != 1)
                            return;
                        if (headerHeight != 0) {
                            // headerHeight is cleared before the connection check, and a failing
                            // check stops here with it already 0.
                            headerHeight = 0;
                            if (!PageActivity.runConnectionCheck(PageActivity.this))
                                return;
                        }
                        if (isLocked || isAnimating)
                            return;
                        resumeSession();
                        showRoomLoading();
                        return;
                    }
                    case 33: {
                        // On failure the button goes to state 2. A disconnected session only
                        // dismisses dialogs, one that is not reconnecting has its state reapplied,
                        // and a reconnecting one is left alone.
                        if (!intent.getStringExtra(Strings.EXTRA_VALUE).equals(Strings.VALUE_OK)) {
                            setButtonState(2);
                            if (activeSession != null) {
                                if (activeSession.isDisconnected()) {
                                    dismissAllDialogs();
                                    return;
                                }
                                if (!activeSession.isReconnecting()) {
                                    applyState(connectionState2);
                                    return;
                                }
                            }
                            return;
                        }
                        Dialog dialog = cancelDialog;
                        if (dialog != null && dialog.isShowing()) {
                            cancelDialog.dismiss();
                        }
                        if (activeDialog2 != null) {
                            activeDialog2.dismiss();
                            activeDialog2 = null;
                        }
                        if (connectionState == 2)
                            return;
                        // With count 2 the room is fully reset and reinitialized instead of
                        // resumed.
                        if (count == 2) {
                            handleBackState();
                            if (activeSession != null)
                                activeSession.setActive(false);
                            resetAndRefresh();
                            initializeRoom();
                            return;
                        }
                        setButtonState(1);
                        if (connectionState2 != 1)
                            return;
                        if (headerHeight != 0) {
                            headerHeight = 0;
                            if (!PageActivity.runConnectionCheck(PageActivity.this))
                                return;
                        }
                        // Unlike event 32, only isLocked blocks the resume here, not isAnimating.
                        if (isLocked)
                            return;
                        resumeSession();
                        showRoomLoading();
                        return;
                    }
                    case 50:
                        lastChange = intent.getLongExtra(Strings.EXTRA_TIME, 0L);
                        return;
                    case 35: {
                        String str = intent.getStringExtra(Strings.EXTRA_VALUE);
                        // Sync has two phases: SYNC_START arms awaitingConfirm only while locked,
                        // and SYNC_DONE acts only when armed. Setting isAnimating here is what
                        // lets event 37 through.
                        if (str.equals(Strings.VALUE_SYNC_DONE)) {
                            if (awaitingConfirm) {
                                isLocked = false;
                                awaitingConfirm = false;
                                refreshContent();
                                reorderPages();
                                isAnimating = true;
                                headerHeight = 0;
                                invalidateOptionsMenu();
                            }
                            return;
                        }
                        if (str.equals(Strings.VALUE_SYNC_START)) {
                            if (isLocked) {
                                awaitingConfirm = true;
                                showSynchronizing();
                            }
                        }
                        return;
                    }
                    case 36:
                        // Accepted only between SYNC_START and SYNC_DONE.
                        if (awaitingConfirm)
                            handleIntent2(intent);
                        return;
                    case 37:
                        if (isAnimating)
                            handleIntent(intent);
                        return;
                    case 11:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 51:
                        // These codes fall through to the shared failure handling after the
                        // switch.
                        break;
                    default:
                        return;
                }
                refreshViews();
                handleBackState();
                if (activeSession != null)
                    activeSession.setPaused(false);
                // With ignoreSelection set, the views are refreshed and the session unpaused, but
                // no dialog or error follows.
                if (ignoreSelection) {
                    return;
                }
                // With headerHeight 0 the failure is handled quietly by dismissing dialogs and
                // lifting the lock overlay.
                if (headerHeight == 0) {
                    dismissAllDialogs();
                    if (isLocked) {
                        hideOverlays();
                        isLocked = false;
                    }
                    return;
                }
                handleBackState();
                if (i == 51) {
                    // columns is the retry budget that the transfer receiver sets to roomCount -
                    // 1. With 3 rooms, event 51 retries with 1, then 0, and the third failure
                    // gives -1 and shows the authentication error.
                    if (--columns >= 0) {
                        release();
                        initPageOnce(columns);
                        return;
                    }
                    showAuthenticationError();
                    return;
                }
                showConnectionError2();
            }
        };
    }

    /**
     * Returns the page to the disconnected state. In mode 5 it shows the monitor state and skips
     * creating the transfer receiver.
     */
    public void reinitialize() {
        resetToOnline();
        handleBackState();
        clearViews();
        resetContent();
        screenWidth = 0;
        // headerHeight 1 keeps event 30 from acting until something sets it to 0 or 2.
        headerHeight = 1;
        AppSettings.setSyncEnabled(false);
        populateNavigation();
        if (bottomLayout != null)
            bottomLayout.removeAllViews();
        invalidateOptionsMenu();
        if (AppSettings.getMode() == 5) {
            showMonitorState();
            return;
        }
        initStateReceiver();
        // When cached state exists, the launch-state extra is removed from launchIntent.
        if (AppSettings.hasCachedState()) {
            launchIntent.removeExtra(Strings.EXTRA_LAUNCH_STATE);
        }
        showDisconnectedState();
        refreshStatusText();
    }
}
