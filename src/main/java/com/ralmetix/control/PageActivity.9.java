package com.ralmetix.control;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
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

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import unnamed.AppDialog;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.CardItem;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.CustomAlertDialog;
import unnamed.DrawerToggle;
import unnamed.HostSettings;
import unnamed.KeyFile;
import unnamed.ListItem;
import unnamed.ListItem2;
import unnamed.LocalBroadcaster;
import unnamed.NavigationBarUtils;
import unnamed.ResourceHandler;
import unnamed.ResourcePackage;
import unnamed.ServiceBase;
import unnamed.Strings;

public class PageActivity extends BaseActivity {
    public String deviceName;
    public int pageIndex;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public int actionCode;
    public LocalBroadcaster receiverManager;
    public DrawerLayout drawerLayout;
    public Button pressedButton;
    public CustomAlertDialog activeDialog2;
    public int buttonStyle;
    public View.OnClickListener clickListener;
    public ViewGroup mainContainer;
    public ViewGroup popupContainer;
    public ViewGroup editContainer;
    public AppDialog appDialog;
    public LinearLayout editPanel;
    public Timer updateTimer;
    public ViewGroup contentGroup;
    public Timer idleTimer;
    public ServiceBase activeSession;
    public Timer retryTimer;
    public Timer pollTimer;
    public LocalBroadcaster broadcastManager;
    public Timer reconnectTimer;
    public BroadcastReceiver headsetReceiver;
    public boolean hasResumed;
    public Timer feedbackTimer;
    public long lastTouchTime;
    public ScaleGestureDetector scaleDetector;
    public BaseActivity hostActivity;
    public ScaleGestureDetector zoomDetector;
    public Intent launchIntent;
    public boolean fullScreen = true;
    public boolean isSliding = false;
    public final Context context = this;
    public int selectedIndex = -1;
    public List<KeyFile> historyEntries = new ArrayList<>();
    public boolean isBusy = false;
    public int activeIndex = 0;
    public final IntentFilter actionFilter = new IntentFilter(Strings.ACTION_FILTER);
    public float scaleFactor = 1.0F;
    public final String extraKeyPage = Strings.EXTRA_PAGE_KEY;
    public int selectedItemIndex;
    public int headerHeight;
    public int pageState;
    public List<String> indexNames;
    public List<Integer> pendingIds;
    public List<Integer> indexList2;
    public int activeSlotCount;
    public Boolean pageClosed;
    public int contentHeight;
    public boolean isAnimating;
    public boolean overlaysShown;
    public boolean awaitingConfirm;
    public boolean readOnly;
    public FrameLayout rootLayout;
    public int columns;
    public int buttonSpacing;
    public int textSizeUnit;
    public float cellScaleX;
    public float cellScaleY;
    public float wheelScale;
    public int dpOffset;
    public View.OnTouchListener touchListener;
    public ArrayList<MediaPlayer> mediaPlayers;
    public boolean fullScreenPaused;
    public float dragX;
    public float dragY;
    public float dimAlpha;
    public String currentSubtitle;
    public ControlModel activeSlider;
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
                            if (isTouchOutside(view, event)) {
                                view.getId();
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
     * Copies a control's type, unique id and hidden flag at construction, and is stored as a view
     * tag so touch lookup can read the type without the model.
     */
    public class ControlSnapshot {
        public boolean enabled = true;
        public ControlModel.ControlType type;
        public int controlId;
        public boolean flagged;

        public ControlSnapshot(ControlModel control) {
            type = control.type;
            controlId = control.getUniqueId();
            flagged = control.hiddenFlag;
        }
    }

    public class RectOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // The outer fields are read each time the outline is requested, so changed values
            // apply on the next outline update.
            outline.setRect(outlineLeft, outlineTop, outlineRight, outlineBottom);
        }
    }

    /**
     * Measures a fixed 500 ms window from construction using uptimeMillis, which is not affected
     * by wall clock changes.
     */
    public class ProgressTimer {
        public String label = Strings.DEFAULT_LABEL;
        public int controlId;
        public ImageView icon;
        public long startTime;

        /**
         * The ImageView argument is stored in icon and the String argument in label.
         */
        public ProgressTimer(ControlModel control, ImageView caption, String icon) {
            controlId = control.getUniqueId();
            this.icon = caption;
            label = icon;
            startTime = SystemClock.uptimeMillis();
        }

        public boolean isExpired() {
            long duration = (SystemClock.uptimeMillis() - startTime);
            return (duration >= 500L);
        }

        public int progressPercent() {
            long elapsedTime = (SystemClock.uptimeMillis() - startTime);
            // Scales elapsed time to the 500 ms window. For example, 250 ms gives 50, and anything
            // at or past 500 ms is capped at 100.
            int percent = (int) ((elapsedTime * 100L) / 500L);
            return percent > 100 ? 100 : percent;
        }
    }

    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true is required for the detector to deliver onScale events for this
            // gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous event, and returning true below makes the
            // detector measure from this event, so multiplying builds the total zoom.
            multiplyZoomScale(PageActivity.this, detector.getScaleFactor());

            final boolean isZoomLocked = AppSettings.isZoomLocked();
            // Hysteresis: the lock is set below 0.75 and cleared above 1.25, and nothing changes
            // between them, so small pinches do not flip it back and forth.
            if (getZoomScale(PageActivity.this) < 0.75f) {
                if (!isZoomLocked) {
                    AppSettings.setZoomLocked(true);
                } else {
                    return true;
                }
            } else if (getZoomScale(PageActivity.this) > 1.25f) {
                if (isZoomLocked) {
                    AppSettings.setZoomLocked(false);
                } else {
                    return true;
                }
            } else {
                return true;
            }

            // Only reached when the lock flag has just flipped.
            PageActivity.this.updateSessionState();
            return true;
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector only tracks the rest of a gesture if onDown reports the down event
            // as handled.
            return true;
        }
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
     * Rebuilds indexList2 from indexNames and drops pending ids. Every name must parse as an int
     * or parseInt throws NumberFormatException.
     */
    public void restoreSelection() {
        pendingIds.clear();
        indexList2.clear();

        for (String i : indexNames) {
            int index = Integer.parseInt(i);
            indexList2.add(index);
        }

        applySelectionChanges();
    }

    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // A state of 0 means unplugged; a missing extra reads as -1 and is ignored.
                boolean headsetUnplugged = intent.getIntExtra(Strings.EXTRA_STATE, -1) == 0;
                if (headsetUnplugged) {
                    applyOverlayFlag(PageActivity.this, true);
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                applyOverlayFlag(PageActivity.this, true);
            }
        }
    }

    public final void loadSliderImage(ControlModel control, ImageView outputView) {

        if (outputView == null) {
            return;
        }

        List<ListItem2> items = control.items;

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
            HashMap<String, ListItem> items = ControlApplication.getPrimaryPackage().listItems;
            String key = Integer.toString(id);
            isHidden = !indexNames.contains(key);
            ListItem item = items.get(key);
            item.selected = Boolean.TRUE;
            // Duration is in seconds. For example, 5 at uptime 10000 ms expires at 15000; 0 means
            // no expiry.
            item.expiresAt = duration != 0 ? SystemClock.uptimeMillis() + (duration * 1000) : 0L;
            // Kept free of duplicates.
            if (!pendingIds.contains(id)) pendingIds.add(id);
            if (indexList2.contains(id)) {
                // Removing by position found with indexOf avoids List.remove(int), which would
                // treat the id itself as a position.
                int index = indexList2.indexOf(id);
                indexList2.remove(index);
            }
            // selecting a grouped item deselects the other members of its group
            if (item.grouped) {
                for (Integer member : ControlApplication.primaryPackage.groups.get(item.groupId)) {
                    int index = member;
                    ListItem it = items.get(Integer.toString(index));
                    // The selected item itself stays selected; every other member is cleared and
                    // queued in indexList2 once.
                    if (id == it.id) continue;
                    it.selected = Boolean.FALSE;
                    if (!indexList2.contains(index)) {
                        indexList2.add(index);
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

        ListItem2 activeState = model.getStateOrLast(firstIndex);
        ListItem2 state2 = model.getStateOrFirst(secondIndex);

        // If either state cannot be resolved, the button is left unchanged.
        if (activeState != null && state2 != null) {
            context.getResources();
            String activeImageKey = activeState.imageKey;
            String imageKey = state2.imageKey;

            // In a non-default mode the pressed look falls back to the released state.
            if (model.defaultMode != ControlModel.modeDefault) {
                activeState = state2;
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
                defaultImage = loadBitmap(activeImageKey, model.pageId, false);
            }

            StateListDrawable stateDrawable = new StateListDrawable();

            // Caption styling follows the state matching the current pressed state.
            ListItem2 currentState = alternate.isPressed() ? activeState : state2;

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
                        state2.colorValue,
                        activeState.colorValue,
                        activeState.colorValue,
                        state2.colorValue,
                };

                ColorStateList stateList = new ColorStateList(states, colors);
                alternate.setTextColor(stateList);

                int[] alignmentCodes = ControlModel.alignmentCodes;
                int alignmentCode = currentState.alignment;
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

                    alternate.setPaintFlags(currentState.font.style.strike.booleanValue()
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
        initToolbar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.transparent));
        DrawerToggle drawerToggle = new DrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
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
                    PageActivity.getDrawerLayout(PageActivity.this).openDrawer(8388611);
                }
            }, 200L);
            AppSettings.setDrawerShown(true);
        }
    }

    public CardItem resolveDescriptor(HostSettings session) {
        String sessionName = session.name;

        ArrayList<String> urlList = ControlApplication.sessionState.getPaths();
        ArrayList<String> nameList = ControlApplication.sessionState.getNames();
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
            control.isActive = false;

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
                PageActivity.this.sendSliderUpdate();
            }
        };
        // Seconds become milliseconds and are truncated to int. For example, 0.25 s gives a 250 ms
        // period.
        int interval = (int) (ControlApplication.project.getConfiguration().getDevice().getSliderTimings()
                .get(control.pageId).intervalSeconds * 1000.0F);
        // A negative interval starts no timer, but the control still becomes the active slider.
        if (interval >= 0) {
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
            NavigationBarUtils.hideNavigationBar(hostActivity);
        }
    }

    public void showConnectionError() {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomAlertDialog dialog = PageActivity.this.activeDialog2;
                if (dialog != null) {
                    dialog.dismiss();
                    PageActivity.this.activeDialog2 = null;

                    // Only the middle button opens the room manager; the other buttons just
                    // dismiss.
                    if (view.getId() == R.id.generic_message_middle_button) {
                        PageActivity.this.openRoomManager();
                    }
                }
            }
        };

        // The launch intent extras are set before the disconnected state is shown.
        headerHeight = 1;

        launchIntent.putExtra(Strings.EXTRA_SKIP_RECONNECT, false);
        launchIntent.putExtra(Strings.EXTRA_SHOW_ERROR, true);

        showDisconnectedState();

        // At most one error dialog exists at a time; a repeat call reuses it.
        if (activeDialog2 == null) {
            String title = getResources().getString(R.string.connection_error_title);
            String message = getResources().getString(R.string.connection_error_message);
            String buttonTitle2 = getResources().getString(R.string.sftp_alert_room_manager_button);
            String buttonTitle3 = getResources().getString(R.string.sftp_alert_cancel_button);
            activeDialog2 = new CustomAlertDialog(hostActivity, title, message, null, buttonTitle2, buttonTitle3, listener);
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
        int delay = (int) (ControlApplication.project.getConfiguration().getDevice().getSliderTimings()
                .get(control.pageId).snapDelaySeconds * 1000.0F);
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
        if (popupContainer.getVisibility() != View.GONE) {
            popupContainer.setVisibility(View.GONE);
        }
        if (editContainer.getVisibility() != View.GONE) {
            editContainer.setVisibility(View.GONE);
        }
        if (editPanel.getVisibility() != View.GONE) {
            editPanel.setVisibility(View.GONE);
        }
        // Hiding the overlays always brings the main container back.
        if (mainContainer.getVisibility() != View.VISIBLE) {
            mainContainer.setVisibility(View.VISIBLE);
        }
        editContainer.setOnTouchListener(null);
        editPanel.setOnTouchListener(null);
        overlaysShown = false;
        // Rebuilds the options menu so it reflects overlaysShown being false.
        invalidateOptionsMenu();
    }

    public void closePage() {
        if (pageClosed) {
            return;
        }
        // Timers are cancelled before the session is saved and the page cleared, so no new timer
        // task starts during teardown.
        cancelIdleTimer();
        cancelUpdateTimer();
        cancelRetryTimer();
        cancelReconnectTimer();
        pageState = 1;
        ControlApplication.settings.setPageExited(true);
        saveSession();
        ViewGroup container = popupContainer;
        if (container != null) {
            container.removeAllViews();
        }
        clearPage();
        finishPage();
        invalidateOptionsMenu();
    }

    public void clearControlStates() {
        clearButtonStates();
        clearKnobStates();
        clearTextStates();
        clearSliderStates();
    }
}
