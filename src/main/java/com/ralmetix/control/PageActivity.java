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
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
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
import unnamed.FileSyncClient;
import unnamed.KeyFile;
import unnamed.ControlAction;
import unnamed.ScreenUtils;
import unnamed.ServiceBase;
import unnamed.Strings;
import android.annotation.TargetApi;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewManager;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AdConfig;
import unnamed.CardItem;
import unnamed.ControlApplication;
import unnamed.ControlGroup;
import unnamed.CustomAlertDialog;
import unnamed.ExternalStorageHelper;
import unnamed.HostSettings;
import unnamed.ListItem;
import unnamed.PanelFile;
import unnamed.PackageLoader;
import unnamed.ResourcePackage;
import unnamed.PanelSession;
import android.os.Build;
import java.util.Calendar;
import unnamed.ActionCodes;
import unnamed.ActionNames;
import unnamed.AppStrings;
import unnamed.ConnectionProfile;
import unnamed.RemoteServiceClient;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import androidx.core.view.GravityCompat;
import com.ralmetix.control.util.App;
import unnamed.LayoutSpec;
import unnamed.IconMapper;
import unnamed.PageLoader;
import unnamed.RoomCollection;
import unnamed.RoomInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import com.ralmetix.control.util.Classes;
import java.util.Map;
import unnamed.NavigationBarUtils;
import unnamed.DeviceServiceClient;
import unnamed.ScreenSize;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.accessibility.AccessibilityManager;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import unnamed.MediaFileHolder;
import unnamed.ConnectionHolder;
import android.graphics.Paint;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import unnamed.ItemPanel;
import android.content.res.ColorStateList;
import unnamed.ControlItem;
import unnamed.ResourceHandler;
import android.app.Dialog;
import android.view.LayoutInflater;
import unnamed.ConnectivityCheck;
import unnamed.LinkMonitor;
import unnamed.MessageBuffer;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import unnamed.DownloadTask;
import unnamed.DeviceIdProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.os.AsyncTask;
import java.util.Arrays;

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

    /**
     * attempts holds the frame index last drawn by animateFrame. level multiplies animDuration to
     * give the time each frame is shown.
     */
    public class ViewSlot {
        public int[] bounds;

        public View view;

        public int level = 0;

        public int index;

        public int attempts = 0;

        public ViewSlot(int index, View view, int level, int[] bounds) {
            this.index = index;
            this.view = view;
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

            boolean svgRenderingEnabled = AppSettings.isZoomedOut();
            // The band between 0.75 and 1.25 changes nothing, so small pinches near 1.0 do not
            // toggle SVG rendering back and forth.
            if (getZoomScale(PageActivity.this) < 0.75F) {
                if (svgRenderingEnabled) {
                    return true;
                }
                // Zooming out below 0.75 turns SVG rendering on. This happens only if it was off,
                // so updateSessionState runs only when the setting actually flips.
                AppSettings.setZoomedOut(true);
            } else if (!(getZoomScale(PageActivity.this) > 1.25F)) {

                return true;
            } else {
                if (!svgRenderingEnabled) {

                    return true;
                }
                // Zooming in past 1.25 turns SVG rendering off, again only when it was on.
                AppSettings.setZoomedOut(false);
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
    public LocalBroadcastManager broadcastManager;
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
    public LocalBroadcastManager receiverManager;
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
    public List<ListItem> feedbackItems;
    public List<TextView> dateViews;
    public HashMap<Long, ImageView> imageByTag;
    public HashMap<Long, ImageView> fadingImages;
    public Lock dataLock;
    public HashMap<Integer, ViewSlot> controlSnapshots;
    public int activeSlotCount;
    public HashMap<Integer, ProgressTimer> animationMap;
    public Boolean pageSwitched;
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
                                            hideOverlays();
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
                                        hideOverlays();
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
        pageSwitched = Boolean.FALSE;
        controlsLocked = Boolean.FALSE;
        pageChanging = Boolean.FALSE;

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
                            setControlPressed(button, released);
                            return true;
                        }
                        if (buttonType == ControlModel.ControlType.EncoderKnob) {
                            applyEncoderKnob(v, released);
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
                return onControlTouch(v, event);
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
                AppSettings.setSelectedHostIndex(item.getItemId());
                applyMenuSelection();
                getDrawerLayout(PageActivity.this).closeDrawers();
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
                ControlAction message = (ControlAction) msg.obj;
                if (message != null) {
                    // The page-switch flag is sampled before handleAction so a false-to-true change
                    // can be detected. pageSwitched is unboxed here and must never be null.
                    boolean wasSwitched = pageSwitched;

                    boolean shouldReorder = executeAction(message);
                    // A page switch triggers a connection check instead of a page reorder,
                    // even if handleAction asked for one.
                    if (pageSwitched && !wasSwitched) {
                        runConnectionCheck(PageActivity.this);
                    } else if (shouldReorder) {
                        updateItemLayouts();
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
        instance.showProgress(flag);
    }

    public static DrawerLayout getDrawerLayout(PageActivity instance) {
        return instance.drawerLayout;
    }

    public static boolean runConnectionCheck(PageActivity instance) {

        return instance.reloadLayouts();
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
	public String pendingRoomName;
	public GestureDetector secondGestureDetector;
	public String systemLabel;
	public double scaleFactor;
	public String address;
	public String[] panelPaths;
	public TextView titleView;
	public int resourceIndex;
	public int resourceCount;
	public LocalBroadcastManager broadcaster;
	public CustomAlertDialog alertDialog;
	public int activeIndex;
	public ViewGroup rootView;
	public AppDialog secondaryDialog;
	public LinearLayout panelLayout;
	public Timer pulseTimer;
	public Timer updateTimer;
	public float textScale;
	public TextView loadingText = null;
	public TextView statusText = null;
	public String hostAddress = "";
	public String hostName = "";
	public List<KeyFile> resourceFiles = new ArrayList<>();
	public boolean connected = false;
	public boolean returnedFromSettings = false;
	public boolean settingsOpen = false;
	public int screenWidth;
	public int exitMode;
	public int screenHeight;
	public View.OnTouchListener touchListener;
	public HashMap<String, FrameLayout> frameLayouts;
	public List<String> indexNames;
	public List<Integer> pendingIds;
	public List<CardItem> cardList;
	public List<TextView> textViews;
	public HashMap<Long, ImageView> imageViews;
	public HashMap<Long, ImageView> overlayImages;
	public HashMap<Integer, ProgressTimer> progressTimers;
	public Boolean pageCleared;
	public Boolean pageVisible;
	public boolean awaitingConfirm;
	public boolean detached;
	public boolean autoReconnect;
	public Lock stateLock;
	public int offsetTop;
	public int headerHeight;
	public int bottomPanelOffset;
	public int contentWidth;
	public int contentHeight;
	public int contentLeft;
	public int contentTop;
	public int activeItemIndex;
	public int blinkInterval;
	public boolean offlineShown;
	public long lastSwipeTime;
	public NavigationView.OnNavigationItemSelectedListener navigationListener;
	public boolean hasOverlay;
	public boolean isLocked;
	public boolean scaleApplied;
	public String pendingExtraInfo;
	public boolean pendingPrimaryFlag;
	public boolean pendingSecondaryFlag;
	public String pendingSecondaryInfo;
	public String pendingDetails;

	public boolean selectAlternatePath(String filename) {
		new File(filename);
		boolean success;

		success = false;
		try {
			PanelSession session = openSession(filename);

			if (session == null) {
				return false;
			}
			String filepart = session.getHeader().getFileName();
			String[] paths = panelPaths;
			// This is the folder of panelPaths[0] without its trailing slash, so "/" is added
			// before filepart.
			String path = paths[0].substring(0, paths[0].lastIndexOf("/"));

			if (ControlApplication.sessionState.getHosts().get(selectedIndex) != null) {
				String newpath = path + "/" + filepart;
				// connectState 2 goes with panelPaths[2], as state 1 goes with panelPaths[1] in
				// selectResourcePath.
				connectState = 2;
				panelPaths[2] = newpath;
				success = true;
			}
		} catch (Exception ex) {}

		return success;
	}

	public void showLicenseError() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppDialog dialog = PageActivity.this.activeDialog;
				if (dialog != null) {
					dialog.dismiss();
					PageActivity.this.activeDialog = null;
					int clickedId = view.getId();
				}
			}
		};
		String title = getResources().getString(R.string.link_license_error_title);
		String message = getResources().getString(R.string.link_license_error_message);
		String buttonText = getResources().getString(R.string.ok_button_text);
		activeDialog = new CustomAlertDialog(hostActivity, title, message, null, null, buttonText, listener);
		// The launch intent is marked not to connect on start and to show the license error,
		// before resetToOnline runs.
		connectionState = 1;
		launchIntent.putExtra(Strings.ConnectOnStart, false);
		launchIntent.putExtra(Strings.ShowLicenseError, true);
		resetToOnline();
	}

	public void updateProgress(ProgressTimer timer, boolean force) {
		// Percent is rounded up to the next of stepCount equal steps, then scaled to the
		// ClipDrawable range 0-10000. For example, with 4 steps, 30 percent gives ceil(1.2) = 2
		// steps, which is 50, so the level is 5000.
		int percent = timer.progressPercent();
		ControlModel cso = findControl(timer.icon);
		if (timer.icon != null) {
			// snap the progress to the control's step count
			int level = (int) (Math.ceil(percent * cso.ledCount / 100.0) * 100.0 / cso.ledCount);
			((ClipDrawable) timer.icon.getDrawable()).setLevel(level * 100);
		}
	}

	public void clearPage() {
		contentContainer.setOnTouchListener(null);
		stopTimers();
		pageCleared = Boolean.TRUE;
		HashMap<String, FrameLayout> layouts = frameByName;
		if (layouts != null) {
			for (FrameLayout layout : layouts.values()) {
				layout.setVisibility(View.INVISIBLE);
				layout.removeAllViews();
				((ViewManager) layout.getParent()).removeView(layout);
			}
			frameByName.clear();
		}
		HashMap<Long, ImageView> images = imageByTag;
		if (images != null) {
			images.clear();
		}
		HashMap<Long, ImageView> overlays = fadingImages;
		if (overlays != null) {
			overlays.clear();
		}
		if (controlSnapshots != null) {
			// The loops run over a copy of the keys, so each remove call may change the map while
			// the loop is running. clear() then drops anything left.
			Iterator<Integer> iterator = new ArrayList<>(controlSnapshots.keySet()).iterator();
			while (iterator.hasNext()) {
				removeViewSlot(iterator.next());
			}
			controlSnapshots.clear();
		}
		if (animationMap != null) {
			Iterator<Integer> iterator = new ArrayList<>(animationMap.keySet()).iterator();
			while (iterator.hasNext()) {
				finishProgress(iterator.next());
			}
			animationMap.clear();
		}
		feedbackItems.clear();
		dateViews.clear();
		contentContainer.removeAllViews();
		System.gc();
	}

	public boolean loadResourcePackage(String path) {
		File file = new File(path);
		try {
			// The global package is replaced only on success. On failure, the previous one is
			// kept.
			ControlApplication.resourcePackage = new ResourcePackage(file);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public void showPanelOffline() {
		// This runs once, until offlineShown is cleared elsewhere.
		if (!offlineShown) {
			announce(getResources().getString(R.string.content_description_primary_panel_offline));
			loadingText = (TextView) findViewById(R.id.RoomLoading);
			loadingText.setText(R.string.primary_touchpanel_offline);
			hintText.setText(R.string.waiting_to_reconnect);
			progressBar.setVisibility(View.VISIBLE);
			clearPage();
			showLoadingViews();
			offlineShown = true;
		}
	}

	public void updateControlsFromIntent(Intent intent) {
		int matchstate = intent.getIntExtra(Strings.MatchedInstances, -1);

		if(matchstate == -1) {
			return;
		}

		List<String> updatesNow = ControlApplication.getItemNames(matchstate);

		int I, count = updatesNow.size();

		if(count > 0) {
			for(I = 0; I < count; I++) {
				ControlModel cso = ControlApplication.findItem(updatesNow.get(I));
				if(cso == null) {
					continue;
				}
				View view;
				boolean peer_changed = false;
				String elemno;
				cso.getUniqueId();
				view = createViewFor(cso);
				switch(cso.type) {
					case Button:
						// HighLabel is preferred. LowLabel is used only when HighLabel is absent.
						elemno = intent.getStringExtra(Strings.HighLabel);

						if(elemno == null)
						{
							elemno = intent.getStringExtra(Strings.LowLabel);
						}

						if(elemno != null) {
							cso.caption = elemno;
							if(!cso.hasOverride) {
								// peer_changed is computed only when there is no override, since
								// otherwise the shown text does not change.
								peer_changed = !cso.displayText.equals(elemno);
								cso.displayText = elemno;
							}
							// Both the end and start states get the new text, so the caption shows
							// whichever state is active.
							cso.getStateOrFirst((int)cso.endValue).displayText = elemno;
							cso.getStateOrLast((int)cso.startValue).displayText = elemno;
						}
						if(view != null && (view instanceof Button)) {
							updateButtonStyle(cso, (Button)view);
							if(peer_changed) {
								view.setContentDescription(cso.displayText);
								// AccessibilityEvent.TYPE_VIEW_SELECTED
								view.sendAccessibilityEvent(4);
							}
						}
						break;

					case Label:
						elemno = intent.getStringExtra(Strings.HighLabel);
						if(elemno == null)
						{
							elemno = intent.getStringExtra(Strings.LowLabel);
						}
						if(elemno != null) {
							// For labels, the change test uses caption, not displayText.
							peer_changed = !cso.caption.equals(elemno);
							cso.caption = elemno;
							if(!cso.hasOverride) {
								cso.displayText = elemno;
							}
							if(view == null || !(view instanceof TextView)) {
								break;
							}
							((TextView)view).setText(elemno);
							if(peer_changed) {
								view.setContentDescription(cso.displayText);
								// AccessibilityEvent.TYPE_VIEW_SELECTED
								view.sendAccessibilityEvent(4);
							}
						}
						break;

					default:
						break;

				}
			}
		}
		return;
	}

	public void releasePressedButton()
	{
		if(pressedButton != null)
		{
			// The visual pressed and selected states are cleared before the release is dispatched
			// by control type.
			if(pressedButton.isPressed())
			{
				pressedButton.setPressed(false);
			}
			if(pressedButton.isSelected())
			{
				pressedButton.setSelected(false);
			}
			ControlModel cso = findControl(pressedButton);
			switch(cso.type) {
				case Button:
					setChannelOff(cso);
					break;

				case EncoderKnob:
					refreshButton(pressedButton, Boolean.FALSE);
					break;

				default:
					break;

			}
			pressedPointerIndex = -1;
			pressedButton = null;
		}
	}

	public boolean selectResourcePath(String path) {
		File file = new File(path);
		try {
			ResourcePackage resourcePackage = new ResourcePackage(file);
			HostSettings host = ControlApplication.sessionState.getHosts().get(selectedIndex);
			if (host != null) {
				// The global package is replaced only when a host exists for selectedIndex. Any
				// exception, including a layoutPath without '/', returns false.
				ControlApplication.resourcePackage = resourcePackage;
				String layoutPath = host.layoutPath;
				String folder = layoutPath.substring(0, layoutPath.lastIndexOf('/'));
				// The first resource path that contains the host's folder replaces the host's
				// layoutPath. When none matches, the old layoutPath is kept.
				for (String candidate : resourcePackage.getPaths()) {
					if (candidate.contains(folder)) {
						host.layoutPath = candidate;
						layoutPath = candidate;
						break;
					}
				}
				String[] paths = panelPaths;
				// This keeps the folder of panelPaths[0], including its slash, and appends
				// layoutPath. For example, "/a/b/main.json" with "x/y.json" gives "/a/b/x/y.json".
				String newPath = paths[0].substring(0, paths[0].lastIndexOf("/") + 1) + layoutPath;
				connectState = 1;
				panelPaths[1] = newPath;
				newPath.substring(0, newPath.lastIndexOf("/") + 1);
				return true;
			}
		} catch (Exception ex) {}
		return false;
	}

	@TargetApi(16)
	public void showWaitingForSync() {
		// The message is set only while the loading layout is in the view tree.
		View view = bottomLayout.findViewById(R.id.layout_room_loading);
		if (view != null) {
			view.findViewById(R.id.RoomLoading);
			if (loadingText == null) {
				loadingText = (TextView) findViewById(R.id.RoomLoading);
			}
			loadingText.setText(R.string.room_waiting_for_sync_upper);
			announce(getResources().getString(R.string.content_description_waiting_for_sync_tap_to_cancel));
		}
	}

	public void applyStateToControls(Intent intent) {
		int matchstate = intent.getIntExtra(Strings.MatchedInstances, -1);
		if (matchstate == -1) {
			return;
		}
		String state = intent.getStringExtra(Strings.StateExtra);
		if (state.equals(Strings.StateVisible) || state.equals(Strings.StateEnabled)) {
			List<String> names = ControlApplication.getItemNames(matchstate);
			int count = names.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					ControlModel cso = ControlApplication.findItem(names.get(i));
					if (cso != null) {
						ControlModel.ControlType type = cso.type;
						switch (type) {
							case Button:
							case Level:
							case Label:
							case SliderControl:
								applyVisibility(state, createViewFor(cso), cso);
								// Buttons and labels stop here. Levels and sliders go on to update
								// their parts.
								if (type != ControlModel.ControlType.Level && type != ControlModel.ControlType.SliderControl) {
									break;
								}
								// levels and sliders also carry a bar and a knob image
								int barId = cso.leftPadding;
								// An id of 0 means the control has no such part.
								if (barId != 0) {
									applyVisibility(state, findPageView(cso.objectId, barId, cso), cso);
								}
								int knobId = cso.fillViewId;
								if (knobId != 0) {
									applyVisibility(state, findPageView(cso.objectId, knobId, cso), cso);
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}
	}

	public void resetContent()
	{
		// The whole reset runs while holding stateLock, which is released only at the end.
		layoutLock.lock();
		if (contentView != null) {
			((ViewGroup) contentView).removeAllViews();
		}
		contentContainer.removeAllViews();

		if (overlayLayout != null) {
			overlayLayout.setBackgroundDrawable(null);
			overlayLayout.removeAllViews();
			overlayLayout = null;
		}

		if (rootLayout != null) {
			rootLayout.setBackgroundDrawable(null);
			rootLayout.removeAllViews();
			rootLayout = null;
		}

		if (contentLayer != null) {
			contentLayer.setBackgroundDrawable(null);
			contentLayer.removeAllViews();
			contentLayer = null;
		}

		ControlApplication.resetState();
		// The removed views leave the lists the page refreshes, as the package they show leaves.
		loadMonitors();
		pageNames.clear();
		pageIds.clear();
		pageHistory.clear();
		feedbackItems.clear();
		releaseMediaPlayers(true);
		labels = new HashMap<Integer, String>();
		audioManager = null;
		hasOverlay = false;
		resetLoadState();
		System.gc();
		layoutLock.unlock();
	}

	public boolean loadPrimaryPanel(String path) {
		ControlApplication.setPrimaryPackage(null);
		String name = new File(path).getName();
		boolean loaded = true;
		try {
			// The path is recorded before reading, so it stays set even when parsing fails.
			ControlApplication.setPrimaryPanelPath(path);
			String json;
			if (ExternalStorageHelper.isArchiveName(path)) {
				json = ControlApplication.readLayoutJson(name);
			} else {
				json = ExternalStorageHelper.readFile(new File(path));
			}
			// An empty layout counts as success but leaves the primary panel unset.
			if (json.isEmpty()) {
				return true;
			}
			ResourcePackage panel = new PackageLoader(this).load(json);
			ControlApplication.setPrimaryPackage(panel);
			System.gc();
			ControlApplication.loadPanel(context, panel, path);
			return loaded;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void resetConnection()
	{
		hostName = "";
		if (connected) {
			disconnect();
		}
		hostAddress = "";
		sendAction(Strings.ActionReset);
	}

	public void saveHostSettings() {
		HostSettings host = getSettings();
		// name and roomName both take the pending room name.
		host.applicationName = host.roomName = pendingRoomName;
		host.extraInfo = pendingExtraInfo;
		host.secondaryInfo = pendingSecondaryInfo;
		host.primaryFlag = pendingPrimaryFlag;
		host.secondaryFlag = pendingSecondaryFlag;
		host.details = pendingDetails;
	}

	public boolean loadSecondaryPanel(String path) {
		String name = new File(path).getName();
		boolean loaded = false;
		try {
			String localPath = ControlApplication.storageDir.getPath() + "/" + name;
			String json;
			if (ExternalStorageHelper.isArchiveName(path)) {
				json = ControlApplication.readLayoutJson(name);
				// For archives, the panel is recorded under its copy in storageDir, not under the
				// archive path.
				path = localPath;
			} else {
				json = ExternalStorageHelper.readFile(new File(path));
			}
			ControlApplication.setSecondaryPath(path);
			ResourcePackage panel = new PackageLoader(this).load(json);
			ControlApplication.setSecondaryPackage(panel);
			System.gc();
			ControlApplication.loadPanel(context, panel, path);
			HostSettings host = ControlApplication.sessionState.getHosts().get(selectedIndex);
			String layoutPath = host.layoutPath;
			ArrayList<String> names = ControlApplication.resourcePackage.getNames();
			ArrayList<String> paths = ControlApplication.resourcePackage.getPaths();
			ArrayList<String> keys = ControlApplication.resourcePackage.getKeys();
			int match = -1;
			int size = paths.size();
			for (int i = 0; i < size; i++) {
				if (paths.get(i).equals(layoutPath)) {
					match = i;
					break;
				}
			}
			// If no resource path equals the host's layoutPath, match stays -1, keys.get(-1)
			// throws, and the catch below returns false.
			String groupKey = keys.get(match);
			String hostKey = host.key;
			String label = host.label;
			String hostAddress = host.hostAddress;
			ControlGroup group = ControlApplication.resourcePackage.controlGroups.get(groupKey);
			ControlGroup found = group == null ? ControlApplication.resourcePackage.controlGroups.get(hostKey) : group;
			ListItem item = found.getEntry(names.get(match));
			HostSettings newHost = new HostSettings(hostKey, label, hostAddress, found, item);
			int index = AppSettings.getSelectedHostIndex();
			ControlApplication.sessionState.getHosts().set(newHost, index);
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return loaded;
	}

	public void retryConnection() {
		sendAction(Strings.ActionRetry);
	}

	public void updateLevelImage(ControlModel cso) {
		Drawable drawable = ((ImageView) findElementView(cso)).getDrawable();
		float level;
		float percent;
		int length;
		int knobSize;
		switch (cso.direction) {
			case LeftToRight:
			case RightToLeft:
				percent = cso.scaleX;
				length = cso.width;
				knobSize = cso.labelOffsetX;
				// The knob's own width is kept inside the bar, so 0 percent still shows half a
				// knob. For example, with width 200, knob 20 and 50 percent: 50 * 180 / 100 + 10 =
				// 100, and 100 * 100 / 200 = 50, so the level is 5000. knobSize / 2 is integer
				// division, so a 21 px knob adds 10.
				level = (percent * (length - knobSize) / 100.0F + knobSize / 2) * 100.0F / length;
				break;
			case TopToBottom:
			case BottomToTop:
				percent = cso.scaleX;
				length = cso.height;
				knobSize = cso.labelOffsetY;
				level = (percent * (length - knobSize) / 100.0F + knobSize / 2) * 100.0F / length;
				break;
			default:
				level = 0.0F;
				break;
		}
		// Level is a 0-100 percent, multiplied by 100 for the drawable's 0-10000 range. Unknown
		// orientations leave the bar empty.
		drawable.setLevel((int) (level * 100.0F));
	}

	public int getToolbarHeight() {
		// The height is 0 when the toolbar is hidden.
		return AppSettings.isToolbarShown() ? toolbar.getHeight() : 0;
	}

	public List<String> loadResourceList(String path) {
		getSettings();
		// The port is fixed to 4522 whenever the resource list is loaded.
		port = 4522;
		HostSettings host = ControlApplication.sessionState.getHosts().get(selectedIndex);
		systemLabel = host.label;
		address = host.hostAddress;
		String layoutPath = host.layoutPath;
		int lastIndexOf = layoutPath.lastIndexOf('/');
		int i = 0;
		String folder = layoutPath.substring(0, lastIndexOf);
		String json = ExternalStorageHelper.readFile(new File(path));
		List<String> list = new ArrayList<>();
		// The previous resource list and index are reset before parsing. On failure, the list
		// returned may be partial.
		resourceFiles.clear();
		resourceIndex = 0;
		Intent intent;
		try {
			// The file must be a JSON object with a "resources" array. A missing key throws and
			// broadcasts ActionDownloadFailed.
			JSONArray jsonArray = new JSONObject(json).getJSONArray("resources");
			if (jsonArray != null && jsonArray.length() > 0) {
				// Each resource URL is UrlPrefix + hostAddress + ResourcePath + "/" + folder + "/"
				// + name, and is stored under storageDir.
				String baseUrl = Strings.UrlPrefix + hostAddress + Strings.ResourcePath + "/" + folder + "/";
				int length = jsonArray.length();
				String storagePath = ControlApplication.storageDir.getPath();
				for (; i < length; i++) {
					String name = jsonArray.get(i).toString();
					KeyFile resource = KeyFile.create(baseUrl + jsonArray.get(i).toString(), storagePath);
					resourceFiles.add(resource);
					list.add(name);
				}
			}
			return list;
		} catch (JSONException ex) {
			intent = new Intent(Strings.ActionDownloadFailed);
		} catch (Exception ex) {
			intent = new Intent(Strings.ActionDownloadFailed);
		}
		broadcastManager.sendBroadcast(intent);
		return list;
	}

	public void startBlinkTimer() {
		// Only one blink timer is created. Later calls do nothing while it exists.
		if (this.blinkTimer == null) {
			this.blinkTimer = new Timer("BlinkMillisTimer");
			Runnable blink = new Runnable() {
				@Override
				public void run() {
					PageActivity.this.onBlink();
				}
			};
			Timer timer = this.blinkTimer;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					PageActivity.this.runOnUiThread(blink);
				}
			};
			int interval = this.animDuration;
			// Timer requires a positive period, so blinkInterval must be above 0. Ticks run on the
			// timer thread and only post onBlink to the UI thread.
			timer.scheduleAtFixedRate(task, interval, interval);
		}
	}
    public double horizontalScale;
    public NavigationView navView;
    public ServiceBase service;
    public LocalBroadcastManager eventBroadcaster;
    public double verticalScale;
    public BroadcastReceiver eventReceiver;
    public IntentFilter eventFilter;
    public ViewGroup rootGroup;
    public View.OnClickListener controlClickHandler;
    public ViewGroup pageGroup;
    public Timer clockTimer;
    public ViewGroup controlsGroup;
    public ServiceBase remoteService;
    public Timer statusTimer;
    public LocalBroadcastManager localBroadcaster;
    public BroadcastReceiver dataReceiver;
    public Timer buttonRepeatTimer;
    public long lastTouchTime;
    public float lastZoomScale;
    public int pageState = 0;
    public int profileIndex = -1;
    public List<KeyFile> projectFilesList = new ArrayList<>();
    public boolean paused = false;
    public final IntentFilter dataAccessIntentFilter = new IntentFilter(Strings.DataRefreshSignal);
    public boolean dataReceiverRegistered = false;
    public boolean busyFlag = false;
    public int touchCount;
    public int displayMode;
    public int connectionStage;
    public View.OnTouchListener overlayTouchHandler;
    public float touchStartX;
    public float touchStartY;
    public View.OnTouchListener controlTouchHandler;
    public List<String> indexedPages;
    public List<Integer> idList;
    public List<ListItem> listItems;
    public HashMap<Long, ImageView> monitorMap;
    public HashMap<Long, ImageView> autoLabels;
    public Boolean hasCachedLayout;
    public boolean isFullScreen;
    public boolean isVisible;
    public boolean waitingForHost;
    public boolean waitingForLogin;
    public boolean pagesLoaded;
    public boolean layoutDone;
    public FrameLayout rootFrame;
    public int layoutOffset;
    public int screenWidthPx;
    public int screenHeightPx;
    public float viewOffsetX;
    public float viewOffsetY;
    public View.OnTouchListener sliderTouchHandler;
    public ArrayList<MediaPlayer> audioEffectList;
    public HashMap<Integer, String> staticLabels;
    public int systemVolumeLevel;
    public boolean audioSessionActive;
    public boolean initialized;
    public boolean awaitingClick;
    public boolean useStaticLabels;
    public boolean controlsExpanded;
    public boolean findingFile;
    public Rect safeInsets;
    public int minWidth;
    public int buttonHeight;
    public boolean immersive;
    public boolean cutoutHandled;

    /**
     * Dispatches an intent according to the action code named in its extras
     */
    public void handleIntent(Intent intent) {
        String code = intent.getStringExtra(Strings.ActionCodeExtra);
        int actionCode;
        if (ActionCodes.codes.containsKey(code)) {
            actionCode = ActionCodes.codes.get(code);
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
                        handleButtonActionIntent(intent);
                        break;
                    }
                case 2:
                    handleLevelIntent(intent);
                    break;
                case 3:
                    applySliderUpdates(intent);
                    break;
                case 4:
                    applyButtonUpdates(intent);
                    break;
                case 5:
                    handleHostVerificationIntent(intent);
                    break;
                case 6:
                    applyLevelText(intent);
                    break;
                case 7:
                    applyControlUpdate(intent);
                    break;
                case 8:
                    handleDialogIntent(intent);
                    break;
                case 9:
                    {
                        updateControlsFromIntent(intent);
                        break;
                    }
                case 10:
                    {
                        int pageId = intent.getIntExtra(Strings.RoomIndex, -1);
                        ResourcePackage activePackage = ControlApplication.getPrimaryPackage();
                        // The page state is only refreshed when the id actually changes.
                        if (activePackage.currentId != pageId) {
                            activePackage.currentId = pageId;
                            reloadLayouts();
                        }
                        break;
                    }
                case 11:
                    updateSessionState();
                    break;
                case 12:
                    {
                        int popupId = intent.getIntExtra(Strings.RoomIndex, -1);
                        String popupAction = intent.getStringExtra(Strings.ExtraPopupAction);
                        // Any action other than show or hide breaks out without calling
                        // reorderPages.
                        if (popupAction.equals(Strings.PopupShow)) {
                            markSelected(popupId, 0);
                        } else {
                            if (!popupAction.equals(Strings.PopupHide)) {
                                break;
                            }
                            hideItem(popupId);
                        }
                        updateItemLayouts();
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
        if (this.buttonRepeatTimer == null) {
            Button button = pressedButton;
            // Only Button controls auto-repeat
            if (button != null && ((ControlSnapshot) button.getTag()).type == ControlModel.ControlType.Button) {
                this.buttonRepeatTimer = new Timer("ButtonRepeatTimer");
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
                // and since buttonRepeatTimer stays set, later calls do nothing.
                int delayTime = findControl(pressedButton).repeatDelay;
                if (delayTime > 0) {
                    Timer repeatTimer = this.buttonRepeatTimer;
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
        int focusState = item.pageIndex;
        if (titleImageView != null) {
            // For title "Volume", displayText "Main" and value 40, this reads "Volume Main 40%".
            // AppStrings.MutedKey is appended when the control is in its active state.
            String stateMessage = String.format("%s %s %d%%", item.title, item.displayText, focusState);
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
        if (!frameByName.containsKey(itemIndex)) {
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
            frameLayout.setOnTouchListener(overlayTouchListener);
            frameByName.put(itemIndex, frameLayout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 30);
            layoutByTag(overlayLayout, control, params);
            int[] posArray = new int[2];
            contentView.getLocationOnScreen(posArray);
            int panelX = posArray[0];
            int panelY = posArray[1];
            getTopInset();
            int bottomY = posArray[1];
        } else {
            frameLayout = frameByName.get(itemIndex);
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
            items = control.secondaryactions;
        }
        // The pending id lists are cleared whenever there are actions, even when one of the checks
        // below then returns early.
        if (items.size() > 0) {
            pageIds.clear();
            pageHistory.clear();
        }
        // controlsLocked, pageChanging and pageSwitched are Boolean objects unboxed here; the
        // constructor sets them.
        if (controlsLocked) {
            return;
        }
        if (pageChanging) {
            return;
        }
        if (busy) {
            return;
        }
        boolean hasToggled = dispatchMessages(items);
        // A page switch takes precedence and refreshes everything. A plain reorder is done only
        // otherwise.
        if (pageSwitched) {
            reloadLayouts();
        } else if (hasToggled) {
            updateItemLayouts();
        }
    }

    /**
     * Starts the once-a-second clock and draws it at once, so it is not blank until the first
     * tick. Does nothing while clockTimer is already set.
     */
    public void startClock() {
        if (clockTimer == null) {
            updateDateTimeViews();
            clockTimer = new Timer("DigitalClock");
            Runnable clockTick = new Runnable() {
                @Override
                public void run() {
                    PageActivity.this.updateDateTimeViews();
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
        int level = item.pageIndex;
        int posX = item.positionX;
        int posY = item.positionY;
        ControlModel.Direction direction = item.direction;
        int scale = 1;
        switch (item.gaugeType) {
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
                    int size = item.items.size();
                    int stateIndex = level * size / 100;
                    if (stateIndex >= size) {
                        stateIndex = size - 1;
                    }
                    String imageName = item.items.get(stateIndex).imageKey;
                    long currentState = item.currentState;
                    long newState = stateIndex;
                    // The drawable is only reloaded when the band changes, and currentState is
                    // recorded even when there is no view.
                    if (currentState != newState) {
                        if (view != null) {
                            // Controls wider or taller than half the screen load their state
                            // images at scale 2, all others at 1.
                            int imageScale = item.width > screenWidth / 2 || item.height > screenHeight / 2 ? 2 : scale;
                            view.setImageDrawable(loadScaledBitmap(imageName, item.pageId, item.hiddenFlag, imageScale));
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
                    int spanX = Math.abs(item.zoneOneLimit - item.sliderOffset);
                    int spanY = Math.abs(item.zoneTwoLimit - item.sliderSpan);
                    switch (direction) {
                        case LeftToRight:
                            posX = item.positionX + item.sliderOffset + (int) Math.ceil(spanX * level / 100.0);
                            posY = item.positionY + item.sliderSpan;
                            break;
                        case RightToLeft:
                            posX = item.positionX + item.sliderOffset - (int) Math.ceil(spanX * level / 100.0);
                            posY = item.positionY + item.sliderSpan;
                            break;
                        case TopToBottom:
                            posX = item.positionX + item.sliderOffset;
                            posY = item.positionY + item.sliderSpan + (int) Math.ceil(spanY * level / 100.0);
                            break;
                        case BottomToTop:
                            posX = item.positionX + item.sliderOffset;
                            posY = item.positionY + item.sliderSpan - (int) Math.ceil(spanY * level / 100.0);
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
        // The result is maxScale / baseScale * value * axis scale * zoomY. With maxScale 3,
        // baseScale 2, value 100, horizontalScale 0.5 and zoomY 1, the horizontal result is 75.
        return (float) (maxScale / ControlApplication.baseScale * (float) value * (horizontal ? portraitScale : scaleValue) * zoomY);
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
        broadcastManager.unregisterReceiver(dataReceiver);
        HostSettings hostSettings = getSettings();
        HostSettings.Ports ports = hostSettings.getPorts();
        int controlPort = ports.getControlPort();
        int statusPort = hostSettings.getStatusPort();
        int dataPort = ports.getDataPort();
        ScreenSize resolution = hostSettings.getResolution();
        int width = resolution.width;
        int height = resolution.height;
        initEventReceiver(controlPort, statusPort);
        broadcastManager.registerReceiver(dataReceiver, dataAccessIntentFilter);
        dataReceiverRegistered = true;
        (activeSession = new RemoteServiceClient(width, height, dataPort, controlPort, statusPort)).start(this);
        connectionStage = 4;
        setButtonState(1);
        ConnectionProfile profile = getActiveProfile();
        // A profile still using its default password puts the service into defaults mode.
        if (profile.password.equals(profile.defaultPassword)) {
            activeSession.setUsingDefaults(true);
        }
        // Cleared before the startup actions run, because executeAction skips every action while
        // controlsLocked is set.
        controlsLocked = Boolean.FALSE;
        ArrayList<ControlAction> startupActions = ControlApplication.getPrimaryPackage().startupActions;
        if (startupActions != null && startupActions.size() > 0) {
            dispatchMessages(startupActions);
        }
    }

    public void applyLevelText(Intent intent) {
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
        int mode = connectMode;
        boolean handled = false;
        // Mode 0 runs no actions at all, and neither does a cached layout or an action suppressed
        // for the current page. Each of these cases reports that no reordering is needed.
        if (mode == 0) {
            return false;
        }
        if (controlsLocked) {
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
                            result = markSelected(action.targetId, action.delay);
                            // The popup result is what tells the caller the pages need reordering.
                            return false | result;
                        case 5:
                            result = hideItem(action.targetId);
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
                            for (ListItem listItem : ControlApplication.getPrimaryPackage().items.values()) {
                                handled |= hideItem(listItem.id);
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
                                            adjustLevelViews(action.controlId, delta);
                                            return handled;
                                        }
                                    case 18:
                                        sendToggleAction(action);
                                        return handled;
                                    case 19:
                                        {
                                            intent = new Intent(Strings.ControlIntent);
                                            intent.putExtra(Strings.ActionCodeExtra, ActionNames.TEXT);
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
                                                            toggle.value = (int) control.endValue;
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
                                                    actionName = ActionNames.LEVEL;
                                                    break;
                                                case 25:
                                                    intent = new Intent(Strings.ControlIntent);
                                                    extraName = Strings.ActionCodeExtra;
                                                    actionName = ActionNames.SWITCH;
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
                hideItem(action.controlId);
            } else {
                markSelected(action.controlId, 0);
            }
        } else {
            // Code 0 switches the current page. The flag makes refreshItems call refreshState once
            // all the actions have run.
            ControlApplication.primaryPackage.currentId = action.pageId;
            pageSwitched = Boolean.TRUE;
        }
        return handled;
    }

    /**
     * Starts a session for the current connection mode. Mode 1 connects to the host, and mode 0
     * logs in when the active profile's loginMode is 1 or 2. A failed login returns before
     * connected is set, while any other mode or loginMode goes straight to connected.
     */
    public void startSession(String credentials) {
        broadcastManager.unregisterReceiver(actionReceiver);
        broadcastManager.registerReceiver(actionReceiver, eventFilter);
        int mode = connectMode;
        if (mode != 0) {
            if (mode == 1) {
                waitingForHost = false;
                connectRemote();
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
        HashMap<Long, ImageView> monitors = imageByTag;
        if (monitors != null) {
            for (ImageView view : monitors.values()) {
                // Views without a tag are skipped.
                ControlSnapshot snapshot = (ControlSnapshot) view.getTag();
                if (snapshot != null) {
                    ControlModel item = findControl(view);
                    if (item != null) {
                        refreshLevelControls(item.pageId);
                    }
                }
            }
        }
        HashMap<Long, ImageView> labels = fadingImages;
        if (labels != null) {
            for (ImageView view : labels.values()) {
                ControlSnapshot snapshot = (ControlSnapshot) view.getTag();
                if (snapshot != null) {
                    ControlModel item = findControl(view);
                    if (item != null) {
                        refreshLevelControls(item.pageId);
                        updateLevelImage(item);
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
        for (String indexString : pageNames) {
            pageIds.add(Integer.parseInt(indexString));
        }
        updateItemLayouts();
    }
    public int requestCode;
    public ServiceBase knobHandler;
    public int mediaType;
    public ViewGroup overlayContainer;
    public AppDialog resourceManager;
    public LinearLayout footerLayout;
    public Timer encoderTimer;
    public HashMap<String, FileSyncClient> activeTransfers = new HashMap<>();
    public String accessKey = "";
    public boolean connectionStarted = false;
    public int viewMode;
    public int overlayCount;
    public int repeatMode;
    public int pressOffset;
    public float density;
    public List<String> openItems;
    public List<Integer> itemsToShow;
    public List<Integer> itemsToHide;
    public HashMap<Long, ImageView> pressedImages;
    public HashMap<Integer, ViewSlot> viewSlots;
    public boolean isEditing;
    public boolean isDragging;
    public boolean isReady;
    public int contentOffset;
    public boolean outlineEnabled;
    public float dragX;
    public long lastPressTime;
    public boolean zoomAllowed;
    public boolean debugMode;
    public int touchX;
    public int touchY;
    public boolean isClosing;
    public float startScale;

    public void startPageLoad() {
        deviceName = getSettings().hostName;
        requestCode = 4522;
        HostSettings host = getRoom().getHost(selectedIndex);
        pageName = host.userName;
        currentFilePath = host.getPassword(true);
        PageLoader loader = new PageLoader(hostActivity, deviceName, requestCode, pageName,
                currentFilePath, extraArgs[connectState], ControlApplication.storageDir.getPath(),
                hostKey);
        pendingSession = loader;
        loader.load(extraArgs[connectState]);
    }

    public void updateMenu(Menu menu) {
        boolean enabled = overlayCount == 0;
        if (menu.size() <= 0) {
            return;
        }
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
        boolean liveMode = mode == 1;
        boolean showZoom = enabled & (hasOverlay && !isEditing && !isDragging && !isDrawerOpen);
        if (debugMode) {
            boolean editing = this.isEditing;
        }

        MenuItem zoomActionMenuItem = menu.findItem(R.id.action_zoom);
        HostSettings host = getSettings();
        if (null != zoomActionMenuItem) {
            zoomActionMenuItem.setVisible(showZoom);
            if (showZoom && host != null) {
                if (host.zoomMode == 1) {
                    menu.findItem(R.id.action_zoom).setIcon(R.drawable.ic_zoom_in);
                } else {
                    menu.findItem(R.id.action_zoom).setIcon(R.drawable.ic_zoom_out);
                }
            }
        }

        MenuItem moreActionMenuItem = menu.findItem(R.id.a_More);
        if (null != moreActionMenuItem) {
            moreActionMenuItem.setVisible(!liveMode);
        }

        MenuItem startSessionMenuItem = menu.findItem(R.id.action_live_mode);
        if (null != startSessionMenuItem) {
            startSessionMenuItem.setVisible(liveMode);
            SpannableString s = new SpannableString(startSessionMenuItem.getTitle().toString());
            int color = getResources().getColor(R.color.toolbar_text_white_F0);
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
            startSessionMenuItem.setTitle(s);
        }

        MenuItem hostManagerMenuItem = menu.findItem(R.id.action_room_manager);
        if (null != hostManagerMenuItem) {
            hostManagerMenuItem.setVisible(!liveMode);
        }

        MenuItem demoMenuItem = menu.findItem(R.id.action_demo);
        if (null != demoMenuItem) {
            demoMenuItem.setVisible(!liveMode);
        }

        MenuItem settingsMenuItem = menu.findItem(R.id.action_settings);
        if (null != settingsMenuItem) {
            settingsMenuItem.setVisible(!liveMode);
        }
    }

    /**
     * Marks the item with the given id as hidden and queues it for removal.
     *
     * @return whether the item was open
     */
    public boolean hideItem(int id) {
        ResourcePackage resourcePackage = ControlApplication.getPrimaryPackage();
        boolean wasOpen = false;
        if (resourcePackage != null) {
            HashMap<String, ListItem> items = resourcePackage.items;
            String key = Integer.toString(id);
            // wasOpen reflects openItems before any change, and it is returned even if the item is
            // missing from the package.
            if (pageNames.contains(key)) {
                wasOpen = true;
            }
            if (items != null && items.containsKey(key)) {
                ListItem item = items.get(key);
                if (item != null) {
                    // Only a visible item moves from the show queue to the hide queue. lastShown
                    // is reset in either case.
                    if (item.visible) {
                        item.visible = Boolean.FALSE;
                        if (pageIds.contains(id)) {
                            // Integer.valueOf makes this remove the value id. remove(int) would
                            // remove by index instead.
                            pageIds.remove(Integer.valueOf(id));
                        }
                        if (!pageHistory.contains(id)) {
                            pageHistory.add(id);
                        }
                    }
                    item.lastShown = 0L;
                }
            }
        }
        return wasOpen;
    }

    public void removeViewSlot(int id) {
        if (controlSnapshots.containsKey(id)) {
            controlSnapshots.remove(Integer.valueOf(id));
        }
    }

    /**
     * Determines the media type from the file name and starts downloading the files it needs.
     */
    public boolean loadMedia(String fileName) {
        resetLoadState();
        HostSettings host = getSettings();
        pageName = host.userName;
        boolean loaded = true;
        currentFilePath = host.getPassword(true);
        String path = host.path;
        // 47 is the character code of '/'. A path with no slash, or with one only at the start, is
        // treated as a bad configuration.
        int lastSlash = path.lastIndexOf(47);
        if (lastSlash <= 0) {
            showConfigurationError();
            cancelAllTransfers();
            return false;
        }
        path.substring(0, lastSlash);
        // With no id set, files are fetched from the device name and that name is kept as the id.
        if (currentId.isEmpty()) {
            currentId = deviceName;
        }
        String url = Strings.URL_PREFIX + currentId + Strings.URL_SUFFIX;
        try {
            // The project, layout and resource checks are case sensitive, while the later suffix
            // checks compare in lower case. If no suffix matches, no branch assigns mediaType.
            if (fileName.endsWith(Strings.PROJECT_FILE)) {
                historyEntries.clear();
                // Only the project file is appended to the base URL. The other types build the URL
                // from the prefix, the id and the file name.
                url = url + "/" + Strings.PROJECT_FILE;
                historyEntries.add(KeyFile.create(url, ControlApplication.storageDir.getPath()));
                // The project comes with the room's panel list, its panel's profile and its second
                // panel, which lie beside it.
                for (String file : new String[]{Strings.DATA_FILE_NAME, Strings.PROFILE_FILE_NAME, Strings.IMPORT_FILE_NAME}) {
                    historyEntries.add(KeyFile.create(url.replace(Strings.PROJECT_FILE, file), ControlApplication.storageDir.getPath()));
                }
                mediaType = 1;
            } else if (fileName.endsWith(Strings.LAYOUT_SUFFIX)) {
                historyEntries.clear();
                url = Strings.URL_PREFIX + currentId + fileName;
                historyEntries.add(KeyFile.create(url, ControlApplication.storageDir.getPath()));
                mediaType = 4;
            } else if (fileName.endsWith(Strings.RESOURCE_SUFFIX)) {
                historyEntries.clear();
                url = Strings.URL_PREFIX + currentId + fileName;
                historyEntries.add(KeyFile.create(Strings.URL_PREFIX + currentId + fileName, ControlApplication.storageDir.getPath()));
                mediaType = 2;
            } else if (fileName.toLowerCase().endsWith(Strings.IMAGE_SUFFIX)) {
                historyEntries.clear();
                url = Strings.URL_PREFIX + currentId + fileName;
                historyEntries.add(KeyFile.create(url, ControlApplication.storageDir.getPath()));
                mediaType = 3;
            } else if (fileName.toLowerCase().endsWith(Strings.SHARED_SUFFIX)) {
                mediaType = 6;
            } else if (fileName.toLowerCase().endsWith(Strings.SECURE_SUFFIX)) {
                mediaType = 7;
            } else if (fileName.toLowerCase().endsWith(Strings.PROTECTED_SUFFIX)) {
                mediaType = 5;
            }
            // Shared files take this branch and return true without reaching the single-host
            // transfer below.
            if (mediaType == 6) {
                // Shared files are fetched from every host of the room
                historyEntries.clear();
                String secondaryHost = host.secondaryHost;
                if (!secondaryHost.isEmpty()) {
                    String fileUrl = Strings.URL_PREFIX + secondaryHost + fileName;
                    FileSyncClient client = new FileSyncClient(secondaryHost, fileUrl, pageName, currentFilePath, App.getAppContext(), mediaType, accessKey);
                    // Transfers are keyed by lower-case host name. The secondary and mirror
                    // entries replace any existing entry for the same host.
                    activeTransfers.put(secondaryHost.toLowerCase(), client);
                    List<KeyFile> files = new ArrayList<>();
                    files.add(KeyFile.create(fileUrl, ControlApplication.storageDir.getPath()));
                    client.startFetch(files);
                }
                if (host.mirrored) {
                    String fileUrl = Strings.URL_PREFIX + host.mirrorHost + fileName;
                    List<KeyFile> files = new ArrayList<>();
                    files.add(KeyFile.create(fileUrl, ControlApplication.storageDir.getPath()));
                    FileSyncClient client = new FileSyncClient(host.mirrorHost, fileUrl, pageName, currentFilePath, App.getAppContext(), mediaType, accessKey);
                    activeTransfers.put(host.mirrorHost.toLowerCase(), client);
                    client.startFetch(files);
                }
                // The primary host is skipped when a transfer already exists under its lower-case
                // name, for example when it equals the secondary or mirror host. Only the primary
                // host's file is kept in historyEntries.
                if (!host.hostName.isEmpty() && !activeTransfers.containsKey(host.hostName.toLowerCase())) {
                    String fileUrl = Strings.URL_PREFIX + host.hostName + fileName;
                    historyEntries.add(KeyFile.create(fileUrl, ControlApplication.storageDir.getPath()));
                    FileSyncClient client = new FileSyncClient(host.hostName, fileUrl, pageName, currentFilePath, App.getAppContext(), mediaType, accessKey);
                    activeTransfers.put(host.hostName.toLowerCase(), client);
                    client.startFetch(historyEntries);
                }
                return true;
            }
            if (mediaType == 5 || mediaType == 7) {
                // Without an access key the history list and URL are left as they were before this
                // branch.
                if (!accessKey.isEmpty()) {
                    historyEntries.clear();
                    url = Strings.URL_PREFIX + currentId + fileName;
                    historyEntries.add(KeyFile.create(url, ControlApplication.storageDir.getPath()));
                }
            }
            // At most one transfer per id. If one is already registered under this lower-case id,
            // nothing new starts, even for a different file.
            if (!currentId.isEmpty() && !activeTransfers.containsKey(currentId.toLowerCase())) {
                FileSyncClient client = new FileSyncClient(currentId, url, pageName, currentFilePath, App.getAppContext(), mediaType, accessKey);
                activeTransfers.put(currentId.toLowerCase(), client);
                client.startFetch(historyEntries);
            }
        } catch (IOException e) {
            // An IOException from any step above is reported by broadcast, and the method returns
            // false.
            Intent intent = new Intent(Strings.ACTION_LOAD_FAILED);
            broadcastManager.sendBroadcast(intent);
            loaded = false;
        }
        return loaded;
    }

    /**
     * Fills the navigation drawer with the hosts of the current room.
     */
    public void rebuildNavigationMenu() {
        RoomInfo room = getRoom();
        if (room != null) {
            int selected = AppSettings.getSelectedHostIndex();
            Menu menu = navigationView.getMenu();
            menu.clear();
            List<HostSettings> hosts = room.getHosts();
            for (int i = 0; i < hosts.size(); i++) {
                HostSettings host = hosts.get(i);
                // The menu item id is the host's index in the room, which is what the checked
                // state is compared against.
                MenuItem item = menu.add(0, i, 0, host.applicationName);
                item.setIcon(IconMapper.iconFor(host.deviceType));
                item.setCheckable(true);
                item.setChecked(i == selected);
            }
            scrollToSelectedItem();
            updateDrawerMenu();
        }
    }

    /**
     * Whether a touch on a view inside a clipped container falls outside the outline rectangle.
     */
    public boolean isOutsideTouch(View view, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        View parent = (View) view.getParent();
        int[] location = new int[2];
        // The outline rectangle is relative to the parent, so the parent's screen position is
        // added. For example, with the parent at x=100 and outlineLeft=10, rawX below 110 is
        // outside.
        parent.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // The parent's tag must be a LayoutSpec. Only clip containers report outside touches, and
        // points on the rectangle's edge count as inside.
        return ((LayoutSpec) ((View) view.getParent()).getTag()).kind.equals(Strings.CLIP_CONTAINER)
                && (rawX < outlineLeft + left || rawX > outlineRight + left
                || rawY < outlineTop + top || rawY > outlineBottom + top);
    }

    public void addViewSlot(int id, View view, int level, int[] bounds) {
        if (view == null) {
            return;
        }
        ViewSlot slot;
        // An existing slot keeps its original view. Only its bounds and level are replaced.
        if (controlSnapshots.containsKey(id)) {
            slot = controlSnapshots.get(id);
            slot.bounds = bounds;
            slot.level = level;
        } else {
            slot = new ViewSlot(id, view, level, bounds);
            controlSnapshots.put(id, slot);
        }
        animateFrame(slot, true);
    }

    public void finishProgress(int id) {
        if (animationMap.containsKey(id)) {
            ProgressTimer timer = animationMap.get(id);
            animationMap.remove(Integer.valueOf(id));
            ImageView imageView = timer.icon;
            ControlModel control = findControl(imageView);
            imageView.setImageDrawable(makeClipDrawable(loadBitmap(Integer.toString(control.minimum), control.pageId, control.hiddenFlag), control.direction));
            updateProgress(timer, true);
            // frameLevel is read before the redraw and written back after it, so any value those
            // calls store there is undone.
            int level = control.frameLevel;
            if (level != 0) {
                animateFrame(controlSnapshots.get(id), true);
            } else {
                updateLevelView(imageView, control);
            }
            control.frameLevel = level;
            // The shared ticker stops once the last running progress is finished.
            if (animationMap.size() == 0) {
                stopRefreshTimer();
            }
        }
    }

    /**
     * Repeats encoder steps while an encoder knob button is held down.
     */
    public void startEncoderRepeat() {
        // Only one repeat timer runs at a time, and only while an encoder knob button is held.
        if (encoderTimer == null) {
            Button button = pressedButton;
            if (button != null && ((ControlSnapshot) button.getTag()).type == ControlModel.ControlType.EncoderKnob) {
                encoderTimer = new Timer("EncoderRepeatTimer");
                Runnable step = new Runnable() {
                    @Override
                    public void run() {
                        PageActivity activity = PageActivity.this;
                        Button current = activity.pressedButton;
                        // Releasing the button clears pressedButton, so the next tick stops the
                        // repeat.
                        if (current != null) {
                            ControlModel control = activity.findControl(current);
                            ControlSnapshot tag = (ControlSnapshot) PageActivity.this.pressedButton.getTag();
                            ServiceBase session = PageActivity.this.activeSession;
                            if (session != null) {
                                session.sendStep(control.pageId, tag.enabled);
                            }
                            PageActivity.this.setActionToggle(control, tag.enabled);
                        } else {
                            activity.stopEncoderTimer();
                        }
                    }
                };
                ControlModel control = findControl(pressedButton);
                int repeatRate = ControlApplication.manager.getSession().timingFor(control.pageId).repeatRate;
                Timer timer = encoderTimer;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on the timer's own thread, so the step is posted to the
                        // UI thread, where the views are touched.
                        PageActivity.this.runOnUiThread(step);
                    }
                };
                long interval = repeatRate;
                // The first step comes after one interval, not immediately. Timer rejects an
                // interval of zero or less with IllegalArgumentException, so repeatRate must be
                // positive. At fixed rate, late ticks are caught up.
                timer.scheduleAtFixedRate(task, interval, interval);
            }
        }
    }

    /**
     * Shows the queued items in order and hides the ones queued for hiding.
     */
    public void updateItemLayouts() {
        if (rootLayout == null) {
            return;
        }
        HashMap<String, ListItem> items = ControlApplication.getPrimaryPackage().items;
        int size = pageNames.size();
        int firstAutoOpen = -1;
        // Every key in openItems and itemsToShow must exist in currentPackage.items. This loop
        // finds the first open auto-open item that is not being hidden.
        for (int i = 0; i < size; i++) {
            String key = pageNames.get(i);
            ListItem item = ControlApplication.primaryPackage.items.get(key);
            if (item.autoOpen && !pageHistory.contains(item.id)) {
                firstAutoOpen = i;
                break;
            }
        }
        List<Integer> toShow = new ArrayList<>();
        List<Integer> autoOpenIds = new ArrayList<>();
        for (Integer id : pageIds) {
            String key = Integer.toString(id);
            if (!ControlApplication.primaryPackage.items.get(key).autoOpen) {
                toShow.add(id);
                continue;
            }
            if (!pageHistory.contains(id)) {
                autoOpenIds.add(id);
            }
        }
        if (firstAutoOpen >= 0) {
            int insertAt = 0;
            // From that position on, every open item not already queued and not being hidden is
            // placed ahead of the newly queued auto-open items, in its open order.
            for (; firstAutoOpen < size; firstAutoOpen++) {
                int id = Integer.parseInt(pageNames.get(firstAutoOpen));
                if (!autoOpenIds.contains(id) && !pageHistory.contains(id)) {
                    autoOpenIds.add(insertAt, id);
                    insertAt++;
                }
            }
        }
        // Items that are not auto-open come first, so auto-open items are brought to the front
        // last and end on top. For example, with open [3, 5, 8] where 5 auto-opens, and show [9
        // (auto), 2], the order is [2, 5, 8, 9].
        toShow.addAll(autoOpenIds);
        for (Integer id : toShow) {
            String key = Integer.toString(id);
            ListItem item = items.get(key);
            if (item != null) {
                registerName(key);
                if (item.visible) {
                    FrameLayout layout = getOrCreateItemLayout(item);
                    if (layout != null) {
                        FrameLayout parent = (FrameLayout) layout.getParent();
                        layout.setVisibility(View.VISIBLE);
                        if (parent != null) {
                            // An attached layout is moved to the top. A detached one is added to
                            // the root, which also places it last.
                            layout.bringToFront();
                            continue;
                        }
                        rootLayout.addView(layout);
                    }
                }
            }
        }
        for (Integer id : pageHistory) {
            String key = Integer.toString(id);
            if (items.get(key) != null) {
                FrameLayout layout = frameByName.get(key);
                if (layout != null && layout.getVisibility() == View.VISIBLE) {
                    // Hidden layouts are made invisible rather than removed, so they stay attached
                    // and frameByName keeps them.
                    layout.setVisibility(View.INVISIBLE);
                }
            }
            // The key leaves openItems even when the package no longer has the item.
            removeOpenItem(key);
        }
        // Both queues are emptied so the next call handles only new requests.
        pageHistory.clear();
        pageIds.clear();
        refreshAllViews();
        rootLayout.requestLayout();
        rootLayout.invalidate();
    }

    public void setControlPressed(View view, Boolean pressed) {
        ControlModel control = findControl(view);
        if (control == null) {
            return;
        }
        // Unknown or non-pressable controls get no visual change, no repeat and no press callback.
        if (!control.pressable) {
            return;
        }
        if (pressed) {
            setChannelOn(control);
        } else {
            setChannelOff(control);
        }
        refreshButton(view, pressed);
        // Pressed controls of this style are shifted by the press offset
        if (control.pressStyle == ControlModel.PRESS_STYLE_SHIFT) {
            int y;
            if (pressed) {
                int offsetX;
                int offsetY;
                // Inverted controls use the inverted coordinate conversion for the same press
                // offset.
                if (control.hiddenFlag) {
                    offsetX = toSkinX(pressOffset, 0.0F);
                    offsetY = toSkinY(pressOffset, 0.0F);
                } else {
                    offsetX = toScreenX(pressOffset, 0.0F);
                    offsetY = toScreenY(pressOffset, 0.0F);
                }
                view.setX(control.offsetX + offsetX);
                y = control.offsetY + offsetY;
            } else {
                // Releasing restores the stored origin, undoing the shift.
                view.setX(control.offsetX);
                y = control.offsetY;
            }
            view.setY(y);
        }
        if (repeatMode == 1) {
            if (pressed) {
                // A repeat starts only for controls with a positive repeat delay. Every release
                // stops it.
                if (control.repeatDelay > 0) {
                    startButtonRepeat();
                }
            } else {
                cancelStatusTicker();
            }
        }
        onControlPressChanged(control, pressed);
    }

    public void startProgress(ControlModel control, ImageView view, String state) {
        if (view == null) {
            return;
        }
        int id = control.getUniqueId();
        ProgressTimer timer;
        if (animationMap.containsKey(id)) {
            timer = animationMap.get(id);
            // A repeated request for the same state is ignored. A new state restarts the 500 ms
            // animation from zero.
            if (timer.label.equals(state)) {
                return;
            }
            timer.label = state;
            timer.startTime = SystemClock.uptimeMillis();
        } else {
            timer = new ProgressTimer(control, view, state);
            animationMap.put(id, timer);
        }
        updateClipDirection(control, view, state);
        startSweepTimer();
        updateProgress(timer, true);
    }

    public void removeOpenItem(String key) {
        pageNames.remove(key);
    }

    public void connectOnce(int timeout) {
        // The flag is set only after startConnection returns. Later calls do nothing, even with
        // another timeout.
        if (!connectionStarted) {
            startConnection(hostKey, timeout);
            connectionStarted = true;
        }
    }

    /**
     * Moves the slider handle along its track according to the control's current level.
     */
    public void positionView(ImageView imageView, ControlModel control) {
        updateContentDescription(imageView, control);
        // The level is used as a percentage of the track span.
        float diff = control.is_active ? control.scaleX : control.rotation;

        float animatedX = control.positionX;
        float animatedY = control.positionY;
        int spanX = Math.abs(control.width - control.labelOffsetX);
        int spanY = Math.abs(control.height - control.labelOffsetY);

        switch (control.direction) {
            case LeftToRight:
                // For example, a span of 200 at level 25 adds ceil(50) = 50. The reversed
                // directions use 100 minus the level, which here would give 150.
                animatedX = control.positionX + (float) Math.ceil(spanX / 100.0 * diff);
                // The cross axis is centred by halving each value separately with integer
                // division.
                animatedY = control.positionY + control.height / 2 - control.labelOffsetY / 2;
                break;
            case RightToLeft:
                animatedX = control.positionX + (float) Math.ceil(spanX / 100.0 * (100.0F - diff));
                animatedY = control.positionY + control.height / 2 - control.labelOffsetY / 2;
                break;
            case TopToBottom:
                animatedX = control.positionX + control.width / 2 - control.labelOffsetX / 2;
                animatedY = control.positionY + (float) Math.ceil(spanY / 100.0 * diff);
                break;
            case BottomToTop:
                animatedX = control.positionX + control.width / 2 - control.labelOffsetX / 2;
                animatedY = control.positionY + (float) Math.ceil(spanY / 100.0 * (100.0F - diff));
                break;
            // Unknown directions leave the handle at positionX and positionY.
            default:
                break;
        }

        float offsetX = toScreenX((int) animatedX, 0.0F);
        float offsetY = toScreenY((int) animatedY, 0.0F);

        if (null != imageView) {
            imageView.setX(offsetX);
            imageView.setY(offsetY);
        }
    }
   public double scaleValue;
   public int gridRows;
   public int dragEndIndex;
   public int lastPage;
   public double portraitScale;
   public int buttonSize;
   public float lastScale;
   public List<ListItem> fsList;
   public boolean loginShown;
   public boolean hidden;
   public int buttonStyle;
   public int columnCount;
   public int rowCount;
   public int baseWidth;
   public int baseHeight;
   public int deltaX;
   public int brightness;
   public boolean ignoreSelection;
   public int pageCount;
   public float maxHeight;

   public boolean onControlTouch (View view, MotionEvent motionEvent)
   {
      float touchX = motionEvent.getRawX ();
      float touchY = motionEvent.getRawY ();

      ControlSnapshot controlSnapshot = (ControlSnapshot) view.getTag ();
      ControlModel.ControlType controlType = ControlModel.ControlType.Unknown;
      if (controlSnapshot != null) controlType = controlSnapshot.type;
      // Controls other than Button and EncoderKnob reject touches that are not outside; the event
      // is cancelled and not consumed.
      if ((controlType != ControlModel.ControlType.Button) &&
          (controlType != ControlModel.ControlType.EncoderKnob) &&
          !this.isOutsideTouch (view, motionEvent))
      {
         view.setPressed (false);
         view.setSelected (false);
         motionEvent.setAction (MotionEvent.ACTION_CANCEL);  /* abort processing further actions */
         return false;
      }

      int actionCode = motionEvent.getAction ();
      int actionId = view.getId ();
      CharSequence contentDescription = view.getContentDescription ();
      boolean flagState = actionCode == MotionEvent.ACTION_DOWN;
      touchX = motionEvent.getRawX ();
      touchY = motionEvent.getRawY ();
      int []viewLocation = new int [2];
      view.getLocationOnScreen (viewLocation);
      int viewX = viewLocation [0], viewY = viewLocation [1];

      if (flagState)
      {
         // An outside DOWN is redirected to the control under the finger in contentLayer; if none
         // is found the gesture is cancelled but still consumed.
         if (this.isOutsideTouch (view, motionEvent))
         {
            view.setPressed (false);
            view.setSelected (false);
            FrameLayout listLayout = this.contentLayer;
            if (listLayout == null)
            {
               motionEvent.setAction (MotionEvent.ACTION_CANCEL);  /* abort processing further actions */
               return true;
            }
            view = this.findTouchedControl (listLayout, motionEvent);
            if (view == null)
            {
               motionEvent.setAction (MotionEvent.ACTION_CANCEL);  /* abort processing further actions */
               return true;
            }
         }
         else
         {
            if (!this.isInsideView (view, motionEvent))
            {
               view.setPressed (false);
               view.setSelected (false);
               // The parent must be a FrameLayout; its children are searched before the whole
               // content layer.
               view = this.findTouchedControl ((FrameLayout) view.getParent (), motionEvent);  /* search the layout of the view */
               if (view == null)
               {
                  FrameLayout listLayout = this.contentLayer;
                  if (listLayout != null) view = this.findTouchedControl (listLayout, motionEvent);
               }
            }
            if (view == null)
            {
               motionEvent.setAction (MotionEvent.ACTION_CANCEL);  /* abort processing further actions */
               return true;
            }
         }
         if (actionCode == MotionEvent.ACTION_DOWN) this.playSelectedSound ();
         contentDescription = view.getContentDescription ();
         Object viewTag = view.getTag ();
         controlSnapshot = null;
         if (viewTag instanceof ControlSnapshot) controlSnapshot = (ControlSnapshot) viewTag;
         if (controlSnapshot != null)
            controlType = controlSnapshot.type;
         view.setPressed (flagState);
         view.setSelected (flagState);
         // The view receiving a DOWN must be a Button or this cast throws.
         if (actionCode == MotionEvent.ACTION_DOWN) this.pressedButton = (Button) view;
         if (controlType == ControlModel.ControlType.Button) this.setControlPressed (view, flagState);
         if (controlType == ControlModel.ControlType.EncoderKnob) this.applyEncoderKnob (view, flagState);
         return true;
      }

      // Every action other than DOWN, MOVE included, is treated as released here.
      view.setPressed (flagState);
      view.setSelected (flagState);
      // On UP the state goes to the control that took the DOWN, so a finger that slid off still
      // releases the control it pressed.
      View pressedControl = ((actionCode == MotionEvent.ACTION_UP) && (this.pressedButton != null)) ? this.pressedButton : view;
      if (actionCode == MotionEvent.ACTION_DOWN) this.pressedButton = (Button) view;
      // controlType comes from the tag of the view that received the event, not from
      // pressedControl.
      if (controlType == ControlModel.ControlType.Button)
         this.setControlPressed (pressedControl, flagState);
      else if (controlType == ControlModel.ControlType.EncoderKnob)
         this.applyEncoderKnob (pressedControl, flagState);

      return true;
   }

   /**
    * Registers the name of the control page.
    *
    * @param name The name of the control page
    */

   public void registerName (String name)
   {
      this.removeOpenItem (name);
      this.pageNames.add (name);
   }

   public void markLocked ()
   {
      this.isLocked = true;
      if (this.activeSession != null)
         this.activeSession.suspend ();
      // Records, on the uptime clock, when the page was locked.
      this.lastUpdateTime = SystemClock.uptimeMillis ();
   }

   /**
    * Opens a service session with the selected host.
    */
   public void openSession (String name, int port)
   {
      HostSettings client = getRoom ().getHost (this.selectedIndex);
      String address = client.hostAddress;
      String pass = client.getPassword (true);

      ControlApplication.storageDir.getPath ();
      PanelSession session = ControlApplication.manager.getSession ();
      PanelSession.Pagination pagination = session.getPagination ();
      int udp = pagination.getUdpPort (), httpPort = session.getHttpPort ();
      int pf = pagination.getProfile ();
      ScreenSize hashPair = session.getScreenSize ();
      int sh = hashPair.height;
      int sw = hashPair.width;

      // Unregistering first keeps the receiver from being registered twice when a session is
      // reopened; the earlier session is let go too, so only the new one's events reach the page.
      this.receiverManager.unregisterReceiver (actionReceiver);
      if (this.activeSession != null)
         this.activeSession.disconnect ();
      this.initEventReceiver (udp, httpPort);
      this.activeSession = new DeviceServiceClient (this.deviceName, this.defaultPort, address, pass, sh, sw, pf, udp, httpPort);
      this.activeSession.connect (this);
      ControlApplication.manager.connection = this.activeSession;
      // currentHost must be non-null for this comparison.
      if (client.currentHost.equals (client.defaultHost))
         this.activeSession.setLocal (true);
      this.receiverManager.registerReceiver (actionReceiver, this.actionFilter);
      Classes.getBaseClass ();
      Classes.startTunnelService (this, client.userName, pass, this.currentId, this.requestCode, this.hostKey, port, this.activeSession.clientId);
   }

   public void commitSliderValue ()
   {
      if (this.activeSlider == null) return;

      float lastPos = this.activeSlider.scaleX;
      float snappedPos = this.activeSlider.scaleY;

      // scaleX is the live position and scaleY the last value sent; a value is sent only when they
      // differ, and it is recorded first.
      if (lastPos != snappedPos)
      {
         this.activeSlider.scaleY = lastPos;
         this.sendValueChange (this.activeSlider);
      }
   }

   public void applyEncoderKnob (View v, Boolean flag)
   {
      ControlModel control = this.findControl (v);

      if (flag)
      {
         // The view tag must be a ControlSnapshot.
         ControlSnapshot controlSnap = (ControlSnapshot) v.getTag ();
         if (this.activeSession != null)
            this.activeSession.sendStep (control.pageId, controlSnap.enabled);
         this.setActionToggle (control, controlSnap.enabled);
         this.startEncoderRepeat ();
      }
      else  /* rotary button with UP event */
         this.stopEncoderTimer ();
   }

   /**
    * Apply button states to the children of the given page.
    * @param page Page number for control's in a page.
    */

   public void updateButtonsFor (int page)
   {
      List<String> itemsForPage = ControlApplication.getItemNames (page);
      int count = itemsForPage.size ();

      if (count > 0)
      {
         for (int index = 0; index < count; index++)
         {
            ControlModel control = ControlApplication.findItem (itemsForPage.get (index));
            if (control == null) continue;
            // Only Buttons with defaultIndex above 0 are updated; names with no item are skipped.
            if ((control.type == ControlModel.ControlType.Button) && (control.defaultIndex > 0)) this.updateButtonStates (control);
         }
      }
   }

   public void layoutScaled (ControlModel control, FrameLayout.LayoutParams params)
   {
      params.leftMargin = this.toSkinX (control.positionX, -0.5f);
      params.topMargin = this.toSkinY (control.positionY, -0.5f);
      // The right margin is the space left of the canvas; canvas 1000, left 100 and width 200
      // leave 700 before scaling.
      params.rightMargin = this.toSkinX (this.canvasWidth - (control.positionX + control.width), 0.5f);
      params.bottomMargin = this.toSkinY (this.canvasHeight - (control.positionY + control.height), 0.5f);
      params.width = this.toSkinX (control.width, 0.5f);
      params.height = this.toSkinY (control.height, 0.5f);
   }

   public void selectFirstSession ()
   {
      this.connectState = 0;
      // extraArgs must hold at least one entry.
      this.startSession (this.extraArgs [0]); /* start with the first entry */
   }

   public void syncKeepScreenOn ()
   {
      boolean keepOn = !AppSettings.isAutoLock (); /* setting for whether or not to keep the screen on */
      boolean keptOn = ScreenUtils.isScreenKeptOn (this);

      // The setting is applied only when it differs from the window's current state.
      if (keepOn && !keptOn) ScreenUtils.keepScreenOn (this); else if (!keepOn && keptOn) ScreenUtils.releaseScreenOn (this);
   }

   public boolean handleSliderTouch (View view, MotionEvent motionEvent)
   {
      if (view == null) return true;

      ControlModel control = this.findControl (view);
      if (control.isEnabled == false) return true;

      float x, y;
      int actionCode = motionEvent.getAction ();
      int p = motionEvent.getActionIndex ();  /* get index of pointer that caused event */


      x = motionEvent.getX (p);
      y = motionEvent.getY (p);

      int height = view.getHeight ();
      int width = view.getWidth ();
      int labelHeight = this.toScreenY (control.labelOffsetY, 0);
      int labelWidth = this.toScreenX (control.labelOffsetX, 0);

      /* Determine the slider position based on touch position .. touch may exceed slider bounds. */

      switch (control.direction)
      {
         case LeftToRight:
            // Percent of travel, with half the label size kept clear at each end; for width 300,
            // label 60 and x 150 this is (150 - 30) * 100 / 240 = 50. The label half uses integer
            // division.
            control.scaleX = (x - labelWidth / 2) * 100.0f / (width - labelWidth);
            break;

         case RightToLeft:
            // Reversed directions measure from the far edge, so the same touch gives 100 minus the
            // forward value.
            control.scaleX = (width - x - labelWidth / 2) * 100.0f / (width - labelWidth);
            break;

         case TopToBottom:
            control.scaleX = (y - labelHeight / 2) * 100.0f / (height - labelHeight);
            break;

         case BottomToTop:
            control.scaleX = (height - y - labelHeight / 2) * 100.0f / (height - labelHeight);
            break;

         default:
            return true;
      }
      // The touch may lie past the slider ends, so the value is clamped to 0..100.
      if (control.scaleX > 100.0f) control.scaleX = 100.0f;
      if (control.scaleX < 0) control.scaleX = 0;

      List<String> itemsForPage = ControlApplication.getItemNames (control.pageId);
      int count = itemsForPage.size ();

      if (count > 0)
      {
         for (int index = 0; index < count; index++)
         {
            ControlModel member = ControlApplication.findItem (itemsForPage.get (index));
            if (member == null) continue;  /* ignore if named control doesn't exist */
            ControlModel.ControlType type = member.type;
            View memberView = this.createViewFor (member);

            switch (type)
            {
               case Level:
                  this.updateLevelView ((ImageView) memberView, member);
                  break;

               case SliderControl:
                  if (actionCode == MotionEvent.ACTION_DOWN) control.is_active = true;
                  this.positionView ((ImageView) memberView, member);
                  break;

               default:
                  break;
            }
         }
      }

      if (actionCode == MotionEvent.ACTION_DOWN)
      {
         this.cancelBlink (control);
         this.onButtonPressed (control);

         /* Start the scheduler if it is not running yet. */
         if (control.refreshTimer == null) this.startSliderInterval (control);
         if (this.isSliding == false) this.sendValueChange (control);
         // Recording the sent value here lets commitSliderValue and later MOVE events detect a
         // change.
         control.scaleY = control.scaleX;
      }
      else if (actionCode == MotionEvent.ACTION_UP)
      {
         this.commitSliderValue ();
         this.stopSlider ();
         this.startSliderSnap (control);
      }
      else if (control.scaleX != control.scaleY) this.isSliding = false;
      return true;
   }

   public void disconnect ()
   {
      this.hidden = true;
      this.exitFlag = true;
      this.broadcastManager.unregisterReceiver (this.messageReceiver);
      this.release ();
      this.launchIntent.putExtra (Strings.EXTRA_CONNECTED, false);
      // headerHeight serves as a state code; 1 makes handleBackPress take neither of its branches.
      this.connectionState = 1;
      this.setConnected (false);
   }

   public void layoutByTag (FrameLayout layout, ControlModel control, FrameLayout.LayoutParams params)
   {
      // The layout tag must be a LayoutSpec; an unknown type leaves params unchanged.
      LayoutSpec layoutSpec = (LayoutSpec) layout.getTag ();
      String type = layoutSpec.kind;

      if (type.equals (Strings.ALIGN_SCALE)) layoutScaled (control, params);
      else if (type.equals (Strings.ALIGN_FIXED)) layoutFixed (control, params);
      else if (type.equals (Strings.ALIGN_KEEP)) { layoutFixed (control, params); params.rightMargin = layoutSpec.width - (params.leftMargin + params.width); params.bottomMargin = layoutSpec.height - (params.topMargin + params.height); }
   }

   public void startTickTimer ()
   {
      // Only one tick timer runs; onTick is also called once at once so the first update does not
      // wait for the timer.
      if (this.pollTimer != null) return;

      this.pollTimer = new Timer ("HundredMillis");
      this.onTick ();

      Runnable tick = new Runnable ()
      {
         @Override
         public void run ()
         {
            onTick ();
         }
      };

      int milli = Calendar.getInstance ().get (Calendar.MILLISECOND);
      // The delay is always 0 to 9 ms, the last digit of 999 minus the current millisecond; at 123
      // ms it is 876 % 10 = 6.
      int initialDelay = (999 - milli) % 10;

      this.pollTimer.scheduleAtFixedRate (new TimerTask ()
      {
         @Override
         public void run ()
         {
            // Timer tasks run on the timer's own thread, so each tick is posted to the UI thread;
            // the period is 100 ms after that first delay.
            runOnUiThread (tick); /* run on the Android UI thread every 100 milliseconds */
         }
      }, initialDelay, 100);
   }

   public void refreshOptionsMenu ()
   {
      boolean prev = this.autoReconnect;
      boolean now = NavigationBarUtils.hasNavigationBar (this.hostActivity);

      if (now)
      {
         boolean soft = NavigationBarUtils.hasSoftNavigationBar (this.hostActivity);
         // autoReconnect becomes false only when a navigation bar exists, is not soft, and the
         // activity is not detached.
         if (soft || this.detached)
            now = true;
         else
            now = false;
      }
      else
         now = true;
      this.autoReconnect = now;
      // The menu is rebuilt only when the value changes.
      if (prev != this.autoReconnect)
         this.invalidateOptionsMenu ();  /* forces onPrepareOptionsMenu (..) to run */
   }

   public void performPause ()
   {
      // super.onPause runs first; the pressed button is released only while the session is
      // connected.
      super.onPause ();
      if ((this.activeSession != null) && this.activeSession.isConnected ())
      {
         if (this.pressedButton != null)
         {
            this.pressedButton.getParent ();
            this.releasePressedButton ();
         }
      }
      // Zero resources turn off the transition animation.
      this.overridePendingTransition (0, 0);
   }

   public void cancelBlink (ControlModel control)
   {
      if (control != null)
      {
         // Safe to call with a null control or when no blink timer runs.
         if (control.blinkTimer != null) control.blinkTimer.cancel ();
         control.blinkTimer = null;
      }
   }

   public void layoutFixed (ControlModel control, FrameLayout.LayoutParams params)
   {
      params.leftMargin = this.toScreenX (control.positionX, 0.5f);
      params.topMargin = this.toScreenY (control.positionY, 0.5f);
      // Same arrangement as layoutScaled, measured against baseWidth and baseHeight instead of the
      // canvas.
      params.rightMargin = this.toScreenX (this.baseWidth - (control.positionX + control.width), -0.5f);
      params.bottomMargin = this.toScreenY (this.baseHeight - (control.positionY + control.height), -0.5f);
      params.width = this.toScreenX (control.width, 0.5f);
      params.height = this.toScreenY (control.height, 0.5f);
   }

   public void startSelection ()
   {
      // Runs once; the flag set at the end blocks later calls.
      if (this.ignoreSelection) return;

      this.handleBackState ();
      int defaultPage = ControlApplication.getOfflinePageId ();

      // -1 means there is no primary page, so the connection error is shown instead.
      if (defaultPage != -1)
      {
         this.markSelected (defaultPage, 0);
         this.updateItemLayouts ();
      }
      else this.showConnectionError ();
      this.lastTapTime = SystemClock.uptimeMillis ();
      this.ignoreSelection = true;
      this.invalidateOptionsMenu ();
   }

   public void sweepAnimations ()
   {
      try
      {
         ArrayList<Integer> imageKeyList = new ArrayList<> ();

         // Expired ids are collected and handled after the loop, so the map is not changed while
         // it is being iterated.
         for (Map.Entry<Integer, ProgressTimer> entry: this.animationMap.entrySet ())
         {
            boolean executeFront = false;

            ProgressTimer animation = entry.getValue ();
            this.updateProgress (animation, executeFront);
            boolean expired = animation.isExpired ();  /* has the animation timed out? */

            if (expired)
            {
               /* Add to the list of controls whose image has to be removed. */
               int progress = animation.progressPercent ();

               imageKeyList.add (animation.controlId);
            }
         }

         /* Remove progress animations whose timer lapsed. */

         if (imageKeyList.size () > 0)
         {
            for (int index = 0; index < imageKeyList.size (); index++)
               this.finishProgress (imageKeyList.get (index));
         }
      }
      catch (Exception ex)
      { }
   }

   public void loadLayoutFile (String path)
   {
      this.defaultPath = ExternalStorageHelper.readFile (new File (path));
      this.applyLayout ();
   }

   public void handleBackPress ()
   {
      this.handleBackState ();

      // 0 clears views and content, 2 disconnects; other values only reset the room.
      switch (this.connectionState)
      {
         case 0:
            this.hideOverlays ();
            this.resetContent ();
            break;

         case 2:
            this.disconnect ();
            break;

         default:
            break;
      }
      this.initializeRoom ();
   }

   public void setChannelOn (ControlModel control)
   {
      if (this.activeSession != null)
         this.activeSession.sendSwitch (control.pageId & 0xFFFF, true);
   }

   public void exitToLauncher ()
   {
      if ((this.connectionState == 0) || (this.connectionState == 1) || (this.connectionState == 2))
      {
         this.handleBackState ();
         this.hideOverlays ();
      }
      this.resetContent ();
      if (this.bottomLayout != null) this.bottomLayout.removeAllViews ();
      this.finish ();
      // Only a hint to the runtime to collect garbage.
      System.gc ();

      if (AppSettings.getAppState () == 5)
      {
         AppSettings.setAppState (2);
         Intent intent = new Intent ();
         // FLAG_ACTIVITY_NO_ANIMATION.
         intent.addFlags (0x00010000);
         String packName = Strings.PACKAGE_NAME + "." + Strings.SETUP_ACTIVITY;
         intent.setClassName (Strings.PACKAGE_NAME, packName);
         this.startActivityForResult (intent, 17);
      }
      else
      {
         Intent intent = new Intent ();
         intent.addFlags (0x00010000);
         String packName = Strings.PACKAGE_NAME + "." +  Strings.LAUNCHER_ACTIVITY;
         intent.setClassName (Strings.PACKAGE_NAME,packName);
         this.startActivity (intent);
      }
   }

   /**
    * Refreshes the physical and logical metrics of the device display.
    */

   public void refreshDisplayMetrics ()
   {
      this.setupNavigation ();

      DisplayMetrics dm = new DisplayMetrics ();
      this.getWindowManager ().getDefaultDisplay ().getMetrics (dm);
      // Pixel sizes are stored globally before the toolbar and session state are refreshed.
      ControlApplication.screenHeight = dm.heightPixels;
      ControlApplication.screenWidth = dm.widthPixels;

      this.setupToolbar ();
      this.updateSessionState ();
   }

   public void parseControlFile (String path)
   {
      String content = ExternalStorageHelper.readFile (new File (path));
       {
         try
         {
            JSONArray objects = new JSONArray (content);
             for (int i = 0; i < objects.length (); i++)
            {
               JSONObject entry = objects.getJSONObject (i);
               JSONObject meta = entry.optJSONObject (AppStrings.MetaKey);
               if (meta == null) continue;

               String status = meta.optString (AppStrings.StatusKey2);
               // Entries carrying a non-empty status are skipped, as are entries with no uri.
               if (!status.isEmpty()) continue;

               String uri = meta.optString (AppStrings. UriKey2);
               if (uri.isEmpty ()) continue;

               if (uri.equals (AppStrings.UnitNamePath)) this.lastHost = entry.optString (AppStrings.ResultKey);
               else if (uri.equals (AppStrings.UnitModelAssetsPath))
               {
                  entry = entry.optJSONObject (AppStrings.ResultKey);
                  if (entry == null) continue;
                  int ethernetPorts = entry.optInt (AppStrings.EthernetPortsKey, 1);
               }
               else if (uri.equals (AppStrings.Eth0InterfacePath))
               {
                  entry = entry.optJSONObject (AppStrings.ResultKey);
                  if (entry == null) continue;
                  this.currentSubtitle = entry.optString (AppStrings.IpAddressKey, "");
                  // DHCP counts as on only when the value is exactly 1.
                  this.hasAudioFocus = (entry.optInt (AppStrings.DhcpValue, 0) == 1);
               }
               else if (uri.equals (AppStrings.Eth1InterfacePath))
               {
                  entry = entry.optJSONObject (AppStrings.ResultKey);
                  if (entry == null) continue;
                  this.currentDescription = entry.optString (AppStrings.IpAddressKey, "");
                  this.isLoaded = (entry.optInt (AppStrings.DhcpValue, 0) == 1);
               }
            }
         } catch (Exception ex) { }
      }

      /* If an IP address was present, initiate a session with the device at that address. */

      if (this.currentSubtitle.isEmpty () == false)
      {
         this.selectFirstSession ();
      }
   }

   public void cancelAllTransfers ()
   {
      List<String> channelIds = new ArrayList<> ();

      // Keys are copied first because removing from the map while iterating its key set would
      // throw ConcurrentModificationException.
      for (String id: this.activeTransfers.keySet ())
         channelIds.add (id);

      for (String id: channelIds)
      {
         FileSyncClient channel = this.activeTransfers.remove (id);
         channel.cancel ();
      }
   }

   public void setChannelOff (ControlModel control)
   {
      if (this.activeSession != null)
         this.activeSession.sendSwitch (control.pageId & 0xFFFF, false);
   }

   public void startSweepTimer ()
   {
      // Only one sweep timer runs at a time.
      if (this.refreshTimer != null) return;

      this.refreshTimer = new Timer ("SweepMillisTimer");

      Runnable sweep = new Runnable ()
      {
         @Override
         public void run ()
         {
            sweepAnimations ();
         }
      };

      Timer timer = this.refreshTimer;

      timer.scheduleAtFixedRate (new TimerTask ()
      {
         @Override
         public void run ()
         {
            runOnUiThread (sweep);
         }
      }, this.frameInterval, this.frameInterval);
   }

   public boolean toggleSettingFlag ()
   {
      // These fields are Boolean objects and are unboxed here, so they must be non-null.
      if (this.controlsLocked) return true;
      if (this.pageChanging) return true;
      if (this.busy) return true;

      HostSettings settings = this.getSettings ();

      if (settings.zoomMode == 1)
      {
         // controlsLocked becomes TRUE on both branches, so a call before reloadLayouts clears it
         // returns at the first check.
         this.controlsLocked = Boolean.TRUE;
         settings.zoomMode = 0;
      }
      else
      {
         this.controlsLocked = Boolean.TRUE;
         settings.zoomMode = 1;
      }
      this.reloadLayouts ();
      // The result is always true.
      return true;
   }

   public void openByName (String name, int flags, int requestCode)
   {
      // The extension is added unless the name is already cached or already ends with it, ignoring
      // case.
      if (!ControlApplication.stateCache.containsKey (name) && !name.toLowerCase ().endsWith (Strings.FILE_EXTENSION))
      name += Strings.FILE_EXTENSION;

      if (!ControlApplication.stateCache.containsKey (name)) this.playSelectedSound (); else this.selectSound (name);
   }

   public void onDrawerButtonClick (View view)
   {
      this.drawerLayout.openDrawer (Gravity.START);
      this.invalidateOptionsMenu ();
   }

   public void sendValueChange (ControlModel control)
   {
      if (this.activeSession != null)
         this.activeSession.sendLevel (control.pageId & 0xFFFF, "changed", control.scaleX);
   }

   public void startTimers ()
   {
      this.startClock ();
      this.startBlinkTimer ();
      this.startEncoderRepeat ();
      this.startButtonRepeat ();
   }
    public long endTime;
    public int drawerTextSize;
    public long durationMs;
    public boolean muteSounds;
    public int frameCount;
    public int actionCode;

    public final Button createStyledButton(ControlModel c)
    {
        Button button=newPlainButton();
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);
        PanelSession file=ControlApplication.manager.getSession();
        if(file!=null)
        {
            PanelSession.CaptionTable blobArr=file.getCaptions();
            if(blobArr!=null)
            {
                PanelSession.Caption blob=blobArr.find(c.pageId);
                if(blob!=null)
                {
                    String str=blob.getText();
                    if(str!=null)
                    {
                        c.caption=str;
                        // The session caption always replaces the caption, but replaces the
                        // display text only when the control has no override. The other three
                        // fields are copied whenever a caption entry exists, even if its text is
                        // null.
                        if(!c.hasOverride)
                        {
                            c.displayText=str;
                        }
                    }
                    c.defaultIndex=blob.getDefaultIndex();
                    c.styleFlags=blob.getStyleFlags();
                    c.defaultMode=blob.getDefaultMode();
                }
            }
        }
        updateButtonStyle(c,button);
        button.setOnTouchListener(this.controlTouchListener);
        button.setIncludeFontPadding(false);
        return button;
    }

    public void playSelectedSound()
    {
        if(!ControlApplication.isReady())
        {
            return;
        }
        String currentName=ControlApplication.getCurrentName();
        if(currentName.isEmpty())
        {
            return;
        }
        MediaFileHolder c=ControlApplication.stateCache.get(currentName);
        if(c==null)
        {
            return;
        }
        playSound(c.getPath());
    }

    public void closeOtherPlayers(String currentName) {
        List<String> namesToRemove = new ArrayList<>();
        // Names are collected first because removing during keySet iteration would throw
        // ConcurrentModificationException. Keys are matched against the lowercased name, so a key
        // with capitals is always cancelled. Stored values must be non-null for cancel() to be
        // reached.
        for (String key : this.activeTransfers.keySet()) {
            if (!key.equals(currentName.toLowerCase())) {
                namesToRemove.add(key);
            }
        }
        if (!namesToRemove.isEmpty()) {
            for (String name : namesToRemove) {
                this.activeTransfers.remove(name).cancel();
            }
        }
    }

    public void onButtonPressed(ControlModel c)
    {
        ServiceBase session=this.activeSession;
        if(session != null)
        {
            // Only the low 16 bits of the id are sent. For example, 0x12345 is sent as 0x2345, and
            // negative ids map into 0 to 65535.
            session.sendLevel(c.pageId& 0xFFFF,"pressed",c.scaleX);
        }
    }

    public void adjustLevelViews(int controlIndex, int levelStep)
    {
        // -1 means no control and does nothing.
        if(controlIndex==-1)
        {
            return;
        }
        List<String> namesInList=ControlApplication.getItemNames(controlIndex);
        int listSize=namesInList.size();
        if(listSize>0) {
            for (int j = 0; j < listSize; j++)
            {
                ControlModel c=ControlApplication.findItem(namesInList.get(j));
                if(c!=null)
                {
                    if(c.type==ControlModel.ControlType.Level)
                    {
                        // Levels are clamped to 0 to 100, so 95 plus a step of 10 stores 100.
                        // Views are redrawn only for controls without an active state or
                        // expression.
                        int level=c.pageIndex + levelStep;
                        if(level>100)
                        {
                            level=100;
                        }
                        if(level<0)
                        {
                            level=0;
                        }
                        c.pageIndex=level;
                        if(!c.hasActiveState() && !c.hasExpression())
                        {
                            View view=createViewFor(c);
                            if(view instanceof ImageView)
                            {
                                ImageView imageView=(ImageView) view;
                                if(imageView != null)
                                {
                                    updateLevelView(imageView,c);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final TextView createTextView(Context context,ControlModel c)
    {
        TextView textView=new TextView(context);
        Resources res=getResources();
        textView.setBackgroundDrawable(loadBitmap(c.tag,c.pageId,c.hiddenFlag));
        textView.setText(c.caption);
        float value= scaleValue(c.fontSize,c.hiddenFlag);
        textView.setTextSize(this.textSizeUnit, value);
        String fontName=c.getFontDescriptor();
        Typeface font=ControlApplication.getCachedFont(fontName);
        if(font!=null)
        {
            textView.setTypeface(font);
            // The name is matched by substring, and any font whose name contains "Bold" or "Black"
            // gets tighter line spacing.
            if(fontName.contains("Bold") || fontName.contains("Black"))
            {
                textView.setLineSpacing(-3.0f,0.85f);
            }
        }
        textView.setGravity(ControlModel.alignmentCodes[c.alignment.ordinal()]);
        // INVISIBLE keeps the view's layout space, unlike GONE.
        if(!c.isVisible)
        {
            textView.setVisibility(View.INVISIBLE);
        }
        return textView;
    }

    public final void playSound(String path) {
        // When muted, no player is created at all.
        if (this.muteSounds) {
            return;
        }
        MediaPlayer mediaPlayerObj = new MediaPlayer();
        mediaPlayerObj.setAudioStreamType(3);
        // The completion listener removes the player from both the session-id map and the list,
        // then releases it, so each finished player is dropped exactly once.
        mediaPlayerObj.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                int sessionId = player.getAudioSessionId();
                String fileName = PageActivity.this.labels.get(sessionId);
                PageActivity.this.labels.remove(Integer.valueOf(sessionId));
                PageActivity.this.mediaPlayers.remove(player);
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
            }
        });
        mediaPlayerObj.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        try {
            File inputFile = new File(path);
            try (FileInputStream input = new FileInputStream(inputFile)) {
                mediaPlayerObj.setDataSource(input.getFD());
            }
            // The path is keyed by audio session id so the completion listener can find it. The
            // player joins mediaPlayers only once prepareAsync has been called without throwing.
            int sessionId = mediaPlayerObj.getAudioSessionId();
            this.labels.put(sessionId, path);
            mediaPlayerObj.prepareAsync();
            this.mediaPlayers.add(mediaPlayerObj);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayerObj.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayerObj.release();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayerObj.release();
        }
    }

    public final Button newPlainButton()
    {
        Button button=new Button(this);
        // These two calls remove the press elevation animation and the all-caps transformation, so
        // the button shows exactly the given text and images.
        button.setStateListAnimator(null);
        button.setTransformationMethod(null);
        return button;
    }

    public void onButtonReleased(ControlModel c)
    {
        ServiceBase session=this.activeSession;
        if(session != null)
        {
            session.sendLevel(c.pageId& 0xFFFF,"released",c.scaleX);
        }
    }

    public void cancelTimeTicker()
    {
        // Nulling the field after cancel and purge makes a second call do nothing, and lets a
        // caller test for a running timer.
        if(this.blinkTimer != null)
        {
            this.blinkTimer.cancel();
            this.blinkTimer.purge();
            this.blinkTimer=null;
        }
    }

    public final Button createSplitButton(ControlModel c, int halfIndex)
    {
        String bottomTag;
        String topTag;
        Button btn=newPlainButton();
        unnamed.ExtraData splitBlob=c.getExtraData();
        unnamed.ExtraData.Half info;
        // Any index other than 0 takes the lower images, but only 1 moves the crop down, so
        // callers pass 0 or 1.
        if(halfIndex == 0)
        {
            topTag=Long.toString(splitBlob.upper.pressedImageId);
            bottomTag=Long.toString(splitBlob.upper.normalImageId);
            info=splitBlob.upper;
        }
        else
        {
            topTag=Long.toString(splitBlob.lower.pressedImageId);
            bottomTag=Long.toString(splitBlob.lower.normalImageId);
            info=splitBlob.lower;
        }
        btn.setContentDescription(info.description);
        BitmapDrawable topBitmap=loadBitmap(topTag,c.pageId,c.hiddenFlag);
        BitmapDrawable bottomBitmap=loadBitmap(bottomTag,c.pageId,c.hiddenFlag);
        Bitmap topBmp=topBitmap.getBitmap();
        Bitmap bottomBmp=bottomBitmap.getBitmap();
        // Both source images are cut with the same rectangle taken from the pressed image, so the
        // normal image must be at least as large. For height 81, halfHeight is 40: the upper half
        // uses rows 0 to 39 and the lower half rows 40 to 79, and the odd last row is dropped.
        int halfHeight=topBmp.getHeight()/2;
        int width=topBmp.getWidth();
        int offsetY=0;
        if(halfIndex==1)
        {
            offsetY=halfHeight;
        }
        Bitmap top=Bitmap.createBitmap(topBmp, 0, offsetY, width, halfHeight);
        Bitmap bottom=Bitmap.createBitmap(bottomBmp, 0, offsetY, width, halfHeight);
        Resources resources=getResources();
        BitmapDrawable topDrawable=new BitmapDrawable(resources,top);
        BitmapDrawable bottomDrawable=new BitmapDrawable(resources,bottom);
        StateListDrawable stateList=new StateListDrawable();
        // StateListDrawable uses the first entry whose state set matches, and a negative id means
        // that state must be absent. The first and last entries show the normal image, the middle
        // two the pressed image.
        stateList.addState(new int[]{16842910,-16842919}, bottomDrawable);
        stateList.addState(new int[]{16842908,16842919}, topDrawable);
        stateList.addState(new int[]{-16842908,16842919}, topDrawable);
        stateList.addState(new int[]{-16842910}, bottomDrawable);
        btn.setBackgroundDrawable(stateList);
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn.setOnTouchListener(this.controlTouchListener);
        return btn;
    }

    public void selectSound(String path) {
        String name = new File(path).getName();
        // Players are released before the new sound starts. The cache is looked up by the full
        // path here, but by the current name in playSelectedSound.
        releaseMediaPlayers(false);
        MediaFileHolder item = ControlApplication.stateCache.get(path);
        if (item != null) {
            playSound(item.getPath());
        }
    }

    public void updateLayout()
    {
        // An existing root layout is reused and cleared rather than replaced.
        if (this.rootLayout != null)
            this.rootLayout.removeAllViews();
        else
            this.rootLayout = new FrameLayout(this);

        boolean noAutohide = AppSettings.isStatusBarVisible();
        boolean isVisible = !ScreenUtils.isFullScreen(this);
        if (noAutohide && !isVisible)
            ScreenUtils.showSystemBars(this);
        else if (!noAutohide && isVisible)
            ScreenUtils.hideSystemBars(this);

        // isVisible was read before the status bar was toggled, so this height follows the state
        // the bar was in on entry.
        int statusBarHeight = isVisible ? getTopInset() : 0; // Top (status bar) height

        // The sizes are published to ControlApplication before updateBarSizes runs, then
        // overwritten with the width reduced by frameCount.
        AppSettings.isToolbarShown();
        int menuBarHeight = getToolbarHeight();

        if (NavigationBarUtils.hasNavigationBar(this.hostActivity) &&
                !NavigationBarUtils.hasSoftNavigationBar(this.hostActivity))
        {
            boolean navigationBarVisible = NavigationBarUtils.isNavigationBarVisible(this.hostActivity);
            int navigationHeight = NavigationBarUtils.getNavigationBarHeight(this);
            if (navigationBarVisible && !this.accessGranted && statusBarHeight == navigationHeight)
            {
                statusBarHeight = navigationHeight;
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Point screenSize = NavigationBarUtils.getScreenSize(this);
        ControlApplication.screenHeight = screenSize.y;
        ControlApplication.screenWidth = screenSize.x;
        updateBarSizes();

        ControlApplication.screenWidth = screenSize.x - this.frameCount;
        ControlApplication.screenHeight = screenSize.y;

        this.screenWidth = ControlApplication.screenWidth;

        // Determine the height of the navigation bar
        int navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(this.hostActivity);
        int extraSoftNavBarHeight = 0;
        // The navigation bar height is subtracted only when access is not granted and it differs
        // from the top inset.
        if ((!this.accessGranted && navigationBarHeight != 0) &&
                (navigationBarHeight != statusBarHeight))
        {
            extraSoftNavBarHeight = navigationBarHeight;
        }

        int topOffset = Math.max(statusBarHeight, this.dragEndIndex);

        // Example: 1920 - (max(63, 0) + 112 + 0) gives a usable height of 1745.
        this.screenHeight = ControlApplication.screenHeight -  (topOffset +
                        menuBarHeight + extraSoftNavBarHeight);

        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                this.screenWidth, this.screenHeight);

        this.rootLayout.setBackgroundColor(getResources().getColor(R.color.black_color));

        this.rootLayout.setLayoutParams(rootLayoutParams);
    }

    public void refreshButton(View view,Boolean check)
    {
        ControlModel sourceControl=findControl(view);
        updateButtonStyle(sourceControl,(Button)view);
    }

    public void cancelStatusTicker()
    {
        if(this.buttonRepeatTimer != null)
        {
            this.buttonRepeatTimer.cancel();
            this.buttonRepeatTimer.purge();
            this.buttonRepeatTimer=null;
        }
    }

    // Adds the two halves of a split control as separate buttons, one above the other.
    public void addSplitButtons(FrameLayout layout, ControlModel c)
    {
        int height=c.height;
        int top=c.positionY;
        Button upperButton=createSplitButton(c,0);
        if(upperButton != null)
        {
            // c.height and c.top are changed only while applyLayoutParams places each half, and
            // are restored afterwards, so c ends as it began. For example, top 100 and height 81
            // give an upper half at 100 with height 40 and a lower half at 140 with height 40.
            c.height/=2;
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(30,40);
            int id=c.getUniqueId();
            layoutByTag(layout,c,params);
            upperButton.setLayoutParams(params);
            layout.addView(upperButton);
            upperButton.setId(id);
            upperButton.setLongClickable(false);
            ControlSnapshot snapshot=new ControlSnapshot(c);
            snapshot.enabled=true;
            upperButton.setTag(snapshot);
            c.height=height;
        }
        Button lowerButton=createSplitButton(c,1);
        if(lowerButton != null)
        {
            int halfHeight=c.height/=2;
            c.positionY+=halfHeight;
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(30,40);
            int id=c.getUniqueId();
            layoutByTag(layout,c,params);
            lowerButton.setLayoutParams(params);
            layout.addView(lowerButton);
            lowerButton.setId(id);
            lowerButton.setLongClickable(false);
            ControlSnapshot snapshot=new ControlSnapshot(c);
            // The two halves differ only in this flag: true on the upper tag, false on the lower.
            snapshot.enabled=false;
            lowerButton.setTag(snapshot);
            c.positionY=top;
            c.height=height;
        }
    }

    // Handles messages at once, or posts them to the handler when they carry a delay.
    public boolean dispatchMessages(List<ControlAction> messages)
    {
        int size=messages.size();
        boolean handled=false;
        if(size>0)
        {
            for(ControlAction pageMessage:messages)
            {
                int delay=pageMessage.delay;
                if(delay>0)
                {
                    Message message=new Message();
                    message.obj=pageMessage;
                    this.messageHandler.sendMessageDelayed(message,delay);
                    // A delayed message for page 0 marks the cached layout as present before it
                    // actually runs.
                    if(pageMessage.pageId==0)
                    {
                        this.controlsLocked=Boolean.TRUE;
                    }
                    continue;
                }
                // |= always calls handleAction, even after an earlier message returned true.
                // Delayed messages are posted and never count as handled.
                handled|=executeAction(pageMessage);
            }
        }
        return handled;
    }

    public PanelSession openSession(String name)
    {
        // Each call replaces the global connection manager and session name.
        ControlApplication.manager=new ConnectionHolder(this.hostActivity,name);
        ControlApplication.sessionName=name;
        // The drawer lists the panels of the room's list just read.
        rebuildNavigationMenu();
        return ControlApplication.manager.getSession();
    }

    public void updateDateTimeViews()
    {
        ResourcePackage pkg=ControlApplication.primaryPackage;
        if(pkg == null)
        {
            return;
        }
        if(this.dateViews.size()<=0)
        {
            return;
        }
        Calendar calendar=Calendar.getInstance(Locale.getDefault());
        // The shown time is moved back by clockOffset milliseconds.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - this.clockOffset);
        HashMap<String,ControlModel>  controls=pkg.controls;
        AccessibilityManager accManager=(AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean accessibilityOn=accManager.isEnabled();
        boolean touchExploration=accManager.isTouchExplorationEnabled();
        boolean force=false;
        // The flag is global, so this forced refresh of every date view happens only the first
        // time touch exploration is seen on.
        if(touchExploration && !ControlApplication.touchExplorationEnabled)
        {
            ControlApplication.touchExplorationEnabled=true;
            force=true;
        }
        for(TextView dateText:this.dateViews)
        {
            ControlModel c=controls.get(ResourcePackage.makeKey(ControlModel.ControlType.DateTime, dateText.getId()));
            if(c != null)
            {
                updateDateView(calendar,dateText,c,force);
            }
        }
    }

    public final ImageView createImageView(ControlModel c)
    {
        ImageView imgView=new ImageView(this);
        Resources resources=getResources();
        imgView.setImageDrawable(loadBitmap(c.tag,c.pageId,c.hiddenFlag));
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        if(!c.isVisible)
        {
            imgView.setVisibility(View.INVISIBLE);
        }
        return imgView;
    }

    public final int toSkinX(int v,float f)
    {
        // The value is truncated toward zero, so f adds rounding. For example, 10 * 2.625 + 0.5 =
        // 26.75 gives 26.
        return (int) (((float) v)* this.skinScaleX + f);
    }

    public View createViewFor(ControlModel c)
    {
        int itemId=c.getUniqueId();
        View view=this.findPageView(c.objectId,itemId, c);
        return view;
    }

    public void updateDateView(Calendar calendar,TextView dateView,ControlModel c,boolean changed)
    {
        String displayText=String.format("%tI:%tM:%tS %Tp",calendar,calendar,calendar,calendar);
        int tzValue=c.dateFormatIndex;
        // The offset is in minutes. Division truncates toward zero and the remainder is made
        // positive, so -330 gives hours -5 and minutes 30. "%2d" pads with a space, so 5 minutes
        // prints as " 5".
        int hoursOffset=tzValue / 60;
        int minutesOffset=tzValue % 60;
        if(minutesOffset<0)
        {
            minutesOffset=-minutesOffset;
        }
        String timeZoneName=String.format("GMT%+d:%2d",hoursOffset,minutesOffset);
        TimeZone timeZone=calendar.getTimeZone();
        // Order matters: "dddd" and "ddd" become day-name letters, "tt" becomes the AM/PM letter
        // before any leftover single "t" is dropped, and "H" becomes "k" so hours run 1 to 24.
        String result=c.dateFormat.replace("dddd", "EEEE").replace("ddd", "EEE").replace("tt", "a").replace("t", "").replace("H", "k").replace("Y", "y");
        int length=result.length();
        SimpleDateFormat yearFormat=new SimpleDateFormat("yy");
        yearFormat.setTimeZone(timeZone);
        // "yy" gives two digits and substring(1) keeps the last one, quoted so SimpleDateFormat
        // prints it as literal text. For example, "07" becomes "'7'".
        String yearCode=String.format("'%s'", yearFormat.format(calendar.getTime()).substring(1));
        int last=length-1;
        // A lone 'y' stands for a one-digit year, written in as quoted text
        for(int i=last;i>0;i--)
        {
            if(result.charAt(i)=='y' && result.charAt(i-1)!='y')
            {
                if(i<last && result.charAt(i+1)=='y')
                {
                    continue;
                }
                result=result.substring(0,i)+yearCode+result.substring(i+1);
            }
        }
        if(result.startsWith("y") && !result.startsWith("yy"))
        {
            result=yearCode+result.substring(1);
        }
        try
        {
            SimpleDateFormat sdf=new SimpleDateFormat(result);
            sdf.setTimeZone(timeZone);
            displayText=String.format("%s",sdf.format(calendar.getTime()));
        }
        catch(Exception ex)
        {
            // an invalid pattern keeps the default time text
        }
        // The view is rewritten only when the text changes or the caller forces it. The content
        // description is kept equal to the text for accessibility services.
        if(!dateView.getText().equals(displayText) || changed)
        {
            dateView.setText(displayText);
            CharSequence currentDescription=dateView.getContentDescription();
            if(currentDescription == null || !currentDescription.equals(displayText))
            {
                dateView.setContentDescription(displayText);
            }
            dateView.postInvalidate();
        }
    }

    public void releaseResources()
    {
        // The session is closed and cleared, so a later press or release sends nothing.
        this.receiverManager.unregisterReceiver(this.actionReceiver);
        ServiceBase session=this.activeSession;
        if(session != null)
        {
            session.disconnect();
            this.activeSession=null;
        }
        if(this.isPaused)
        {
            this.isPaused=false;
        }
    }
    public String[] titles = new String[3];
    public long loadStartTime;
    public boolean handlerActive = false;
    public int orientation;
    public int lastOrientation;
    public int mode;
    public Boolean pendingRefresh;
    public long clockOffset;
    public int frameHeight;
    public int frameWidth;
    public int skinPageWidth;
    public int skinPageHeight;
    public int defaultSkinPageWidth;
    public int defaultSkinPageHeight;
    public int frameMarginX;
    public int frameMarginY;
    public boolean keepOrientation;
    public int deltaY;
    public float skinScaleX;
    public float skinScaleY;
    public int lastPageId;
    public boolean simulateDevice;
    public boolean allowRotation;
    public float halfScaleX;
    public float halfScaleY;
    public boolean pageShown;

    /**
     * Creates the page layout, and the device frame behind it when one is shown.
     * @return The root ViewGroup containing the rendered page, or null if there is no page to show
     */
    public final ViewGroup createPageLayout() {
        try {
            Resources resources = getResources();
            updateLayout();
            int visibleWidth = this.screenWidth;
            int visibleHeight = this.screenHeight;
            float screenRatio = (float) visibleWidth / visibleHeight;
            keepOrientation = true;
            ResourcePackage pkg = ControlApplication.getPrimaryPackage();
            // With no primary package the method returns null without touching rootLayout.
            if (pkg == null) {
                return null;
            }
            // Fall back to the start page when no page is selected
            if (pkg.currentId == -1) {
                pkg.currentId = pkg.startPageId;
            }
            ResourcePackage resPkg = ControlApplication.manager.getCurrentPackage();
            ResourcePackage.Panel.Skin skin = resPkg.getPanel().getSkin();
            ResourcePackage framePkg = ControlApplication.getSecondaryPackage();
            String key = Integer.toString(pkg.currentId);
            // A missing page gives null here. The resulting exception is caught below and the
            // method returns null.
            AdConfig page = pkg.pages.get(key);
            baseWidth = page.width;
            baseHeight = page.height;
            int displayMode = getSettings().displayMode;
            hasOverlay = skin != null && skin.isEnabled();
            updateActionBar();
            invalidateOptionsMenu();

            int sourceX = 0;
            int sourceY = 0;
            boolean showSkin = false;
            BitmapDrawable skinDrawable = null;

            // The device frame image is drawn only with an enabled skin and display mode 1. Its
            // screen size and origin then set the visible area.
            if (skin != null && skin.isEnabled() && displayMode == 1) {
                ScreenSize skinSize = skin.size;
                this.frameWidth = skinSize.width;
                this.frameHeight = skinSize.height;
                if (this.frameHeight > 0 && this.frameWidth > 0) {
                    visibleWidth = skin.getLayout().getScreenSize().width;
                    visibleHeight = skin.getLayout().getScreenSize().height;
                    sourceX = skin.getLayout().getScreenOrigin().x;
                    sourceY = skin.getLayout().getScreenOrigin().y;
                    skinDrawable = ControlApplication.getDrawable(resources, 0, skin.getImage());
                    showSkin = true;
                } else {
                    // The frame has no usable size, so it is switched off
                    skin.setEnabled(false);
                }
            } else {
                frameMarginX = 0;
                frameMarginY = 0;
                // Without a frame image, the frame is just the page size or the skin's screen
                // size, and the source origin stays 0.
                if (skin == null || !skin.isEnabled()) {
                    visibleWidth = baseWidth;
                    this.frameWidth = visibleWidth;
                    visibleHeight = baseHeight;
                } else {
                    visibleWidth = skin.getLayout().getScreenSize().width;
                    this.frameWidth = visibleWidth;
                    visibleHeight = skin.getLayout().getScreenSize().height;
                }
                this.frameHeight = visibleHeight;
            }

            // Size of the design the page was made for
            int refWidth;
            int refHeight;
            // The reference size comes from page 0 of the secondary package, else from the known
            // part numbers, else from the page's own size. In the last case the page fills the
            // clip.
            if (simulateDevice) {
                String firstKey = Integer.toString(0);
                HashMap<String, AdConfig> framePages;
                if (framePkg != null && (framePages = framePkg.pages) != null && framePages.containsKey(firstKey)) {
                    AdConfig framePage = framePkg.pages.get(firstKey);
                    refWidth = framePage.width;
                    refHeight = framePage.height;
                } else {
                    String partNumber = resPkg.getPanel().getPartNumber();
                    if (partNumber.equals(AppStrings.model1024A) || partNumber.equals(AppStrings.model1024B)) {
                        refHeight = 600;
                        refWidth = 1024;
                    } else if (partNumber.equals(AppStrings.model800A) || partNumber.equals(AppStrings.model800B)) {
                        refHeight = 480;
                        refWidth = 800;
                    } else {
                        refWidth = baseWidth;
                        refHeight = baseHeight;
                    }
                }
            } else {
                refWidth = baseWidth;
                refHeight = baseHeight;
            }

            int frameW = this.frameWidth;
            int frameH = this.frameHeight;
            int layerHeight;
            int pageX;
            int pageY;
            int pageWidth;
            int pageHeight;
            int layerWidth;
            // Picks the axis that limits the fit. Example: a 1920x1080 screen (ratio 1.78) with a
            // 1200x900 frame (ratio 1.33) fits to height, giving a 1440x1080 layer and marginX
            // (1920 - 1440) / 2 = 240. The int math multiplies before dividing, so results
            // truncate toward zero.
            if (screenRatio > (float) frameW / frameH) {
                // Fit to the screen height
                layerHeight = this.screenHeight;
                layerWidth = frameW * layerHeight / frameH;
                // The visible area scales by the same factor as the frame. A 1024x600 screen area
                // in that 900-high frame gives a clip of 1024 * 1080 / 900 = 1228 by 600 * 1080 /
                // 900 = 720.
                int clipWidth = visibleWidth * layerHeight / frameH;
                int clipHeight = visibleHeight * layerHeight / frameH;
                // The page gets the share of the clip that its size has against the reference
                // design. An 800-wide page against a 1024 reference in a 1228 clip gets 800 * 1228
                // / 1024 = 959.
                pageWidth = baseWidth * clipWidth / refWidth;
                pageHeight = baseHeight * clipHeight / refHeight;
                int marginX = frameMarginX = (this.screenWidth - layerWidth) / 2;
                // The layer spans the whole screen height here, so this margin is always 0.
                int marginY = frameMarginY = (layerHeight - layerHeight) / 2;
                // The screen origin inside the frame image is scaled too. For example, sourceX 88
                // becomes 240 + 88 * 1080 / 900 = 345.
                pageX = marginX + sourceX * layerHeight / frameH;
                pageY = marginY + sourceY * layerHeight / frameH;
                outlineLeft = 0;
                outlineTop = 0;
                outlineRight = clipWidth;
                outlineBottom = clipHeight;
            } else {
                // Fit to the screen width
                layerWidth = this.screenWidth;
                layerHeight = frameH * layerWidth / frameW;
                int clipWidth = visibleWidth * layerWidth / frameW;
                int clipHeight = visibleHeight * layerWidth / frameW;
                pageWidth = baseWidth * clipWidth / refWidth;
                pageHeight = baseHeight * clipHeight / refHeight;
                // The layer spans the whole screen width here, so this margin is always 0.
                int marginX = frameMarginX = (layerWidth - layerWidth) / 2;
                int marginY = frameMarginY = (this.screenHeight - layerHeight) / 2;
                pageX = marginX + sourceX * layerWidth / frameW;
                pageY = marginY + sourceY * layerWidth / frameW;
                outlineLeft = 0;
                outlineTop = 0;
                outlineRight = clipWidth;
                outlineBottom = clipHeight;
            }
            // For example, 1440 / 1200 = 1.2.
            portraitScale = (double) layerWidth / frameW;
            baseX = pageX;
            baseY = pageY;
            // These statics are shared, and each layout overwrites them with its own page and
            // frame sizes.
            ControlApplication.bitmapRefWidth = baseWidth;
            ControlApplication.bitmapRefHeight = baseHeight;
            ControlApplication.bitmapTargetWidth = pageWidth;
            ControlApplication.bitmapTargetHeight = pageHeight;
            ControlApplication.drawableRefWidth = frameW;
            ControlApplication.drawableRefHeight = frameH;
            ControlApplication.drawableTargetWidth = layerWidth;
            ControlApplication.drawableTargetHeight = layerHeight;

            // These are read back from the fields the fit branch just set.
            int marginX = frameMarginX;
            int marginY = frameMarginY;

            // Create frame to contain the device frame
            this.contentLayer = new FrameLayout(this);
            LayoutSpec frameTag = new LayoutSpec(Strings.frameLayerName, 0, 0, 0, 0, false);
            this.contentLayer.setTag(frameTag);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(layerWidth, layerHeight);
            this.contentLayer.setBackgroundColor(getResources().getColor(R.color.black_color));
            frameParams.setMargins(marginX, marginY, marginX, marginY);
            if (skinDrawable != null) {
                this.contentLayer.setBackgroundDrawable(skinDrawable);
            }
            this.contentLayer.setLayoutParams(frameParams);

            deltaX = 0;
            deltaY = 0;
            int designWidth = baseWidth;
            // Example: pageWidth 1228 over a 1024 design gives cellScaleX of about 1.2. The half
            // scales are half of these values.
            float scaleX = cellScaleX = (float) pageWidth / designWidth;
            int designHeight = baseHeight;
            float scaleY = cellScaleY = (float) pageHeight / designHeight;
            halfScaleX = scaleX / 2.0F;
            halfScaleY = scaleY / 2.0F;
            // Orientation 0 measures scaleValue against the design width, and any other value
            // against the design height.
            if (pkg.orientation == 0) {
                scaleValue = (double) pageWidth / designWidth;
            } else {
                scaleValue = (double) pageWidth / designHeight;
            }

            // Emptied on every rebuild, before the controls are added again.
            feedbackItems.clear();

            // Create frame layout to contain the page
            this.overlayLayout = new FrameLayout(this);
            LayoutSpec pageTag = new LayoutSpec(Strings.pageLayerName, 0, 0, 0, 0, false);
            this.overlayLayout.setTag(pageTag);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pageWidth, pageHeight);
            int leftMargin = baseX;
            // The right and bottom margins are what is left of the screen after the page. They go
            // negative when the page extends past the screen edge.
            int rightMargin = this.screenWidth - (pageX + pageWidth);
            int bottomMargin = this.screenHeight - (pageY + pageHeight);
            layoutParams.setMargins(leftMargin, baseY, rightMargin, bottomMargin);
            this.overlayLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            this.overlayLayout.setLayoutParams(layoutParams);

            if (allowRotation) {
                // The page is turned only when it is portrait but its reference design is
                // landscape. keepOrientation is reset to true at the start of every layout.
                if (baseHeight > baseWidth && refHeight < refWidth) {
                    keepOrientation = false;
                }
                if (pkg.orientation == 1 && !keepOrientation) {
                    this.overlayLayout.setPivotX(0.0F);
                    this.overlayLayout.setPivotY(0.0F);
                    // Rotating -90 degrees about the top-left corner moves the page above its
                    // origin. The translation uses outlineBottom from before the swap below, so
                    // these two steps must stay in this order.
                    this.overlayLayout.setRotation(-90.0F);
                    this.overlayLayout.setTranslationY(outlineBottom);
                    // After turning, the clip rectangle's width and height trade places so the
                    // outline still covers the rotated page.
                    int swap = outlineRight;
                    outlineRight = outlineBottom;
                    outlineBottom = swap;
                }
            }

            // Load the page background
            BitmapDrawable bitmapDrawable = loadBitmap(page.backgroundImage, 0, false);
            this.overlayLayout.setBackgroundDrawable(bitmapDrawable);

            // Add the controls of the device frame
            if (showSkin) {
                if (framePkg != null) {
                    // Start page 0 is looked up under 65531 instead. If that key holds no page,
                    // the frame gets no controls.
                    String frameKey = Integer.toString(framePkg.startPageId);
                    String pageKey = frameKey.equals("0") ? "65531" : frameKey;
                    AdConfig framePage = framePkg.pages.get(pageKey);
                    if (framePage != null) {
                        skinPageWidth = framePage.width;
                        skinPageHeight = framePage.height;
                        // skinScaleX and skinScaleY are set in every branch before any addElements
                        // call, so both layers see this layout's scale.
                        skinScaleX = (float) layerWidth / this.frameWidth;
                        skinScaleY = (float) layerHeight / this.frameHeight;
                        List<ControlModel> controls = framePage.controls;
                        addElements(this, this.contentLayer, controls);
                    }
                } else {
                    skinPageWidth = defaultSkinPageWidth;
                    skinPageHeight = defaultSkinPageHeight;
                    skinScaleX = (float) layerWidth / this.frameWidth;
                    skinScaleY = (float) layerHeight / this.frameHeight;
                    List<ControlModel> controls = resPkg.getFrameControls();
                    addElements(this, this.contentLayer, controls);
                }
            } else {
                skinScaleX = (float) layerWidth / this.frameWidth;
                skinScaleY = (float) layerHeight / this.frameHeight;
            }

            // Add the controls of the page
            List<ControlModel> pageControls = page.controls;
            addElements(this, this.overlayLayout, pageControls);

            // The frame layer is added before the page layer, so the page draws above it.
            if (showSkin) {
                this.rootLayout.addView(this.contentLayer, frameParams);
            } else {
                // Without a skin the frame layer is never attached, and contentLayer becomes null.
                this.contentLayer = null;
            }

            RectOutlineProvider outlineProvider = new RectOutlineProvider();
            this.overlayLayout.setOutlineProvider(outlineProvider);
            this.overlayLayout.setClipToOutline(true);
            this.rootLayout.addView(this.overlayLayout, layoutParams);
        } catch (Exception e) {
            FrameLayout root = this.rootLayout;
            if (root != null) {
                root.removeAllViews();
                this.rootLayout = null;
            }
        }
        return this.rootLayout;
    }

    /**
     * Scales by skinScaleY only, and the cast truncates. For example, 100 * 1.2 + 0.5 = 120.5
     * gives 120.
     */
    public final int toSkinY(int originalY, float offset) {
        return (int) (originalY * skinScaleY + offset);
    }

    /**
     * Searches the current page layer, a named frame, or the device frame layer, depending on the
     * page and the control. Returns null when nothing matches.
     */
    public View findPageView(long pageId, int viewId, ControlModel control) {
        long currentPageId = ControlApplication.getPrimaryPackage().currentId;
        View view = null;
        FrameLayout layout;
        if (currentPageId == pageId) {
            layout = overlayLayout;
            // A room that stopped before its page was drawn has no page layer yet.
            view = layout != null ? layout.findViewById(viewId) : null;
        } else if (!control.hiddenFlag) {
            // The object id is cast to int to form the frameByName key.
            String key = Integer.toString((int) control.objectId);
            HashMap<String, FrameLayout> frames = frameByName;
            if (frames != null && frames.containsKey(key)) {
                FrameLayout frame = frameByName.get(key);
                if (frame != null) {
                    view = frame.findViewById(viewId);
                    // Prefer a direct child with this id over a nested match
                    if (view instanceof FrameLayout) {
                        // Only direct children are checked. If none has the id, the nested match
                        // stays.
                        for (int index = 0; index < frame.getChildCount(); index++) {
                            View childAt = frame.getChildAt(index);
                            if (viewId == childAt.getId()) {
                                view = childAt;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            ResourcePackage framePkg = ControlApplication.getSecondaryPackage();
            ResourcePackage resPkg = ControlApplication.manager.getCurrentPackage();
            if (framePkg != null && framePkg.currentId == control.objectId) {
                layout = contentLayer;
                view = layout != null ? layout.findViewById(viewId) : null;
            } else if (resPkg != null) {
                layout = contentLayer;
                if (layout != null) {
                    view = layout.findViewById(viewId);
                }
            }
        }
        boolean isFrame = view instanceof FrameLayout;
        return view;
    }

    /**
     * Mode 0 builds a new array. Mode 1 writes into the existing one. With no settings only
     * titles[0] changes. titles[1] gets the raw host path and titles[2] a copy with the
     * separators replaced.
     */
    public void initTitles() {
        switch (mode) {
            case 0:
                titles = new String[]{Strings.liveTitle, Strings.liveSubtitle, Strings.liveDetail};
                break;
            case 1:
                titles[0] = AppStrings.demoTitle;
                HostSettings settings = getSettings();
                if (settings != null) {
                    String path = (titles[1] = settings.hostPath).replace(Strings.pathSeparator, Strings.pathSeparatorReplacement);
                    titles[2] = path;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Modes 0 and 1 fall through, so they unregister the headset receiver and also release the
     * knob handler. The handler work runs only while handlerActive, and knobHandler is nulled so
     * this method won't release it twice.
     */
    public void cleanup() {
        switch (mode) {
            case 0:
            case 1:
                broadcastManager.unregisterReceiver(messageReceiver);
            default:
                if (handlerActive) {
                    ServiceBase handler = pendingSession;
                    if (handler != null) {
                        handler.disconnect();
                        pendingSession = null;
                    }
                    stopHandler();
                    handlerActive = false;
                }
        }
    }

    /**
     * Adds controls to the specified layout, positioning and configuring each view
     * according to the control's settings.
     *
     * @param context The context and resources
     * @param container The container where views will be added
     * @param controls List of controls to be added to the UI
     */
    public void addElements(Context context, FrameLayout container, List<ControlModel> controls) {
        for (ControlModel control : controls) {
            ControlModel.ControlType controlType = control.type;
            int controlId = control.getUniqueId();

            // Process based on the ordinal of the control type
            switch (controlType.ordinal()) {
                case 7: {
                    Button button = createStyledButton(control);
                    if (button != null) {
                        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(30, 40);
                        layoutByTag(container, control, buttonParams);
                        // The margins set by applyLayoutParams are stored back on the control.
                        control.offsetX = buttonParams.leftMargin;
                        control.offsetY = buttonParams.topMargin;
                        button.setLayoutParams(buttonParams);
                        container.addView(button);

                        button.setId(controlId);
                        button.setLongClickable(false);
                        button.setContentDescription(control.displayText);
                        button.setTag(new ControlSnapshot(control));

                        // Set initial state
                        int activeState = control.getActiveState();
                        if (activeState != 0) {
                            addViewSlot(controlId, button, activeState, control.getStateIndices());
                        }

                        if (control.isVisible) {
                            button.setVisibility(View.VISIBLE);
                        } else {
                            button.setVisibility(View.INVISIBLE);
                        }

                        // A button without a page is never enabled
                        if (control.pageId == 0) {
                            control.isEnabled = false;
                        }

                        if (control.isEnabled) {
                            button.setEnabled(true);
                        } else {
                            button.setEnabled(false);
                        }
                    }
                    break;
                }
                case 9:
                    addControlViews(this, container, control);
                    break;
                case 6:
                    showLinkedPages(container, control);
                    break;
                case 11: {
                    if (control.showsText) {
                        TextView textView = createTextView(this, control);
                        if (textView != null) {
                            textView.setTag(new ControlSnapshot(control));
                            textView.setContentDescription(control.displayText);

                            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(30, 40);
                            layoutByTag(container, control, textParams);
                            textView.setLayoutParams(textParams);
                            textView.setTextColor(control.color);

                            // Set font; bold and black faces get tighter line spacing
                            String fontDesc = control.getFontDescriptor();
                            Typeface font = ControlApplication.getCachedFont(fontDesc);
                            if (font != null) {
                                textView.setTypeface(font);
                                // The match is case-sensitive and only applies when the cached
                                // font is found. Line height becomes 0.85 times normal minus 3 px,
                                // so 40 px becomes 31 px.
                                if (fontDesc.contains("Bold") || fontDesc.contains("Black")) {
                                    textView.setLineSpacing(-3.0F, 0.85F);
                                }
                            }

                            // Set the caption with the styles from the control's settings
                            SpannableString s = new SpannableString(control.caption);
                            if (control.underlineFlag)
                                s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
                            if (control.boldFlag)
                                s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
                            if (control.italicFlag)
                                s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), 0);
                            // Strike-through is a paint flag, not a span, so it is set or cleared
                            // on the view rather than on the caption.
                            if (control.strikeFlag) {
                                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                            textView.setText(s, TextView.BufferType.SPANNABLE);
                            textView.setIncludeFontPadding(false);

                            textView.setId(controlId);
                            container.addView(textView, textParams);

                            if (control.isVisible) {
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                textView.setVisibility(View.INVISIBLE);
                            }
                            textView.setPadding(0, 0, 0, 0);
                            // bringChildToFront only raises the view above views already in the
                            // container. Controls added later still draw above it.
                            container.bringChildToFront(textView);
                            textView.setOnTouchListener(controlTouchListener);
                        }
                    } else {
                        ImageView imageView = createImageView(control);
                        if (imageView != null) {
                            imageView.setTag(new ControlSnapshot(control));
                            imageView.setContentDescription(control.displayText);

                            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(30, 40);
                            layoutByTag(container, control, imageParams);
                            imageView.setLayoutParams(imageParams);
                            container.addView(imageView);

                            imageView.setId(controlId);

                            if (control.isVisible) {
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                imageView.setVisibility(View.INVISIBLE);
                            }

                            imageView.setOnTouchListener(controlTouchListener);
                        }
                    }
                    break;
                }
                case 24:
                    addSplitButtons(container, control);
                    break;
                case 27:
                    addDialControlViews(this, container, control);
                    break;
                case 8: {
                    TextView dateTextView = createTextView(this, control);
                    if (dateTextView != null) {
                        dateTextView.setContentDescription(control.displayText);
                        dateTextView.setTag(new ControlSnapshot(control));

                        FrameLayout.LayoutParams dateParams = new FrameLayout.LayoutParams(30, 40);
                        layoutByTag(container, control, dateParams);
                        dateTextView.setLayoutParams(dateParams);
                        dateTextView.setTextColor(control.color);

                        // Date text takes none of the caption styles used above. It is sized by
                        // scaleValue in textSizeUnit.
                        float dateTextSize = scaleValue((int) control.fontSize, control.hiddenFlag);
                        dateTextView.setTextSize(textSizeUnit, dateTextSize);

                        dateTextView.setId(controlId);

                        Typeface font = ControlApplication.getCachedFont(control.getFontDescriptor());
                        if (font != null) {
                            dateTextView.setTypeface(font);
                        }

                        // Date views are collected in dateViews and are always shown, whatever
                        // isVisible says.
                        dateViews.add(dateTextView);
                        container.addView(dateTextView, dateParams);

                        dateTextView.setVisibility(View.VISIBLE);
                        dateTextView.setPadding(0, 0, 0, 0);
                        container.bringChildToFront(dateTextView);

                        // Show the current time, corrected by the clock offset
                        dateTextView.setFocusable(true);
                        Calendar date = Calendar.getInstance(Locale.getDefault());
                        // The shown time is now minus clockOffset, so an offset of 60000 shows one
                        // minute earlier.
                        date.setTimeInMillis(date.getTimeInMillis() - clockOffset);

                        dateTextView.setText("");
                        dateTextView.setContentDescription("");
                        updateDateView(date, dateTextView, control, true);
                        // Event type 4 is AccessibilityEvent.TYPE_VIEW_SELECTED.
                        dateTextView.sendAccessibilityEvent(4);
                        dateTextView.setOnTouchListener(controlTouchListener);
                    }
                    break;
                }
                case 10:
                case 12:
                case 13:
                case 18:
                case 25: {
                    ImageView imageView = createImageView(control);
                    if (imageView != null) {
                        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(30, 40);
                        layoutByTag(container, control, imageParams);
                        imageView.setLayoutParams(imageParams);
                        container.addView(imageView);

                        imageView.setId(controlId);
                        imageView.setLongClickable(false);

                        // Of these types, only LightBar is prepared before use.
                        if (controlType == ControlModel.ControlType.LightBar) {
                            ControlModel.buildTitle(control);
                        }

                        imageView.setContentDescription(control.displayText);
                        imageView.setTag(new ControlSnapshot(control));

                        // Set initial state
                        int activeState = control.getActiveState();
                        if (activeState != 0) {
                            addViewSlot(controlId, imageView, activeState, control.getStateIndices());
                        }

                        imageView.setOnTouchListener(controlTouchListener);
                    }
                    break;
                }
                default:
                    continue;
            }

        }
    }

    /**
     * Uses the page scale plus deltaX, which each layout resets to 0. For example, 100 at scale
     * 1.2 with offset 0.5 gives 120.
     */
    public int toScreenX(int originalX, float offset) {
        return (int) (originalX * cellScaleX + offset) + deltaX;
    }

    /**
     * Looks the view up with the control's objectId as the page id.
     */
    public View findElementView(ControlModel control) {
        int viewId = control.getUniqueId();
        return findPageView(control.objectId, viewId, control);
    }                                                                   // name of the device we are connected to
    public String pageId;                                                                  // the Toolbar title TextView
    public int pageIndex;
    public ViewGroup contentGroup;
    public View.OnClickListener secondaryClickListener;
    public ViewGroup overlayGroup;
    public ViewGroup drawerGroup;
    public LinearLayout popupMenuLayout;
    public boolean receiverRegistered = false;
    public ContentObserver settingsObserver;
    public boolean buildingLayouts = false;                                      // the key for the main page display intent
    public int thisMode;                                                                        // 0=pages exited; 1=page hidden
    public HashMap<String, FrameLayout> framesSet;                                                 // level and marker views by control address
    public HashMap<Long, ImageView> sliderSet;                                                  // fill views of dial controls by control address
    public Boolean hasLockOutCacheLayout;
    public Boolean hasDefaultCacheLayout;
    public Boolean hasFirstOnlyCacheLayout;
    public int layoutHeight;
    public boolean needsRefresh;
    public boolean isPageLoading;
    public boolean isFinished;                                                                      // monitor to manage page inflation state
    public FrameLayout mainLayout;
    public int xCoord;
    public int yCoord;
    public int sideOffset;
    public int actionBarSize;
    public int rootLayoutHeight;
    public View.OnTouchListener markerTouchListener;
    public Rect hitRect;
    public int navBarHeight;

    public void setLoadingDescriptions(String str) {                                            // what a screen reader says on the loading screens
        setDescription((TextView) findViewById(R.id.RoomLoading), str);                     // the loading onscreen hint
        setDescription((TextView) findViewById(R.id.TapScreenToCancel), str);               // the loading onscreen hint
        setDescription((TextView) findViewById(R.id.RoomDisconnected), str);                // the disconnected label
        setDescription(headerLayout,str);                                                       // the title and page info panel
        setDescription((LinearLayout)findViewById(R.id.LoadingBottomLayout),str);
        setDescription((LinearLayout)findViewById(R.id.LoadingTopLayout),str);
        setDescription((LinearLayout)findViewById(R.id.DisconnectedBottomLayout),str);
    }
    public void stopEncoderTimer() {if (encoderTimer !=null) {encoderTimer.cancel(); encoderTimer.purge(); encoderTimer =null;}}

    public void addControlViews(Context c, FrameLayout frm, ControlModel ctl ) {
        ImageView backgroundView = new ImageView(this);
        int viewId = ctl.getUniqueId();
        ImageView levelView;

        switch (ctl.gaugeType){
            case MultistateLevel: {
                int n = ctl.items.size();
                // Maps the 0–100 value onto the item list. With 4 items, 50 gives index 2 and 100
                // gives 4, which is clamped to the last item, 3. The list needs at least one item.
                int idx = ctl.pageIndex * n / 100;
                int state = idx >= n ? n - 1 : idx;
                String imageKey = ctl.items.get(state).imageKey;
                FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(30, 40);
                // The bitmap is scaled by 1 only when the control is within half the screen both
                // ways; otherwise it is scaled by 2.
                int multiplier = ctl.width <= screenWidth / 2 && ctl.height <= screenHeight / 2 ? 1 : 2;
                BitmapDrawable bd = loadScaledBitmap(imageKey, ctl.pageId, ctl.hiddenFlag, multiplier);
                layoutByTag(frm, ctl, levelParams);
                levelView = new ImageView(this);
                levelView.setLayoutParams(levelParams);
                levelView.setImageDrawable(bd);
                frm.addView(levelView);
                levelView.setId(viewId);
                imageByTag.put(ctl.addressOffset, levelView);
                break;
            }
            case VolumeLED:
            case Gauge: {
                FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(30, 40);
                // Background image, named by the maximum value; the clipped fill above it is named
                // by the minimum.
                backgroundView.setImageDrawable(loadBitmap(Integer.toString(ctl.maximum), ctl.pageId, ctl.hiddenFlag));
                layoutByTag(frm,ctl, backgroundParams);
                backgroundView.setLayoutParams(backgroundParams);
                // leftPadding keeps the id of the background view, while the fill view takes the
                // control's unique id.
                backgroundView.setId(ctl.leftPadding = ControlModel.nextId());
                frm.addView(backgroundView);

                levelView = new ImageView(this);
                ClipDrawable cd = makeClipDrawable(loadBitmap(Integer.toString(ctl.minimum), ctl.pageId, ctl.hiddenFlag),ctl.direction);
                FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(30, 40);
                layoutByTag(frm, ctl, levelParams);
                levelView.setLayoutParams(levelParams);
                levelView.setImageDrawable(cd);
                frm.addView(levelView);
                // The fill view is the one updated when the level changes, so its id and the
                // address mapping must point at it.
                ctl.levelViewId = viewId;
                levelView.setId(viewId);
                imageByTag.put(ctl.addressOffset, levelView);
                break;
            }
            case Slider: {
                FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(30, 40);
                backgroundView.setImageDrawable(loadBitmap(Integer.toString(ctl.maximum), ctl.pageId, ctl.hiddenFlag));
                layoutByTag(frm,ctl, backgroundParams);
                backgroundView.setLayoutParams(backgroundParams);
                backgroundView.setId(ctl.leftPadding = ControlModel.nextId());
                frm.addView(backgroundView);

                levelView = new ImageView(this);
                // The marker image is named by stepSize and sits at the control's position plus
                // sliderOffset and sliderSpan.
                BitmapDrawable d = loadBitmap(Integer.toString(ctl.stepSize), ctl.pageId, ctl.hiddenFlag);
                FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(30, 40);
                levelParams.leftMargin = toScreenX(ctl.positionX +ctl.sliderOffset,0);
                levelParams.topMargin = toScreenY(ctl.positionY +ctl.sliderSpan,0);
                levelParams.width = toScreenX(ctl.sliderMarker,0);
                levelParams.height = toScreenY(ctl.zoneThreeLimit,0);
                levelView.setLayoutParams(levelParams);
                levelView.setImageDrawable(d);
                levelView.setId(viewId);
                frm.addView(levelView);
                // place the marker at once, before the next layout pass
                levelView.setX(levelParams.leftMargin);
                levelView.setY(levelParams.topMargin);
                levelView.setLeft(levelParams.leftMargin);
                levelView.setTop(levelParams.topMargin);
                levelView.setRight(levelParams.leftMargin+levelParams.width); levelView.setBottom(levelParams.topMargin+levelParams.height);
                imageByTag.put(ctl.addressOffset, levelView);
                break;
            }
            default:
                levelView = null;
                break;
        }
        // backgroundView is hidden and given listeners in every case, but it is only added to the
        // frame for the Gauge, VolumeLED and Slider types.
        if (!ctl.isVisible)
        {  backgroundView.setVisibility(View.INVISIBLE);}
        if (levelView!=null)
        {
            // The tag stores only type, id and flag; findControl turns it back into the model.
            levelView.setTag(new ControlSnapshot(ctl));
            levelView.setLongClickable(false);
            if (!ctl.isVisible)
            {levelView.setVisibility(View.INVISIBLE);}
            updateContentDescription(levelView, ctl);
        }
        backgroundView.setLongClickable(false);
        backgroundView.setFocusableInTouchMode(true);
        backgroundView.setFocusable(true);
        backgroundView.setOnTouchListener(controlTouchListener);
        backgroundView.setTag(new ControlSnapshot(ctl));
        updateContentDescription(backgroundView,ctl);
    }


    /**Convert specific ControlModel value to screen pixel value.
     * @param dpValue  converting dp value.
     * @param xOffset offset added before rounding.
     * @return specific screen pixel value. */
    public int toScreenY(int dpValue, float  offset){
        return (int)(dpValue * cellScaleY + offset) + deltaY;
    }

    public BitmapDrawable loadBitmap( String bmpId, int extra, boolean shared){return loadScaledBitmap(bmpId,extra,shared,1);}

    public void sendRoomIntent(ControlAction msg){                                                // for switching rooms
        Intent rmIntent = new Intent(Strings.PAGE_ACTION);
        rmIntent.putExtra(Strings.REQUEST_KEY, ActionNames.PAGE);
        rmIntent.putExtra(Strings.ROOM_KEY, msg.controlId);
        rmIntent.putExtra(Strings.PAGE_KEY, msg.text);
        // Both values travel in one int array, with the action first and the value second.
        rmIntent.putExtra(Strings.ARGS_KEY, new int[]{msg.code, msg.value});
        handleIntent(rmIntent);                                                                 // parse the Intent
    }

    public void release() {
        // Tears down in order: the headset receiver, then the session, then the tunnel service.
        receiverManager.unregisterReceiver(actionReceiver);
        if (receiverRegistered) {
            receiverRegistered = false;
        }
        if(activeSession!=null) {activeSession.disconnect(); activeSession=null;}

        Classes.stopTunnelService(this);
    }

    public FrameLayout createPanel(ListItem name, ControlModel model ){
        return new ItemPanel(this, name,model).layout;}

    public void updateControl(ViewSlot slot, int value, int setLevel ){

        ImageView level;
        View v = slot.view;
        // The view's tag must be a ControlSnapshot; the type comes from it, not from the view
        // class.
        ControlModel.ControlType type = ((ControlSnapshot)v.getTag()).type;
        ControlModel ctl = findControl(v);
        switch (type) {
            case LightBar:
                level=(ImageView)v;
                // tag and endValue must both hold the new value before the slider image is loaded.
                ctl.tag=Integer.toString(value);
                ctl.endValue=value;
                loadSliderImage(ctl,level);
                break;
            case Button:
                Button button = (Button) v;
                applyButtonStyle(ctl,button, setLevel, value);
                // Falls back to the first state when the value has no state of its own.
                button.setTextColor(ctl.getStateOrFirst(value).colorValue);
                break;
            case Level:
                // Controls with an expression keep their drawable as it is.
                if (!ctl.hasExpression() ) {
                    level = (ImageView) v;
                    int bitLn = ctl.ledCount;
                    if (bitLn == 0) {
                        bitLn = 5;                                                              // default number of segments
                    }
                    // round the level up to a whole segment
                    int numBits=(int)(Math.ceil(slot.level*bitLn/100.0)*100.0/bitLn);
                    ((ClipDrawable) level.getDrawable()).setLevel(numBits*100);
                }
                break;
            default:
                break;
        }
    }

    public BitmapDrawable loadScaledBitmap(String bmpId, int extra, boolean shared, int multiplier){
        BitmapDrawable d;
        Resources res = context.getResources();
        // Flagged controls load through the shared scaled path; the others load a sized bitmap.
        if(shared)
            d = ControlApplication.getScaledDrawable(res, extra,bmpId, multiplier);
        else
            d = ControlApplication.getSizedBitmapDrawable(res, extra, bmpId, multiplier);
        return d;
    }

    public void sendPowerIntent(ControlAction msg) {                                              // for power on/off
        Intent rmIntent = new Intent(Strings.PAGE_ACTION);
        rmIntent.putExtra(Strings.REQUEST_KEY, ActionNames.ENABLE);
        rmIntent.putExtra(Strings.ROOM_KEY, msg.controlId);
        rmIntent.putExtra(Strings.STATE_KEY, msg.value);                                        //  room power
        handleIntent(rmIntent);                                                                 // parse the Intent
    }

    public void handleBackState() {
        // Any exitMode other than 0 or 1 leaves the activity untouched.
        switch (connectionState){
            case 0: isFinished =true;                                                           // pages exited
                release();
                break;
            case 1: isPageLoading=true;                                                         // page hidden
                releaseResources();
                break;
            default:
                break;
        }
    }

    public void showLinkedPages(FrameLayout frm, ControlModel ctl) {
        if (ControlApplication.referencesPopupGroup(ctl)) {
            // A reference to a popup group opens every frame in the group; otherwise only the
            // popup page it names is opened.
            for (Integer n : ControlApplication.primaryPackage.groups.get(ctl.popupGroupId)) {
                String str = Integer.toString(n);
                ListItem ls = ControlApplication.primaryPackage.items.get(str);
                // feedbackItems stays free of duplicates.
                if (!feedbackItems.contains(ls)) {
                    feedbackItems.add(ls);
                }
                // pageChanging is unboxed here. While it is TRUE, as during reloadLayouts, no frames
                // are created or shown.
                if (!pageChanging && ls.visible) {
                    FrameLayout popupFrame;
                    if (!frameByName.containsKey(str)) popupFrame = getOrCreateItemLayout(ls);
                    else popupFrame = frameByName.get(str);
                    if (popupFrame != null) {
                        if (!ls.visible) {
                            popupFrame.setVisibility(View.INVISIBLE);
                            continue;
                        }
                        popupFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            String str = Integer.toString(ctl.popupPageId);
            ListItem ls = ControlApplication.primaryPackage.items.get(str);
            if ( ls!=null && ls.visible) {
                if (!feedbackItems.contains(ls)) feedbackItems.add(ls);
                // Only a frame not yet in framesSet is positioned; existing frames keep their
                // place.
                if (!pageChanging && !frameByName.containsKey(str)){
                    FrameLayout popupFrame = getOrCreateItemLayout(ls);
                    // Half the width difference centres the frame. For example, 1080 against 1000
                    // shifts it 40 px right.
                    int deltaWidth=ControlApplication.screenWidth - screenWidth;
                    // The top inset is subtracted so that Y is measured from below the status bar.
                    int statusbarHeight = getTopInset();

                    popupFrame.setX(ctl.positionX + xCoord + (deltaWidth/2));
                    popupFrame.setY(ctl.positionY+ yCoord - statusbarHeight);

                    if (!ls.visible) {
                        popupFrame.setVisibility(View.INVISIBLE);
                    } else {
                        popupFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // Set the navigationView listener and menu, then the drawer
    public final void setupNavigation() {
        // The listener is set before the menu is filled and the drawer is set up.
        navigationView.setNavigationItemSelectedListener(menuListener);
        navigationView.setItemIconTintList(null);
        rebuildNavigationMenu();
        setupDrawer();
    }

    public ClipDrawable makeClipDrawable(BitmapDrawable drawable, ControlModel.Direction direction) {
        int gravity = 3;                                                                        // Gravity.LEFT
        int orientation = 2;                                                                    // ClipDrawable.VERTICAL
        switch (direction) {
            // RightToLeft falls into default, so it keeps gravity 5 and takes the horizontal
            // orientation. LeftToRight keeps gravity 3 and is also horizontal.
            case RightToLeft:
                gravity = 5;                                                                    // Gravity.RIGHT, falls through to horizontal
            default:
                orientation = 1;                                                                // ClipDrawable.HORIZONTAL
                break;
            // The vertical directions skip default and keep orientation 2.
            case TopToBottom:
                gravity = 48;                                                                   // Gravity.TOP
                break;
            case BottomToTop:
                gravity = 80;                                                                   // Gravity.BOTTOM
                break;
        }
        return new ClipDrawable(drawable, gravity, orientation);
    }

    // Sets the fill image, reversing the clip direction when asked to
    public void updateClipDirection(ControlModel ctl, ImageView view, String mode) {
        BitmapDrawable drawable = loadBitmap(Integer.toString(ctl.minimum), ctl.pageId, ctl.hiddenFlag);
        ControlModel.Direction direction = ctl.direction;
        // Horizontal directions and BottomToTop flip only for the reverse mode. TopToBottom flips
        // for any mode other than forward.
        switch (direction) {
            case LeftToRight:
                if (mode.equals(Strings.DIRECTION_REVERSE)) {
                    direction = ControlModel.Direction.RightToLeft;
                    break;
                }
                direction = ControlModel.Direction.LeftToRight;
                break;
            case RightToLeft:
                if (mode.equals(Strings.DIRECTION_REVERSE)) {
                    direction = ControlModel.Direction.LeftToRight;
                    break;
                }
                direction = ControlModel.Direction.RightToLeft;
                break;
            case TopToBottom:
                if (mode.equals(Strings.DIRECTION_FORWARD)) {
                    direction = ControlModel.Direction.TopToBottom;
                    break;
                }
                direction = ControlModel.Direction.BottomToTop;
                break;
            case BottomToTop:
                if (mode.equals(Strings.DIRECTION_REVERSE)) {
                    direction = ControlModel.Direction.TopToBottom;
                    break;
                }
                direction = ControlModel.Direction.BottomToTop;
                break;
            default:
                break;
        }
        // Builds a new drawable, so any level set on the old one is lost.
        view.setImageDrawable(makeClipDrawable(drawable, direction));
    }

    public void stopRefreshTimer() {if (refreshTimer !=null) {refreshTimer.cancel(); refreshTimer.purge(); refreshTimer =null;}}

    // Builds the background, the clipped fill and the centred marker of a dial control
    public void addDialControlViews(Context c, FrameLayout frm, ControlModel ctl) {
        ImageView backgroundView = new ImageView(this);
        // The marker view takes the unique id, and the fill view gets a fresh id kept in
        // fillViewId.
        int viewId = ctl.getUniqueId();
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(30, 40);
        backgroundView.setImageDrawable(loadBitmap(Integer.toString(ctl.maximum), ctl.pageId, ctl.hiddenFlag));
        layoutByTag(frm, ctl, backgroundParams);
        backgroundView.setLayoutParams(backgroundParams);
        backgroundView.setId(ctl.leftPadding = ControlModel.nextId());
        frm.addView(backgroundView);
        // The background and the fill start at the same image level.
        backgroundView.setImageLevel(38);

        ImageView fillView = new ImageView(this);
        ClipDrawable cd = makeClipDrawable(loadBitmap(Integer.toString(ctl.minimum), ctl.pageId, ctl.hiddenFlag), ctl.direction);
        FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(30, 40);
        layoutByTag(frm, ctl, fillParams);
        fillView.setLayoutParams(fillParams);
        fillView.setImageDrawable(cd);
        frm.addView(fillView);
        fillView.setId(ctl.fillViewId = ControlModel.nextId());
        fillView.setTag(new ControlSnapshot(ctl));
        fillView.setImageLevel(38);
        // The fill goes in fadingImages and the marker in imageByTag, both keyed by addressOffset.
        fadingImages.put(ctl.addressOffset, fillView);

        ImageView markerView = new ImageView(this);
        BitmapDrawable d = loadBitmap(Integer.toString(ctl.stepSize), ctl.pageId, ctl.hiddenFlag);
        FrameLayout.LayoutParams markerParams = new FrameLayout.LayoutParams(30, 40);
        // The marker is centred on the control's position by subtracting half its size; x 200
        // with markerWidth 40 places its left edge at scaled 180.
        markerParams.leftMargin = toScreenX(ctl.positionX - ctl.sliderMarker / 2, 0.0F);
        markerParams.topMargin = toScreenY(ctl.positionY - ctl.zoneThreeLimit / 2, 0.0F);
        markerParams.width = toScreenX(ctl.sliderMarker, 0.0F);
        markerParams.height = toScreenY(ctl.zoneThreeLimit, 0.0F);
        markerView.setLayoutParams(markerParams);
        markerView.setImageDrawable(d);
        markerView.setId(viewId);
        frm.addView(markerView);
        // place the marker at once, before the next layout pass
        markerView.setX(markerParams.leftMargin);
        markerView.setY(markerParams.topMargin);
        markerView.setLeft(markerParams.leftMargin);
        markerView.setTop(markerParams.topMargin);
        markerView.setRight(markerParams.leftMargin + markerParams.width);
        markerView.setBottom(markerParams.topMargin + markerParams.height);
        imageByTag.put(ctl.addressOffset, markerView);
        if (!ctl.isVisible) {
            backgroundView.setVisibility(View.INVISIBLE);
        }
        markerView.setTag(new ControlSnapshot(ctl));
        if (!ctl.isVisible) {
            markerView.setVisibility(View.INVISIBLE);
        }
        updateContentDescription(markerView, ctl);
        if (!ctl.isVisible) {
            fillView.setVisibility(View.INVISIBLE);
        }
        // The background and the marker get separate touch listeners.
        backgroundView.setOnTouchListener(controlTouchListener);
        markerView.setOnTouchListener(secondTouchListener);
        backgroundView.setLongClickable(false);
        backgroundView.setFocusableInTouchMode(true);
        backgroundView.setFocusable(true);
        backgroundView.setTag(new ControlSnapshot(ctl));
        updateContentDescription(backgroundView, ctl);
    }

    public final void setupToolbar() {
        // titleView is looked up inside the toolbar, not the whole layout.
        titleView = (TextView) (toolbar = (Toolbar) findViewById(R.id.toolbar))
                .findViewById(R.id.title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The action bar title is cleared so only titleView shows text; refreshStatusText then
        // fills it.
        actionBar.setTitle(null);
        refreshTitle();
        toolbar.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageActivity.this.onDrawerButtonClick(view);
            }
        });
    }

    public ControlModel findControl(View v) {
        ControlModel ctl = null;
        Object tag = v.getTag();
        ControlSnapshot css = tag instanceof ControlSnapshot ? (ControlSnapshot) tag : null;
        // Only flagged snapshots look beyond the primary package.
        boolean isSecondary= css !=null && css.flagged;
        if (isSecondary)
        {
            // Without a secondary package, the current session is tried by composite key, then the
            // primary package.
            ResourcePackage pkg = ControlApplication.getSecondaryPackage();
            if (pkg==null) {
                PanelSession sess = ControlApplication.manager.getSession();
                if (sess != null) {
                    ctl = sess.getControl(ResourcePackage.makeKey(css.type, css.controlId));
                }
                if (ctl == null) {
                    pkg = ControlApplication.getPrimaryPackage();
                    ctl = pkg.getControl(css.type, css.controlId);
                }
            }else{
                ctl=pkg.getControl(css.type, css.controlId);
            }
        }
        // Unflagged controls, and flagged ones not found elsewhere, resolve from the primary
        // package.
        if (!isSecondary || ctl==null) {
            ctl=ControlApplication.getPrimaryPackage().getControl(css.type, css.controlId);
        }
        return ctl;
    }

    public void applyEnabledState(String str, View v,ControlModel ctl){
        // Strings other than ENABLE or DISABLE change nothing. v may be null, in which case only
        // the model is updated.
        if(str.equals(Strings.ENABLE)) {
            ctl.isEnabled = true;
            if (v!=null) v.setEnabled(true);
        }else if(str.equals(Strings.DISABLE)) {
            ctl.isEnabled = false;
            if (v!=null) { v.setEnabled(false);
                if (v instanceof Button && v==pressedButton)
                    releasePressedButton();                                                     // disabled during a press, release it
            }
        }
    }

    public void clearPendingFlag(boolean isTouchEnabled) {
        // Always clears the flag; the argument is not read.
        ignoreSelection = false;
    }

    // Rebuilds the page layouts; returns whether they could be built
    public final boolean reloadLayouts() {
        buildingLayouts = true;
        // TRUE while building stops showLinkedPages from creating frames mid-build.
        pageChanging = Boolean.TRUE;
        clearPage();
        boolean built = buildRoomView();
        if (!built) {
            buildingLayouts = false;
            // On failure, all cache flags except the default one are reset, the disconnected view
            // is shown, and the activity exits or hides according to exitMode.
            pageSwitched = controlsLocked = Boolean.FALSE;
            isLoaded = false;
            showProgress(false);
            showLoadingViews();
            handleBackState();
            handleLoadFailure();
            return built;
        }
        // Controls are shown, and views refreshed, only when the page was already loaded.
        if (isLoaded) {
            isPaused = false;
            hideOverlays();
            if (needsRefresh) {
                refreshAllViews();
            }
        }
        // The default flag is cleared only after a successful build.
        pageChanging = Boolean.FALSE;
        buildingLayouts = false;
        controlsLocked = Boolean.FALSE;
        return built;
    }

    public final void showProgress(boolean show) {
        // The lookup is cached; if no view has that id, the call does nothing.
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
        }
        ProgressBar pb = progressBar;
        if (pb != null) {
            pb.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
    public ViewGroup mainContainer;
    public ViewGroup popupContainer;
    public ViewGroup editContainer;
    public AppDialog appDialog;
    public LinearLayout editPanel;
    public Timer idleTimer;
    public Timer reconnectTimer;
    public Timer feedbackTimer;
    public boolean fullScreen = true;
    public int selectedItemIndex;
    public Boolean pageClosed;
    public boolean overlaysShown;
    public boolean readOnly;
    public int buttonSpacing;
    public float wheelScale;
    public int dpOffset;
    public boolean fullScreenPaused;
    public float dragY;
    public int navigationBarHeight;

    public View findTouchedControl(FrameLayout container, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        if (container != null) {
            ControlModel.ControlType controlType = ControlModel.ControlType.Unknown;
            int[] location = new int[2];

            int numItems = container.getChildCount();
            final int action = event.getAction();

            // Walks children from last to first because later children draw on top, so the topmost
            // control under the finger is found first.
            for (int i = (numItems - 1); i >= 0; i--) {
                final View view = container.getChildAt(i);
                int id = view.getId();
                CharSequence debuggerIdentifier = view.getContentDescription();
                ControlSnapshot tag = (view.getTag() instanceof ControlSnapshot) ? (ControlSnapshot) view.getTag() : null;
                ControlModel.ControlType type = tag != null ? tag.type : null;
                // Only buttons and encoder knobs can be hit; a child without a ControlSnapshot tag
                // has a null type and is skipped.
                boolean isInControlUnit = type == ControlModel.ControlType.Button || type == ControlModel.ControlType.EncoderKnob;
                if (isInControlUnit) {
                    view.getLocationOnScreen(location);
                    // The rectangle is built from screen coordinates to match getRawX and getRawY.
                    // For example, a view at (100, 200) sized 50 x 40 spans 100..150 by 200..240,
                    // and a touch at (120, 210) gives local (20, 10).
                    Rect rect = new Rect();
                    rect.left = location[0];
                    rect.top = location[1];
                    rect.right = location[0] + view.getWidth();
                    rect.bottom = location[1] + view.getHeight();

                    if (rect.contains(x, y)) {
                        view.setDrawingCacheEnabled(true);
                        view.buildDrawingCache();
                        int localX = x - rect.left;
                        int localY = y - rect.top;
                        // Keeps getPixel inside the cached bitmap, which throws for coordinates
                        // beyond its width or height.
                        if ((localY < view.getDrawingCache().getHeight()) && (localX < view.getDrawingCache().getWidth())) {
                            findControl(view).isLocked();
                            view.getDrawingCache().getPixel(localX, localY);
                            view.setDrawingCacheEnabled(false);
                            // A hit that fails this check does not end the search; the loop goes
                            // on to the controls below.
                            if (isInsideView(view, event)) {
                                return view;
                            }
                        } else {
                            view.setDrawingCacheEnabled(false);
                        }
                    }
                }
            }
        }
        // Also returned when the container is null.
        return null;
    }

    /**
     * Only SHOW and DISABLE act here, and DISABLE hides rather than disables; any other action is
     * ignored. The model is updated even when the view is null.
     */
    public void applyVisibility(String action, View view, ControlModel control) {
        if (action.equals(Strings.ACTION_SHOW)) {
            control.isVisible = true;
            if (view != null) {
                // Only an INVISIBLE view is shown again; a GONE view stays gone.
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else if (action.equals(Strings.ACTION_DISABLE)) {
            control.isVisible = false;
            if (view != null) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                    if (view instanceof Button) {
                        // A hidden button that was held down is released so it does not stay stuck
                        // pressed.
                        if (view == pressedButton) {
                            releasePressedButton();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds pageHistory from pageNames and drops pending ids. Every name must parse as an int
     * or parseInt throws NumberFormatException.
     */
    public void restoreSelection() {
        pageIds.clear();
        pageHistory.clear();

        for (String i : pageNames) {
            int index = Integer.parseInt(i);
            pageHistory.add(index);
        }

        updateItemLayouts();
    }

    public final void loadSliderImage(ControlModel control, ImageView outputView) {

        if (outputView == null) {
            return;
        }

        List<ControlItem> items = control.items;

        String imageKey = control.tag != null ? control.tag : null;

        // With items, the image comes from the item at endValue, which must be a valid index;
        // without items, the tag is the key.
        outputView.setImageDrawable(loadBitmap(items != null ? items.get((int) control.endValue).imageKey : imageKey,
                control.pageId, control.hiddenFlag));
    }

    /**
     * Returns true when the id is not in indexNames, and false when there is no primary package.
     * The id must have an entry in listItems.
     */
    public boolean markSelected(int id, int duration) {

        boolean isHidden = false;

        if (ControlApplication.getPrimaryPackage() != null) {
            HashMap<String, ListItem> items = ControlApplication.getPrimaryPackage().items;
            String key = Integer.toString(id);
            isHidden = !pageNames.contains(key);
            ListItem item = items.get(key);
            item.visible = Boolean.TRUE;
            // Duration is in seconds. For example, 5 at uptime 10000 ms expires at 15000; 0 means
            // no expiry.
            item.expiresAt = duration != 0 ? SystemClock.uptimeMillis() + (duration * 1000) : 0L;
            // Kept free of duplicates.
            if (!pageIds.contains(id)) pageIds.add(id);
            if (pageHistory.contains(id)) {
                // Removing by position found with indexOf avoids List.remove(int), which would
                // treat the id itself as a position.
                int index = pageHistory.indexOf(id);
                pageHistory.remove(index);
            }
            // selecting a grouped item deselects the other members of its group
            if (item.grouped) {
                for (Integer member : ControlApplication.primaryPackage.groups.get(item.groupId)) {
                    int index = member;
                    ListItem it = items.get(Integer.toString(index));
                    // The selected item itself stays selected; every other member is cleared and
                    // queued in pageHistory once.
                    if (id == it.id) continue;
                    it.visible = Boolean.FALSE;
                    if (!pageHistory.contains(index)) {
                        pageHistory.add(index);
                    }
                }
            }
        }
        return isHidden;
    }

    /**
     * When isProcessed is true the view's enabled flag is left alone, but the model is still
     * updated and the button style is still reapplied.
     */
    public void applyVisibilityState(String action, View control, ControlModel view, boolean isProcessed) {

        if (action.equals(Strings.ACTION_HIDE)) {
            view.isVisible = false;
            if (control != null) {
                if (control.getVisibility() == View.VISIBLE) {
                    control.setVisibility(View.INVISIBLE);
                    if (control instanceof Button) {

                        if (control == pressedButton) {
                            releasePressedButton();
                        }

                    }
                }
            }

        } else if (action.equals(Strings.ACTION_SHOW)) {
            // SHOW both enables and reveals, undoing either HIDE or DISABLE.
            view.isEnabled = true;
            view.isVisible = true;
            if (control != null) {
                if (control.getVisibility() == View.INVISIBLE) {
                    control.setVisibility(View.VISIBLE);
                }

                if (!isProcessed) control.setEnabled(true);

                if ((control instanceof Button)) {
                    updateButtonStyle(view, (Button) control);
                }
            }
        } else if (action.equals(Strings.ACTION_DISABLE)) {
            // DISABLE keeps the control visible and only greys it out through its button style.
            view.isEnabled = false;
            if (control != null) {
                if (!isProcessed) {
                    control.setEnabled(false);
                }
                if ((control instanceof Button)) {
                    updateButtonStyle(view, (Button) control);

                    // A disabled button that was held down is released so no press stays active.
                    if (control == pressedButton) {
                        releasePressedButton();
                    }
                }
            }
        }

    }

    public void stopSlider() {
        // The flag is cleared before the release callback so that code sees sliding as over.
        isSliding = false;
        if (activeSlider != null) {
            onButtonReleased(activeSlider);
            Timer timer = activeSlider.refreshTimer;
            if (timer != null) {
                // Cancelling stops future runs, and nulling the field lets a later start create a
                // fresh timer; a second stopSlider call does nothing.
                timer.cancel();
                activeSlider.refreshTimer.purge();
                activeSlider.refreshTimer = null;
            }
            activeSlider = null;
        }
    }

    public final void updateButtonStyle(ControlModel model, Button alternate) {

        if (alternate == null) return;

        // The pressed state comes from startValue and the released state from endValue. For
        // example, startValue 1 and endValue 0 give pressed 1 and released 0.
        long totalCount = model.endValue;
        int pressedIndex = (int) model.startValue;
        int releasedIndex = (int) totalCount;

        // In a non-default mode, and whenever the model is disabled, both states use endValue, so
        // pressing shows no change.
        if (model.defaultMode != ControlModel.modeDefault) {
            pressedIndex = releasedIndex;
        } else {
            model.hasActiveState();
        }

        if (!model.isEnabled) {
            long endValue = model.endValue;
            pressedIndex = (int) endValue;
            releasedIndex = (int) endValue;
        }

        applyButtonStyle(model, alternate, pressedIndex, releasedIndex);
    }

    public final void applyButtonStyle(ControlModel model, Button alternate, int firstIndex, int secondIndex) {

        if (alternate == null) return;

        // resolve states

        ControlItem activeState = model.getStateOrLast(firstIndex);
        ControlItem releasedState = model.getStateOrFirst(secondIndex);

        // If either state cannot be resolved, the button is left unchanged.
        if (activeState != null && releasedState != null) {
            String activeImageKey = activeState.imageKey;
            String imageKey = releasedState.imageKey;

            // In a non-default mode the pressed look falls back to the released state.
            if (model.defaultMode != ControlModel.modeDefault) {
                activeState = releasedState;
                activeImageKey = imageKey;
            }

            if (alternate.isPressed() && model.hasActiveState()) {
                activeImageKey = imageKey;
            }

            BitmapDrawable normalImage = loadBitmap(activeImageKey, model.pageId, model.hiddenFlag);
            // If no image exists for the hidden flag, the one without it is tried.
            if (normalImage == null) {
                normalImage = loadBitmap(activeImageKey, model.pageId, false);
            }

            BitmapDrawable defaultImage = loadBitmap(imageKey, model.pageId, model.hiddenFlag);
            if (defaultImage == null) {
                defaultImage = loadBitmap(imageKey, model.pageId, false);
            }

            StateListDrawable stateDrawable = new StateListDrawable();

            // Caption styling follows the state matching the current pressed state.
            ControlItem currentState = alternate.isPressed() ? activeState : releasedState;

            if (model.showsCaption) {

                // ColorStateList uses the first matching entry, so these rows must stay in the
                // same order as the drawable states below. Released color when enabled and idle or
                // disabled, pressed color while pressed.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, // enabled state
                        new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, // focused state
                        new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed}, // unfocused state
                        new int[]{-android.R.attr.state_enabled},
                };

                int[] colors = new int[]{
                        releasedState.colorValue,
                        activeState.colorValue,
                        activeState.colorValue,
                        releasedState.colorValue,
                };

                ColorStateList stateList = new ColorStateList(states, colors);
                alternate.setTextColor(stateList);

                int[] alignmentCodes = ControlModel.alignmentCodes;
                int alignmentCode = currentState.alignmentIndex;
                // An alignment index past the end of alignmentCodes falls back to entry 3.
                alternate.setGravity(alignmentCodes.length <= alignmentCode ? alignmentCodes[3] : alignmentCodes[alignmentCode]);

                if (!model.caption.isEmpty()) {
                    float fontSize = scaleValue(currentState.font.size, model.hiddenFlag);
                    alternate.setTextSize(textSizeUnit, fontSize);
                    alternate.setPadding(0, 0, 0, 0);

                    SpannableString spannableString = new SpannableString(model.caption);

                    // set underline style

                    if (currentState.font.style.underline) {
                        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                    }

                    // set text style

                    int stype;

                    if (currentState.font.style.bold) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                        // The bold and italic flags are combined into one typeface style, as well
                        // as being applied as spans.
                        stype = Typeface.BOLD;
                    } else {
                        stype = Typeface.NORMAL;
                    }

                    if (currentState.font.style.italic) {
                        stype |= Typeface.ITALIC;
                        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), 0);
                    }

                    // set strike through style

                    alternate.setPaintFlags(currentState.font.style.strike
                            ? alternate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                            : alternate.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    // get font name

                    String fontName = currentState.getFontName();

                    // get cached font

                    Typeface cachedFont = ControlApplication.getCachedFont(fontName);
                    if (cachedFont != null) {
                        alternate.setTypeface(cachedFont, stype);

                        // apply workaround for problematic fonts

                        if (fontName.contains("Bold") || fontName.contains("Black")) {
                            // Negative extra spacing and a 0.8 multiplier tighten line height for
                            // font names containing Bold or Black.
                            alternate.setLineSpacing(-5.0F, 0.8F);
                        }
                    }

                    alternate.setText(spannableString);

                } else {
                    // An empty caption clears any earlier text; when captions are off, the text is
                    // left as it was.
                    alternate.setText("");
                }
            }

            // add a state for ENABLED

            stateDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, defaultImage);

            // add a state for PRESSED

            stateDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, normalImage);

            // add a state for PRESSED without focus

            stateDrawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed}, normalImage);

            // add a state for DISABLED

            stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, defaultImage);

            // assign drawable

            alternate.setBackgroundDrawable(stateDrawable);

            // refresh view for changes to apply

            alternate.invalidate();

        }

    }

    public final void setupDrawer() {
        // Runs first because the drawer toggle below is given the toolbar.
        setupToolbar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.transparent));
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Bottom padding is the navigation bar height when its position is 0, and 16 dp
                // otherwise.
                int bottomPadding = PageActivity.this.getNavigationBarPosition() == 0
                        ? PageActivity.this.navigationBarHeight : PageActivity.dpToPx(16);
                int paddingTop = PageActivity.this.navigationView.getPaddingTop();
                int paddingRight = PageActivity.this.navigationView.getPaddingRight();
                int paddingLeft = PageActivity.this.navigationView.getPaddingLeft();
                PageActivity.this.navigationView.setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding);
                PageActivity.this.updateDrawerMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                PageActivity.this.invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, 8388611);
        // open the drawer once so the user sees it on first use
        if (!AppSettings.wasDrawerShown()) {
            // The open is delayed 200 ms, but the flag is set right away, so the drawer opens by
            // itself at most once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PageActivity.getDrawerLayout(PageActivity.this).openDrawer(GravityCompat.START);
                }
            }, 200L);
            AppSettings.setDrawerShown(true);
        }
    }

    public CardItem resolveDescriptor(HostSettings session) {
        String sessionName = session.applicationName;

        ArrayList<String> urlList = ControlApplication.sessionState.getPaths();
        ArrayList<String> nameList = ControlApplication.sessionState.getPanelNames();
        ArrayList<String> objectKeys = ControlApplication.sessionState.getKeys();
        int index = -1;

        // The names, keys and paths lists are read by the same index, so they must stay the same
        // length and order. The first matching name wins.
        int limit = nameList.size();
        for (int idx = 0; idx < limit; ++idx) {
            if (nameList.get(idx).equals(sessionName)) {
                index = idx;
                break;
            }
        }

        if (index == -1) {
            return null;
        }

        String objectPath = objectKeys.get(index);
        String alternateKey = session.alias;
        ResourceHandler handler = (ResourceHandler) ControlApplication.sessionState.handlers.get(objectPath);
        // Lookup by key falls back to the alias; one of them must have a handler.
        if (handler == null) {
            handler = (ResourceHandler) ControlApplication.sessionState.handlers.get(alternateKey);
        }
        return handler.build(urlList.get(index));
    }

    public void setDescription(View control, String desc) {
        if (control != null) control.setContentDescription(desc);
    }

    public void resetSlider(ControlModel control) {

        if (control != null) {
            Timer timer = control.blinkTimer;
            if (timer != null) {
                timer.cancel();
                control.blinkTimer = null;
            }

            // Cancelling the snap timer first means a pending snap cannot run after this reset.
            View view = createViewFor(control);
            control.is_active = false;

            if (view != null) positionView((ImageView) view, control);
        }
    }

    public void resetSliders() {

        ResourcePackage descriptor = ControlApplication.primaryPackage;

        if (descriptor != null && descriptor.controls != null) {
            // Works on a copy of the controls rather than the map's live values view.
            ArrayList<Object> controls = new ArrayList<>();
            controls.addAll(ControlApplication.primaryPackage.controls.values());

            int controlCount = controls.size();

            for (int i = 0; i < controlCount; ++i) {
                ControlModel view = (ControlModel) controls.get(i);
                if (view != null && view.type == ControlModel.ControlType.SliderControl) {
                    resetSlider(view);
                }
            }
        }
    }

    public void startSliderInterval(ControlModel control) {
        activeSlider = control;
        Runnable sendUpdate = new Runnable() {
            @Override
            public void run() {
                PageActivity.this.commitSliderValue();
            }
        };
        // Seconds become milliseconds and are truncated to int. For example, 0.25 s gives a 250 ms
        // period.
        int interval = (int) (ControlApplication.manager.getSession().timingFor(control.pageId)
                .intervalSeconds * 1000.0F);
        // A zero or negative interval starts no timer, but the control still becomes the active
        // slider.
        if (interval > 0) {
            Timer timer = control.refreshTimer = new Timer("SliderIntervalTimer");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the Timer's own thread, so the update is posted to the UI
                    // thread.
                    PageActivity.this.runOnUiThread(sendUpdate);
                }
            };
            timer.scheduleAtFixedRate(task, (long) interval, (long) interval);
        }
    }

    public void applyFullScreen() {
        if (fullScreen && !fullScreenPaused) {
            NavigationBarUtils.enterImmersiveMode(hostActivity);
        }
    }

    public void cancelPollTimer() {
        Timer timer = this.pollTimer;
        if (timer != null) {
            timer.cancel();
            this.pollTimer.purge();
            this.pollTimer = null;
        }
    }

    public void startSliderSnap(ControlModel control) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PageActivity.this.resetSlider(control);
            }
        };
        int delay = (int) (ControlApplication.manager.getSession().timingFor(control.pageId)
                .snapDelaySeconds * 1000.0F);
        if (delay >= 0) {
            (control.blinkTimer = new Timer("SliderSnapTimer")).schedule(new TimerTask() {
                @Override
                public void run() {
                    PageActivity.this.runOnUiThread(runnable);
                }
            }, delay);
        }
    }

    public void hideOverlays() {
        if (bottomLayout.getVisibility() != View.GONE) {
            bottomLayout.setVisibility(View.GONE);
        }
        if (overlayContainer.getVisibility() != View.GONE) {
            overlayContainer.setVisibility(View.GONE);
        }
        if (bottomPanel.getVisibility() != View.GONE) {
            bottomPanel.setVisibility(View.GONE);
        }
        // Hiding the overlays always brings the main container back.
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
        overlayContainer.setOnTouchListener(null);
        bottomPanel.setOnTouchListener(null);
        overlaysShown = false;
        // Rebuilds the options menu so it reflects overlaysShown being false.
        invalidateOptionsMenu();
    }

    public void clearControlStates() {
        clearButtonStates();
        clearKnobStates();
        clearTextStates();
        resetSliders();
    }
    public String titleText;
    public int displayState;
    public String[] resourcePaths;
    public AppDialog connectionDialog;
    public LinkMonitor connectionMonitor;
    public int viewWidth;
    public int viewHeight;
    public BroadcastReceiver downloadReceiver;
    public IntentFilter downloadFilter;
    public Button actionButton;
    public CustomAlertDialog messageDialog;
    public ViewGroup pageContainer;
    public ViewGroup statusContainer;
    public LinkMonitor linkMonitor;
    public Timer heartbeatTimer;
    public long syncStartTime;
    public long lastReconnectAttempt;
    public boolean monitorConnectivity = true;
    public TextView tapToConnectText = null;
    public List<String> pendingItems = new ArrayList<>();
    public boolean pendingReload = false;
    public final IntentFilter connectionFilter = new IntentFilter(Strings.ACTION_CONNECTION);
    public boolean connectionActive = false;
    public float pageScaleX = 1.0F;
    public float pageScaleY = 1.0F;
    public boolean transitioning = false;
    public final String configKey = Strings.CONFIG_KEY;
    public int connectMode;
    public int connectionPhase;
    public List<String> timedPageIds;
    public List<ListItem> popupPages;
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
    public HashMap<Integer, String> playerSources;
    public boolean audioFocused;
    public int pollInterval;
    public int pollCount;
    public long connectivityLostSince;
    public boolean connectivityLost;
    public boolean reconnectRequested;
    public boolean reconnecting;
    public long lastLevelRefresh;
    public boolean menuOpen;
    public boolean drawerOpen;
    public boolean drawerLocked;
    public int drawerWidth;
    public int drawerHeight;
    public String pendingCommand;
    public String pendingValue;

    // Stops and releases the media players; unless stopAll is set, the player of the
    // currently active audio source keeps running.
    public final void releaseMediaPlayers(boolean stopAll) {
        String activeAudioId = ControlApplication.getCurrentName();
        for (MediaPlayer player : mediaPlayers) {
            if (player != null) {
                // The session id is read while the player is still valid. It is the key into
                // playerSources, and a released player cannot supply it.
                int audioSessionId = player.getAudioSessionId();
                String source = labels.get(audioSessionId);
                // A player is spared only when stopAll is false, audio is active, an active id
                // exists and the player's source matches that audio source's source.
                if (!stopAll && ControlApplication.isReady() && !activeAudioId.isEmpty()) {
                    MediaFileHolder audioSource = ControlApplication.stateCache.get(activeAudioId);
                    if (audioSource != null && source.equals(audioSource.getPath())) {
                        continue;
                    }
                }
                labels.remove(Integer.valueOf(audioSessionId));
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
        if (controlsLocked) {
            return;
        }
        if (pageChanging) {
            return;
        }
        if (transitioning) {
            return;
        }
        for (ListItem popupPage : feedbackItems) {
            if (popupPage.visible) {
                // Only pages flagged visible get here, so this always sets 0 (VISIBLE). 4 would be
                // INVISIBLE.
                getOrCreateItemLayout(popupPage).setVisibility(popupPage.visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void handleControlIntent(Intent intent) {
        String command = intent.getStringExtra(Strings.EXTRA_COMMAND);
        if (command != null) {
            HashMap<String, Integer> commands = ActionCodes.COMMANDS;
            int commandCode;
            if (commands.keySet().contains(command)) {
                commandCode = commands.get(command);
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
                        if (pollInterval != (pollInterval = intent.getIntExtra(Strings.EXTRA_INTERVAL, 250))) {
                            cancelPollTimer();
                            startTickTimer();
                        }
                        break;
                    case 1:
                        {
                            applyControlUpdate(intent);
                            updateControlsFromIntent(intent);
                            controlId = intent.getIntExtra(Strings.EXTRA_ID, -1);
                            String press = intent.getStringExtra(Strings.EXTRA_PRESS);
                            // Press is reported before release, so one intent can yield both
                            // events in that order. Both are reported only after state and label
                            // are applied.
                            if (press != null && press.equals(Strings.VALUE_PRESSED)) {
                                reportEvent(controlId, Strings.EVENT_PRESS);
                            }
                            String state = intent.getStringExtra(Strings.EXTRA_STATE);
                            if (state != null && state.equals(Strings.STATE_RELEASED)) {
                                reportEvent(controlId, Strings.EVENT_RELEASE);
                            }
                            break;
                        }
                    case 2:
                        {
                            updateControlsFromIntent(intent);
                            String state = intent.getStringExtra(Strings.EXTRA_STATE);
                            if (state != null && state.equals(Strings.STATE_RELEASED)) {
                                reportEvent(intent.getIntExtra(Strings.EXTRA_ID, -1), Strings.EVENT_RELEASE);
                            }
                            break;
                        }
                    case 3:
                        handleLevelIntent(intent);
                        break;
                    case 4:
                        applyControlUpdate(intent);
                        break;
                    case 5:
                        {
                            int pageId = intent.getIntExtra(Strings.EXTRA_ID, -1);
                            ResourcePackage selection = ControlApplication.getPrimaryPackage();
                            int currentPageId = selection.currentId;
                            // A missing id returns at once. The page is switched only when it
                            // differs from the current selection.
                            if (pageId == -1) {
                                return;
                            }
                            if (pageId != currentPageId) {
                                selection.currentId = pageId;
                                reloadLayouts();
                            }
                            break;
                        }
                    case 6:
                        {
                            int pageId = intent.getIntExtra(Strings.EXTRA_ID, -1);
                            if (pageId == -1) {
                                return;
                            }
                            // EXTRA_STATE must be present here. Any value other than STATE_SHOW
                            // hides the popup.
                            if (intent.getStringExtra(Strings.EXTRA_STATE).equals(Strings.STATE_SHOW)) {
                                markSelected(pageId, 0);
                                break;
                            }
                            hideItem(pageId);
                            break;
                        }
                    default:
                        break;
                }
            } else {
                updateMedia(intent);
                controlId = intent.getIntExtra(Strings.EXTRA_ID, -1);
                String press = intent.getStringExtra(Strings.EXTRA_PRESS);
                if (press != null && press.equals(Strings.VALUE_PRESSED)) {
                    reportEvent(controlId, Strings.EVENT_PRESS);
                }
                String state = intent.getStringExtra(Strings.EXTRA_STATE);
                if (state != null && state.equals(Strings.STATE_RELEASED)) {
                    reportEvent(controlId, Strings.EVENT_RELEASE);
                }
            }
        }
    }

    public void updateKeepScreenOn() {
        if (AppSettings.isAutoLock()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // The mask sets only the keep-screen-on bit and leaves the other window flags
            // unchanged.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void cancelReconnectRequest() {
        reconnectRequested = false;
        disconnect();
    }

    public void showConnectionScreen() {
        if (mode == 1) {
            showDemoScreen();
            return;
        }
        Dialog dialog = messageDialog;
        // While the message dialog is showing, nothing is reset and the screen is left as it is.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        pageSwitched = Boolean.FALSE;
        controlsLocked = Boolean.FALSE;
        pageChanging = Boolean.FALSE;
        connectionPending = false;
        syncPending = false;
        pageLoaded = false;
        resyncOnConnect = false;
        retryCount = 0;
        requestedMode = 0;
        connectionPhase = 0;
        reconnectRequested = false;
        if (reconnecting) {
            endReconnect(true);
        }
        boolean skipAutoConnect = launchIntent.getBooleanExtra(Strings.EXTRA_SKIP_AUTO_CONNECT, false);
        boolean autoConnectSetting = AppSettings.isAutoReconnect();
        // Skipping auto-connect overrides the auto-connect setting, but an explicit auto-connect
        // extra still connects. For example, skip=true with the extra true connects, and skip=true
        // with the extra false does not.
        boolean autoConnect = skipAutoConnect ? false : autoConnectSetting;
        boolean connectNow = launchIntent.getBooleanExtra(Strings.EXTRA_AUTO_CONNECT, false) || autoConnect;
        clearPage();
        connectionStage = 0;
        contentContainer.removeAllViews();
        if (connectNow) {
            // Mode 2 marks the automatic path. The error and demo paths set 1, and a successful
            // session restart sets 0.
            connectMode = 2;
            initializeRoom();
            return;
        }
        // The disconnected layout is inflated only when it is not already in the container, so
        // repeated calls do not stack copies. A value of -1 is MATCH_PARENT.
        if (bottomLayout.findViewById(R.id.layout_room_disconnected) == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.room_disconnected, null);
            bottomLayout.removeAllViews();
            bottomLayout.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
        }
        announce(getResources().getString(R.string.content_description_disconnected_tap_to_connect));
        TextView view = (TextView) findViewById(R.id.RoomDisconnected);
        (tapToConnectText = (TextView) findViewById(R.id.TapScreenToConnect))
                .setText(R.string.connection_error_tap_to_connect);
        LinearLayout layout = (LinearLayout) findViewById(R.id.DisconnectedBottomLayout);
        showLoadingViews();
    }

    // Toggles every button of the page between its active and inactive state.
    public void toggleButtons(int pageId) {
        List<String> controlIds = ControlApplication.getItemNames(pageId);
        int size = controlIds.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ControlModel control = ControlApplication.findItem(controlIds.get(i));
                if (control != null && control.type == ControlModel.ControlType.Button) {
                    long state = control.endValue;
                    long activeState = control.activeState;
                    // Any state other than the active one becomes active, and the active state
                    // becomes inactive. With active 1 and inactive 0, states 0 and 2 become 1, and
                    // state 1 becomes 0.
                    if (state != activeState) {
                        control.endValue = activeState;
                    } else {
                        control.endValue = control.initialStart;
                    }
                    updateButtonStyle(control, (Button) createViewFor(control));
                }
            }
        }
    }

    public void refreshIfIdle() {
        if (controlsLocked) {
            return;
        }
        if (pageChanging) {
            return;
        }
        if (transitioning) {
            return;
        }
        // Reloading needs a loaded project and no close, room switch or transition under way.
        if (ControlApplication.getPrimaryPackage() == null) {
            return;
        }
        reloadLayouts();
    }

    public void setupDownloadReceiver() {
        // The setup is skipped entirely during a room switch, and downloading is not flagged then.
        if (pageChanging) {
            return;
        }
        AppSettings.setSyncEnabled(true);
        RoomInfo room = getRoom();
        prepareDownload();
        connectionStage = 1;
        String projectFile = room.projectFile;
        String resourceFile = projectFile.replace(Strings.EXT_PROJECT, Strings.EXT_RESOURCES);
        String[] paths = resourcePaths;
        // resourcePaths must hold at least three entries. Slot 1 takes the project file and slot 2
        // takes its resource file. The resource name swaps every occurrence of the project
        // extension string.
        paths[1] = projectFile;
        paths[2] = resourceFile;
        (downloadFilter = new IntentFilter()).addAction(Strings.ACTION_DOWNLOAD);
        downloadFilter.addAction(Strings.ACTION_DOWNLOAD_PROGRESS);
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PageActivity activity = PageActivity.this;
                if (activity.downloadsPaused) {
                    return;
                }
                // lastAction is recorded before the source check, so broadcasts from other senders
                // still overwrite it. EXTRA_SOURCE must be present.
                activity.lastAction = intent.getAction();
                if (!intent.getStringExtra(Strings.EXTRA_SOURCE).equals(Strings.SOURCE_DOWNLOADER)) {
                    return;
                }
                int actionCode = -1;
                if (ActionCodes.actionCodeMap.containsKey(PageActivity.this.lastAction)) {
                    actionCode = ActionCodes.actionCodeMap.get(PageActivity.this.lastAction);
                }
                // Code 47 dispatches on the file extension, and unknown extensions are dropped.
                // Only the resource file shows progress and disables controls while its task runs.
                if (actionCode != 40) {
                    if (actionCode == 47) {
                        String file = intent.getStringExtra(Strings.EXTRA_FILE);
                        if (file.endsWith(Strings.EXT_MANIFEST)) {
                            new RemoteCommandTask().execute(new String[]{Strings.TASK_MANIFEST, file});
                        } else if (file.endsWith(Strings.EXT_PROJECT)) {
                            new RemoteCommandTask().execute(new String[]{Strings.TASK_PROJECT, file});
                        } else if (file.endsWith(Strings.EXT_RESOURCES)) {
                            PageActivity.this.showProgress(true);
                            PageActivity.this.disableControls();
                            new RemoteCommandTask().execute(new String[]{Strings.TASK_RESOURCES, ControlApplication.storageDir.getPath(), Strings.TASK_ARG_FILE, file});
                        }
                    }
                } else {
                    intent.getStringExtra(Strings.EXTRA_MESSAGE).replace('\r', '\n');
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
        requestedMode = 4;
        connectionPhase = 0;
        retryCount = 0;
        reconnectRequested = false;
        if (reconnecting) {
            endReconnect(true);
        }
        launchIntent.getBooleanExtra(Strings.EXTRA_SKIP_AUTO_CONNECT, false);
        AppSettings.isAutoReconnect();
        launchIntent.getBooleanExtra(Strings.EXTRA_AUTO_CONNECT, false);
        clearPage();
        connectionStage = 0;
        contentContainer.removeAllViews();
        if (bottomLayout.findViewById(R.id.layout_room_disconnected) == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.room_disconnected, null);
            bottomLayout.removeAllViews();
            bottomLayout.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
        }
        announce(getResources().getString(R.string.content_description_disconnected_tap_to_demo));
        TextView view = (TextView) findViewById(R.id.RoomDisconnected);
        (tapToConnectText = (TextView) findViewById(R.id.TapScreenToConnect))
                .setText(R.string.connection_start_tap_to_demo);
        LinearLayout layout = (LinearLayout) findViewById(R.id.DisconnectedBottomLayout);
        connectMode = 1;
        showLoadingViews();
    }

    public void updateActionBar() {
        boolean visible = AppSettings.isToolbarShown();
        ActionBar actionBar = getSupportActionBar();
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
        List<String> pageIds = pageNames;
        if (pageIds != null && pageIds.size() > 0) {
            for (String pageId : pageNames) {
                long closeTime = ControlApplication.getPrimaryPackage().items.get(pageId).expiresAt;
                // A closeTime of 0 means the page never times out. Other values are compared
                // against uptimeMillis, so they must come from the same clock. Page ids must parse
                // as integers.
                if (closeTime != 0L && closeTime < uptimeMillis) {
                    // The |= operator does not short-circuit, so every expired page is hidden even
                    // after an earlier one reported a change. The popups are refreshed once
                    // afterwards.
                    changed |= hideItem(Integer.parseInt(pageId));
                }
            }
            if (changed) {
                updateItemLayouts();
            }
        }
    }

    public void setupConnectionReceiver(int columns, int rows) {
        new MessageBuffer(262144, columns, rows);
        lastReceiveTime = 0L;
        connectionFilter.addAction(Strings.ACTION_RECONNECT_DONE);
        connectionFilter.addAction(Strings.ACTION_LOGIN);
        connectionFilter.addAction(Strings.ACTION_LOGOUT);
        connectionFilter.addAction(Strings.ACTION_SESSION_START);
        connectionFilter.addAction(Strings.ACTION_SESSION_END);
        connectionFilter.addAction(Strings.ACTION_PROJECT_LOADED);
        connectionFilter.addAction(Strings.ACTION_PROJECT_FAILED);
        connectionFilter.addAction(Strings.ACTION_PING);
        connectionFilter.addAction(Strings.ACTION_PONG);
        connectionFilter.addAction(Strings.ACTION_SEND);
        connectionFilter.addAction(Strings.ACTION_SEND_FAILED);
        connectionFilter.addAction(Strings.ACTION_RECEIVE);
        connectionFilter.addAction(Strings.ACTION_CONNECTION_STATE);
        connectionFilter.addAction(Strings.ACTION_SOCKET_OPEN);
        connectionFilter.addAction(Strings.ACTION_SOCKET_CLOSED);
        connectionFilter.addAction(Strings.ACTION_LINK_STATUS);
        actionReceiver = new BroadcastReceiver() {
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
                intent.getStringExtra(Strings.EXTRA_DETAIL);
                if (action.equals(Strings.ACTION_LINK_STATUS)) {
                    boolean connected = intent.getStringExtra(Strings.EXTRA_STATUS).equals(Strings.STATUS_CONNECTED);
                    if (connected) {
                        Dialog dialog = PageActivity.this.errorDialog;
                        if (dialog != null && dialog.isShowing()) {
                            PageActivity.this.errorDialog.dismiss();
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
                                    PageActivity.this.showProgress(true);
                                    PageActivity.runConnectionCheck(PageActivity.this);
                                }
                            }
                        }
                    }
                } else if (action.equals(Strings.ACTION_RECONNECT_DONE)) {
                    PageActivity current = PageActivity.this;
                    if (current.reconnecting) {
                        // The flag is cleared first so that a repeated RECONNECT_DONE cannot start
                        // a second connect.
                        current.reconnecting = false;
                        current.stopReconnect();
                        PageActivity.this.cancelReconnect();
                        Dialog dialog = PageActivity.this.errorDialog;
                        if (dialog != null && dialog.isShowing()) {
                            PageActivity.this.errorDialog.dismiss();
                        }
                        PageActivity.this.initializeRoom();
                        return;
                    }
                } else if (action.equals(Strings.ACTION_CONNECTION_STATE)) {
                    String status = intent.getStringExtra(Strings.EXTRA_STATUS);
                    if (status.equals(Strings.STATUS_DISCONNECTED)) {
                        PageActivity current = PageActivity.this;
                        // The pending flags are cleared before onDisconnected runs. The menu,
                        // popups and connect mode are refreshed only if a new session starts.
                        current.syncPending = false;
                        current.connectionPending = false;
                        current.onDisconnected();
                        if (PageActivity.runConnectionCheck(PageActivity.this)) {
                            PageActivity.this.invalidateOptionsMenu();
                            PageActivity.this.updateItemLayouts();
                            PageActivity.this.connectMode = 0;
                        }
                    } else if (status.equals(Strings.STATUS_CONNECTING)) {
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
        if (connectionPhase == 2 && requestedMode == 1) {
            return;
        }
        Dialog dialog = errorDialog;
        // Only one error dialog is shown at a time. Clicking any button clears connectionDialog so
        // a later error can show a fresh one.
        if (dialog == null || !dialog.isShowing()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDialog current = PageActivity.this.errorDialog;
                    if (current != null) {
                        current.dismiss();
                        PageActivity.this.errorDialog = null;
                        int id = view.getId();
                        // The middle button opens the room manager and the top button reconnects.
                        // Any other button only dismisses the dialog.
                        if (id != R.id.generic_message_middle_button) {
                            if (id == R.id.generic_message_top_button) {
                                PageActivity.this.initializeRoom();
                            }
                        } else {
                            PageActivity.this.showRoomManager();
                        }
                    }
                }
            };
            String title = getResources().getString(R.string.connection_error_title);
            String message = getResources().getString(R.string.connection_error_message);
            String roomManagerLabel = getResources().getString(R.string.connection_error_button_room_manager);
            String cancelLabel = getResources().getString(R.string.connection_error_button_cancel);
            // These extras must be rewritten before showConnectionScreen runs. Otherwise it would
            // read the old auto-connect flags and call connect() again straight after the failure.
            launchIntent.putExtra(Strings.EXTRA_AUTO_CONNECT, false);
            launchIntent.putExtra(Strings.EXTRA_SKIP_AUTO_CONNECT, true);
            connectionState = 1;
            showConnectionScreen();
            // This is set after showConnectionScreen, so the value left by that call is replaced.
            connectMode = 1;
            errorDialog = new CustomAlertDialog(hostActivity, title, message, null, roomManagerLabel, cancelLabel, listener);
        }
    }

    public void refreshLevels() {
        try {
            // The timestamp is taken before iterating, so it marks when the refresh started even
            // if the loop aborts.
            lastLevelRefresh = SystemClock.uptimeMillis();
            controlSnapshots.size();
            refreshCount++;
            for (Map.Entry<Integer, ViewSlot> entry : controlSnapshots.entrySet()) {
                animateFrame(entry.getValue(), false);
            }
        } catch (Exception e) {
            // the map may change while it is being iterated; the next refresh retries
        }
    }

    public void refreshLevelControls(int pageId) {
        List<String> controlIds = ControlApplication.getItemNames(pageId);
        int size = controlIds.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ControlModel control = ControlApplication.findItem(controlIds.get(i));
                if (control != null) {
                    ControlModel.ControlType type = control.type;
                    if (type == ControlModel.ControlType.Level) {
                        ImageView view = (ImageView) createViewFor(control);
                        // A control with a pending level is queued for a later update and drawn in
                        // its active look. Otherwise the settled level or slider is drawn.
                        if (control.hasActiveState()) {
                            addViewSlot(control.getUniqueId(), view, control.activeState, control.getStateIndices());
                            updateContentDescription(view, control);
                        } else {
                            updateLevelView(view, control);
                        }
                    }
                    if (type == ControlModel.ControlType.SliderControl) {
                        ImageView view = (ImageView) createViewFor(control);
                        if (control.hasActiveState()) {
                            addViewSlot(control.getUniqueId(), view, control.activeState, control.getStateIndices());
                            updateContentDescription(view, control);
                        } else {
                            positionView(view, control);
                        }
                    }
                }
            }
        }
    }
    public int viewCount;
    public ViewGroup mContainer;
    public View.OnClickListener hostKeyDialogListener;
    public ViewGroup mPageViewOverlay;
    public AppDialog hostDialog;
    public float fontScale;
    public boolean hasIntent = false;
    public int argIndex = 0;

    public int pendingStep;
    public int gestureMode;
    public Boolean refreshPending;
    public Boolean waitingForResult;
    public FrameLayout mirrorLayoutContainer;
    public int outlineOffset;
    public boolean isFirstLaunch;
    public boolean isHolding;
    public boolean isShowing;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 is the settings screen started from the options menu.
        if (requestCode != 4) {
            switch (requestCode) {
                case 15: {
                    int actionCode;
                    if (ActionCodes.CODES.containsKey(lastAction)) {
                        actionCode = ActionCodes.CODES.get(lastAction);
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
                            connectionState = 1;
                            launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
                            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);
                            showConnectionScreen();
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
            connectionState = 1;
            launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);
            showConnectionScreen();
        } else {
            // Back from the settings screen
            returnedFromSettings = true;
            // Undoes the flag set when settings was opened, so later stops tear down sliders and
            // players again.
            settingsOpen = false;
            if (connectionState == 0) {
                // In state 0, return early while a refresh, a result or other work is pending. In
                // that case screen-on and immersive settings are not reapplied.
                if (controlsLocked) {
                    return;
                }
                if (pageChanging) {
                    return;
                }
                if (busy) {
                    return;
                }
            }
            updateKeepScreenOn();
            boolean immersive = ScreenUtils.isFullScreen(this);
            boolean immersiveEnabled = !AppSettings.isStatusBarVisible();
            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);
            launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
            // Immersive mode is reapplied only when the window differs from the setting. In state
            // 0 the page is also refreshed.
            if (immersive != immersiveEnabled) {
                if (immersiveEnabled) {
                    ScreenUtils.hideSystemBars(this);
                } else {
                    ScreenUtils.showSystemBars(this);
                }
                if (connectionState == 0) {
                    controlsLocked = Boolean.TRUE;
                    reloadLayouts();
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
        refreshDisplayMetrics();

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            scrollToSelectedItem();
        }

        switch (connectionState) {
            case 0: {
                reloadLayouts();
                break;
            }
            case 1: {
                showConnectionScreen();
                break;
            }
            case 2: {
                showRoomLoading();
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
        int orientation = AppSettings.isOrientationLocked() ?
                currentOrientation() : ActivityInfo.SCREEN_ORIENTATION_SENSOR;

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

        contentContainer = (RelativeLayout) findViewById(R.id.container);

        bottomLayout = (LinearLayout) findViewById(R.id.foreground);
        overlayContainer = (FrameLayout) findViewById(R.id.overlay);

        bottomPanel = (LinearLayout) findViewById(R.id.pinchLayout);
        bottomContainer = (CoordinatorLayout) findViewById(R.id.pageviewcoordinatorLayout);

        if (bottomContainer != null) {
            bottomContainer.setFitsSystemWindows(false);
            bottomContainer.addOnLayoutChangeListener(layoutListener);
        }

        setupToolbar();
        setupNavigation();

        LinearLayout lLayout = (LinearLayout) findViewById(R.id.content_layout);
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removed first, so this runs once, on the first layout pass, when the
                        // container has its real size.
                        contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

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

        overlayContainer.setOnTouchListener(overlayTouchListener);
        bottomPanel.setOnTouchListener(overlayTouchListener);

        // Registered in onResume and unregistered in onPause. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        headsetReceiver = new HeadsetReceiver();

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
            applyFullScreen();
        else
            isHolding = true;

        // Retrieve bundled information
        connectionState =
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

        // Handles both host verification buttons. Accept trusts the controller's certificate and
        // loads the room again; reject goes to the disconnected state. Both clear hostKey.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageActivity.this.lastPage = v.getId();
                if (PageActivity.this.lastPage == R.id.host_verification_accept_button) {
                    promptDialog.dismiss();
                    hostKeyDialogListener = clickListener;
                    // The controller's certificate is trusted from now on, and the room loads again.
                    FileSyncClient.acceptHostKey(hostKey);
                    initializeRoom();
                    hostKey = null;
                } else if (PageActivity.this.lastPage == R.id.host_verification_reject_button) {
                    promptDialog.dismiss();
                    dismissPopup();
                    connectionState = 1;
                    String argsKey = Strings.EXTRA_ARGS_KEY;
                    String argListKey = Strings.EXTRA_ARG_LIST;

                    launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
                    launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);

                    hostKey = null;
                    showConnectionScreen();
                }

            }
        };

        broadcastManager =
                LocalBroadcastManager.getInstance(this);

        receiverManager =
                LocalBroadcastManager.getInstance(this);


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
        switch (connectionState) {
            case 0: {
                reloadLayouts();
                break;
            }
            case 1: {

                switch (mode) {
                    case 0: {
                        showConnectionScreen();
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
        settingsObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                // The setting is 1 when auto-rotate is on. Any other value, including the default
                // used when it is missing, locks to the current orientation.
                int rotationLock = Settings.System.getInt(App.getAppContext()
                        .getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                        PageActivity.this.getResources().getConfiguration().orientation);

                if (rotationLock != 1) {
                    AppSettings.setAutoRotateDisabled(true);
                    setRequestedOrientation(currentOrientation());
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    AppSettings.setAutoRotateDisabled(false);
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

        stopTimers();

        getContentResolver().unregisterContentObserver(settingsObserver);

        super.onDestroy();

        releaseResources();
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
            if (pageChanging)
                return super.onKeyDown(keyCode, event);

            if (busy) return super.onKeyDown(keyCode, event);

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

                drawerLayout.closeDrawer(GravityCompat.START);

                return true;
            }

            // State 0 keeps the activity alive in the background, state 1 finishes it, and state 2
            // goes back online. Any other value consumes the press and does nothing.
            switch (connectionState) {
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
            NavigationBarUtils.exitImmersiveMode(hostActivity);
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
                    NavigationBarUtils.exitImmersiveMode(hostActivity);
                }
                // Returning false lets the system go on with its normal handling of this item.
                return false;
            case R.id.action_demo: {
                resetLayout();
                // Entered from the page, Live mode comes back to it; the room manager's Demo
                // writes 5.
                AppSettings.setStartupState(2);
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
                settingsOpen = true;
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
                toggleSettingFlag();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        isDragging = false;
        applyFullScreen();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopTimers();

        // Remembers the state at pause. onResume reads it: a pause in state 2 comes back as state
        // 1 unless the resume follows the settings screen.
        this.gestureMode = connectionState;

        switch (connectionState) {
            case 0: {
                performPause();
                break;
            }

            case 1: {
                suspendTracking();
                break;
            }

            case 2: {
                unregisterMessageReceiver();
                break;
            }
        }

        // Paired with the registration in onResume.
        unregisterReceiver(headsetReceiver);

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

        registerReceiver(headsetReceiver, filter);

        // A dialog still open on resume is dropped, and the screen switches to the disconnected
        // state.
        AppDialog dialog = promptDialog;
        if (dialog != null) {
            dialog.dismiss();
            promptDialog = null;
            launchIntent.putExtra(Strings.EXTRA_SKIP_RESTORE, false);
            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, true);
            connectionState = 1;
            showConnectionScreen();
        }

        if (gestureMode == 2) {
            if (!returnedFromSettings) {
                connectionState = 1;
            }
        }

        closeDialogAndFinish();
        invalidateOptionsMenu();
        // Cleared so it covers only the one resume after settings.
        returnedFromSettings = false;
        super.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Skipped while settings is in front. Otherwise the stop tears down sliders and players
        // and marks the next start as a first launch.
        if (!settingsOpen) {

            resetSliders();
            refreshAllViews();
            releaseMediaPlayers(true);
            isFirstLaunch = true;
            launchIntent.putExtra(Strings.EXTRA_KEEP_STATE, false);
        }

        ControlApplication.displayHelper.onActivityStopped(this);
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
            applyFullScreen();
        }
    }
    // Accepting the controller's new SSH key opens the session again with the key, which the
    // tunnel service adds to its known hosts; rejecting it leaves the room disconnected.
    public View.OnClickListener moduleHostKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            promptDialog.dismiss();
            if (view.getId() == R.id.host_verification_accept_button) {
                initPageOnce(columns);
            } else {
                // As for the controller's certificate: a refused key leaves the page disconnected.
                hostKey = null;
                connectionState = 1;
                launchIntent.putExtra(Strings.EXTRA_AUTO_CONNECT, false);
                launchIntent.putExtra(Strings.EXTRA_SKIP_AUTO_CONNECT, true);
                showConnectionScreen();
            }
        }
    };
    public AppDialog adapter;
    public boolean waitingForState;
    public int requestedMode;
    public int appliedState;
    public int linkResult;
    public boolean finishing;
    public long lastChange;
    public float zoomFactor;
    public boolean connecting;
    public boolean dirty;
    public int gridSpacing;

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
        messageReceiver = new BroadcastReceiver() {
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
                int n = ActionCodes.actionCodeMap.containsKey(lastAction) ? ActionCodes.actionCodeMap.get(lastAction) : -1;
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
                        hostKeyDialogListener = clickListener;
                        cleanup();
                        hostKey = paramIntent.getStringExtra(Strings.EXTRA_HOST_KEY);
                        String str = paramIntent.getStringExtra(Strings.EXTRA_KEY_TEXT);
                        showNewHostKeyDialog(hostKey, str);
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
                                openSession(profileName);
                                boolean loaded = loadPrimaryPanel(projectName);
                                // The import runs only when the project file loaded. A failed
                                // project load leaves localResult false and takes the error path.
                                boolean localResult = loaded ? loadSecondaryPanel(importName) : loaded;
                                if (localResult) {
                                    copyStateToDevice();
                                    // columns is both the index passed here and the budget that
                                    // event 51 counts down, so it must be assigned before
                                    // initPageOnce runs.
                                    initPageOnce(columns = DeviceIdProvider.count - 1);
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
                                new RemoteCommandTask().execute(new String[]{Strings.TASK_OPEN, name});
                                return;
                            case 2:
                                deleteRecursively(ControlApplication.storageDir);
                                new RemoteCommandTask().execute(new String[]{Strings.TASK_IMPORT, name});
                                return;
                            case 3:
                                deleteRecursively(ControlApplication.storageDir);
                                new RemoteCommandTask().execute(new String[]{Strings.TASK_ALTERNATE, name});
                                return;
                            case 4:
                                deleteRecursively(ControlApplication.storageDir);
                                endTime = System.currentTimeMillis();
                                durationMs = endTime - lastTouchTime;
                                new RemoteCommandTask().execute(new String[]{Strings.TASK_PROJECT, ControlApplication.selectedPath, Strings.TASK_ARGUMENT_KEY, name});
                                return;
                            case 5:
                                if (ignoreSelection)
                                    resetLoadState();
                                deleteRecursively(ControlApplication.storageDir);
                                showSendError(name);
                                return;
                            case 6:
                                if (ignoreSelection)
                                    resetLoadState();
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
     * The dialog cannot be cancelled. Both buttons share hostKeyDialogListener, which each caller assigns
     * first, so that listener must tell accept from reject by the clicked view.
     */
    public void showNewHostKeyDialog(String hostKey, String key) {
        promptDialog = new AppDialog(context);
        promptDialog.setCancelable(false);
        // Window features have to be requested before setContentView, or the framework throws.
        promptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promptDialog.getContext().setTheme(R.style.Theme_Popup);
        promptDialog.setContentView(R.layout.connection_host_key);
        TextView textView = (TextView) promptDialog.findViewById(R.id.host_verification_new_key_text);
        String string = getResources().getString(R.string.host_verification_new_key_message);
        // The message format takes the device name first and the key text second.
        textView.setText(String.format(string, deviceName, key));
        Button acceptButton = (Button) promptDialog.findViewById(R.id.host_verification_accept_button);
        Button rejectButton = (Button) promptDialog.findViewById(R.id.host_verification_reject_button);
        acceptButton.setOnClickListener(hostKeyDialogListener);
        rejectButton.setOnClickListener(hostKeyDialogListener);
        promptDialog.show();
    }

    /**
     * Buttons on the model's own page get the slot's maxValue, and buttons on the slot's other
     * pages get minValue. Without a session or an id list nothing changes.
     */
    public void updateButtonStates(ControlModel model) {
        PanelSession session = ControlApplication.manager.getSession();
        if (session == null)
            return;
        PanelSession.SessionSlots slots = session.slots();
        int i = model.defaultIndex;
        PanelSession.SlotInfo slot = session.slots().slotFor(i);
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
            List<String> names = ControlApplication.getItemNames(page);
            int size = names.size();
            if (size > 0)
                for (int j = 0; j < size; j++) {
                    ControlModel item = ControlApplication.findItem(names.get(j));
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
        CardItem descriptor;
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
        int resolved = resolveStateForMode(state, linkResult);
        // connectionState keeps the requested, possibly promoted mode. applyState runs only when
        // the resolved state differs from connectionState2, so repeated calls with the same
        // outcome do nothing.
        requestedMode = state;
        if (resolved != appliedState) {
            applyState(resolved);
        }
    }

    /**
     * Adds the seventeen module actions to actionFilter and creates the receiver, without
     * registering it.
     */
    public void initEventReceiver(int offset, int length) {
        new MessageBuffer(262144, offset, length);
        actionFilter.addAction(Strings.ACTION_TUNNEL_SHUTDOWN);
        actionFilter.addAction(Strings.ACTION_TUNNEL_RUN);
        actionFilter.addAction(Strings.ACTION_TUNNEL_PAUSE);
        actionFilter.addAction(Strings.ACTION_TUNNEL_STOP);
        actionFilter.addAction(Strings.ACTION_TUNNEL_HALT);
        actionFilter.addAction(Strings.ACTION_TUNNEL_CLOSED);
        actionFilter.addAction(Strings.ACTION_TUNNEL_ERROR);
        actionFilter.addAction(Strings.ACTION_SESSION_HOST_KEY_NEW);
        actionFilter.addAction(Strings.ACTION_NOT_RESPONDING);
        actionFilter.addAction(Strings.ACTION_IDENTIFIED);
        actionFilter.addAction(Strings.ACTION_DEVICE_STATUS);
        actionFilter.addAction(Strings.ACTION_QUERY_RESULT);
        actionFilter.addAction(Strings.ACTION_NOTIFY);
        actionFilter.addAction(Strings.ACTION_FEEDBACK);
        actionFilter.addAction(Strings.ACTION_SYSTEM);
        actionFilter.addAction(Strings.ACTION_TUNNEL_RELEASE);
        actionFilter.addAction(Strings.MODULE_ACTION_17);
        actionReceiver = new BroadcastReceiver() {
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
                    i = ActionCodes.eventCodeMap.get(action);
                String extra = intent.getStringExtra(Strings.EXTRA_SESSION_KEY);
                // An empty session key, or no session, accepts events from any session. Otherwise
                // the event's key must match.
                if (activeSession != null && !activeSession.clientId.equals("")
                        && !activeSession.clientId.equals(extra)) {
                    return;
                }
                switch (i) {
                    case 20: {
                        hostKey = intent.getStringExtra(Strings.EXTRA_HOST_KEY);
                        hostKeyDialogListener = moduleHostKeyListener;
                        handleBackState();
                        String keyText = intent.getStringExtra(Strings.EXTRA_KEY_TEXT);
                        showNewHostKeyDialog(hostKey, keyText);
                        return;
                    }
                    case 30:
                        // headerHeight acts as a state here: 0 dismisses dialogs and unpauses the
                        // session, 2 shows the connection error, and any other value does nothing.
                        if (connectionState == 0) {
                            dismissAllDialogs();
                            if (activeSession != null)
                                activeSession.setPaused(false);
                            return;
                        }
                        if (connectionState == 2) {
                            handleBackState();
                            showConnectionError();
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
                        if (appliedState != 1)
                            return;
                        if (connectionState != 0) {
                            // headerHeight is cleared before the connection check, and a failing
                            // check stops here with it already 0.
                            connectionState = 0;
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
                                    applyState(appliedState);
                                    return;
                                }
                            }
                            return;
                        }
                        Dialog dialog = cancelDialog;
                        if (dialog != null && dialog.isShowing()) {
                            cancelDialog.dismiss();
                        }
                        if (errorDialog != null) {
                            errorDialog.dismiss();
                            errorDialog = null;
                        }
                        if (requestedMode == 2)
                            return;
                        // With count 2 the room is fully reset and reinitialized instead of
                        // resumed.
                        if (linkResult == 2) {
                            handleBackState();
                            if (activeSession != null)
                                activeSession.setActive(false);
                            resetLoadState();
                            initializeRoom();
                            return;
                        }
                        setButtonState(1);
                        if (appliedState != 1)
                            return;
                        if (connectionState != 0) {
                            connectionState = 0;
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
                                updateItemLayouts();
                                isAnimating = true;
                                connectionState = 0;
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
                            handleControlIntent(intent);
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
                refreshAllViews();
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
                if (connectionState == 0) {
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
                showConnectionError();
            }
        };
    }

    /**
     * Returns the page to the disconnected state. When the room manager's Demo opened the page
     * (startup state 5), the page leaves for the app's start instead, with no transfer receiver.
     */
    public void reinitialize() {
        mode = 0;
        resetToOnline();
        handleBackState();
        hideOverlays();
        resetContent();
        screenWidth = 0;
        // headerHeight 1 keeps event 30 from acting until something sets it to 0 or 2.
        connectionState = 1;
        AppSettings.setSyncEnabled(false);
        rebuildNavigationMenu();
        if (bottomLayout != null)
            bottomLayout.removeAllViews();
        invalidateOptionsMenu();
        if (AppSettings.getStartupState() == 5) {
            exitToLauncher();
            return;
        }
        initStateReceiver();
        // When cached state exists, the launch-state extra is removed from launchIntent.
        if (AppSettings.hasCachedState()) {
            launchIntent.removeExtra(Strings.EXTRA_LAUNCH_STATE);
        }
        showConnectionScreen();
        refreshTitle();
    }
    public int layoutMode;
    public CustomAlertDialog errorDialog;
    public boolean firstStart = true;
    public int clickedViewId = 0;
    public Boolean layoutReady;
    public Boolean buildingLayout;
    public boolean menuVisible;
    public boolean navigationOpen;
    public boolean toolbarVisible;
    public boolean soundEnabled;
    public Lock viewLock;
    public FrameLayout overlayFrame;
    public int statusBarHeight;
    public View.OnTouchListener sliderTouchListener;
    public View.OnTouchListener buttonTouchListener;
    public int animFrameIndex;
    public long lastAnimTime;
    public boolean animationRunning;
    public boolean levelDragging;
    public int selectedPage;
    public int previousPage;

    /**
     * Acts only on a change from connectionState2. State 1 starts synchronizing unless the
     * activity is locked. State 2 shows an error only when connectionState is 1. Any other value
     * is only recorded.
     */
    public void applyState(int newState) {
        if (newState != this.appliedState) {
            if (newState != 1) {
                if (newState == 2) {
                    boolean wasConnected = this.requestedMode == 1;
                    if (wasConnected) {
                        boolean isConnected = ControlApplication.manager.getConnection().isConnected();
                        if (this.progressBar != null && this.progressBar.getVisibility() == View.VISIBLE) {
                            this.progressBar.setVisibility(View.INVISIBLE);
                        }
                        // Still connected while state 2 is reported shows the license error. When
                        // disconnected, an error view appears only when count is 2.
                        if (isConnected) {
                            showLicenseError();
                        } else if (this.linkResult == 2) {
                            if (this.isAnimating) {
                                showPanelOffline();
                            } else if (this.activeSession != null) {
                                showPrimaryOfflineError();
                            }
                        }
                    }
                }
            } else if (!this.isLocked) {
                this.isAnimating = false;
                markLocked();
                showSynchronizing();
            }
            // The new state is recorded even when nothing was shown, for example while locked, so
            // repeating the same value later is ignored.
            this.appliedState = newState;
        }
    }

    public void setButtonState(int result) {
        if (this.linkResult != result) {
            int newState = resolveStateForMode(this.requestedMode, result);
            // count must be stored before applyState runs, because applyState reads count to
            // choose between the offline views.
            this.linkResult = result;
            if (newState != this.appliedState) {
                applyState(newState);
            }
        }
    }

    /**
     * Returns false when isTouchOutside reports the touch outside the view. Otherwise it returns
     * whether the touch lands on the control.
     */
    public boolean isInsideView(View view, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        if (isOutsideTouch(view, event)) {
            return false;
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The pixels are copied before the drawing cache is disabled, because disabling it
        // releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);
        int localX = rawX - coordinates[0];
        int localY = rawY - coordinates[1];
        view.getLocalVisibleRect(new Rect());
        // getPixel throws for coordinates outside the bitmap, so the touch point is clamped into
        // the view. For example, on a 200 px wide view, x = 205 becomes 199 and x = -3 becomes 0.
        if (localX < 0) {
            localX = 0;
        }
        if (localY < 0) {
            localY = 0;
        }
        if (localX >= view.getWidth()) {
            localX = view.getWidth() - 1;
        }
        if (localY >= view.getHeight()) {
            localY = view.getHeight() - 1;
        }
        // A touch hits the control when it is locked or the touched pixel is not fully transparent.
        boolean withinBounds = findControl(view).isLocked() || (bitmap.getPixel(localX, localY) & 0xff000000) != 0;
        if (!withinBounds) {
            Rect bounds = new Rect();
            bounds.left = coordinates[0];
            bounds.top = coordinates[1];
            bounds.right = coordinates[0] + view.getWidth();
            bounds.bottom = coordinates[1] + view.getHeight();
            bounds.contains(rawX, rawY);
        }
        return withinBounds;
    }

    public void initializeRoom() {
        resetLoadState();
        hideOverlays();
        resetContent();
        // pageChanging is a Boolean object, set from construction, unboxed here. The resets above
        // still run when the method returns early.
        if (this.pageChanging) {
            return;
        }
        if (this.busy) {
            return;
        }
        HostSettings settings = getSettings();
        this.deviceName = settings.hostAddress;
        this.requestCode = 4522;
        this.pageName = settings.userName;
        this.currentFilePath = settings.password;
        this.selectedIndex = settings.layoutIndex;
        initTitles();
        this.connectionState = 2;
        this.connectState = 0;
        hideOverlays();
        resetContent();
        this.currentSubtitle = "";
        this.currentDescription = "";
        resetState();
        // The room's files come through the transfer receiver, which the live page made.
        broadcastManager.unregisterReceiver(messageReceiver);
        broadcastManager.registerReceiver(messageReceiver, receiverFilter);
        showRoomLoading();
        loadMedia(Strings.PROJECT_FILE);
    }

    public void animateFrame(ViewSlot slot, boolean force) {
        this.dataLock.lock();
        int index = slot.index;
        int frameCount = slot.bounds.length;
        long elapsed = (this.animDuration * slot.level);
        // A forced call samples the current uptime and always redraws. A normal call uses
        // createdTime and redraws only when the step moved.
        long backtrack = force ? SystemClock.uptimeMillis() : this.createdTime;
        // Frame number is elapsed time divided by the per-frame period, wrapped by the frame
        // count. For example, animDuration 100, level 2, 4 frames and time 1000 give 1000 / 200 =
        // 5, and 5 % 4 = 1. animDuration * level and bounds.length must both be non-zero, or the
        // division throws.
        int step = ((int) (backtrack / elapsed)) % frameCount;
        // Same formula one animDuration earlier. With the example above, 900 / 200 = 4 and 4 % 4 =
        // 0, so the frame changed from 0 to 1 and the view is redrawn.
        int prevStep = ((int) ((backtrack - this.animDuration) / elapsed)) % frameCount;
        // Java's remainder keeps the sign of the dividend, so a negative earlier step wraps to the
        // last frame.
        if (prevStep < 0) {
            prevStep = frameCount - 1;
        }
        int baseFrame = slot.attempts;
        int currentFrame = baseFrame;
        if (force) {
            if (step >= frameCount) {
                step = 0;
            }
            currentFrame = step;
            slot.attempts = currentFrame;
        } else if (step != prevStep) {
            currentFrame = step;
            if (step >= frameCount) {
                currentFrame = 0;
            }
        }
        if (currentFrame != slot.attempts || force) {
            findControl(slot.view);
            // Clamps the previous frame index so bounds[slot.attempts] stays in range if it points
            // past the current bounds.
            if (slot.attempts >= slot.bounds.length) {
                slot.attempts = slot.bounds.length - 1;
            }
            // While an ImageTransition is registered for this slot's index, the frame is not drawn
            // so the transition is not overwritten. attempts still advances, so the slot stays in
            // step.
            boolean canUpdate = animationMap.size() <= 0 || !animationMap.containsKey(index);
            if (canUpdate) {
                updateControl(slot, slot.bounds[currentFrame], slot.bounds[slot.attempts]);
            }
            slot.attempts = currentFrame;
        }
        this.dataLock.unlock();
    }

    public int resolveStateSlot(int mode, int state) {
        return 0;
    }

    public void showRoomLoading() {
        if (this.bottomLayout.getVisibility() != View.VISIBLE) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        this.contentContainer.removeAllViews();
        getSettings();
        this.hasOverlay = false;
        // The loading layout is inflated only when it is not already shown, so repeated calls do
        // not stack copies. The findViewById calls below rely on it being attached.
        if (this.bottomLayout.findViewById(R.id.layout_room_loading) == null) {
            View roomLoading = LayoutInflater.from(this).inflate(R.layout.room_loading, null);
            this.bottomLayout.removeAllViews();
            // -1 is MATCH_PARENT for both width and height.
            this.bottomLayout.addView(roomLoading, 0, new ViewGroup.LayoutParams(-1, -1));
        }
        this.roomLoadingView = (TextView) findViewById(R.id.RoomLoading);
        this.hintText = (TextView) findViewById(R.id.TapScreenToCancel);
        this.headerLayout = (LinearLayout) findViewById(R.id.LoadingBottomLayout);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        this.roomLoadingView.setText(R.string.connection_start_loading_room);
        this.hintText.setText(R.string.room_waiting_for_sync_lower);
        setLoadingDescriptions(getResources().getString(R.string.content_description_loading_room_tap_to_cancel));
        showLoadingViews();
    }

    public void applyControlUpdate(Intent incomingIntent) {
        // -1 is the default when the page id extra is absent, and such intents are ignored.
        int pageId = incomingIntent.getIntExtra(Strings.EXTRA_PAGE_ID, -1);
        if (pageId != -1) {
            List<String> controlIds = ControlApplication.getItemNames(pageId);
            int controlCount = controlIds.size();
            if (controlCount > 0) {
                for (int i = 0; i < controlCount; i++) {
                    ControlModel control = ControlApplication.findItem(controlIds.get(i));
                    if (control != null) {
                        List<ControlItem> items = control.items;
                        int updateType = incomingIntent.getIntExtra(Strings.EXTRA_STATE_MODE, 0);
                        int[] newArray = incomingIntent.getIntArrayExtra(Strings.EXTRA_STATE_IDS);
                        int stateCount = newArray != null ? newArray.length : 0;
                        int controlId = control.getUniqueId();
                        View view = createViewFor(control);
                        switch (control.type) {
                            case LightBar:
                                // Multi-state handling needs a non-zero mode and more than one id.
                                // Anything else falls back to a single state, which clears the
                                // pending layout and the active states.
                                boolean isMultiState = updateType != 0 && stateCount > 1;
                                if (isMultiState) {
                                    int[] stateIds = new int[stateCount];
                                    int itemCount = items.size();
                                    // Converts each incoming item id into the position of the
                                    // matching item. For example, items with ids 10, 20, 30 and
                                    // incoming ids 30, 10 give positions 2, 0. An unmatched id
                                    // leaves position 0, and if ids repeat, the last matching
                                    // position wins.
                                    for (int index = 0; index < stateCount; index++) {
                                        int itemId = newArray[index];
                                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                                            if (items.get(itemIndex).id == itemId) {
                                                stateIds[index] = itemIndex;
                                            }
                                        }
                                    }
                                    control.setActiveStates(updateType, stateIds);
                                    ControlModel.buildTitle(control);
                                    if (view != null && (view instanceof ImageView)) {
                                        view.setContentDescription(control.displayText);
                                        addViewSlot(controlId, view, updateType, stateIds);
                                        break;
                                    }
                                } else {
                                    // Level defaults to position 0 when no ids arrive or the first
                                    // id matches no item. The first match wins.
                                    int level = 0;
                                    if (newArray != null) {
                                        int itemCount = items.size();
                                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                                            if (items.get(itemIndex).id == newArray[0]) {
                                                level = itemIndex;
                                                break;
                                            }
                                        }
                                    }
                                    removeViewSlot(controlId);
                                    control.setActiveStates(0, null);
                                    control.endValue = level;
                                    control.startValue = control.initialStart;
                                    ControlModel.buildTitle(control);
                                    if (view != null && (view instanceof ImageView)) {
                                        loadSliderImage(control, (ImageView) view);
                                        view.setContentDescription(control.displayText);
                                        break;
                                    }
                                }
                                break;
                            // Unlike LightBar, buttons keep the incoming ids as they are, without
                            // mapping them to item positions.
                            case Button:
                                boolean isButtonMultiState = updateType != 0 && stateCount > 1;
                                if (isButtonMultiState) {
                                    int[] stateIds = new int[stateCount];
                                    for (int index = 0; index < stateCount; index++) {
                                        stateIds[index] = newArray[index];
                                    }
                                    control.setActiveStates(updateType, stateIds);
                                    if (view != null && (view instanceof Button)) {
                                        addViewSlot(controlId, view, updateType, stateIds);
                                        break;
                                    }
                                } else {
                                    removeViewSlot(controlId);
                                    control.setActiveStates(0, null);
                                    control.endValue = newArray != null ? newArray[0] : 0;
                                    control.startValue = control.initialStart;
                                    if (view != null && (view instanceof Button)) {
                                        updateButtonStyle(control, (Button) view);
                                        break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Mode 0 keeps only state 1. Mode 1 passes states 1 and 2 through. Modes 2 and 4 always give
     * 1. Any other mode or state gives 0.
     */
    public int resolveNextState(int mode, int state) {
        switch (mode) {
            case 0:
                return state == 1 ? 1 : 0;
            case 1:
                ControlApplication.manager.getConnection().isConnected();
                int index = getSettings().layoutIndex;
                if (state == 1) {
                    return 1;
                }
                if (state == 2) {
                    return 2;
                }
                return 0;
            case 2:
            case 4:
                return 1;
            default:
                return 0;
        }
    }

    public void showAuthenticationError() {
        View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageActivity.this.errorDialog.dismiss();
                PageActivity.this.errorDialog = null;
                view.getId();
            }
        };
        this.connectionState = 1;
        // The launch intent records that auto-connect is off and that loading failed.
        this.launchIntent.putExtra(Strings.EXTRA_AUTO_CONNECT, false);
        this.launchIntent.putExtra(Strings.EXTRA_LOAD_FAILED, true);
        showConnectionScreen();
        // Only one error dialog exists at a time. Its click listener sets the field back to null,
        // so a later error can create a new dialog.
        if (this.errorDialog == null) {
            String title = getResources().getString(R.string.authentication_error_title);
            String message = getResources().getString(R.string.authentication_load_error_message);
            String cancelText = getResources().getString(R.string.sftp_alert_cancel_button);
            this.errorDialog = new CustomAlertDialog(this.hostActivity, title, message, null, null, cancelText, dialogClickListener);
        }
    }

    /**
     * Enable sets both enabled and visible. Disable clears only enabled, and hide clears only
     * visible. Other actions change no flags but are still passed to the views.
     */
    public void updateControlsByAction(int pageId, String action) {
        List<String> controlIds = ControlApplication.getItemNames(pageId);
        int controlCount = controlIds.size();
        if (controlCount > 0) {
            for (int i = 0; i < controlCount; i++) {
                ControlModel control = ControlApplication.findItem(controlIds.get(i));
                if (control != null) {
                    if (action.equals(Strings.STATE_ENABLE)) {
                        control.isEnabled = true;
                        control.isVisible = true;
                    }
                    if (action.equals(Strings.STATE_DISABLE)) {
                        control.isEnabled = false;
                    }
                    if (action.equals(Strings.STATE_HIDE)) {
                        control.isVisible = false;
                    }
                    switch (control.type) {
                        case Button:
                        case Level:
                        case Label:
                        case SliderControl:
                            applyVisibilityState(action, createViewFor(control), control, false);
                            // Level and slider controls also update their linked and extra views.
                            // The linked view receives true only for sliders, while the extra view
                            // always receives true.
                            if (control.type == ControlModel.ControlType.Level || control.type == ControlModel.ControlType.SliderControl) {
                                if (control.leftPadding != 0) {
                                    applyVisibilityState(action, findPageView(control.pageId, control.leftPadding, control), control, control.type != ControlModel.ControlType.Level);
                                }
                                if (control.fillViewId != 0) {
                                    applyVisibilityState(action, findPageView(control.pageId, control.fillViewId, control), control, true);
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * displayMode 1 goes through resolveStateSlot, which returns 0 for every input. Only
     * displayMode 2 can produce a non-zero state.
     */
    public int resolveStateForMode(int mode, int state) {
        int currentmode = getSettings().displayMode;
        switch (currentmode) {
            case 1:
                return resolveStateSlot(mode, state);
            case 2:
                return resolveNextState(mode, state);
            default:
                return 0;
        }
    }

    public void showConfigurationError() {
        View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PageActivity.this.errorDialog != null) {
                    PageActivity.this.errorDialog.dismiss();
                    PageActivity.this.errorDialog = null;
                    view.getId();
                }
            }
        };
        this.launchIntent.putExtra(Strings.EXTRA_AUTO_CONNECT, false);
        this.launchIntent.putExtra(Strings.EXTRA_LOAD_FAILED, true);
        showConnectionScreen();
        if (this.errorDialog == null) {
            String title = getResources().getString(R.string.configuration_error_title);
            String message = getResources().getString(R.string.configuration_error_message);
            String cancelText = getResources().getString(R.string.ok_button_text);
            this.errorDialog = new CustomAlertDialog(this.hostActivity, title, message, null, null, cancelText, dialogClickListener);
        }
    }

    public void handleHostVerificationIntent(Intent incomingIntent) {
        int pageId = incomingIntent.getIntExtra(Strings.EXTRA_PAGE_ID, -1);
        if (pageId != -1) {
            String action = incomingIntent.getStringExtra(Strings.EXTRA_CONTROL_STATE);
            // Only enable, disable and hide are acted on. The state extra must be present whenever
            // a page id is, since equals is called on it.
            if (action.equals(Strings.STATE_ENABLE) || action.equals(Strings.STATE_DISABLE) || action.equals(Strings.STATE_HIDE)) {
                updateControlsByAction(pageId, action);
            }
        }
    }

    public void deleteRecursively(File fileOrDirectory) {
        // listFiles returns null for a plain file or when the directory cannot be read, which ends
        // the recursion.
        File[] fileList = fileOrDirectory.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (File pathname : fileList) {
                deleteRecursively(pathname);
            }
        }
    }

    public void showLoadingViews() {
        if (this.bottomLayout.getVisibility() != View.VISIBLE) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        if (this.overlayContainer.getVisibility() != View.VISIBLE) {
            this.overlayContainer.setVisibility(View.VISIBLE);
        }
        if (this.bottomPanel.getVisibility() != View.VISIBLE) {
            this.bottomPanel.setVisibility(View.VISIBLE);
        }
        // Content is set to GONE rather than INVISIBLE, so it takes no space while the loading
        // views show. Touches on the overlay and the bottom panel go to overlayTouchListener.
        if (this.contentContainer.getVisibility() != View.GONE) {
            this.contentContainer.setVisibility(View.GONE);
        }
        this.overlayContainer.setOnTouchListener(this.overlayTouchListener);
        this.bottomPanel.setOnTouchListener(this.overlayTouchListener);
        this.hasResumed = true;
        invalidateOptionsMenu();
    }

    public void handleButtonActionIntent(Intent incomingIntent) {
        int pageId = incomingIntent.getIntExtra(Strings.EXTRA_PAGE_ID, -1);
        if (pageId != -1) {
            String action = incomingIntent.getStringExtra(Strings.EXTRA_CONTROL_STATE);
            // Only enable and disable apply. The enabled flag is set on every control of the page,
            // but only button and slider views are updated.
            if (action.equals(Strings.STATE_ENABLE) || action.equals(Strings.STATE_DISABLE)) {
                List<String> controlIds = ControlApplication.getItemNames(pageId);
                int controlCount = controlIds.size();
                if (controlCount > 0) {
                    for (int i = 0; i < controlCount; i++) {
                        ControlModel control = ControlApplication.findItem(controlIds.get(i));
                        if (control == null) {
                            continue;
                        }
                        control.isEnabled = action.equals(Strings.STATE_ENABLE);
                        switch (control.type) {
                            case Button:
                            case SliderControl:
                                applyEnabledState(action, createViewFor(control), control);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    public void scrollToSelectedItem() {
        int position = ControlApplication.displayHelper.getPendingScrollIndex();
        // A negative index means no scroll is pending. The first child of navigationView must be a
        // RecyclerView with a LinearLayoutManager.
        if (position >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) this.navigationView.getChildAt(0)).getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition() - 1;
            // Scrolls only when the position is before firstVisibleItem or at or after
            // lastVisibleItem.
            if (position < firstVisibleItem || position >= lastVisibleItem) {
                layoutManager.scrollToPositionWithOffset(position, 0);
                layoutManager.requestLayout();
            }
            invalidateOptionsMenu();
        }
    }

    public boolean buildRoomView() {
        System.currentTimeMillis();
        // Building is flagged for the duration so that initializeRoom returns early. Touches on
        // the container are detached until the new page is in place.
        this.pageChanging = Boolean.TRUE;
        this.contentContainer.removeAllViews();
        this.contentContainer.setOnTouchListener(null);
        try {
            this.contentView = createPageLayout();
        } catch (OutOfMemoryError e) {
            this.frameByName = new HashMap<>();
            this.imageByTag = new HashMap<>();
            ControlApplication.recycleBitmaps();
            System.gc();
            this.contentView = createPageLayout();
        }
        if (this.contentView == null) {
            return false;
        }
        updateDateTimeViews();
        this.contentContainer.addView(this.contentView, (FrameLayout.LayoutParams) this.contentView.getLayoutParams());
        updateSessionState();
        this.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageActivity.this.clickedViewId = view.getId();
                if (PageActivity.this.clickedViewId == R.id.host_verification_accept_button) {
                    PageActivity.this.promptDialog.dismiss();
                } else if (PageActivity.this.clickedViewId == R.id.host_verification_reject_button) {
                    PageActivity.this.promptDialog.dismiss();
                    PageActivity.this.showConnectionScreen();
                }
                // The pending host key is cleared after any click on a dialog button, not only
                // accept or reject.
                PageActivity.this.hostKey = null;
            }
        };
        setupPageControls();
        loadIndexList();
        refreshAllViews();
        this.pageChanging = Boolean.FALSE;
        this.contentContainer.setOnTouchListener(this.pinchTouchListener);
        System.currentTimeMillis();
        return true;
    }

    public void handleLevelIntent(Intent incomingIntent) {
        int pageId = incomingIntent.getIntExtra(Strings.EXTRA_PAGE_ID, -1);
        if (pageId != -1) {
            int levelValue = incomingIntent.getIntExtra(Strings.EXTRA_LEVEL_VALUE, -1);
            String action = incomingIntent.getStringExtra(Strings.EXTRA_LEVEL_ACTION);
            String displayText = incomingIntent.getStringExtra(Strings.EXTRA_LEVEL_TEXT);
            List<String> controlIds = ControlApplication.getItemNames(pageId);
            int controlCount = controlIds.size();
            if (controlCount > 0) {
                for (int i = 0; i < controlCount; i++) {
                    ControlModel control = ControlApplication.findItem(controlIds.get(i));
                    if (control != null && control.type == ControlModel.ControlType.Level) {
                        // The hide action hides every control on the page. It is re-applied once
                        // per Level control found.
                        if (action != null && action.equals(Strings.LEVEL_ACTION_HIDE)) {
                            updateControlsByAction(pageId, Strings.STATE_HIDE);
                        }
                        // Only levels from 0 to 100 are stored. The default -1 means the extra is
                        // absent and leaves pageIndex unchanged.
                        if (levelValue >= 0 && levelValue <= 100) {
                            control.pageIndex = levelValue;
                        }
                        if (displayText != null && !displayText.isEmpty()) {
                            applyLevelText(incomingIntent);
                        }
                        View view = createViewFor(control);
                        if (view != null && (view instanceof ImageView)) {
                            // Controls with an active state or an expression only get their
                            // content description refreshed. Others are redrawn from their state.
                            if (control.hasActiveState() || control.hasExpression()) {
                                updateContentDescription((ImageView) view, control);
                            } else {
                                updateLevelView((ImageView) view, control);
                            }
                        }
                    }
                }
            }
        }
    }
    public ActionBar actionBarHolder;
    public int pageTotal;
    public LinearLayout listLayout;
    public final String pageTag = Strings.PAGE_TAG;
    public int connectionStatus;
    public int activeCursor;
    public Boolean scaleBlocked;
    public boolean spinning;
    public int actionBarHeight;
    public View.OnTouchListener barTouchListener;
    public boolean isCalibrating;
    public boolean pinchActive;
    public boolean isLandscape;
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
        showConnectionScreen();
        connectionStatus = 1;
        // Only creates the dialog when none is held, so repeated offline events leave the first
        // dialog in place.
        if (activeDialog == null) {
            String title = getResources().getString(R.string.primary_touchpanel_offline_error_title);
            String message = getResources()
                    .getString(R.string.primary_touchpanel_offline_error_message);
            String okText = getResources().getString(R.string.ok_button_text);
            activeDialog = new CustomAlertDialog(hostActivity, title, message, null, null, okText, dismissListener);
        }
    }

    /**
     * Updates every Level control bound to the intent's control id. An id of -1 means the extra
     * was absent, and nothing is done.
     */
    public void applyLevelAction(Intent intent) {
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
                    removeViewSlot(bindingId);
                    updateLevelView((ImageView) view, control);
                } else if (action.equals(Strings.LEVEL_ACTION_START)) {
                    // Starting marks two active states, indices 0 and 1, and registers them as
                    // pending for this binding. Stopping clears both.
                    int[] indices = {0, 1};
                    control.setActiveStates(2, indices);
                    addViewSlot(bindingId, view, 2, indices);
                    updateContentDescription((ImageView) view, control);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterMessageReceiver(){
        super.onPause();
        if (!this.returnedFromSettings) {
            this.broadcastManager.unregisterReceiver(this.messageReceiver);
        }
    }

    public void refreshTitle() {
        String titleText = AppSettings.getTitleText();
        TextView view = titleView;
        if (view != null) {
            view.setText(titleText);
        }
        getSupportActionBar().setSubtitle(null);
    }

    /**
     * Updates every slider bound to the intent's control id. If the intent also carries a level
     * action, the level path is run as well.
     */
    public void applySliderUpdates(Intent intent) {
        int uniqueId = intent.getIntExtra(Strings.EXTRA_CONTROL_ID, -1);
        if (uniqueId == -1) { return; }

        int sliderValue = intent.getIntExtra(Strings.EXTRA_SLIDER_VALUE, -1);
        String sliderText = intent.getStringExtra(Strings.EXTRA_SLIDER_TEXT);
        String levelAction = intent.getStringExtra(Strings.EXTRA_LEVEL_ACTION);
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

            if (null != levelAction && !levelAction.isEmpty()) {
                // This passes the whole intent, so the level update repeats once for each matching
                // slider control.
                applyLevelAction(intent);
            }

            View view = createViewFor(control);
            if (view != null && view instanceof ImageView) {
                // Sliders with an active state or an expression only get their description
                // refreshed. Otherwise the image is moved, unless the control is active, and its
                // level drawable is redrawn.
                if (!control.hasActiveState() && !control.hasExpression()) {
                    ImageView imageView = (ImageView) view;
                    if (!control.is_active) {
                        positionView(imageView, control);
                    }
                    updateLevelImage(control);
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
        // Timers are cancelled before the page is cleared, so no new timer task starts during
        // teardown.
        stopTimers();
        pageState = 1;
        clearPage();
        overridePendingTransition(0, 0);
        finishPage();
        invalidateOptionsMenu();
    }

    /**
     * The RoomLoading view is looked up once and reused on later calls.
     */
    public void showSynchronizing() {
        showLoadingViews();
        if (roomLoadingView == null) {
            roomLoadingView = (TextView) findViewById(R.id.RoomLoading);
        }
        roomLoadingView.setText(R.string.room_synchronizing_upper);
        setLoadingDescriptions(getResources().getString(R.string.content_description_synchronizing_tap_to_cancel));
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
                case LightBar:
                case Button: {
                    List<ControlItem> itemList = control.items;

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
                    removeViewSlot(bindingId);

                    switch (type) {

                        case LightBar: {
                            // Falls back to "1" when no list item carries the received state
                            String value = "1";
                            ControlItem item;
                            // On a match, the received state, which is an item id, is replaced by
                            // that item's position in the list. Example: ids [10, 20, 30] with
                            // state 20 give index 1. With no match, selectedIndex keeps the raw
                            // state.
                            for (int j = 0; j < itemList.size(); j++) {
                                item = itemList.get(j);
                                if (item.id == layoutIndex) {
                                    value = item.displayText;
                                    layoutIndex = j;
                                    break;
                                }
                            }

                            control.setActiveStates(0, null);
                            control.caption = value;
                            control.endValue = layoutIndex;
                            if (view != null) {
                                loadSliderImage(control, (ImageView) view);
                            }

                            ControlModel.buildTitle(control);
                            if (view != null) {
                                view.setContentDescription(control.displayText);
                            }
                            continue;
                        }

                        case Button: {
                            Button btn = (Button) view;
                            control.setActiveStates(0, null);
                            control.endValue = layoutIndex;
                            // The displayed state is taken from the target state once the
                            // selection is confirmed.
                            control.startValue = control.initialStart;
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
        resetLoadState();
        handleBackState();
        launchIntent.putExtra(Strings.EXTRA_CONNECTED, false);
        launchIntent.putExtra(Strings.EXTRA_DISCONNECTED, true);
        showConnectionScreen();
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

                        layoutLock.lock();
                        boolean loaded = loadResourcePackage(payload);
                        layoutLock.unlock();

                        if (hidden) {
                            return Strings.RESULT_CANCELLED;

                        } else if (!loaded) {

                            return Strings.RESULT_OPEN_FAILED;

                        }

                        return Strings.RESULT_OPEN_DONE;

                    case 1:

                        layoutLock.lock();
                        boolean projectRead = loadSecondaryPanel(payload);
                        layoutLock.unlock();

                        if (hidden) {
                            return Strings.RESULT_CANCELLED;
                        } else if (!projectRead) {

                            return Strings.RESULT_IMPORT_FAILED;


                        }

                        return Strings.RESULT_IMPORT_DONE;

                    case 2:

                        layoutLock.lock();
                        boolean imported = loadPrimaryPanel(payload);
                        layoutLock.unlock();

                        if (hidden) {
                            return Strings.RESULT_CANCELLED;
                        } else if (!imported) {
                            return Strings.RESULT_PROJECT_FAILED;
                        }

                        break;

                    case 3:

                        layoutLock.lock();
                        boolean useSuccess = selectAlternatePath(payload);
                        layoutLock.unlock();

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
                        requestedMode = 4;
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
                        layoutLock.lock();
                        boolean importSuccess = selectResourcePath(payload);
                        layoutLock.unlock();

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!importSuccess) return Strings.RESULT_OPEN_FAILED;

                        return Strings.RESULT_OPEN_DONE;

                    case 1:
                        layoutLock.lock();
                        boolean loadSuccess = loadSecondaryPanel(payload);
                        layoutLock.unlock();

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!loadSuccess) return Strings.RESULT_IMPORT_FAILED;

                        return Strings.RESULT_IMPORT_DONE;


                    case 2:
                        layoutLock.lock();
                        // success is a local of the method shared across steps; each step that
                        // reports it sets it.
                        success = loadPrimaryPanel(payload);
                        layoutLock.unlock();

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!success) return Strings.RESULT_PROJECT_FAILED;
                        break;

                    case 3:
                        layoutLock.lock();
                        boolean relevantSuccess = selectAlternatePath(payload);
                        layoutLock.unlock();

                        if (exitFlag) return Strings.RESULT_CANCELLED;

                        if (!relevantSuccess) return Strings.RESULT_ALTERNATE_FAILED;

                        return Strings.RESULT_ALTERNATE_DONE;

                    case 12:
                        layoutLock.lock();
                        List<String> resources = loadResourceList(payload);
                        layoutLock.unlock();
                        success = resources.size() > 0;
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

                    Runnable setup = new Runnable() {
                        @Override
                        public void run() {
                            copyStateToDevice();
                            // initPageOnce receives one less than DeviceIdProvider.count.
                            columns = DeviceIdProvider.count - 1;
                            initPageOnce(columns);
                        }
                    };
                    // When paused, release runs and the state is copied to the device two seconds
                    // later, without holding up the UI thread.
                    if (isPaused) {
                        release();
                        new Handler().postDelayed(setup, 2000L);
                    } else {
                        setup.run();
                    }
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

    public class BrightnessScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public BrightnessScaleListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Both Boolean fields are unboxed here; the constructor sets them. Once a switch sets
            // controlsLocked, later events are ignored until something clears it.
            if (controlsLocked) return true;
            if (pageChanging) return true;
            // The gesture flag blocks re-entry while one event is still being handled. It is
            // cleared on every path that gets past the guards.
            if (PageActivity.isGestureActive(PageActivity.this)) return true;

            Button button = pressedButton;
            // Pinching is ignored while a button is being held down.
            if (button != null && button.isPressed()) return true;
            PageActivity.setGestureActive(PageActivity.this, true);

            PageActivity.multiplyPinchScale(PageActivity.this, detector.getScaleFactor());
            boolean isDarkMode = AppSettings.isZoomedOut();
            // Same 0.75 and 1.25 thresholds as the zoom listener, applied to the pinch scale. A
            // switch also runs a connection check.
            if (PageActivity.getPinchScale(PageActivity.this) < 0.75f) {
                if (!isDarkMode) {
                    controlsLocked = Boolean.TRUE;

                    AppSettings.setZoomedOut(true);
                    PageActivity.runConnectionCheck(PageActivity.this);
                }
            } else if (PageActivity.getPinchScale(PageActivity.this) > 1.25f && isDarkMode) {
                controlsLocked = Boolean.TRUE;

                AppSettings.setZoomedOut(false);
                PageActivity.runConnectionCheck(PageActivity.this);
            }
            PageActivity.setGestureActive(PageActivity.this, false);
            return true;
        }


    }

    /**
     * The panel of the selected room that the page shows.
     */
    public HostSettings getSettings() {
        return getRoom().getHost(selectedIndex);
    }

    public HostSettings demoRoom;

    /**
     * The room the page shows: in demo mode (mode 1) the demo room that ships with the app, read
     * once.
     */
    public RoomInfo getRoom() {
        if (mode != 1) {
            return ControlApplication.displayHelper.getCurrentRoom();
        }
        if (demoRoom == null) {
            RoomCollection demo = new RoomCollection();
            try {
                demo.importJson(AddRoomActivity.readStream(getAssets().open(AppStrings.DemoVtlpRoomsPath)));
                demoRoom = demo.get(0);
            } catch (IOException e) {
                // The demo room ships with the app.
            }
        }
        return new RoomInfo(demoRoom);
    }

    /**
     * Ends a pinch on the content: the next one starts from 1 again.
     */
    public void endPinch() {
        setPinchScale(this, 1.0F);
    }

    /**
     * The drawer's choice becomes the panel the page shows.
     */
    public void applyMenuSelection() {
        selectedIndex = AppSettings.getSelectedHostIndex();
    }

    /**
     * Loads the chosen panel in place of the page shown.
     */
    public void rebuildPage() {
        initializeRoom();
    }

    /**
     * Marks the drawer row of the panel shown.
     */
    public void updateDrawerMenu() {
        MenuItem item = navigationView.getMenu().findItem(AppSettings.getSelectedHostIndex());
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * 0 when the navigation bar lies below the content, 1 when it stands beside it.
     */
    public int getNavigationBarPosition() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
    }

    /**
     * One blink step: the frame clock moves on and every animated control shows its frame.
     */
    public void onBlink() {
        createdTime = lastFrameTime = SystemClock.uptimeMillis();
        for (ViewSlot slot : new ArrayList<>(controlSnapshots.values())) {
            animateFrame(slot, false);
        }
    }

    /**
     * Cancels the page's timers.
     */
    public void stopTimers() {
        for (Timer timer : new Timer[]{pollTimer, blinkTimer, refreshTimer, buttonRepeatTimer, encoderTimer, clockTimer}) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }
        pollTimer = blinkTimer = refreshTimer = buttonRepeatTimer = encoderTimer = clockTimer = null;
    }

    /**
     * Drops the actions still waiting to run.
     */
    public void stopHandler() {
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears what one load of the room counted and queued.
     */
    public void resetLoadState() {
        cancelAllTransfers();
        connectState = 0;
        retryCount = 0;
        retryAttempts = 0;
        errorCount = 0;
        pageNames.clear();
        pageIds.clear();
        pageHistory.clear();
        historyEntries.clear();
    }

    /**
     * Stops loading and the session, back to the room that is not connected.
     */
    public void resetToOnline() {
        cancelAllTransfers();
        if (activeSession != null) {
            release();
            // The session's link is let go, so the next session's link report synchronises the page.
            linkResult = appliedState = 0;
        }
        connected = false;
        connectionState = 1;
    }

    /**
     * After a page could not be built: the disconnected screen, which connects again when the
     * settings say so.
     */
    public void handleLoadFailure() {
        if (connectionState == 0) {
            connectionState = 1;
            showConnectionScreen();
        }
    }

    /**
     * Applies a zoom or scale change to the page shown.
     */
    public void updateSessionState() {
        if (connectionState == 0 && contentView != null && !pageChanging) {
            reloadLayouts();
        }
    }

    /**
     * The first layout pass gives the real sizes: the bars are measured again and the page shown
     * is rebuilt for them.
     */
    public void updateLayoutAfterLoad() {
        updateBarSizes();
        updateSessionState();
    }

    /**
     * The page's controls start their timers once it is built.
     */
    public void setupPageControls() {
        startTimers();
        startTickTimer();
    }

    public void refreshOnResume() {
        syncKeepScreenOn();
        if (connectionState == 0) {
            refreshAllViews();
        }
    }

    /**
     * A connection is up or down: the menu and the screen-on setting follow it.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        ControlApplication.connected = connected;
        invalidateOptionsMenu();
        syncKeepScreenOn();
    }

    /**
     * Logs in through the session for the profile's login; there must be a session to log in
     * through.
     */
    public boolean login(String credentials) {
        if (activeSession == null) {
            return false;
        }
        ConnectionProfile profile = getActiveProfile();
        activeSession.setUsingDefaults(profile.password.equals(profile.defaultPassword));
        return true;
    }

    /**
     * The loaded room is the one the session shows: its start page, shared with the session.
     */
    public void copyStateToDevice() {
        ResourcePackage pkg = ControlApplication.getPrimaryPackage();
        pkg.currentId = pkg.startPageId;
        AppSettings.setCurrentPage(pkg.startPageId);
        ControlApplication.manager.getSession().resources = pkg;
    }

    /**
     * Opens the device session with the id kind of the given index; the page follows the
     * session's events from then on.
     */
    public void initPageOnce(int index) {
        isPaused = true;
        openSession(deviceName, index);
    }

    /**
     * The loaded project starts its session.
     */
    public void setupController() {
        copyStateToDevice();
        initPageOnce(columns = DeviceIdProvider.count - 1);
    }

    /**
     * The page follows the session again.
     */
    public void resumeSession() {
        isPaused = true;
        if (activeSession != null) {
            activeSession.setPaused(false);
        }
    }

    /**
     * A press runs the control's press actions, a release its release actions.
     */
    public void onControlPressChanged(ControlModel control, Boolean pressed) {
        refreshItems(control, pressed);
    }

    public void sendButtonAction(ControlAction action) {
        if (activeSession != null) {
            activeSession.sendSwitch(action.controlId & 0xFFFF, true);
            activeSession.sendSwitch(action.controlId & 0xFFFF, false);
        }
    }

    /**
     * A toggle sends the state the control is not in.
     */
    public void sendToggleAction(ControlAction action) {
        if (activeSession != null) {
            activeSession.sendSwitch(action.controlId & 0xFFFF, action.value == 0);
        }
    }

    public void reportEvent(int controlId, String event) {
        if (activeSession != null && controlId != -1) {
            activeSession.sendLevel(controlId & 0xFFFF, event, 0);
        }
    }

    public void sendAction(String action) {
        broadcastManager.sendBroadcast(new Intent(action));
    }

    /**
     * A level's text on its image.
     */
    public void setImageStatus(ControlModel control, ImageView view, String text) {
        control.displayText = text;
        if (view != null) {
            view.setContentDescription(text);
        }
    }

    /**
     * Plays the media file the intent names.
     */
    public void updateMedia(Intent intent) {
        String file = intent.getStringExtra(Strings.KEY_NAME);
        if (file != null) {
            openByName(file, 0, 0);
        }
    }

    public void handleClockIntent(Intent intent) {
        clockOffset = intent.getLongExtra(Strings.KEY_CLOCK_OFFSET, 0L);
        updateDateTimeViews();
    }

    public void handleDialogIntent(Intent intent) {
        showMessageDialog(intent.getStringExtra(Strings.ExtraText), intent.getStringExtra(Strings.ExtraMessage));
    }

    public void showNotification(String text) {
        if (text != null) {
            announce(text);
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A message from the controller: type 2 in a dialog, any other type shown briefly, or for
     * long when a duration is given.
     */
    public void showMessage(String text, int type, int duration) {
        if (text == null) {
            return;
        }
        if (type == 2) {
            showMessageDialog(getResources().getString(R.string.app_name), text);
        } else {
            Toast.makeText(this, text, duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public void showStartupMessage() {
        showMessageDialog(getResources().getString(R.string.configuration_error_title),
                getResources().getString(R.string.startup_message));
    }

    public void showSendError(String name) {
        showMessageDialog(getResources().getString(R.string.connection_error_title),
                String.format(getResources().getString(R.string.send_error_message), name));
    }

    public void showRemoteError(String name) {
        showMessageDialog(getResources().getString(R.string.connection_error_title),
                String.format(getResources().getString(R.string.remote_error_message), name));
    }

    /**
     * One message at a time, closed by its OK button.
     */
    public void showMessageDialog(String title, String message) {
        if (errorDialog == null) {
            errorDialog = new CustomAlertDialog(hostActivity, title, message, null, null,
                    getResources().getString(R.string.ok_button_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissAllDialogs();
                        }
                    });
        }
    }

    public void dismissAllDialogs() {
        for (Dialog dialog : new Dialog[]{activeDialog, errorDialog, promptDialog, cancelDialog}) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        activeDialog = null;
        errorDialog = null;
        promptDialog = null;
    }

    public void dismissPopup() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    /**
     * Back from settings, a dialog left open closes; a page asked to exit finishes.
     */
    public void closeDialogAndFinish() {
        dismissPopup();
        if (exitRequested) {
            finish();
        }
    }

    public void finishPage() {
        finish();
    }

    /**
     * The room manager, through the PIN prompt when a PIN is set; the prompt's result 17 opens it.
     */
    public void showRoomManager() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (AppSettings.isPinManagerEnabled()) {
            intent.setClassName(Strings.PACKAGE_NAME, Strings.PACKAGE_NAME + "." + AppStrings.PinManagerActivityName);
            startActivityForResult(intent, 17);
        } else {
            intent.setClassName(Strings.PACKAGE_NAME, Strings.PACKAGE_NAME + "." + Strings.ROOM_CLASS_NAME);
            startActivity(intent);
        }
    }

    /**
     * Demo mode: the live session ends and the demo screen shows, from which a tap opens the room
     * through the transfer receiver, made here when the page started in demo mode.
     */
    public void resetLayout() {
        mode = 1;
        if (messageReceiver == null) {
            initStateReceiver();
        }
        resetToOnline();
        showDemoScreen();
    }

    /**
     * Reads the layout read into defaultPath as the page's layout.
     */
    public void applyLayout() {
        try {
            ControlApplication.setPrimaryPackage(new PackageLoader(this).load(defaultPath));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestAudioFocus() {
        AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        hasAudioFocus = manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Starts loading the room, with the host key the controller gave.
     */
    public void startConnection(String key, int timeout) {
        hostKey = key;
        initializeRoom();
    }

    public void loadMonitors() {
        imageByTag.clear();
        fadingImages.clear();
    }

    /**
     * While the resources load, the controls take no touches.
     */
    public void disableControls() {
        controlsLocked = Boolean.TRUE;
    }

    public void clearButtonStates() {
        for (ControlModel control : ControlApplication.getPrimaryPackage().controls.values()) {
            if (control.type == ControlModel.ControlType.Button) {
                control.setActiveStates(0, null);
                control.endValue = control.initialEnd;
                control.startValue = control.initialStart;
            }
        }
    }

    public void clearKnobStates() {
        for (ControlModel control : ControlApplication.getPrimaryPackage().controls.values()) {
            if (control.type == ControlModel.ControlType.EncoderKnob) {
                control.setActiveStates(0, null);
            }
        }
    }

    public void clearTextStates() {
        for (ControlModel control : ControlApplication.getPrimaryPackage().controls.values()) {
            if (control.type == ControlModel.ControlType.Label && !control.hasOverride) {
                control.displayText = control.caption;
            }
        }
    }

    /**
     * Files of a new download start from an empty list.
     */
    public void prepareDownload() {
        cancelAllTransfers();
        historyEntries.clear();
    }

    // Reconnecting after the network or the controller went away.

    public void onConnectivityLost() {
        if (connectionState == 0 && !reconnecting) {
            reconnecting = true;
            lastReconnectAttempt = SystemClock.uptimeMillis();
            release();
            // The panel's link is down, so the next session's link report synchronises the page.
            linkResult = appliedState = 0;
            // The offline notice is written on the loading screen, which the page may have let go.
            showRoomLoading();
            showPanelOffline();
            // Clearing the page stopped the ticks, which count down to the next attempt.
            startTickTimer();
        }
    }

    /**
     * One attempt per loss: the room loads again, and a failure shows as any failed load does.
     */
    public void attemptReconnect() {
        stopReconnect();
        initializeRoom();
    }

    public void endReconnect(boolean cancelled) {
        reconnecting = false;
        offlineShown = false;
        if (cancelled) {
            cancelAllTransfers();
        }
    }

    public void stopReconnect() {
        endReconnect(false);
    }

    public void cancelReconnect() {
        reconnectRequested = false;
        endReconnect(true);
    }

    public void onConnecting() {
        showRoomLoading();
    }

    /**
     * A synchronisation that did not finish: the page waits for the next one.
     */
    public void resetSync() {
        syncPending = false;
        awaitingConfirm = false;
        isLocked = false;
    }

    /**
     * Reads a change of the screen out to an accessibility service.
     */
    public void announce(String text) {
        getWindow().getDecorView().announceForAccessibility(text);
    }

    /**
     * The synchronised page comes out from behind the status screens, with its controls in their
     * states.
     */
    public void refreshContent() {
        hideOverlays();
        refreshAllViews();
    }
}
