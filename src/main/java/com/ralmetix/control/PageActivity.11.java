package com.ralmetix.control;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralmetix.control.util.App;
import com.google.android.material.navigation.NavigationView;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import unnamed.ActionCodes;
import unnamed.AppDialog;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.DownloadTask;
import unnamed.LocalBroadcaster;
import unnamed.NavigationBarUtils;
import unnamed.ScreenUtils;
import unnamed.Strings;

public class PageActivity extends BaseActivity {
    public String deviceName;
    public int requestCode;
    public GestureDetector gestureDetector;
    public GestureDetector rightGestureDetector;
    public String pageName;
    public String currentFilePath;
    public String[] extraArgs;
    public NavigationView navigationView;
    public AppDialog cancelDialog;
    public int columnCount;
    public int canvasWidth;
    public int viewCount;
    public LocalBroadcaster broadcastManager;
    public DrawerLayout drawerLayout;
    public View.OnClickListener clickListener;
    public ViewGroup mContainer;
    public View.OnClickListener clickListener2;
    public ViewGroup bottomLayout;
    public ViewGroup mPageViewOverlay;
    public AppDialog hostDialog;
    public LinearLayout headerLayout;
    public ViewGroup bottomContainer;
    public LocalBroadcaster receiverManager;
    public boolean fullScreen;
    public float fontScale;
    public ScaleGestureDetector scaleDetector;
    public float lastScale;
    public BaseActivity hostActivity;
    public ScaleGestureDetector zoomDetector;
    public AudioManager audioManager;
    public Intent launchIntent;
    public HeadsetReceiver headsetReceiver3;
    public boolean accessGranted = true;
    public boolean hasIntent = false;
    public final Context context = this;
    public int defaultPort = 4503;
    public int argIndex = 0;
    public int selectedIndex = -1;
    public String lastAction = "";
    public boolean isBusy = false;
    public boolean isBusy2 = false;
    public String hostKey = null;
    public int lastPage = 0;
    public boolean busy = false;

    // Strings being used in intent for launching page activity
    public final String extraKeyRoom = Strings.EXTRA_ROOM;
    public final String extraKeyStatus = Strings.EXTRA_STATUS;
    public final String extraKeyLevel = Strings.EXTRA_LEVEL;
    public final String extraKeyPage = Strings.EXTRA_PAGE;
    public final String argsExtraKey = Strings.EXTRA_ARGS_KEY;

    public int pendingStep;
    public int headerHeight;
    public int gestureMode;
    public int mode;
    public View.OnTouchListener overlayTouchListener;
    public Boolean refreshPending;
    public Boolean waitingForResult;
    public boolean isLocked;
    public boolean awaitingConfirm;
    public Lock stateLock;
    public FrameLayout mirrorLayoutContainer;
    public int activeIndex;
    public int outlineLeft;
    public int outlineOffset;
    public View.OnLayoutChangeListener layoutListener;
    public View.OnTouchListener secondTouchListener;
    public boolean isFirstLaunch;
    public boolean isHolding;
    public boolean detached;
    public Rect clipRect;
    public boolean isLoaded;
    public boolean isShowing;
    public String lastHost;

    public class ControlSnapshot {
        public boolean enabled = true;
        public ControlModel.ControlType type;
        public int controlId;
        public boolean flagged;

        /**
         * Captures type, id and hidden flag at construction; later changes to the control are not
         * reflected.
         */
        public ControlSnapshot(ControlModel control) {
            type = control.type;
            controlId = control.getUniqueId();
            flagged = control.hiddenFlag;
        }

    }

    public class RectOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // The rectangle is read from the fields each time the outline is queried, so after
            // changing them the view's outline must be invalidated.
            outline.setRect(outlineLeft, outlineTop, outlineRight, outlineBottom);
        }
    }

    public class ViewSlot {
        public View view;
        public int[] bounds; // left, top, right, bottom
        public int level = 0;
        public int index;
        public int attempts = 0;

        /**
         * The bounds array is kept as passed, so later writes by the caller show through.
         */
        public ViewSlot(int viewIndex, View view, int level, int[] bounds) {
            this.index = viewIndex;
            this.view = view;
            this.bounds = bounds;
            this.level = level;
        }
    }

    public class ProgressTimer {
        public String label = Strings.PROGRESS_LABEL;
        public int controlId;
        public ImageView icon;
        public long startTime;

        public ProgressTimer(ControlModel control, ImageView icon, String label) {
            this.controlId = control.getUniqueId();
            this.icon = icon;
            this.label = label;
            this.startTime = SystemClock.uptimeMillis();
        }

        public boolean isExpired() {
            // Uses uptime, which does not advance in deep sleep.
            return SystemClock.uptimeMillis() - this.startTime >= 500L;
        }

        // Elapsed share of the 500 ms period, capped at 100
        public int progressPercent() {
            // For example, 250 ms elapsed gives 50, and 700 ms gives 140, which is capped to 100.
            int height = (int) ((SystemClock.uptimeMillis() - this.startTime) * 100L / 500L);

            if (height > 100) height = 100;

            return height;
        }
    }

    public class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Headset unplugged or audio about to become noisy
            boolean muteMedia = false;
            if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // A state of 0 counts as unplugged. A missing extra reads as -1 and does not mute.
                if (intent.getIntExtra(Strings.EXTRA_HEADSET_STATE, -1) == 0) {
                    muteMedia = true;
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                muteMedia = true;
            }

            if (muteMedia) {
                // Only ever sets the flag; plugging a headset back in does not clear it here.
                PageActivity.applyOverlayFlag(PageActivity.this, true);
            }
        }

    }

    //Scale listeners
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Hysteresis: the zoomed-out flag is set below 0.75 and cleared only above 1.25, and
            // in between nothing changes. For example, 0.7 sets it, a later 0.72 returns early,
            // and 1.3 clears it. updateSessionState runs only when the flag flips.
            PageActivity.multiplyZoomScale(PageActivity.this, detector.getScaleFactor());
            boolean zoomedOut = AppSettings.isZoomedOut();
            if (PageActivity.getZoomScale(PageActivity.this) < 0.75F) {
                if (zoomedOut)
                    return true;
                AppSettings.setZoomedOut(true);
            } else {
                // Returns unless the scale is above 1.25 and the flag is currently set.
                if (!(PageActivity.getZoomScale(PageActivity.this) > 1.25F) || !zoomedOut)
                    return true;
                AppSettings.setZoomedOut(false);
            }
            updateSessionState();

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true is what lets the detector go on to deliver onScale.
            return true;
        }
    }

    public class PanDownListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true from onDown is required for the detector to keep receiving the rest
            // of the gesture.
            return true;
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Same as above: without true on down, no later gesture callbacks arrive.
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 is the settings screen started from the options menu.
        if (requestCode != 4) {
            switch (requestCode) {
                case 15: {
                    int actionCode;
                    if (ActionCodes.CODES.containsKey(lastAction)) {
                        actionCode = ActionCodes.CODES.get(lastAction).intValue();
                    } else {
                        actionCode = -1;
                    }
                    // Only actions 41 and 48 get past here; an unknown lastAction maps to -1 and
                    // returns. For 48, a result of -1 starts the session and then also falls
                    // through to the disconnected block below.
                    if (actionCode != 41) {
                        if (actionCode != 48) {
                            return;
                        }
                        if (resultCode == -3) {
                            headerHeight = 1;
                            launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
                            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);
                            showDisconnectedState();
                        } else if (resultCode == -2) {
                            showRoomManager();
                        } else if (resultCode == -1) {
                            // extraArgs comes from the launch intent and is null when that extra
                            // is absent.
                            startSession(extraArgs[argIndex]);
                        }
                    }
                    if (resultCode != -1) {
                        return;
                    }
                    break;
                }
                // Any result for code 16 goes straight to the disconnected state.
                case 16:
                    break;
                case 17: {
                    // Closes the child started with code 17 and opens the room screen without an
                    // animation; the shared block below is skipped.
                    finishActivity(17);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    String className = Strings.PACKAGE_NAME + "." + Strings.ROOM_CLASS_NAME;
                    intent.setClassName(Strings.PACKAGE_NAME, className);
                    startActivity(intent);
                    return;
                }
                default:
                    return;
            }
            // Shared path to state 1. The extras are written into the launch intent so a later
            // recreation of the screen reads the same flags.
            headerHeight = 1;
            launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);
            showDisconnectedState();
        } else {
            // Back from the settings screen
            isBusy = true;
            // Undoes the flag set when settings was opened, so later stops tear down sliders and
            // players again.
            isBusy2 = false;
            if (headerHeight == 0) {
                // In state 0, return early while a refresh, a result or other work is pending. In
                // that case screen-on and immersive settings are not reapplied.
                if (refreshPending) {
                    return;
                }
                if (waitingForResult) {
                    return;
                }
                if (busy) {
                    return;
                }
            }
            updateKeepScreenOn();
            boolean immersive = ScreenUtils.isImmersive(this);
            boolean immersiveEnabled = AppSettings.isImmersiveEnabled();
            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);
            launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
            // Immersive mode is reapplied only when the window differs from the setting. In state
            // 0 the page is also refreshed.
            if (immersive != immersiveEnabled) {
                if (immersiveEnabled) {
                    ScreenUtils.applyImmersive(this);
                } else {
                    ScreenUtils.clearImmersive(this);
                }
                if (headerHeight == 0) {
                    refreshPending = Boolean.TRUE;
                    refreshState();
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Root window insets and display cutouts need API 28. Below that, clipRect stays unset.
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.P) {
            String cutoutMessage = "onAttachedToWindow cutout: "
                    + getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            clipRect = ControlApplication.getSafeInsets(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Configuration changes are handled in place, so the layout is rebuilt here and then the
        // current state is shown again. A state outside 0 to 2 shows nothing more.
        reloadAfterConfigChange();

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            scrollToSelectedItem();
        }

        switch (headerHeight) {
            case 0: {
                refreshState();
                break;
            }
            case 1: {
                showDisconnectedState();
                break;
            }
            case 2: {
                showRoomLoading2();
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Failures are only printed; creation continues either way.
        try {
            DownloadTask.initKeyStore(getApplication().getAssets().open("demo/ctlsysandroid.p12"),
                    AddRoomActivity.readStream(getApplication().getAssets().open("demo/passphrase.txt")));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Window window = getWindow();
        // Without this flag the status and navigation bar colours set below have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        super.onCreate(savedInstanceState);

        ControlApplication.updateDisplayMetrics(this);

        awaitingConfirm = false;
        isLocked = false;

        // With rotation locked, the screen stays in the orientation current at creation; otherwise
        // it follows the sensor.
        int orientation = AppSettings.isRotationLocked() ?
                getResources().getConfiguration().orientation : ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        setRequestedOrientation(orientation);

        updateKeepScreenOn();

        window.setNavigationBarColor(getResources().getColor(R.color.transparent_navigationbar));
        window.setStatusBarColor(getResources().getColor(R.color.controlStatusBarBackground));

        setContentView(R.layout.page_activity);

        // With no window background, the layout has to paint the whole screen itself.
        getWindow().setBackgroundDrawable(null);

        LinearLayout page = (LinearLayout) findViewById(R.id.page);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setFitsSystemWindows(false);

        navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setFitsSystemWindows(true);

        mContainer = (RelativeLayout) findViewById(R.id.container);

        bottomLayout = (LinearLayout) findViewById(R.id.foreground);
        mPageViewOverlay = (FrameLayout) findViewById(R.id.overlay);

        headerLayout = (LinearLayout) findViewById(R.id.pinchLayout);
        bottomContainer = (CoordinatorLayout) findViewById(R.id.pageviewcoordinatorLayout);

        if (bottomContainer != null) {
            bottomContainer.setFitsSystemWindows(false);
            bottomContainer.addOnLayoutChangeListener(layoutListener);
        }

        setupToolbar();
        setupNavigation();

        LinearLayout lLayout = (LinearLayout) findViewById(R.id.content_layout);
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removed first, so this runs once, on the first layout pass, when the
                        // container has its real size.
                        mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // hostActivity is only assigned further down in onCreate. This callback
                        // runs after the first layout pass, so it is set by then; keep that order.
                        detached = ScreenUtils.isDetached(hostActivity);

                        updateLayoutAfterLoad();
                    }
                }
        );

        requestAudioFocus();
        scaleDetector = new ScaleGestureDetector(this, new BrightnessScaleListener());
        gestureDetector = new GestureDetector(context, new TapListener());

        zoomDetector = new ScaleGestureDetector(this, new PinchZoomListener());
        rightGestureDetector = new GestureDetector(this, new PanDownListener());

        mPageViewOverlay.setOnTouchListener(overlayTouchListener);
        headerLayout.setOnTouchListener(overlayTouchListener);

        // Registered in onResume and unregistered in onPause. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        headsetReceiver3 = new HeadsetReceiver();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes are taken once, in the orientation current at creation.
        ControlApplication.screenHeight = metrics.heightPixels;
        ControlApplication.screenWidth = metrics.widthPixels;

        updateSessionState();

        hostActivity = PageActivity.this;

        launchIntent = getIntent();

        // Without a soft navigation bar, the display update is skipped and isHolding is set
        // instead.
        accessGranted =
                NavigationBarUtils.hasSoftNavigationBar(hostActivity);

        if (accessGranted)
            updateDisplay();
        else
            isHolding = true;

        // Retrieve bundled information
        headerHeight =
                launchIntent.getIntExtra(Strings.EXTRA_HEADER_HEIGHT, 0);

        mode = launchIntent.getIntExtra(Strings.EXTRA_MODE, 0);

        deviceName =
                launchIntent.getStringExtra(extraKeyRoom);

        requestCode =
                launchIntent.getIntExtra(extraKeyStatus, 2222);

        pageName =
                launchIntent.getStringExtra(extraKeyLevel);

        currentFilePath =
                launchIntent.getStringExtra(extraKeyPage);

        selectedIndex =
                launchIntent.getIntExtra(argsExtraKey, 0);

        // Null when the launch intent has no argument list.
        extraArgs = launchIntent.getStringArrayExtra(Strings.EXTRA_ARG_LIST);

        // Handles both host verification buttons. Accept starts a session with "hostfile"; reject
        // goes to the disconnected state. Both clear hostKey.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageActivity.this.lastPage = v.getId();
                if (PageActivity.this.lastPage == R.id.host_verification_accept_button) {
                    hostDialog.dismiss();
                    clickListener2 = clickListener;
                    startSession("hostfile");
                    hostKey = null;
                } else if (PageActivity.this.lastPage == R.id.host_verification_reject_button) {
                    hostDialog.dismiss();
                    dismissPopup();
                    headerHeight = 1;
                    String argsKey = Strings.EXTRA_ARGS_KEY;
                    String argListKey = Strings.EXTRA_ARG_LIST;

                    launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
                    launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);

                    hostKey = null;
                    showDisconnectedState();
                }

            }
        };

        broadcastManager =
                LocalBroadcaster.getInstance(this);

        receiverManager =
                LocalBroadcaster.getInstance(this);


        new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                final Dialog dlg =
                        PageActivity.this.cancelDialog;
                if (dlg != null && dlg.isShowing()) {

                    PageActivity.this.cancelDialog.dismiss();
                }
            }
        };

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // fontScale holds the current music volume and lastScale the maximum, for example 7 and
        // 15.
        fontScale = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        lastScale = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        switch (mode) {
            case 0: {
                initStateReceiver();
                break;
            }
            case 1: {
                resetLayout();
                break;
            }
        }

        // In state 1, mode decides between the disconnected view and a layout reset; state 2 loads
        // the room.
        switch (headerHeight) {
            case 0: {
                refreshState();
                break;
            }
            case 1: {

                switch (mode) {
                    case 0: {
                        showDisconnectedState();
                        break;
                    }
                    case 1: {
                        resetLayout();
                        break;
                    }
                }


                break;
            }
            case 2: {

                initializeRoom();

                break;
            }
        }
        // Follow the system auto-rotate setting
        ContentObserver settingsObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                // The setting is 1 when auto-rotate is on. Any other value, including the default
                // used when it is missing, locks to the current orientation.
                int rotationLock = Settings.System.getInt(App.getAppContext()
                        .getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                        PageActivity.this.getResources().getConfiguration().orientation);

                if (rotationLock != 1) {
                    ControlApplication.displayHelper.setRotationLocked(true);
                    setRequestedOrientation(getResources().getConfiguration().
                            orientation);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    ControlApplication.displayHelper.setRotationLocked(false);
                }
            }
        };

        ContentResolver resolver = getContentResolver();
        // The Handler is created on the main thread in onCreate, so onChange runs there.
        resolver.registerContentObserver(Settings.System
                        .getUriFor
                                (Settings.System.ACCELEROMETER_ROTATION),
                true, settingsObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.page_activity_action_bar_menu, menu);
        updateMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {

        stopPulseTimer();

        super.onDestroy();

        Main.releaseResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press counts; auto-repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // Mode 1 reinitializes instead of leaving, and the press is consumed.
            if (mode == 1) {

                reinitialize();

                return true;
            }

            // While a result or work is pending, the default back behaviour applies.
            if (waitingForResult)
                return super.onKeyDown(keyCode, event);

            if (busy) return super.onKeyDown(keyCode, event);

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

                drawerLayout.closeDrawer(GravityCompat.START);

                return true;
            }

            // State 0 keeps the activity alive in the background, state 1 finishes it, and state 2
            // goes back online. Any other value consumes the press and does nothing.
            switch (headerHeight) {
                case 0: {

                    moveTaskToBack(true);

                    break;
                }
                case 1: {

                    handleBackState();

                    PageActivity.this.finish();

                    break;
                }
                case 2: {

                    handleBackState();

                    resetToOnline();

                    break;
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Cleared again in onPanelClosed, which also refreshes the display.
        isDragging = true;
        if (accessGranted) {
            NavigationBarUtils.showSystemUi(hostActivity);
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.a_More:
                if (accessGranted) {
                    NavigationBarUtils.showSystemUi(hostActivity);
                }
                // Returning false lets the system go on with its normal handling of this item.
                return false;
            case R.id.action_demo: {
                resetLayout();
                ControlApplication.displayHelper.setStartupMode(2);
                return true;
            }
            case R.id.action_live_mode:
                reinitialize();
                return true;
            case R.id.action_room_manager:
                showRoomManager();
                return true;
            case R.id.action_settings: {
                // Set before settings opens so onStop keeps sliders, views and media players while
                // it is in front.
                isBusy2 = true;
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(Strings.EXTRA_SETTINGS_ORIGIN, Strings.SETTINGS_ORIGIN_PAGE);
                String className = Strings.PACKAGE_NAME + "." + Strings.SETTINGS_CLASS_NAME;
                intent.setClassName(Strings.PACKAGE_NAME, className);
                // The result comes back to onActivityResult under code 4.
                startActivityForResult(intent, 4);
                return true;
            }
            case R.id.action_zoom: {
                toggleZoom();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        isDragging = false;
        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopPulseTimer();

        // Remembers the state at pause. onResume reads it: a pause in state 2 comes back as state
        // 1 unless the resume follows the settings screen.
        this.gestureMode = headerHeight;

        switch (headerHeight) {
            case 0: {
                saveStateOnPause();
                break;
            }

            case 1: {
                suspendTracking();
                break;
            }

            case 2: {
                unregisterHeadsetReceiver();
                break;
            }
        }

        // Paired with the registration in onResume.
        unregisterReceiver(headsetReceiver3);

        // Zeroes suppress the exit animation.
        overridePendingTransition(0, 0);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        updateMenu(menu);

        return true;
    }

    @Override
    public void onResume() {

        refreshOnResume();
        isFirstLaunch = false;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        registerReceiver(headsetReceiver3, filter);

        // A dialog still open on resume is dropped, and the screen switches to the disconnected
        // state.
        AppDialog dialog = mDialog;
        if (dialog != null) {
            dialog.dismiss();
            mDialog = null;
            launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);
            headerHeight = 1;
            showDisconnectedState();
        }

        if (gestureMode == 2) {
            if (!isBusy) {
                headerHeight = 1;
            }
        }

        closeDialogAndFinish();
        invalidateOptionsMenu();
        // Cleared so it covers only the one resume after settings.
        isBusy = false;
        super.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Skipped while settings is in front. Otherwise the stop tears down sliders and players
        // and marks the next start as a first launch.
        if (!isBusy2) {

            resetSliders();
            refreshViews();
            releaseMediaPlayers(true);
            isFirstLaunch = true;
            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, false);
        }

        ControlApplication.displayHelper.onActivityStop(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both detectors see every event; returning true consumes all touches reaching the
        // activity.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // System bars can reappear while focus is elsewhere, so the UI flags are reapplied on
            // regaining it.
            updateSystemUi();
        }
    }

}
