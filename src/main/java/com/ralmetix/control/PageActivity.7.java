package com.ralmetix.control;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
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
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import unnamed.ActivityHelper;
import unnamed.AdConfig;
import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.EndpointPackage;
import unnamed.HostSettings;
import unnamed.KnobHandler;
import unnamed.ListItem;
import unnamed.LocalBroadcaster;
import unnamed.PageController;
import unnamed.ResourcePackage;
import unnamed.SizeInfo;
import unnamed.Strings;
import unnamed.ViewTag;

public class PageActivity extends BaseActivity {
    public double portraitScale;
    public String[] titles;
    public ActivityHelper activityHelper;
    public KnobHandler knobHandler;
    public FrameLayout overlayLayout;
    public LocalBroadcaster broadcastManager;
    public double scaleValue;
    public BroadcastReceiver headsetReceiver;
    public long lastEventTime;
    public IntentFilter receiverFilter;
    public DrawerLayout drawerLayout;
    public PageController pageController;
    public int activeItemIndex;
    public View.OnClickListener backClickListener;
    public View.OnClickListener clickListener;
    public Timer hideTimer;
    public ViewGroup bottomContainer;
    public Timer refreshTimer;
    public long loadStartTime;
    public ScaleGestureDetector scaleDetector;
    public FrameLayout contentLayer;
    public boolean handlerActive = false;
    public int orientation;
    public int lastOrientation;
    public int mode;
    public HashMap<String, FrameLayout> frameByName;
    public List<ListItem> listItems;
    public List<TextView> dateViews;
    public Boolean hasCachedLayout;
    public Boolean pendingRefresh;
    public boolean isFocused;
    public boolean isLocked;
    public FrameLayout rootLayout;
    public int screenWidth;
    public int screenHeight;
    public long clockOffset;
    public int frameHeight;
    public int frameWidth;
    public int skinPageWidth;
    public int skinPageHeight;
    public int defaultSkinPageWidth;
    public int defaultSkinPageHeight;
    public int frameMarginX;
    public int frameMarginY;
    public int baseX;
    public int baseY;
    public int outlineLeft;
    public int outlineTop;
    public int outlineRight;
    public int outlineBottom;
    public boolean keepOrientation;
    public int baseWidth;
    public int baseHeight;
    public int deltaX;
    public int deltaY;
    public int textSizeUnit;
    public float cellScaleX;
    public float cellScaleY;
    public float skinScaleX;
    public float skinScaleY;
    public int lastPageId;
    public View.OnLayoutChangeListener layoutListener;
    public View.OnTouchListener controlTouchListener;
    public View.OnTouchListener secondTouchListener;
    public ArrayList<MediaPlayer> mediaPlayers;
    public int animDuration;
    public boolean hasOverlay;
    public boolean simulateDevice;
    public boolean allowRotation;
    public float halfScaleX;
    public float halfScaleY;
    public boolean pageShown;
    public long lastUpdateTime;
    public int retryCount;

    /**
     * Values are copied from the control when the view is created and don't follow later changes
     * to it. enabled starts true.
     */
    public class ControlSnapshot {
        public boolean enabled = true;
        public ControlModel.ControlType type;
        public int controlId;
        public boolean flagged;

        public ControlSnapshot(ControlModel control) {
            type = control.type;
            controlId = control.getUniqueId();
            flagged = control.inFrame;
        }
    }

    /**
     * Reads the activity's outline fields each time the outline is requested. Changes to those
     * fields take effect the next time the outline is rebuilt.
     */
    public class RectOutlineProvider extends ViewOutlineProvider {
        public RectOutlineProvider() {}

        @Override
        public void getOutline(View view, Outline outline) {
            PageActivity activity = PageActivity.this;
            outline.setRect(activity.outlineLeft, activity.outlineTop, activity.outlineRight, activity.outlineBottom);
        }
    }

    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public PinchZoomListener() {}

        /**
         * Zoom mode has hysteresis. It switches to zoomed out below 0.75 and back only above 1.25,
         * and nothing changes between those values. The page is rebuilt only when the mode
         * actually flips.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            PageActivity.multiplyZoomScale(PageActivity.this, detector.getScaleFactor());
            boolean zoomedOut = AppSettings.isZoomedOut();
            if (PageActivity.getZoomScale(PageActivity.this) < 0.75F) {
                if (zoomedOut) {
                    return true;
                }
                AppSettings.setZoomedOut(true);
            } else {
                if (!(PageActivity.getZoomScale(PageActivity.this) > 1.25F) || !zoomedOut) {
                    return true;
                }
                AppSettings.setZoomedOut(false);
            }
            PageActivity.this.refreshPage();
            return true;
        }

        /**
         * Returning false here would make the detector ignore the rest of this gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        public TapListener() {}

        /**
         * GestureDetector delivers the later events of a gesture only when onDown returns true.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    /**
     * Creates the page layout, and the device frame behind it when one is shown.
     * @return The root ViewGroup containing the rendered page, or null if there is no page to show
     */
    public final ViewGroup createPageLayout() {
        System.currentTimeMillis();
        try {
            Resources resources = getResources();
            updateLayout();
            int visibleWidth = this.screenWidth;
            int visibleHeight = this.screenHeight;
            float screenRatio = (float) visibleWidth / visibleHeight;
            keepOrientation = true;
            EndpointPackage pkg = ControlApplication.getPrimaryPackage();
            // With no primary package the method returns null without touching rootLayout.
            if (pkg == null) {
                return null;
            }
            // Fall back to the start page when no page is selected
            if (pkg.currentPageId == -1) {
                pkg.currentPageId = pkg.startPageId;
            }
            ResourcePackage resPkg = ControlApplication.manager.getCurrentPackage();
            ResourcePackage.Panel.Skin skin = resPkg.getPanel().getSkin();
            EndpointPackage framePkg = ControlApplication.getSecondaryPackage();
            String key = Integer.toString(pkg.currentPageId);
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
                SizeInfo skinSize = skin.size;
                this.frameWidth = skinSize.width;
                this.frameHeight = skinSize.height;
                if (this.frameHeight > 0 && this.frameWidth > 0) {
                    visibleWidth = skin.getLayout().getScreenSize().width;
                    visibleHeight = skin.getLayout().getScreenSize().height;
                    sourceX = skin.getLayout().getScreenOrigin().x;
                    sourceY = skin.getLayout().getScreenOrigin().y;
                    System.currentTimeMillis();
                    skinDrawable = ControlApplication.loadDrawable(resources, 0, skin.getImage());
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
                outlineBottom = clipWidth * refHeight / refWidth;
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
            ViewTag frameTag = new ViewTag(Strings.frameLayerName, 0, 0, 0, 0, false);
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
            if (pkg.screenInfo.orientation == 0) {
                scaleValue = (double) pageWidth / designWidth;
            } else {
                scaleValue = (double) pageWidth / designHeight;
            }

            // Emptied on every rebuild, before the controls are added again.
            listItems.clear();

            // Create frame layout to contain the page
            this.overlayLayout = new FrameLayout(this);
            ViewTag pageTag = new ViewTag(Strings.pageLayerName, 0, 0, 0, 0, false);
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
                if (pkg.screenInfo.orientation == 1 && !keepOrientation) {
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
            System.currentTimeMillis();

            // Load the page background
            BitmapDrawable bitmapDrawable = loadBitmap(page.backgroundImage, 0, false);
            this.overlayLayout.setBackgroundDrawable(bitmapDrawable);
            System.currentTimeMillis();

            // Add the controls of the device frame
            if (showSkin) {
                if (framePkg != null) {
                    // Start page 0 is looked up under 65531 instead. If that key holds no page,
                    // the frame gets no controls.
                    String frameKey = Integer.toString(framePkg.startPageId);
                    String key2 = frameKey.equals("0") ? "65531" : frameKey;
                    AdConfig framePage = framePkg.pages.get(key2);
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
            System.currentTimeMillis();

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
        System.currentTimeMillis();
        return this.rootLayout;
    }

    /**
     * Scales by skinScaleY only, and the cast truncates. For example, 100 * 1.2 + 0.5 = 120.5
     * gives 120.
     */
    public final int scaleYCoordinate(int originalY, float offset) {
        return (int) (originalY * skinScaleY + offset);
    }

    /**
     * Searches the current page layer, a named frame, or the device frame layer, depending on the
     * page and the control. Returns null when nothing matches.
     */
    public View findPageView(long pageId, int viewId, ControlModel control) {
        long currentPageId = ControlApplication.getPrimaryPackage().currentPageId;
        View view = null;
        FrameLayout layout;
        if (currentPageId == pageId) {
            layout = overlayLayout;
            view = layout.findViewById(viewId);
        } else if (!control.inFrame) {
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
            EndpointPackage framePkg = ControlApplication.getSecondaryPackage();
            ResourcePackage resPkg = ControlApplication.manager.getCurrentPackage();
            if (framePkg != null && framePkg.currentPageId == control.objectId) {
                layout = contentLayer;
                view = layout.findViewById(viewId);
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
     * Mode 0 builds a new array. Mode 1 writes into the existing one, which must already hold at
     * least three entries. With no settings only titles[0] changes. titles[1] gets the raw host
     * path and titles[2] a copy with the separators replaced.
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
                broadcastManager.unregisterReceiver(headsetReceiver);
            default:
                if (handlerActive) {
                    KnobHandler handler = knobHandler;
                    if (handler != null) {
                        handler.release();
                        knobHandler = null;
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
            System.currentTimeMillis();
            int controlId = control.getUniqueId();

            // Process based on the ordinal of the control type
            switch (controlType.ordinal()) {
                case 7: {
                    Button button = createStyledButton(control);
                    if (button != null) {
                        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(30, 40);
                        applyLayoutParams(container, control, buttonParams);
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
                            setPendingLayout(controlId, button, activeState, control.getStateIndices());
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
                    addSliderViews(this, container, control);
                    break;
                case 6:
                    addControlGroup(container, control);
                    break;
                case 11: {
                    if (control.showsText) {
                        TextView textView = createTextView(this, control);
                        if (textView != null) {
                            textView.setTag(new ControlSnapshot(control));
                            textView.setContentDescription(control.displayText);

                            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(30, 40);
                            applyLayoutParams(container, control, textParams);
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
                            if (control.strikeFlag.booleanValue()) {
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
                            applyLayoutParams(container, control, imageParams);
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
                    addEmbeddedView(this, container, control);
                    break;
                case 8: {
                    TextView dateTextView = createTextView(this, control);
                    if (dateTextView != null) {
                        dateTextView.setContentDescription(control.displayText);
                        dateTextView.setTag(new ControlSnapshot(control));

                        FrameLayout.LayoutParams dateParams = new FrameLayout.LayoutParams(30, 40);
                        applyLayoutParams(container, control, dateParams);
                        dateTextView.setLayoutParams(dateParams);
                        dateTextView.setTextColor(control.color);

                        // Date text takes none of the caption styles used above. It is sized by
                        // scaleValue in textSizeUnit.
                        float dateTextSize = scaleValue((int) control.fontSize, control.inFrame);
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
                        applyLayoutParams(container, control, imageParams);
                        imageView.setLayoutParams(imageParams);
                        container.addView(imageView);

                        imageView.setId(controlId);
                        imageView.setLongClickable(false);

                        // Of these types, only LightBar is prepared before use.
                        if (controlType == ControlModel.ControlType.LightBar) {
                            ControlModel.prepareLightBar(control);
                        }

                        imageView.setContentDescription(control.displayText);
                        imageView.setTag(new ControlSnapshot(control));

                        // Set initial state
                        int activeState = control.getActiveState();
                        if (activeState != 0) {
                            setPendingLayout(controlId, imageView, activeState, control.getStateIndices());
                        }

                        imageView.setOnTouchListener(controlTouchListener);
                    }
                    break;
                }
                default:
                    continue;
            }

            System.currentTimeMillis();
        }
    }

    /**
     * Uses the page scale plus deltaX, which each layout resets to 0. For example, 100 at scale
     * 1.2 with offset 0.5 gives 120.
     */
    public int scaleXCoordinate(int originalX, float offset) {
        return (int) (originalX * cellScaleX + offset) + deltaX;
    }

    /**
     * Looks the view up with the control's objectId as the page id.
     */
    public View findElementView(ControlModel control) {
        int viewId = control.viewId;
        return findPageView(control.objectId, viewId, control);
    }
}
