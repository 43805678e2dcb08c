package com.ralmetix.control;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import unnamed.ActionBarCompat;
import unnamed.AppState;
import unnamed.AudioSource;
import unnamed.BaseActivity;
import unnamed.BaseDialog;
import unnamed.CommandMaps;
import unnamed.ConnectivityCheck;
import unnamed.ControlItem;
import unnamed.Keys;
import unnamed.LayoutDescriptor;
import unnamed.LinkMonitor;
import unnamed.MessageDialog;
import unnamed.PageSelection;
import unnamed.PopupPage;
import unnamed.ReceiveBuffer;
import unnamed.RoomInfo;
import unnamed.Settings;

public class PageActivity extends BaseActivity {
    public String titleText;
    public int displayState;
    public String[] resourcePaths;
    public BaseDialog connectionDialog;
    public BaseDialog secondaryDialog;
    public LinkMonitor connectionMonitor;
    public int viewWidth;
    public int viewHeight;
    public double scaleFactor;
    public BroadcastReceiver downloadReceiver;
    public IntentFilter downloadFilter;
    public Button actionButton;
    public MessageDialog messageDialog;
    public int lastPageId;
    public View contentView;
    public ViewGroup pageContainer;
    public ViewGroup statusContainer;
    public Timer refreshTimer;
    public LinkMonitor linkMonitor;
    public Timer pollTimer;
    public LayoutDescriptor layoutDescriptor;
    public Timer heartbeatTimer;
    public BroadcastReceiver connectionReceiver;
    public Timer idleTimer;
    public long syncStartTime;
    public float touchStartX;
    public ScaleGestureDetector scaleDetector;
    public float touchStartY;
    public BaseActivity hostActivity;
    public AudioManager audioManager;
    public Intent launchIntent;
    public AudioNoisyReceiver noisyAudioReceiver;
    public long lastReconnectAttempt;
    public boolean monitorConnectivity = true;
    public TextView tapToConnectText = null;
    public int connectionStage = 0;
    public List<String> pendingItems = new ArrayList<>();
    public String lastAction = "";
    public boolean pendingRefresh = false;
    public boolean pendingReload = false;
    public final IntentFilter connectionFilter = new IntentFilter(Keys.ACTION_CONNECTION);
    public boolean connectionActive = false;
    public float pageScaleX = 1.0F;
    public float pageScaleY = 1.0F;
    public boolean transitioning = false;
    public final String configKey = Keys.CONFIG_KEY;
    public int retryCount;
    public int connectMode;
    public int connectionState;
    public int connectionPhase;
    public List<String> timedPageIds;
    public List<Integer> pageHistory;
    public List<PopupPage> popupPages;
    public HashMap<Integer, LevelUpdate> levelUpdates;
    public int refreshCount;
    public Boolean loadingPages;
    public Boolean closing;
    public Boolean switchingRoom;
    public boolean syncPending;
    public boolean loggingIn;
    public boolean connectionPending;
    public boolean downloadsPaused;
    public boolean restarting;
    public boolean pageLoaded;
    public boolean resyncOnConnect;
    public Lock updateLock;
    public long lastReceiveTime;
    public int gridColumns;
    public int gridRows;
    public int marginLeft;
    public int marginTop;
    public boolean layoutDirty;
    public int pageLeft;
    public int pageTop;
    public int pageRight;
    public int pageBottom;
    public int pageBackgroundColor;
    public float zoomLevel;
    public float minZoom;
    public int navigationHeight;
    public View.OnLayoutChangeListener layoutChangeListener;
    public ArrayList<MediaPlayer> mediaPlayers;
    public HashMap<Integer, String> playerSources;
    public boolean audioFocused;
    public int pollInterval;
    public int pollCount;
    public long connectivityLostSince;
    public boolean connectivityLost;
    public boolean reconnectRequested;
    public boolean reconnecting;
    public long lastLevelRefresh;
    public NavigationView.c navigationListener;
    public boolean menuOpen;
    public boolean drawerOpen;
    public boolean drawerLocked;
    public int drawerWidth;
    public int drawerHeight;
    public float lastTouchX;
    public float lastTouchY;
    public String pendingCommand;
    public String pendingValue;

    public class ControlSnapshot {
        public boolean enabled = true;
        public ControlItem.Type type;
        public int id;
        public boolean locked;

        /**
         * Type, id and locked are copied at construction, so later changes to the control are not
         * reflected here.
         */
        public ControlSnapshot(ControlItem control) {
            type = control.type;
            id = control.getId();
            locked = control.locked;
        }
    }

    // Clips the page to the rectangle held in the clip fields.
    public class ClipOutlineProvider extends ViewOutlineProvider {
        public ClipOutlineProvider() {}

        @Override
        public void getOutline(View view, Outline outline) {
            PageActivity activity = PageActivity.this;
            outline.setRect(activity.clipLeft, activity.clipTop, activity.clipRight, activity.clipBottom);
        }
    }

    public class LevelUpdate {
        public int value = 0;
        public int attempts = 0;
        public int id;
        public View view;
        public int[] range;

        /**
         * The retry count always starts at 0 for a new update.
         */
        public LevelUpdate(int id, View view, int value, int[] range) {
            this.id = id;
            this.view = view;
            this.range = range;
            this.value = value;
        }
    }

    // Silences audio when headphones are unplugged or audio is about to become noisy.
    public class AudioNoisyReceiver extends BroadcastReceiver {
        public AudioNoisyReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A HEADSET_PLUG broadcast silences audio only when its state extra is 0. A missing
            // extra reads as -1 and is ignored. Any other action must be AUDIO_BECOMING_NOISY to
            // silence.
            if (action.equals("android.intent.action.HEADSET_PLUG") ? intent.getIntExtra(Keys.EXTRA_HEADSET_STATE, -1) == 0
                    : action.equals("android.media.AUDIO_BECOMING_NOISY")) {
                PageActivity.silenceAudio(PageActivity.this, true);
            }
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        public TapListener() {}

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true claims the gesture. Without it, GestureDetector ignores the rest of
            // the touch sequence.
            return true;
        }
    }

    // Stops and releases the media players; unless stopAll is set, the player of the
    // currently active audio source keeps running.
    public final void releaseMediaPlayers(boolean stopAll) {
        String activeAudioId = AppState.currentAudioId();
        for (MediaPlayer player : mediaPlayers) {
            if (player != null) {
                // The session id is read while the player is still valid. It is the key into
                // playerSources, and a released player cannot supply it.
                int audioSessionId = player.getAudioSessionId();
                String source = playerSources.get(audioSessionId);
                // A player is spared only when stopAll is false, audio is active, an active id
                // exists and the player's source matches that audio source's source.
                if (!stopAll && AppState.isAudioActive() && !activeAudioId.isEmpty()) {
                    AudioSource audioSource = AppState.audioSources.get(activeAudioId);
                    if (audioSource != null && source.equals(audioSource.getSource())) {
                        continue;
                    }
                }
                playerSources.remove(Integer.valueOf(audioSessionId));
                // The player is stopped only while playing. reset and release then return it to
                // the end state, so it must not be used again.
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
            }
        }
        mediaPlayers.clear();
    }

    public void onDisconnected() {
        disconnect();
    }

    public void restorePopupVisibility() {
        // Popups are left untouched while closing, switching rooms or in a transition.
        if (closing) {
            return;
        }
        if (switchingRoom) {
            return;
        }
        if (transitioning) {
            return;
        }
        for (PopupPage popupPage : popupPages) {
            if (popupPage.visible) {
                // Only pages flagged visible get here, so this always sets 0 (VISIBLE). 4 would be
                // INVISIBLE.
                getPopupFrame(popupPage).setVisibility(popupPage.visible.booleanValue() ? 0 : 4);
            }
        }
    }

    public void handleControlIntent(Intent intent) {
        String command = intent.getStringExtra(Keys.EXTRA_COMMAND);
        if (command != null) {
            System.currentTimeMillis();
            HashMap<String, Integer> commands = CommandMaps.COMMANDS;
            int commandCode;
            if (commands.keySet().contains(command)) {
                commandCode = commands.get(command).intValue();
            } else {
                commandCode = -1;
            }
            int controlId;
            // Code 9 updates media and then reports press and release like code 1. Codes missing
            // from the map become -1 and do nothing.
            if (commandCode != 9) {
                switch (commandCode) {
                    case 0:
                        // The left operand is read before the assignment, so this compares the old
                        // interval with the new one. The extra defaults to 250 when absent. Going
                        // from 250 to 500 restarts the poll timer, while receiving 250 again
                        // leaves it running.
                        if (pollInterval != (pollInterval = intent.getIntExtra(Keys.EXTRA_INTERVAL, 250))) {
                            stopPollTimer();
                            startPollTimer();
                        }
                        break;
                    case 1:
                        {
                            updateState(intent);
                            updateLabel(intent);
                            controlId = intent.getIntExtra(Keys.EXTRA_ID, -1);
                            String press = intent.getStringExtra(Keys.EXTRA_PRESS);
                            // Press is reported before release, so one intent can yield both
                            // events in that order. Both are reported only after state and label
                            // are applied.
                            if (press != null && press.equals(Keys.VALUE_PRESSED)) {
                                reportEvent(controlId, Keys.EVENT_PRESS);
                            }
                            String state = intent.getStringExtra(Keys.EXTRA_STATE);
                            if (state != null && state.equals(Keys.STATE_RELEASED)) {
                                reportEvent(controlId, Keys.EVENT_RELEASE);
                            }
                            break;
                        }
                    case 2:
                        {
                            updateLabel(intent);
                            String state = intent.getStringExtra(Keys.EXTRA_STATE);
                            if (state != null && state.equals(Keys.STATE_RELEASED)) {
                                reportEvent(intent.getIntExtra(Keys.EXTRA_ID, -1), Keys.EVENT_RELEASE);
                            }
                            break;
                        }
                    case 3:
                        updateLevel(intent);
                        break;
                    case 4:
                        updateState(intent);
                        break;
                    case 5:
                        {
                            int pageId = intent.getIntExtra(Keys.EXTRA_ID, -1);
                            PageSelection selection = AppState.getPageSelection();
                            int currentPageId = selection.pageId;
                            // A missing id returns at once. The page is switched only when it
                            // differs from the current selection.
                            if (pageId == -1) {
                                return;
                            }
                            if (pageId != currentPageId) {
                                selection.pageId = pageId;
                                applyPageSelection();
                            }
                            break;
                        }
                    case 6:
                        {
                            int pageId = intent.getIntExtra(Keys.EXTRA_ID, -1);
                            if (pageId == -1) {
                                return;
                            }
                            // EXTRA_STATE must be present here. Any value other than STATE_SHOW
                            // hides the popup.
                            if (intent.getStringExtra(Keys.EXTRA_STATE).equals(Keys.STATE_SHOW)) {
                                showPopup(pageId, 0);
                                break;
                            }
                            hidePopup(pageId);
                            break;
                        }
                    default:
                        break;
                }
            } else {
                updateMedia(intent);
                controlId = intent.getIntExtra(Keys.EXTRA_ID, -1);
                String press = intent.getStringExtra(Keys.EXTRA_PRESS);
                if (press != null && press.equals(Keys.VALUE_PRESSED)) {
                    reportEvent(controlId, Keys.EVENT_PRESS);
                }
                String state = intent.getStringExtra(Keys.EXTRA_STATE);
                if (state != null && state.equals(Keys.STATE_RELEASED)) {
                    reportEvent(controlId, Keys.EVENT_RELEASE);
                }
            }
            System.currentTimeMillis();
        }
    }

    // 128 is FLAG_KEEP_SCREEN_ON.
    public void updateKeepScreenOn() {
        if (Settings.allowScreenOff()) {
            getWindow().clearFlags(128);
        } else {
            // The mask sets only the keep-screen-on bit and leaves the other window flags
            // unchanged.
            getWindow().setFlags(128, 128);
        }
    }

    public void cancelReconnectRequest() {
        reconnectRequested = false;
        disconnect();
    }

    public void showConnectionScreen() {
        Settings settings = AppState.settings;
        if (Settings.isDemoMode()) {
            showDemoScreen();
            return;
        }
        Dialog dialog = messageDialog;
        // While the message dialog is showing, nothing is reset and the screen is left as it is.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Boolean no = Boolean.FALSE;
        loadingPages = no;
        closing = no;
        switchingRoom = no;
        connectionPending = false;
        syncPending = false;
        pageLoaded = false;
        resyncOnConnect = false;
        retryCount = 0;
        connectionState = 0;
        connectionPhase = 0;
        reconnectRequested = false;
        if (reconnecting) {
            endReconnect(true);
        }
        boolean skipAutoConnect = launchIntent.getBooleanExtra(Keys.EXTRA_SKIP_AUTO_CONNECT, false);
        boolean autoConnectSetting = Settings.isAutoConnect();
        // Skipping auto-connect overrides the auto-connect setting, but an explicit auto-connect
        // extra still connects. For example, skip=true with the extra true connects, and skip=true
        // with the extra false does not.
        boolean autoConnect = skipAutoConnect ? false : autoConnectSetting;
        boolean connectNow = launchIntent.getBooleanExtra(Keys.EXTRA_AUTO_CONNECT, false) || autoConnect;
        clearPage();
        connectionStage = 0;
        pageContainer.removeAllViews();
        if (connectNow) {
            // Mode 2 marks the automatic path. The error and demo paths set 1, and a successful
            // session restart sets 0.
            connectMode = 2;
            connect();
            return;
        }
        // The disconnected layout is inflated only when it is not already in the container, so
        // repeated calls do not stack copies. A value of -1 is MATCH_PARENT.
        if (statusContainer.findViewById(com.ralmetix.control.R.id.layout_room_disconnected) == null) {
            View view = LayoutInflater.from(this).inflate(com.ralmetix.control.R.layout.room_disconnected, null);
            statusContainer.removeAllViews();
            statusContainer.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
        }
        announce(getResources().getString(com.ralmetix.control.R.string.content_description_disconnected_tap_to_connect));
        TextView view = (TextView) findViewById(com.ralmetix.control.R.id.RoomDisconnected);
        (tapToConnectText = (TextView) findViewById(com.ralmetix.control.R.id.TapScreenToConnect))
                .setText(com.ralmetix.control.R.string.connection_error_tap_to_connect);
        LinearLayout layout = (LinearLayout) findViewById(com.ralmetix.control.R.id.DisconnectedBottomLayout);
        showDisconnected();
    }

    // Toggles every button of the page between its active and inactive state.
    public void toggleButtons(int pageId) {
        List<String> controlIds = AppState.getControlIds(pageId);
        int size = controlIds.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ControlItem control = AppState.getControl(controlIds.get(i));
                if (control != null && control.type == ControlItem.Type.Button) {
                    long state = control.state;
                    long activeState = control.activeState;
                    // Any state other than the active one becomes active, and the active state
                    // becomes inactive. With active 1 and inactive 0, states 0 and 2 become 1, and
                    // state 1 becomes 0.
                    if (state != activeState) {
                        control.state = activeState;
                    } else {
                        control.state = control.inactiveState;
                    }
                    updateButton(control, (Button) findControlView(control));
                }
            }
        }
    }

    public void refreshIfIdle() {
        if (closing) {
            return;
        }
        if (switchingRoom) {
            return;
        }
        if (transitioning) {
            return;
        }
        // Reloading needs a loaded project and no close, room switch or transition under way.
        if (AppState.project == null) {
            return;
        }
        reloadPage();
    }

    public void setupDownloadReceiver() {
        // The setup is skipped entirely during a room switch, and downloading is not flagged then.
        if (switchingRoom) {
            return;
        }
        Settings settings = AppState.settings;
        Settings.setDownloading(true);
        Settings roomSettings = AppState.settings;
        RoomInfo room = Settings.getRoom();
        prepareDownload();
        connectionStage = 1;
        String projectFile = room.projectFile;
        String resourceFile = projectFile.replace(Keys.EXT_PROJECT, Keys.EXT_RESOURCES);
        String[] paths = resourcePaths;
        // resourcePaths must hold at least three entries. Slot 1 takes the project file and slot 2
        // takes its resource file. The resource name swaps every occurrence of the project
        // extension string.
        paths[1] = projectFile;
        paths[2] = resourceFile;
        (downloadFilter = new IntentFilter()).addAction(Keys.ACTION_DOWNLOAD);
        downloadFilter.addAction(Keys.ACTION_DOWNLOAD_PROGRESS);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PageActivity activity = PageActivity.this;
                if (activity.downloadsPaused) {
                    return;
                }
                // lastAction is recorded before the source check, so broadcasts from other senders
                // still overwrite it. EXTRA_SOURCE must be present.
                activity.lastAction = intent.getAction();
                if (!intent.getStringExtra(Keys.EXTRA_SOURCE).equals(Keys.SOURCE_DOWNLOADER)) {
                    return;
                }
                int actionCode = -1;
                if (CommandMaps.ACTIONS.containsKey(PageActivity.this.lastAction)) {
                    actionCode = CommandMaps.ACTIONS.get(PageActivity.this.lastAction).intValue();
                }
                // Code 47 dispatches on the file extension, and unknown extensions are dropped.
                // Only the resource file shows progress and disables controls while its task runs.
                if (actionCode != 40) {
                    if (actionCode == 47) {
                        String file = intent.getStringExtra(Keys.EXTRA_FILE);
                        if (file.endsWith(Keys.EXT_MANIFEST)) {
                            new DownloadTask().execute(new String[]{Keys.TASK_MANIFEST, file});
                        } else if (file.endsWith(Keys.EXT_PROJECT)) {
                            new DownloadTask().execute(new String[]{Keys.TASK_PROJECT, file});
                        } else if (file.endsWith(Keys.EXT_RESOURCES)) {
                            PageActivity.this.showProgress();
                            PageActivity.this.disableControls();
                            new DownloadTask().execute(new String[]{Keys.TASK_RESOURCES, AppState.projectDir, Keys.TASK_ARG_FILE, file});
                        }
                    }
                } else {
                    intent.getStringExtra(Keys.EXTRA_MESSAGE).replace('\r', '\n');
                }
            }
        };
    }

    public void showDemoScreen() {
        connectionPending = false;
        syncPending = false;
        pageLoaded = false;
        resyncOnConnect = false;
        // State 4 and connect mode 1 mark the demo screen, in contrast to the regular disconnected
        // screen.
        connectionState = 4;
        connectionPhase = 0;
        retryCount = 0;
        reconnectRequested = false;
        if (reconnecting) {
            endReconnect(true);
        }
        launchIntent.getBooleanExtra(Keys.EXTRA_SKIP_AUTO_CONNECT, false);
        Settings.isAutoConnect();
        launchIntent.getBooleanExtra(Keys.EXTRA_AUTO_CONNECT, false);
        clearPage();
        connectionStage = 0;
        pageContainer.removeAllViews();
        if (statusContainer.findViewById(com.ralmetix.control.R.id.layout_room_disconnected) == null) {
            View view = LayoutInflater.from(this).inflate(com.ralmetix.control.R.layout.room_disconnected, null);
            statusContainer.removeAllViews();
            statusContainer.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
        }
        announce(getResources().getString(com.ralmetix.control.R.string.content_description_disconnected_tap_to_demo));
        TextView view = (TextView) findViewById(com.ralmetix.control.R.id.RoomDisconnected);
        (tapToConnectText = (TextView) findViewById(com.ralmetix.control.R.id.TapScreenToConnect))
                .setText(com.ralmetix.control.R.string.connection_start_tap_to_demo);
        LinearLayout layout = (LinearLayout) findViewById(com.ralmetix.control.R.id.DisconnectedBottomLayout);
        connectMode = 1;
        showDisconnected();
    }

    public void updateActionBar() {
        boolean visible = Settings.isActionBarVisible();
        ActionBarCompat actionBar = getActionBarCompat();
        if (actionBar != null) {
            // The bar is changed only when its visibility differs from the setting, avoiding
            // redundant show and hide calls.
            if (visible && !actionBar.isShowing()) {
                actionBar.show();
            } else if (!visible && actionBar.isShowing()) {
                actionBar.hide();
            }
        }
    }

    // Periodic check: connectivity loss, reconnect attempts, sync timeout and timed popups.
    public void onTick() {
        // Uptime is monotonic and does not jump when the wall clock changes, so all the timeouts
        // below are measured on it.
        long uptimeMillis = SystemClock.uptimeMillis();
        boolean monitor = monitorConnectivity;
        boolean changed = false;
        if (monitor) {
            if (ConnectivityCheck.isOffline(hostActivity)) {
                // The loss time is recorded only on the first offline tick. onConnectivityLost
                // fires once the device has been offline for more than 3000 ms: offline from
                // 10000, a tick at 13001 fires it. Any online tick resets the count.
                if (!connectivityLost) {
                    connectivityLostSince = uptimeMillis;
                    connectivityLost = true;
                }
                if (uptimeMillis - connectivityLostSince > 3000L) {
                    onConnectivityLost();
                    // This restarts the window after firing, so a device that stays offline
                    // triggers onConnectivityLost again only after another full 3000 ms.
                    connectivityLostSince = uptimeMillis;
                    connectivityLost = false;
                }
            } else {
                connectivityLost = false;
            }
        }
        // While reconnecting without an active connection, an attempt is made at most once per
        // 15000 ms of uptime.
        if (reconnecting && uptimeMillis - lastReconnectAttempt > 15000L && !connectionActive) {
            attemptReconnect();
            lastReconnectAttempt = uptimeMillis;
        }
        // A sync that has not finished within 15000 ms of its start is reset.
        if (syncPending && uptimeMillis - this.syncStartTime > 15000L) {
            resetSync();
        }
        List<String> pageIds = timedPageIds;
        if (pageIds != null && pageIds.size() > 0) {
            for (String pageId : timedPageIds) {
                long closeTime = AppState.project.pages.get(pageId).closeTime;
                // A closeTime of 0 means the page never times out. Other values are compared
                // against uptimeMillis, so they must come from the same clock. Page ids must parse
                // as integers.
                if (closeTime != 0L && closeTime < uptimeMillis) {
                    // The |= operator does not short-circuit, so every expired page is hidden even
                    // after an earlier one reported a change. The popups are refreshed once
                    // afterwards.
                    changed |= hidePopup(Integer.parseInt(pageId));
                }
            }
            if (changed) {
                refreshPopups();
            }
        }
    }

    public void setupConnectionReceiver(int columns, int rows) {
        new ReceiveBuffer(262144, columns, rows);
        lastReceiveTime = 0L;
        connectionFilter.addAction(Keys.ACTION_RECONNECT_DONE);
        connectionFilter.addAction(Keys.ACTION_LOGIN);
        connectionFilter.addAction(Keys.ACTION_LOGOUT);
        connectionFilter.addAction(Keys.ACTION_SESSION_START);
        connectionFilter.addAction(Keys.ACTION_SESSION_END);
        connectionFilter.addAction(Keys.ACTION_PROJECT_LOADED);
        connectionFilter.addAction(Keys.ACTION_PROJECT_FAILED);
        connectionFilter.addAction(Keys.ACTION_PING);
        connectionFilter.addAction(Keys.ACTION_PONG);
        connectionFilter.addAction(Keys.ACTION_SEND);
        connectionFilter.addAction(Keys.ACTION_SEND_FAILED);
        connectionFilter.addAction(Keys.ACTION_RECEIVE);
        connectionFilter.addAction(Keys.ACTION_CONNECTION_STATE);
        connectionFilter.addAction(Keys.ACTION_SOCKET_OPEN);
        connectionFilter.addAction(Keys.ACTION_SOCKET_CLOSED);
        connectionFilter.addAction(Keys.ACTION_LINK_STATUS);
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PageActivity activity = PageActivity.this;
                // While no connection is active, every broadcast only clears the pending flags and
                // is otherwise ignored.
                if (!activity.connectionActive) {
                    activity.connectionPending = false;
                    activity.syncPending = false;
                    return;
                }
                String action = intent.getAction();
                intent.getStringExtra(Keys.EXTRA_DETAIL);
                if (action.equals(Keys.ACTION_LINK_STATUS)) {
                    boolean connected = intent.getStringExtra(Keys.EXTRA_STATUS).equals(Keys.STATUS_CONNECTED);
                    if (connected) {
                        Dialog dialog = PageActivity.this.connectionDialog;
                        if (dialog != null && dialog.isShowing()) {
                            PageActivity.this.connectionDialog.dismiss();
                        }
                        LinkMonitor monitor = PageActivity.this.linkMonitor;
                        if (monitor != null) {
                            monitor.setOnline(true);
                            // With connected already true, this condition reduces to the monitor
                            // not being active. Activation and the optional resync therefore
                            // happen only on the inactive-to-active edge.
                            if ((PageActivity.this.linkMonitor.isActive() != connected || PageActivity.this.syncPending)
                                    && !PageActivity.this.linkMonitor.isActive()) {
                                PageActivity.this.linkMonitor.setActive(true);
                                PageActivity current = PageActivity.this;
                                // A resync starts only if one was requested and none is already in
                                // flight. resetSync runs before the progress view and the new
                                // session so the session starts from a cleared sync state.
                                if (current.resyncOnConnect && !current.syncPending) {
                                    current.resetSync();
                                    PageActivity.this.showProgress();
                                    PageActivity.startSession(PageActivity.this);
                                }
                            }
                        }
                    }
                } else if (action.equals(Keys.ACTION_RECONNECT_DONE)) {
                    PageActivity current = PageActivity.this;
                    if (current.reconnecting) {
                        // The flag is cleared first so that a repeated RECONNECT_DONE cannot start
                        // a second connect.
                        current.reconnecting = false;
                        current.stopReconnect();
                        PageActivity.this.cancelReconnect();
                        Dialog dialog = PageActivity.this.connectionDialog;
                        if (dialog != null && dialog.isShowing()) {
                            PageActivity.this.connectionDialog.dismiss();
                        }
                        PageActivity.this.connect();
                        return;
                    }
                } else if (action.equals(Keys.ACTION_CONNECTION_STATE)) {
                    String status = intent.getStringExtra(Keys.EXTRA_STATUS);
                    if (status.equals(Keys.STATUS_DISCONNECTED)) {
                        PageActivity current = PageActivity.this;
                        // The pending flags are cleared before onDisconnected runs. The menu,
                        // popups and connect mode are refreshed only if a new session starts.
                        current.syncPending = false;
                        current.connectionPending = false;
                        current.onDisconnected();
                        if (PageActivity.startSession(PageActivity.this)) {
                            PageActivity.this.invalidateOptionsMenu();
                            PageActivity.this.refreshPopups();
                            PageActivity.this.connectMode = 0;
                        }
                    } else if (status.equals(Keys.STATUS_CONNECTING)) {
                        PageActivity current = PageActivity.this;
                        current.connectionPending = true;
                        current.onConnecting();
                    }
                }
            }
        };
    }

    public void showConnectionError() {
        // Phase 2 with state 1 suppresses the error dialog entirely.
        if (connectionPhase == 2 && connectionState == 1) {
            return;
        }
        Dialog dialog = connectionDialog;
        // Only one error dialog is shown at a time. Clicking any button clears connectionDialog so
        // a later error can show a fresh one.
        if (dialog == null || !dialog.isShowing()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseDialog current = PageActivity.this.connectionDialog;
                    if (current != null) {
                        current.dismiss();
                        PageActivity.this.connectionDialog = null;
                        int id = view.getId();
                        // The middle button opens the room manager and the top button reconnects.
                        // Any other button only dismisses the dialog.
                        if (id != com.ralmetix.control.R.id.generic_message_middle_button) {
                            if (id == com.ralmetix.control.R.id.generic_message_top_button) {
                                PageActivity.this.connect();
                            }
                        } else {
                            PageActivity.this.openRoomManager();
                        }
                    }
                }
            };
            String title = getResources().getString(com.ralmetix.control.R.string.connection_error_title);
            String message = getResources().getString(com.ralmetix.control.R.string.connection_error_message);
            String roomManagerLabel = getResources().getString(com.ralmetix.control.R.string.connection_error_button_room_manager);
            String cancelLabel = getResources().getString(com.ralmetix.control.R.string.connection_error_button_cancel);
            // These extras must be rewritten before showConnectionScreen runs. Otherwise it would
            // read the old auto-connect flags and call connect() again straight after the failure.
            launchIntent.putExtra(Keys.EXTRA_AUTO_CONNECT, false);
            launchIntent.putExtra(Keys.EXTRA_SKIP_AUTO_CONNECT, true);
            showConnectionScreen();
            // This is set after showConnectionScreen, so the value left by that call is replaced.
            connectMode = 1;
            connectionDialog = new MessageDialog(hostActivity, title, message, null, roomManagerLabel, cancelLabel, listener);
        }
    }

    public void refreshLevels() {
        try {
            // The timestamp is taken before iterating, so it marks when the refresh started even
            // if the loop aborts.
            lastLevelRefresh = SystemClock.uptimeMillis();
            levelUpdates.size();
            refreshCount++;
            for (Map.Entry<Integer, LevelUpdate> entry : levelUpdates.entrySet()) {
                applyLevelUpdate(entry.getValue(), false);
            }
        } catch (Exception e) {
            // the map may change while it is being iterated; the next refresh retries
        }
    }

    public void refreshLevelControls(int pageId) {
        List<String> controlIds = AppState.getControlIds(pageId);
        int size = controlIds.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ControlItem control = AppState.getControl(controlIds.get(i));
                if (control != null) {
                    ControlItem.Type type = control.type;
                    if (type == ControlItem.Type.Level) {
                        ImageView view = (ImageView) findControlView(control);
                        // A control with a pending level is queued for a later update and drawn in
                        // its active look. Otherwise the settled level or slider is drawn.
                        if (control.hasPendingLevel()) {
                            queueLevelUpdate(control.getId(), view, control.level, control.getLevelRange());
                            drawActiveLevel(view, control);
                        } else {
                            drawLevel(view, control);
                        }
                    }
                    if (type == ControlItem.Type.SliderControl) {
                        ImageView view = (ImageView) findControlView(control);
                        if (control.hasPendingLevel()) {
                            queueLevelUpdate(control.getId(), view, control.level, control.getLevelRange());
                            drawActiveLevel(view, control);
                        } else {
                            drawSlider(view, control);
                        }
                    }
                }
            }
        }
    }
}
