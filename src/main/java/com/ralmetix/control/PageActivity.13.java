package com.ralmetix.control;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import unnamed.AppDialog;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.ControlSession;
import unnamed.CustomAlertDialog;
import unnamed.HostSettings;
import unnamed.StateItem;
import unnamed.Strings;

public class PageActivity extends BaseActivity {
    public String deviceName;
    public int requestCode;
    public String pageName;
    public String currentFilePath;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public AppDialog activeDialog;
    public int layoutMode;
    public double scaleValue;
    public CustomAlertDialog errorDialog;
    public View.OnClickListener backClickListener;
    public View contentView;
    public ViewGroup contentContainer;
    public ViewGroup bottomLayout;
    public ViewGroup overlayContainer;
    public AppDialog adapter;
    public LinearLayout bottomPanel;
    public ViewGroup pageContainer;
    public ControlSession activeSession;
    public Timer refreshTimer;
    public ScaleGestureDetector scaleDetector;
    public BaseActivity hostActivity;
    public AudioManager audioManager;
    public Intent launchIntent;
    public HeadsetReceiver headsetReceiver;
    public FrameLayout rootFrame;
    public long lastEventTime;
    public ProgressBar progressBar;
    public boolean firstStart = true;
    public TextView roomLoadingView = null;
    public TextView hintText = null;
    public LinearLayout headerLayout = null;
    public int connectState = 0;
    public int selectedIndex = -1;
    public boolean awaitingConfirm = false;
    public String hostKey = null;
    public int clickedViewId = 0;
    public boolean busy = false;
    public final String extraKeyRoom = Strings.EXTRA_ROOM;
    public final String extraKeyStatus = Strings.EXTRA_STATUS;
    public final String extraKeyLevel = Strings.EXTRA_LEVEL;
    public final String extraKeyPage = Strings.EXTRA_PAGE;
    public final String argsExtraKey = Strings.EXTRA_ARGS;
    public int connectionState2;
    public int headerHeight;
    public int connectionState;
    public int count;
    public View.OnTouchListener touchListener;
    public float downX;
    public View.OnTouchListener overlayTouchListener;
    public HashMap<String, FrameLayout> frameByName;
    public List<Integer> pendingIds;
    public HashMap<Long, ImageView> imageByTag;
    public Lock dataLock;
    public HashMap<Integer, ImageTransition> animationMap;
    public Boolean layoutReady;
    public Boolean buildingLayout;
    public boolean isLocked;
    public boolean hasResumed;
    public boolean menuVisible;
    public boolean navigationOpen;
    public boolean toolbarVisible;
    public boolean isAnimating;
    public boolean soundEnabled;
    public Lock viewLock;
    public FrameLayout overlayFrame;
    public int screenWidth;
    public int screenHeight;
    public long loadStartTime;
    public int offsetX;
    public int offsetY;
    public int pageWidth;
    public int pageHeight;
    public int statusBarHeight;
    public View.OnTouchListener sliderTouchListener;
    public View.OnTouchListener buttonTouchListener;
    public ArrayList<MediaPlayer> mediaPlayers;
    public boolean audioPaused;
    public int animDuration;
    public int animFrameIndex;
    public long lastAnimTime;
    public boolean animationRunning;
    public boolean levelDragging;
    public long createdTime;
    public boolean hasOverlay;
    public int selectedPage;
    public int previousPage;
    public boolean layoutDirty;
    public String currentSubtitle;
    public String currentDescription;

    /**
     * Values are copied from the control when the snapshot is built, so later changes to the
     * control are not reflected.
     */
    public class ControlSnapshot {
        public ControlModel.ControlType type;
        public boolean flagged = true;
        public boolean enabled;
        public int controlId;

        public ControlSnapshot(ControlModel control) {
            this.type = control.type;
            this.controlId = control.getControlId();
            this.enabled = control.active;
        }
    }

    public class ClipOutlineProvider extends ViewOutlineProvider {
        public ClipOutlineProvider() {
        }

        /**
         * Reads the clip fields each time the outline is requested, so new values apply once the
         * outline is invalidated.
         */
        @Override
        public void getOutline(View view, Outline outline) {
            PageActivity activity = PageActivity.this;
            outline.setRect(activity.clipLeft, activity.clipTop, activity.clipRight, activity.clipBottom);
        }
    }

    // Transition of a control image that lasts 500 ms.
    public class ImageTransition {
        public String mode = Strings.DEFAULT_TRANSITION;
        public int controlId;
        public ImageView imageView;
        public long startTime;

        public ImageTransition(ControlModel control, ImageView imageView, String mode) {
            this.controlId = control.getControlId();
            this.imageView = imageView;
            this.mode = mode;
            this.startTime = SystemClock.uptimeMillis();
        }

        /**
         * Uses uptime, which does not advance during deep sleep, so a transition cannot finish
         * while the device sleeps.
         */
        public boolean isFinished() {
            return SystemClock.uptimeMillis() - this.startTime >= 500L;
        }

        /**
         * Percentage of the 500 ms elapsed, capped at 100. For example, 250 ms gives 250 * 100 /
         * 500 = 50.
         */
        public int getProgress() {
            int percent = (int) ((SystemClock.uptimeMillis() - this.startTime) * 100L / 500L);
            return percent > 100 ? 100 : percent;
        }
    }

    /**
     * Acts only on a change from connectionState2. State 1 starts synchronizing unless the
     * activity is locked. State 2 shows an error only when connectionState is 1. Any other value
     * is only recorded.
     */
    public void applyState(int newState) {
        if (newState != this.connectionState2) {
            if (newState != 1) {
                if (newState == 2) {
                    boolean wasConnected = this.connectionState == 1;
                    if (wasConnected) {
                        boolean isConnected = ControlApplication.manager.getConnection().isConnected();
                        if (this.progressBar != null && this.progressBar.getVisibility() == View.VISIBLE) {
                            this.progressBar.setVisibility(View.INVISIBLE);
                        }
                        // Still connected while state 2 is reported shows the license error. When
                        // disconnected, an error view appears only when count is 2.
                        if (isConnected) {
                            showLicenseError();
                        } else if (this.count == 2) {
                            if (this.isAnimating) {
                                showOffline();
                            } else if (this.activeSession != null) {
                                showOfflineError();
                            }
                        }
                    }
                }
            } else if (!this.isLocked) {
                this.isAnimating = false;
                prepareSynchronizing();
                showSynchronizing();
            }
            // The new state is recorded even when nothing was shown, for example while locked, so
            // repeating the same value later is ignored.
            this.connectionState2 = newState;
        }
    }

    public void setButtonState(int result) {
        if (this.count != result) {
            int newState = resolveStateForMode(this.connectionState, result);
            // count must be stored before applyState runs, because applyState reads count to
            // choose between the offline views.
            this.count = result;
            if (newState != this.connectionState2) {
                applyState(newState);
            }
        }
    }

    /**
     * Returns false when isTouchOutside reports the touch outside the view. Otherwise it returns
     * whether the touch lands on the control.
     */
    public boolean isOutsideTouch(View view, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        if (isTouchOutside(view, event)) {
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
        resetPageState();
        clearViews();
        resetContent();
        // buildingLayout is a Boolean object and must be non-null here, or unboxing throws. The
        // resets above still run when the method returns early.
        if (this.buildingLayout.booleanValue()) {
            return;
        }
        if (this.busy) {
            return;
        }
        HostSettings settings = getSettings();
        this.deviceName = settings.name;
        this.requestCode = 4522;
        this.pageName = settings.pageName;
        this.currentFilePath = settings.filePath;
        this.selectedIndex = settings.index;
        initTitles();
        this.headerHeight = 2;
        this.connectState = 0;
        clearViews();
        resetContent();
        this.currentSubtitle = "";
        this.currentDescription = "";
        resetState();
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
        applyLabelColors(getResources().getString(R.string.content_description_loading_room_tap_to_cancel));
        showLoadingViews();
    }

    public void applyControlUpdate(Intent incomingIntent) {
        // -1 is the default when the page id extra is absent, and such intents are ignored.
        int pageId = incomingIntent.getIntExtra(Strings.EXTRA_PAGE_ID, -1);
        if (pageId != -1) {
            List<String> controlIds = ControlApplication.getKeysForPage(pageId);
            int controlCount = controlIds.size();
            if (controlCount > 0) {
                for (int i = 0; i < controlCount; i++) {
                    ControlModel control = ControlApplication.findItem(controlIds.get(i));
                    if (control != null) {
                        List<StateItem> items = control.items;
                        int updateType = incomingIntent.getIntExtra(Strings.EXTRA_STATE_MODE, 0);
                        int[] newArray = incomingIntent.getIntArrayExtra(Strings.EXTRA_STATE_IDS);
                        int stateCount = newArray != null ? newArray.length : 0;
                        int controlId = control.getControlId();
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
                                            if (items.get(itemIndex).itemId == itemId) {
                                                stateIds[index] = itemIndex;
                                            }
                                        }
                                    }
                                    control.setActiveStates(updateType, stateIds);
                                    ControlModel.buildTitle(control);
                                    if (view != null && (view instanceof ImageView)) {
                                        view.setContentDescription(control.displayText);
                                        setPendingLayout(controlId, view, updateType, stateIds);
                                        break;
                                    }
                                } else {
                                    // Level defaults to position 0 when no ids arrive or the first
                                    // id matches no item. The first match wins.
                                    int level = 0;
                                    if (newArray != null) {
                                        int itemCount = items.size();
                                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                                            if (items.get(itemIndex).itemId == newArray[0]) {
                                                level = itemIndex;
                                                break;
                                            }
                                        }
                                    }
                                    removePending(controlId);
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
                                        setPendingLayout(controlId, view, updateType, stateIds);
                                        break;
                                    }
                                } else {
                                    removePending(controlId);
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
                int index = getSettings().lastIndex;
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
        this.headerHeight = 1;
        // The launch intent records that auto-connect is off and that loading failed.
        this.launchIntent.putExtra(Strings.EXTRA_AUTO_CONNECT, false);
        this.launchIntent.putExtra(Strings.EXTRA_LOAD_FAILED, true);
        showDisconnectedState();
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
        List<String> controlIds = ControlApplication.getKeysForPage(pageId);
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
                                if (control.linkedViewId != 0) {
                                    applyVisibilityState(action, findPageView(control.pageId, control.linkedViewId, control), control, control.type != ControlModel.ControlType.Level);
                                }
                                if (control.extraViewId != 0) {
                                    applyVisibilityState(action, findPageView(control.pageId, control.extraViewId, control), control, true);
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
        showDisconnectedState();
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
                List<String> controlIds = ControlApplication.getKeysForPage(pageId);
                int controlCount = controlIds.size();
                if (controlCount > 0) {
                    for (int i = 0; i < controlCount; i++) {
                        ControlModel control = ControlApplication.findItem(controlIds.get(i));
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
            int firstVisibleItem = layoutManager.V1();
            int lastVisibleItem = layoutManager.b2() - 1;
            // Scrolls only when the position is before firstVisibleItem or at or after
            // lastVisibleItem.
            if (position < firstVisibleItem || position >= lastVisibleItem) {
                layoutManager.E2(position, 0);
                layoutManager.t1();
            }
            invalidateOptionsMenu();
        }
    }

    public boolean buildRoomView() {
        System.currentTimeMillis();
        // Building is flagged for the duration so that initializeRoom returns early. Touches on
        // the container are detached until the new page is in place.
        this.buildingLayout = Boolean.TRUE;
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
                    PageActivity.this.adapter.dismiss();
                } else if (PageActivity.this.clickedViewId == R.id.host_verification_reject_button) {
                    PageActivity.this.adapter.dismiss();
                    PageActivity.this.showDisconnectedState();
                }
                // The pending host key is cleared after any click on a dialog button, not only
                // accept or reject.
                PageActivity.this.hostKey = null;
            }
        };
        setupPageControls();
        loadIndexList();
        refreshAllViews();
        this.buildingLayout = Boolean.FALSE;
        this.contentContainer.setOnTouchListener(this.touchListener);
        System.currentTimeMillis();
        return true;
    }

    public void handleLevelIntent(Intent incomingIntent) {
        int pageId = incomingIntent.getIntExtra(Strings.EXTRA_PAGE_ID, -1);
        if (pageId != -1) {
            int levelValue = incomingIntent.getIntExtra(Strings.EXTRA_LEVEL_VALUE, -1);
            String action = incomingIntent.getStringExtra(Strings.EXTRA_LEVEL_ACTION);
            String displayText = incomingIntent.getStringExtra(Strings.EXTRA_LEVEL_TEXT);
            List<String> controlIds = ControlApplication.getKeysForPage(pageId);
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
                            applyLevelUpdates(incomingIntent);
                        }
                        View view = createViewFor(control);
                        if (view != null && (view instanceof ImageView)) {
                            // Controls with an active state or an expression only get their
                            // content description refreshed. Others are redrawn from their state.
                            if (control.hasActiveState() || control.hasExpression()) {
                                updateContentDescription((ImageView) view, control);
                            } else {
                                updateViewState((ImageView) view, control);
                            }
                        }
                    }
                }
            }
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

    public class HeadsetReceiver extends BroadcastReceiver {
        public HeadsetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.HEADSET_PLUG")) {
                // An unplugged headset reports state 0. The default -1, used when the extra is
                // absent, does not trigger.
                if (intent.getIntExtra(Strings.EXTRA_HEADSET_STATE, -1) == 0) {
                    PageActivity.applyOverlayFlag(PageActivity.this, true);
                }
            } else if (action.equals("android.media.AUDIO_BECOMING_NOISY")) {
                PageActivity.applyOverlayFlag(PageActivity.this, true);
            }
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        public TapListener() {
        }

        /**
         * Returning true claims the gesture, so the detector keeps receiving the rest of its
         * events.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

}
