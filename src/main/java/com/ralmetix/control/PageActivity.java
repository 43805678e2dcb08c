package com.ralmetix.control;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import unnamed.AppDialog;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ControlModel;
import unnamed.FeedbackItem;
import unnamed.FileSyncClient;
import unnamed.KeyFile;
import unnamed.LocalBroadcaster;
import unnamed.PageMessage;
import unnamed.PageResource;
import unnamed.ScreenUtils;
import unnamed.ServiceBase;
import unnamed.Strings;

public class PageActivity extends BaseActivity {

    /**
     * Holds the control's type, id and hidden flag as they were at construction. Later changes to
     * the control are not reflected here.
     */
    public class ControlSnapshot {
        public int controlId;
        public ControlModel.ControlType type;

        public boolean flagged;

        public boolean enabled = true;

        public ControlSnapshot(ControlModel control) {
            type = control.type;
            controlId = control.getUniqueId();
            flagged = control.hiddenFlag;
        }
    }

    public class RectOutlineProvider extends ViewOutlineProvider {

        public RectOutlineProvider() {
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // The rect is read from the activity fields each time the outline is computed. Changed
            // fields take effect only when the outline is recomputed.
            outline.setRect(outlineLeft, outlineTop, outlineRight, outlineBottom);
        }
    }

    public class ViewSlot {
        public int index;
        public int level = 0;
        public View view;

        public int[] bounds;
        public int attempts = 0;

        public ViewSlot(int id, View slot, int depth, int[] data) {
            index = id;
            view = slot;
            bounds = data;
            level = depth;
        }
    }

    public class ProgressTimer {
        public String label = Strings.DEFAULT_LABEL;
        public int controlId;
        public ImageView icon;

        public long startTime;

        public ProgressTimer(ControlModel control, ImageView disabledIcon, String text) {
            controlId = control.getUniqueId();
            icon = disabledIcon;
            label = text;
            startTime = SystemClock.uptimeMillis();
        }

        public boolean isExpired() {
            // The window is 500 ms of uptime, which stops during deep sleep, so time spent asleep
            // does not count toward expiry.
            return SystemClock.uptimeMillis() - startTime >= 500L;
        }

        public int progressPercent() {
            // Elapsed time as a share of 500 ms: 250 ms gives 50, 125 ms gives 25. Past 500 ms the
            // raw value exceeds 100, so it is capped below.
            int pct = (int) ((SystemClock.uptimeMillis() - startTime) * 100L / 500L);
            if (pct > 100) pct = 100;
            return pct;
        }
    }

    public class HeadsetReceiver extends BroadcastReceiver {

        public HeadsetReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean unplugged;

            if (action.equals("android.intent.action.HEADSET_PLUG")) {
                // A plug event counts as an unplug only when the state extra is 0. A missing extra
                // reads as -1 and is ignored.
                unplugged = intent.getIntExtra(Strings.HEADSET_STATE_EXTRA, -1) == 0;
            } else {
                // Any other action counts as an unplug only if it is the audio-becoming-noisy
                // broadcast.
                unplugged = action.equals("android.media.AUDIO_BECOMING_NOISY");
            }

            if (unplugged) {
                applyOverlayFlag(PageActivity.this, true);
            }
        }
    }

    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public PinchZoomListener() {

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale is compounded on every callback. onScale always returns true, so each
            // factor is relative to the previous event: 0.9 then 0.8 gives 0.72.
            multiplyZoomScale(PageActivity.this, detector.getScaleFactor());

            boolean svgRenderingEnabled = AppSettings.isSvgRenderingEnabled();
            // The band between 0.75 and 1.25 changes nothing, so small pinches near 1.0 do not
            // toggle SVG rendering back and forth.
            if (getZoomScale(PageActivity.this) < 0.75F) {
                if (svgRenderingEnabled) {
                    return true;
                }
                // Zooming out below 0.75 turns SVG rendering on. This happens only if it was off,
                // so updateSessionState runs only when the setting actually flips.
                AppSettings.setSvgRenderingEnabled(true);
            } else if (!(getZoomScale(PageActivity.this) > 1.25F)) {

                return true;
            } else {
                if (!svgRenderingEnabled) {

                    return true;
                }
                // Zooming in past 1.25 turns SVG rendering off, again only when it was on.
                AppSettings.setSvgRenderingEnabled(false);
            }

            updateSessionState();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Returning true lets the detector go on with the gesture and deliver onScale calls.
            return true;
        }
    }

    public class PanDownListener extends GestureDetector.SimpleOnGestureListener {

        public PanDownListener() {

        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {

        public TapListener() {

        }

        @Override
        public boolean onDown(MotionEvent event) {

            return true;
        }
    }

    public String deviceName;
    public int port;
    public GestureDetector gestureDetector;
    public GestureDetector rightGestureDetector;
    public String pageName;
    public double widthRatio;
    public String currentFilePath;
    public String[] extraArgs;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public AppDialog cancelDialog;
    public TextView toolbarTitle;
    public AppDialog activeDialog;
    public LocalBroadcaster broadcastManager;
    public FrameLayout rootLayout;
    public int pageWidth;
    public int pageHeight;
    public int pageLayoutMode;
    public long lastEventTime;
    public ServiceBase activeSession;
    public double heightRatio;
    public BroadcastReceiver messageReceiver;
    public long lastResumeTime;
    public IntentFilter receiverFilter;
    public DrawerLayout drawerLayout;
    public Button pressedButton;
    public FileSyncClient syncClient;
    public int pressedPointerIndex;
    public View.OnClickListener clickListener;
    public View contentView;
    public View.OnClickListener backClickListener;
    public ViewGroup contentContainer;
    public View.OnClickListener menuClickListener;
    public ViewGroup bottomLayout;
    public ViewGroup headerContainer;
    public AppDialog promptDialog;
    public LinearLayout bottomPanel;
    public Timer hideTimer;
    public ViewGroup bottomContainer;
    public Timer pollTimer;
    public LocalBroadcaster receiverManager;
    public Timer blinkTimer;
    public Timer retryTimer;
    public ServiceBase pendingSession;
    public Timer refreshTimer;
    public BroadcastReceiver actionReceiver;
    public boolean exitFlag;
    public Timer connectTimer;
    public long lastTapTime;
    public float lastTouchX;
    public ScaleGestureDetector scaleDetector;
    public float lastTouchY;
    public BaseActivity hostActivity;
    public ScaleGestureDetector zoomDetector;
    public AudioManager audioManager;
    public Intent launchIntent;
    public HeadsetReceiver headsetReceiver;
    public FrameLayout contentLayer;
    public long lastUpdateTime;
    public ProgressBar progressBar;
    public boolean accessGranted = true;
    public boolean isSliding = false;
    public TextView tapTextView = null;
    public TextView roomLoadingView = null;
    public TextView hintText = null;
    public LinearLayout headerLayout = null;
    public final Context context = this;
    public HashMap<String, PageResource> resourcesByName = new HashMap<>();
    public String currentId = "";
    public int defaultPort = 4503;
    public String defaultPath = "";
    public int connectState = 0;
    public int selectedIndex = -1;
    public List<String> historyNames = new ArrayList<>();
    public List<KeyFile> historyEntries = new ArrayList<>();
    public boolean isLoading = false;
    public String lastAction = "";
    public boolean reloadRequested = false;
    public boolean exitRequested = false;
    public String hostKey = null;
    public int retryCount = 0;
    public final IntentFilter actionFilter = new IntentFilter(Strings.PAGE_ACTION);
    public boolean isPaused = false;
    public float pinchScale = 1.0F;
    public float currentScale = 1.0F;
    public boolean busy = false;
    public final String extraKeyRoom = Strings.EXTRA_ROOM;
    public final String extraKeyStatus = Strings.EXTRA_STATUS;
    public final String extraKeyLevel = Strings.EXTRA_LEVEL;
    public final String extraKeyPage = Strings.EXTRA_PAGE;
    public final String argsExtraKey = Strings.EXTRA_ARGS;
    public int pageMode;
    public int connectionState;
    public int pendingCount;
    public int loadedCount;
    public int retryAttempts;
    public int errorCount;
    public int maxRetries;
    public View.OnTouchListener pinchTouchListener;
    public float downX;
    public float downY;
    public View.OnTouchListener overlayTouchListener;
    public HashMap<String, FrameLayout> frameByName;
    public List<String> pageNames;
    public List<Integer> pageIds;
    public List<Integer> pageHistory;
    public List<FeedbackItem> feedbackItems;
    public List<TextView> dateViews;
    public HashMap<Long, ImageView> imageByTag;
    public HashMap<Long, ImageView> fadingImages;
    public Lock dataLock;
    public HashMap<Integer, ViewSlot> controlSnapshots;
    public int activeSlotCount;
    public HashMap<Integer, ProgressTimer> animationMap;
    public Boolean hasOverlay2;
    public Boolean controlsLocked;
    public Boolean pageChanging;
    public int columns;
    public boolean isFocused;
    public boolean hasResumed;
    public boolean isRotating;
    public boolean isResuming;
    public boolean isStopping;
    public boolean isRestoring;
    public boolean isRefreshing;
    public Lock layoutLock;
    public FrameLayout overlayLayout;
    public int defaultWidth;
    public int defaultHeight;
    public long lastLayoutTime;
    public int maxTextureWidth;
    public int maxTextureHeight;
    public int designWidth;
    public int designHeight;
    public int canvasWidth;
    public int canvasHeight;
    public int baseX;
    public int baseY;
    public float maxScale;
    public int offsetX;
    public int offsetY;
    public int outlineLeft;
    public int outlineTop;
    public int outlineRight;
    public int outlineBottom;
    public boolean scaleToFit;
    public int renderWidth;
    public int renderHeight;
    public int renderX;
    public int renderY;
    public int textSizeUnit;
    public float scaleX;
    public float scaleY;
    public float cellScaleX;
    public float cellScaleY;
    public int pressedPointerId;
    public View.OnLayoutChangeListener layoutListener;
    public View.OnTouchListener controlTouchListener;
    public View.OnTouchListener secondTouchListener;
    public ArrayList<MediaPlayer> mediaPlayers;
    public HashMap<Integer, String> labels;
    public boolean isMuted;
    public int animDuration;
    public int frameInterval;
    public long lastFrameTime;
    public boolean isAnimating;
    public boolean audioStarted;
    public boolean audioPaused;
    public boolean audioFocusLost;
    public long createdTime;
    public NavigationView.OnNavigationItemSelectedListener menuListener;
    public boolean isFullscreen;
    public boolean showToolbar;
    public boolean showNavigation;
    public Rect clipRect;
    public int keyboardHeight;
    public int visibleHeight;
    public boolean keyboardVisible;
    public boolean layoutPending;
    public Handler messageHandler;
    public float zoomX;
    public float zoomY;
    public float dimAlpha;
    public String currentSubtitle;
    public boolean hasAudioFocus;
    public boolean isLoaded;
    public String currentDescription;
    public String lastHost;
    public long lastClickTime;
    public ControlModel activeSlider;
    public int edgeOffset;

    public PageActivity() {

        String sessionKey = Strings.EXTRA_SESSION;
        String nameKey = Strings.EXTRA_NAME;
        String listKey = Strings.EXTRA_LIST;

        pageMode = 0;
        connectionState = 0;
        pendingCount = 0;
        loadedCount = 0;
        retryAttempts = 0;
        errorCount = 0;
        maxRetries = 2;

        pinchTouchListener = new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int actionIndex = event.getActionIndex();
                event.getRawX();
                event.getRawY();
                event.getPointerCount();
                event.getPointerId(actionIndex);

                getScaleDetector(PageActivity.this).onTouchEvent(event);
                getGestureDetector(PageActivity.this).onTouchEvent(event);
                // getAction is not masked here, so 5 and 6 match only when the action's pointer
                // index is 0. Each new first or index-0 finger restarts the pinch at 1.0.
                if (action == 0 || action == 5) {
                    setPinchScale(PageActivity.this, 1.0F);
                }
                if (action == 1 || action == 6) {
                    endPinch();
                }
                // Always consuming the event keeps the move and up events of the stream coming to
                // this listener.
                return true;
            }
        };

        downX = 0.0F;
        downY = 0.0F;

        overlayTouchListener = new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int pointerId = event.getActionIndex();

                float x = event.getRawX();
                float y = event.getRawY();
                int pointerCount = event.getPointerCount();
                int selectedId = event.getPointerId(pointerId);

                int viewId = v.getId();

                getSecondScaleDetector(PageActivity.this).onTouchEvent(event);
                getSecondGestureDetector(PageActivity.this).onTouchEvent(event);
                // The case values are unmasked action codes: 0 is down, 1 is up, 5 and 6 are
                // pointer down and up for index 0.
                switch (action) {
                    case 0:
                        setZoomScale(PageActivity.this, 1.0F);
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case 1:
                    case 6:
                        // Only a release that leaves a single pointer can count as a tap.
                        if (pointerCount == 1) {
                            float finalX = event.getX();
                            float finalY = event.getY();

                            // These distances use view-local coordinates from getX/getY, the same
                            // space as downX and downY.
                            float offsetX = Math.abs(finalX - downX);
                            float offsetY = Math.abs(finalY - downY);

                            // Treat a release close to the touch-down point as a tap.
                            if (offsetY < 35 && offsetX < 35) {
                                boolean clearDisconnected;

                                switch (viewId) {
                                    case R.id.foreground:
                                    case R.id.overlay:
                                    case R.id.pinchLayout:
                                        // State 1 starts the room. States 0 and 2 clear the views,
                                        // and only state 0 also resets to online. Other values do
                                        // nothing.
                                        if (connectionState == 1) {
                                            initializeRoom();
                                        } else if (connectionState == 0 || connectionState == 2) {
                                            // The state is read before clearViews runs, and
                                            // resetToOnline depends on that earlier value.
                                            clearDisconnected = connectionState == 0;
                                            clearViews();
                                            if (clearDisconnected) {
                                                resetToOnline();
                                            }
                                        }
                                        break;

                                    case R.id.LoadingBottomLayout:
                                    case R.id.RoomLoading:
                                    case R.id.TapScreenToCancel:
                                    case R.id.progressBar:
                                        clearDisconnected = connectionState == 0;
                                        clearViews();
                                        if (clearDisconnected) {
                                            resetToOnline();
                                        }
                                        break;

                                    case R.id.DisconnectedBottomLayout:
                                    case R.id.RoomDisconnected:
                                    case R.id.TapScreenToConnect:
                                        initializeRoom();
                                        break;
                                }
                            }
                        }
                        break;
                    case 5:
                        setZoomScale(PageActivity.this, 1.0F);
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    default:

                        break;
                }
                return true;
            }
        };

        frameByName = new HashMap<>();
        pageNames = new ArrayList<>();
        pageIds = new ArrayList<>();
        pageHistory = new ArrayList<>();
        feedbackItems = new ArrayList<>();
        dateViews = new ArrayList<>();
        imageByTag = new HashMap<>();
        fadingImages = new HashMap<>();

        dataLock = new ReentrantLock();

        controlSnapshots = new HashMap<>();
        activeSlotCount = 0;
        animationMap = new HashMap<>();

        // These Boolean fields are unboxed in conditions elsewhere, so they start as FALSE rather
        // than null.
        Boolean falseValue = Boolean.FALSE;
        hasOverlay2 = falseValue;
        controlsLocked = falseValue;
        pageChanging = falseValue;

        columns = 1;
        isFocused = false;
        hasResumed = true;
        isRotating = false;
        isResuming = false;
        isStopping = false;
        isRestoring = false;
        isRefreshing = false;
        layoutLock = new ReentrantLock();
        overlayLayout = null;
        defaultWidth = 1024;
        defaultHeight = 600;
        lastLayoutTime = 0L;
        maxTextureWidth = 2048;
        maxTextureHeight = 1496;
        designWidth = 800;
        designHeight = 480;
        canvasWidth = 800;
        canvasHeight = 480;
        baseX = 0;
        baseY = 0;
        maxScale = 2.0F;
        offsetX = 0;
        offsetY = 0;
        outlineLeft = 0;
        outlineTop = 0;
        // The outline defaults to the full 800x480 design canvas, matching designWidth and
        // designHeight.
        outlineRight = 800;
        outlineBottom = 480;
        scaleToFit = true;
        renderWidth = 800;
        renderHeight = 480;
        renderX = 0;
        renderY = 0;
        textSizeUnit = 1;
        scaleX = 1.0F;
        scaleY = 1.0F;
        cellScaleX = 1.0F;
        cellScaleY = 1.0F;
        // -1 means no pointer is tracking a pressed button. It is the same value the release path
        // restores.
        pressedPointerId = -1;

        layoutListener = new View.OnLayoutChangeListener() {
            @Override

            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int inset = getTopInset();

                int id = v.getId();

                // The top is adjusted only when the host needs a top inset, the change is on
                // bottomContainer, and the top differs from the inset. Skipping equal values
                // avoids setting the same top again.
                if (!ScreenUtils.needsTopInset(hostActivity)) {
                } else if (id != bottomContainer.getId()) {
                } else if (inset == bottomContainer.getTop()) {
                } else {
                    bottomContainer.setTop(inset);
                }
            }
        };

        controlTouchListener = new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                // View tags must be a ControlSnapshot or null. Any other tag type makes this cast
                // throw.
                ControlSnapshot tag = (ControlSnapshot) v.getTag();
                ControlModel.ControlType type = ControlModel.ControlType.Unknown;
                if (tag != null) {
                    type = tag.type;
                }
                if (tag != null && type != ControlModel.ControlType.EncoderKnob) {
                    ControlModel.ControlType tagType = tag.type;
                    ControlModel.ControlType buttonType = ControlModel.ControlType.Button;
                }
                // Sliders go to their own handler before any pressed-button bookkeeping, so they
                // never become pressedButton.
                if (type == ControlModel.ControlType.SliderControl) {
                    return handleSliderTouch(v, event);
                }
                int actionMasked = event.getActionMasked();
                int actionIndex = event.getActionIndex();
                event.getRawX();
                event.getRawY();
                event.getPointerCount();
                int pointerId = event.getPointerId(actionIndex);
                // Only down, up and pointer-up (masked 0, 1, 6) reach the pressed-button logic.
                // Moves and other actions are consumed here.
                if (actionMasked != 0 && actionMasked != 1 && actionMasked != 6) {
                    return true;
                }
                // A secondary pointer lifting off the pressed button counts as its release.
                if (actionMasked == 6 && pressedButton != null && pressedPointerId == pointerId) {
                    actionMasked = 1;
                }
                v.getId();
                v.getContentDescription();
                if (actionMasked == 1) {
                    Button button = pressedButton;
                    if (button != null) {
                        // A release by a pointer other than the one that pressed the button is
                        // swallowed, so the button stays pressed.
                        if (pressedPointerId != pointerId) {
                            return true;
                        }
                        if (button.isPressed()) {
                            pressedButton.setPressed(false);
                        }
                        if (pressedButton.isSelected()) {
                            pressedButton.setSelected(false);
                        }
                        // Tracking is reset to -1 before dispatch, so a nested touch during the
                        // handler sees no pressed button.
                        pressedButton = null;
                        pressedPointerIndex = -1;
                        pressedPointerId = -1;
                        Boolean released = Boolean.FALSE;
                        // The released button's tag must be a ControlSnapshot. Types other than
                        // Button and EncoderKnob fall through to the lock checks below.
                        ControlModel.ControlType buttonType = ((ControlSnapshot) button.getTag()).type;
                        if (buttonType == ControlModel.ControlType.Button) {
                            handleButtonPress(button, released);
                            return true;
                        }
                        if (buttonType == ControlModel.ControlType.EncoderKnob) {
                            handleEncoderPress(v, released);
                            return true;
                        }
                    }
                } else {
                    Button button = pressedButton;
                    if (button != null) {
                        // While a button is held down, a new down on another control is ignored,
                        // so one button is pressed at a time.
                        if (button.isPressed()) {
                            return true;
                        }
                        pressedButton = (Button) v;
                    }
                    pressedPointerIndex = actionIndex;
                    pressedPointerId = pointerId;
                }
                // Pointer bookkeeping above runs even when controls are locked, the page is
                // changing or a gesture is active. Only the call to handleControlTouch is
                // suppressed.
                if (controlsLocked) {
                    return true;
                }
                if (pageChanging) {
                    return true;
                }
                if (isGestureActive(PageActivity.this)) {
                    return true;
                }
                return handleControlTouch(v, event);
            }
        };

        secondTouchListener = new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                isSliding = true;
                // Returning false leaves the event to the view's own handling. This listener only
                // records that sliding began.
                return false;
            }
        };

        mediaPlayers = new ArrayList<>();
        labels = new HashMap<>();
        isMuted = false;
        animDuration = 250;
        frameInterval = 25;
        lastFrameTime = 0L;
        isAnimating = false;
        audioStarted = false;
        audioPaused = false;
        audioFocusLost = false;
        createdTime = SystemClock.uptimeMillis();

        menuListener = new NavigationView.OnNavigationItemSelectedListener() {
            @Override

            public boolean onNavigationItemSelected(MenuItem item) {
                AppSettings.setSelectedMenuItem(item.getItemId());
                applyMenuSelection();
                getDrawerLayout(PageActivity.this).h();
                if (contentContainer != null) {
                    rebuildPage();
                    // Returning true marks the item as selected in the navigation view. Without a
                    // content container the selection is not shown.
                    return true;
                }
                return false;
            }
        };

        isFullscreen = false;
        showToolbar = true;
        showNavigation = true;
        clipRect = new Rect();
        keyboardHeight = 0;
        visibleHeight = 0;
        keyboardVisible = false;
        layoutPending = false;

        // The no-argument Handler binds to the looper of the constructing thread, so messages run
        // on the thread that created the activity.
        messageHandler = new Handler() {
            @Override

            public void handleMessage(Message msg) {
                PageMessage message = (PageMessage) msg.obj;
                if (message != null) {
                    // The overlay flag is sampled before handleAction so a false-to-true change
                    // can be detected. hasOverlay2 is unboxed here and must never be null.
                    boolean overlayWasShowing = hasOverlay2;

                    boolean shouldReorder = handleAction(message);
                    // A newly shown overlay triggers a connection check instead of a page reorder,
                    // even if handleAction asked for one.
                    if (hasOverlay2 && !overlayWasShowing) {
                        runConnectionCheck(PageActivity.this);
                    } else if (shouldReorder) {
                        reorderPages();
                    }
                }
            }
        };

        zoomX = 1.0F;
        zoomY = 1.0F;
        dimAlpha = 0.7F;
        currentSubtitle = "";
        hasAudioFocus = false;
        isLoaded = false;
        currentDescription = "";
        lastHost = "";
        lastClickTime = 0L;
        activeSlider = null;

        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };

        edgeOffset = -16;
    }

    public static int dpToPx(int dp) {
        // Uses system display density and truncates toward zero: 10 dp at density 2.625 gives 26
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void disableTouchTheft(View vc) {
        vc.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // While this view is touched, ancestors are asked not to intercept, so scrolling
                // parents cannot take the gesture.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((e.getAction() & 0xFF) == MotionEvent.ACTION_UP) {

                    // After the finger lifts, interception is allowed again for later gestures.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                // Returning false lets the view's own touch handling still run.
                return false;
            }
        });
    }

    public static boolean isGestureActive(PageActivity instance) {
        return instance.busy;
    }

    /**
     * Returns the stored value so callers can set and test it in one expression.
     */
    public static boolean setGestureActive(PageActivity instance, boolean val) {
        instance.busy = val;
        return instance.busy;
    }

    public static float getPinchScale(PageActivity instance) {
        return instance.pinchScale;
    }

    public static float setPinchScale(PageActivity instance, float factor) {
        instance.pinchScale = factor;
        return instance.pinchScale;
    }

    public static float multiplyPinchScale(PageActivity instance, float factor) {
        instance.pinchScale = instance.pinchScale * factor;
        return instance.pinchScale;
    }

    public static void applySideFlag(PageActivity instance, boolean flag) {
        instance.setProgressVisible(flag);
    }

    public static DrawerLayout getDrawerLayout(PageActivity instance) {
        return instance.drawerLayout;
    }

    public static boolean runConnectionCheck(PageActivity instance) {

        return instance.refreshState();
    }

    public static ScaleGestureDetector getScaleDetector(PageActivity instance) {
        return instance.scaleDetector;
    }

    public static GestureDetector getGestureDetector(PageActivity instance) {
        return instance.gestureDetector;
    }

    public static float getZoomScale(PageActivity instance) {
        return instance.currentScale;
    }

    public static float setZoomScale(PageActivity instance, float factor) {
        instance.currentScale = factor;
        return instance.currentScale;
    }

    public static float multiplyZoomScale(PageActivity instance, float factor) {
        instance.currentScale = instance.currentScale * factor;
        return instance.currentScale;
    }

    public static ScaleGestureDetector getSecondScaleDetector(PageActivity instance) {
        return instance.zoomDetector;
    }

    public static GestureDetector getSecondGestureDetector(PageActivity instance) {
        return instance.rightGestureDetector;
    }

    public static void applyOverlayFlag(PageActivity instance, boolean flag) {
        instance.releaseMediaPlayers(flag);
    }

}
