package com.ralmetix.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.ralmetix.control.util.Classes;
import com.google.android.material.navigation.NavigationView;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import unnamed.ActionBarHolder;
import unnamed.ActionNames;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.DisplaySettings;
import unnamed.ItemPanel;
import unnamed.ListItem;
import unnamed.LocalBroadcaster;
import unnamed.PageGestureHelper;
import unnamed.PageMessage;
import unnamed.ResourcePackage;
import unnamed.ServiceBase;
import unnamed.Session2;
import unnamed.Strings;

// Main page display activity
public class PageActivity extends BaseActivity {
    public String deviceName;                                                                   // name of the device we are connected to
    public String pageId;
    public NavigationView navigationView;
    public Toolbar toolbar;                                                                     // the ActionBar as Toolbar instance
    public TextView titleView;                                                                  // the Toolbar title TextView
    public int pageIndex;
    public LocalBroadcaster broadcastManager;                                                   // local broadcast manager
    public Button pressedButton;                                                                // the button tracked as being pressed
    public View contentView;                                                                    // template inflated view
    public View.OnClickListener clickListener;
    public ViewGroup contentGroup;
    public View.OnClickListener secondaryClickListener;
    public ViewGroup overlayGroup;
    public ViewGroup drawerGroup;
    public PageGestureHelper gestureHelper;
    public LinearLayout popupMenuLayout;
    public Timer pollTimer;
    public Timer refreshTimer;
    public ServiceBase activeSession;                                                           // active session for this activity
    public Timer hideTimer;
    public LocalBroadcaster receiverManager;                                                    // local broadcast listener
    public Timer retryTimer;
    public BroadcastReceiver headsetReceiver2;
    public ScaleGestureDetector scaleDetector;                                                  // pinch zoom onScale detector
    public ProgressBar progressBar;                                                             // showing connection progress
    public TextView roomLoadingView = null;                                                     // room loading label
    public LinearLayout headerLayout = null;                                                    // the title and page info header
    public final Context context = this;
    public int connectState = 0;
    public String hostKey = null;
    public boolean receiverRegistered = false;
    public boolean buildingLayouts = false;                                                     // set while layouts are being rebuilt
    public final String argsExtraKey = Strings.EXTRA_ARGS;                                      // the key for the main page display intent
    public int thisMode;
    public int exitMode;                                                                        // 0=pages exited; 1=page hidden
    public HashMap<String, FrameLayout> framesSet;                                              // all the frames currently being displayed
    public List<ListItem> fsList;
    public HashMap<Long, ImageView> imageByTag;                                                 // level and marker views by control address
    public HashMap<Long, ImageView> sliderSet;                                                  // fill views of dial controls by control address
    public Boolean hasLockOutCacheLayout;
    public Boolean hasDefaultCacheLayout;
    public Boolean hasFirstOnlyCacheLayout;
    public int layoutHeight;
    public boolean isLoaded;
    public boolean needsRefresh;
    public boolean isPageLoading;
    public boolean isFinished;
    public boolean isPaused;
    public Lock stateLock;                                                                      // monitor to manage page inflation state
    public FrameLayout mainLayout;                                                              // the root page layout
    public int screenWidth;
    public int screenHeight;
    public int pageWidth;
    public int pageHeight;
    public int contentWidth;
    public int xCoord;
    public int yCoord;
    public int sideOffset;
    public int actionBarSize;
    public float scaleFactor;
    public int rootLayoutHeight;
    public View.OnLayoutChangeListener layoutListener;
    public View.OnTouchListener touchListener2;
    public View.OnTouchListener markerTouchListener;
    public boolean ignoreSelection;
    public NavigationView.OnNavigationItemSelectedListener menuListener;
    public Rect hitRect;
    public int navBarHeight;
    public float zoomScale;

    // Identifies the control model a view was built for
    public class ControlSnapshot {
        public boolean active = true;
        public ControlModel.ControlType type;
        public int controlId;
        public boolean flagged;

        public ControlSnapshot(ControlModel ctl) {
            type = ctl.type;
            controlId = ctl.getUniqueId();
            flagged = ctl.hiddenFlag;
        }
    }

    public class ViewSlot {
        public int action = 0;
        public int level = 0;
        public int index;
        public View view;
        public int[] args;

        public ViewSlot(int index, View view, int action, int[] args) {
            this.index = index;
            this.view = view;
            this.args = args;
            this.action = action;
        }
    }

    // Tracks a level change that runs for 500 ms
    public class LevelAnimation {
        public String direction = Strings.DIRECTION_FORWARD;
        public int controlId;
        public ImageView view;
        public long startTime;

        public LevelAnimation(ControlModel ctl, ImageView view, String direction) {
            controlId = ctl.getUniqueId();
            this.view = view;
            this.direction = direction;
            startTime = SystemClock.uptimeMillis();
        }

        public boolean isDone() {
            return SystemClock.uptimeMillis() - startTime >= 500L;
        }

        // percentage of the animation time passed, at most 100
        public int getProgress() {
            // Elapsed time as a percentage of 500 ms, capped at 100; for example, 250 ms gives 50
            // and 600 ms gives 100.
            int percent = (int) ((SystemClock.uptimeMillis() - startTime) * 100L / 500L);
            return percent > 100 ? 100 : percent;
        }
    }

    // Mutes audio when the headset is unplugged or the audio becomes noisy
    public class HeadsetReceiver extends BroadcastReceiver {
        public HeadsetReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For HEADSET_PLUG, audio is muted only when the state extra is 0, meaning unplugged;
            // a missing extra reads as -1 and does not mute. Any other action mutes only if it is
            // AUDIO_BECOMING_NOISY.
            if (action.equals("android.intent.action.HEADSET_PLUG") ? intent.getIntExtra(Strings.STATE_KEY, -1) == 0
                    : action.equals("android.media.AUDIO_BECOMING_NOISY")) {
                PageActivity.setAudioMuted(PageActivity.this, true);
            }
        }
    }

    // Pinch zoom switches between the compact and the normal layout
    public class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public PinchListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom scale accumulates across scale events, so a slow pinch still crosses the
            // thresholds.
            PageActivity.multiplyZoomScale(PageActivity.this, detector.getScaleFactor());
            boolean compact = DisplaySettings.isCompactLayout();
            // Below 0.75 the page switches to compact, and above 1.25 it switches back. Between
            // the two, or when already in the target mode, nothing changes and there is no
            // relayout.
            if (PageActivity.getZoomScale(PageActivity.this) < 0.75F) {
                if (compact) {
                    return true;
                }
                DisplaySettings.setCompactLayout(true);
            } else {
                if (!(PageActivity.getZoomScale(PageActivity.this) > 1.25F) || !compact) {
                    return true;
                }
                DisplaySettings.setCompactLayout(false);
            }
            PageActivity.this.relayoutPage();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        public TapGestureListener() {}

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    public void applyLabelColors(String str) {                                                  // implement theme as defined by user req's
        setDescription((TextView) findViewById(R.id.RoomLoading), str);                     // the loading onscreen hint
        setDescription((TextView) findViewById(R.id.TapScreenToCancel), str);               // the loading onscreen hint
        setDescription((TextView) findViewById(R.id.RoomDisconnected), str);                // the disconnected label
        ProgressBar pb=findViewById(R.id.progressBar);                                          // the progress bar
        setDescription(headerLayout,str);                                                       // the title and page info panel
        setDescription((LinearLayout)findViewById(R.id.LoadingBottomLayout),str);
        setDescription((LinearLayout)findViewById(R.id.LoadingTopLayout),str);
        setDescription((LinearLayout)findViewById(R.id.DisconnectedBottomLayout),str);
    }
    public void stopHideTimer() {if (retryTimer !=null) {retryTimer.cancel(); retryTimer.purge(); retryTimer =null;}}

    public void addControlViews(Context c, FrameLayout frm, ControlModel ctl ) {
        ImageView lv1 = new ImageView(this);
        getResources();
        int gli = ctl.getUniqueId();
        ImageView lv2;

        switch (ctl.gaugeType){
            case MultistateLevel: {
                int n = ctl.items.size();
                // Maps the 0–100 value onto the item list. With 4 items, 50 gives index 2 and 100
                // gives 4, which is clamped to the last item, 3. The list needs at least one item.
                int idx = ctl.pageIndex * n / 100;
                int state = idx >= n ? n - 1 : idx;
                String str1 = ctl.items.get(state).imageName;
                FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(30, 40);
                // The bitmap is scaled by 1 only when the control lies within both half-limits
                // (positionY against sideOffset/2, positionX against actionBarSize/2); otherwise
                // it is scaled by 2.
                int multiplier = ctl.positionY <= sideOffset / 2 && ctl.positionX <= actionBarSize / 2 ? 1 : 2;
                BitmapDrawable bd = loadScaledBitmap(str1, ctl.pageId, ctl.hiddenFlag, multiplier);
                applyLayoutParams(frm, ctl, lay);
                lv2 = new ImageView(this);
                lv2.setLayoutParams(lay);
                lv2.setImageDrawable(bd);
                frm.addView(lv2);
                lv2.setId(gli);
                imageByTag.put(ctl.addressOffset, lv2);
                break;
            }
            case VolumeLED:
            case Gauge: {
                FrameLayout.LayoutParams lay3 = new FrameLayout.LayoutParams(30, 40);
                // Background image, named by the maximum value; the clipped fill above it is named
                // by the minimum.
                lv1.setImageDrawable(loadBitmap(Integer.toString(ctl.maximum), ctl.pageId, ctl.hiddenFlag));
                applyLayoutParams(frm,ctl, lay3);
                lv1.setLayoutParams(lay3);
                // leftPadding keeps the id of the background view, while the fill view takes the
                // control's unique id.
                lv1.setId(ctl.leftPadding = ControlModel.nextId());
                frm.addView(lv1);

                lv2 = new ImageView(this);
                ClipDrawable cd = makeClipDrawable(loadBitmap(Integer.toString(ctl.minimum), ctl.pageId, ctl.hiddenFlag),ctl.direction);
                FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(30, 40);
                applyLayoutParams(frm, ctl, lay);
                lv2.setLayoutParams(lay);
                lv2.setImageDrawable(cd);
                frm.addView(lv2);
                // The fill view is the one updated when the level changes, so its id and the
                // address mapping must point at it.
                ctl.levelViewId = gli;
                lv2.setId(gli);
                imageByTag.put(ctl.addressOffset, lv2);
                break;
            }
            case Slider: {
                FrameLayout.LayoutParams lay4 = new FrameLayout.LayoutParams(30, 40);
                lv1.setImageDrawable(loadBitmap(Integer.toString(ctl.maximum), ctl.pageId, ctl.hiddenFlag));
                applyLayoutParams(frm,ctl, lay4);
                lv1.setLayoutParams(lay4);
                lv1.setId(ctl.leftPadding = ControlModel.nextId());
                frm.addView(lv1);

                lv2 = new ImageView(this);
                // The marker image is named by stepSize and sits at width+sliderOffset and
                // height+sliderSpan.
                BitmapDrawable d = loadBitmap(Integer.toString(ctl.stepSize), ctl.pageId, ctl.hiddenFlag);
                FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(30, 40);
                lay.leftMargin = scaleXCoordinate(ctl.width +ctl.sliderOffset,0);
                lay.topMargin = toScreenY(ctl.height +ctl.sliderSpan,0);
                lay.width = scaleXCoordinate(ctl.sliderMarker,0);
                lay.height = scaleXCoordinate(ctl.zoneThreeLimit,0);
                lv2.setLayoutParams(lay);
                lv2.setImageDrawable(d);
                lv2.setId(gli);
                frm.addView(lv2);
                // place the marker at once, before the next layout pass
                (lv2).setX(lay.leftMargin);
                (lv2).setY(lay.topMargin);
                (lv2).setLeft(lay.leftMargin);
                (lv2).setTop(lay.topMargin);
                (lv2).setRight(lay.leftMargin+lay.width); (lv2).setBottom(lay.topMargin+lay.height);
                imageByTag.put(ctl.addressOffset, lv2);
                break;
            }
            default:
                lv2 = null;
                break;
        }
        // lv1 is hidden and given listeners in every case, but it is only added to the frame for
        // the Gauge, VolumeLED and Slider types.
        if (!ctl.isVisible)
        {  lv1.setVisibility(View.INVISIBLE);}
        if (lv2!=null)
        {
            // The tag stores only type, id and flag; findControl turns it back into the model.
            lv2.setTag(new ControlSnapshot(ctl));
            lv2.setLongClickable(false);
            if (!ctl.isVisible)
            {lv2.setVisibility(View.INVISIBLE);}
            updateContentDescription(lv2, ctl);
        }
        lv1.setLongClickable(false);
        lv1.setFocusableInTouchMode(true);
        lv1.setFocusable(true);
        lv1.setOnTouchListener(touchListener2);
        lv1.setTag(new ControlSnapshot(ctl));
        updateContentDescription(lv1,ctl);
    }


    /**Convert specific ControlModel value to screen pixel value.
     * @param dpValue  converting dp value.
     * @param xOffset offset added before rounding.
     * @return specific screen pixel value. */
    public int toScreenY(int dpValue, float  xOffset){
        return (int)(dpValue * scaleFactor + xOffset) + actionBarSize;
    }

    public BitmapDrawable loadBitmap( String bmpId, int extra, boolean shared){return loadScaledBitmap(bmpId,extra,shared,1);}

    public void sendRoomIntent(PageMessage msg){                                                // for switching rooms
        Intent rmIntent = new Intent(Strings.PAGE_ACTION);
        rmIntent.putExtra(Strings.REQUEST_KEY, ActionNames.ROOM_REQUEST);
        rmIntent.putExtra(Strings.ROOM_KEY, msg.roomId);
        rmIntent.putExtra(Strings.PAGE_KEY, msg.pageName);
        // Both values travel in one int array, with the action first and the value second.
        rmIntent.putExtra(Strings.ARGS_KEY, new int[]{msg.action, msg.value});
        handleIntent(rmIntent);                                                                 // parse the Intent
    }

    public void release() {
        // Tears down in order: the headset receiver, then the session, then the tunnel service.
        receiverManager.unregister(headsetReceiver2);
        if (receiverRegistered) {
            receiverRegistered = false;
        }
        if(activeSession!=null) {activeSession.close(); activeSession=null;}

        Classes.stopTunnelService(this);
    }

    public FrameLayout createPanel(ListItem name, ControlModel model ){
        return new ItemPanel(this, name,model).layout;}

    public void updateControl(ViewSlot slot, int n2, int setLevel ){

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
                ctl.tag=Integer.toString(n2);
                ctl.endValue=n2;
                loadSliderImage(ctl,level);
                break;
            case Button:
                Button button = (Button) v;
                applyButtonStyle(ctl,button, setLevel, n2);
                // Falls back to the first state when n2 has no state of its own.
                button.setTextColor(ctl.getStateOrFirst(n2).textColor);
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

    public void sendPowerIntent(PageMessage msg) {                                              // for power on/off
        Intent rmIntent = new Intent(Strings.PAGE_ACTION);
        rmIntent.putExtra(Strings.REQUEST_KEY, ActionNames.POWER_REQUEST);
        rmIntent.putExtra(Strings.ROOM_KEY, msg.roomId);
        rmIntent.putExtra(Strings.STATE_KEY, msg.value);                                        //  room power
        handleIntent(rmIntent);                                                                 // parse the Intent
    }

    public void handleBackState() {
        // Any exitMode other than 0 or 1 leaves the activity untouched.
        switch (exitMode){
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
        if (ControlApplication.isItemLoaded(ctl)) {
            // Loaded items open every frame in their group, keyed by popupOffsetX; otherwise only
            // the single item named by popupOffsetY is opened.
            for (Integer n : ControlApplication.primaryPackage.frameGroups.get(ctl.popupOffsetX)) {
                String str = Integer.toString(n.intValue());
                ListItem ls = ControlApplication.primaryPackage.itemsByName.get(str);
                // fsList stays free of duplicates.
                if (!fsList.contains(ls)) {
                    fsList.add(ls);
                }
                // hasDefaultCacheLayout must be non-null here because it is unboxed. While it is
                // TRUE, as during reloadLayouts, no frames are created or shown.
                if (!hasDefaultCacheLayout && ls.visible) {
                    FrameLayout frm2;
                    if (!framesSet.containsKey(str)) frm2 = getOrCreateItemLayout(ls);
                    else frm2 = framesSet.get(str);
                    if (frm2 != null) {
                        if (!ls.visible) {
                            frm2.setVisibility(View.INVISIBLE);
                            continue;
                        }
                        frm2.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            String str = Integer.toString(ctl.popupOffsetY);
            ListItem ls = ControlApplication.primaryPackage.itemsByName.get(str);
            if ( ls!=null && ls.visible) {
                if (!fsList.contains(ls)) fsList.add(ls);
                // Only a frame not yet in framesSet is positioned; existing frames keep their
                // place.
                if (!hasDefaultCacheLayout && !framesSet.containsKey(str)){
                    FrameLayout frm2 = getOrCreateItemLayout(ls);
                    // Half the width difference centres the frame. For example, 1080 against 1000
                    // shifts it 40 px right.
                    int deltaWidth=ControlApplication.screenWidth - screenWidth;
                    // The top inset is subtracted so that Y is measured from below the status bar.
                    int statusbarHeight = getTopInset();

                    frm2.setX(ctl.width + xCoord + (deltaWidth/2));
                    frm2.setY(ctl.height+ yCoord - statusbarHeight);

                    if (!ls.visible) {
                        frm2.setVisibility(View.INVISIBLE);
                    } else {
                        frm2.setVisibility(View.VISIBLE);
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
        populateNavigation();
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
        ImageView lv1 = new ImageView(this);
        getResources();
        // The marker view takes the unique id, and the fill view gets a fresh id kept in
        // fillViewId.
        int gli = ctl.getUniqueId();
        FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(30, 40);
        lv1.setImageDrawable(loadBitmap(Integer.toString(ctl.maximum), ctl.pageId, ctl.hiddenFlag));
        applyLayoutParams(frm, ctl, lay);
        lv1.setLayoutParams(lay);
        lv1.setId(ctl.leftPadding = ControlModel.nextId());
        frm.addView(lv1);
        // The background and the fill start at the same image level.
        lv1.setImageLevel(38);

        ImageView lv2 = new ImageView(this);
        ClipDrawable cd = makeClipDrawable(loadBitmap(Integer.toString(ctl.minimum), ctl.pageId, ctl.hiddenFlag), ctl.direction);
        FrameLayout.LayoutParams lay2 = new FrameLayout.LayoutParams(30, 40);
        applyLayoutParams(frm, ctl, lay2);
        lv2.setLayoutParams(lay2);
        lv2.setImageDrawable(cd);
        frm.addView(lv2);
        lv2.setId(ctl.fillViewId = ControlModel.nextId());
        lv2.setTag(new ControlSnapshot(ctl));
        lv2.setImageLevel(38);
        // The fill goes in sliderSet and the marker in imageByTag, both keyed by addressOffset.
        sliderSet.put(ctl.addressOffset, lv2);

        ImageView lv3 = new ImageView(this);
        BitmapDrawable d = loadBitmap(Integer.toString(ctl.stepSize), ctl.pageId, ctl.hiddenFlag);
        FrameLayout.LayoutParams lay3 = new FrameLayout.LayoutParams(30, 40);
        // The marker is centred on (width, height) by subtracting half its size; width 200 with
        // markerWidth 40 places its left edge at scaled 180.
        lay3.leftMargin = scaleXCoordinate(ctl.width - ctl.markerWidth / 2, 0.0F);
        lay3.topMargin = toScreenY(ctl.height - ctl.markerHeight / 2, 0.0F);
        lay3.width = scaleXCoordinate(ctl.markerWidth, 0.0F);
        lay3.height = scaleXCoordinate(ctl.markerHeight, 0.0F);
        lv3.setLayoutParams(lay3);
        lv3.setImageDrawable(d);
        lv3.setId(gli);
        frm.addView(lv3);
        // place the marker at once, before the next layout pass
        lv3.setX(lay3.leftMargin);
        lv3.setY(lay3.topMargin);
        lv3.setLeft(lay3.leftMargin);
        lv3.setTop(lay3.topMargin);
        lv3.setRight(lay3.leftMargin + lay3.width);
        lv3.setBottom(lay3.topMargin + lay3.height);
        imageByTag.put(ctl.addressOffset, lv3);
        if (!ctl.isVisible) {
            lv1.setVisibility(View.INVISIBLE);
        }
        lv3.setTag(new ControlSnapshot(ctl));
        if (!ctl.isVisible) {
            lv3.setVisibility(View.INVISIBLE);
        }
        updateContentDescription(lv3, ctl);
        if (!ctl.isVisible) {
            lv2.setVisibility(View.INVISIBLE);
        }
        // The background and the marker get separate touch listeners.
        lv1.setOnTouchListener(touchListener2);
        lv3.setOnTouchListener(markerTouchListener);
        lv1.setLongClickable(false);
        lv1.setFocusableInTouchMode(true);
        lv1.setFocusable(true);
        lv1.setTag(new ControlSnapshot(ctl));
        updateContentDescription(lv1, ctl);
    }

    public final void setupToolbar() {
        // titleView is looked up inside the toolbar, not the whole layout.
        titleView = (TextView) (toolbar = (Toolbar) findViewById(R.id.toolbar))
                .findViewById(R.id.title);
        setSupportToolbar(toolbar);
        ActionBarHolder actionBar = getSupportBar();
        actionBar.setHomeIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setHomeButtonShown(true);
        // The action bar title is cleared so only titleView shows text; refreshStatusText then
        // fills it.
        actionBar.setTitle(null);
        refreshStatusText();
        toolbar.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageActivity.this.onTitleClick(view);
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
                Session2 sess = ControlApplication.manager.currentSession();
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
        System.currentTimeMillis();
        buildingLayouts = true;
        // TRUE while building stops showLinkedPages from creating frames mid-build.
        hasDefaultCacheLayout = Boolean.TRUE;
        prepareLayouts();
        boolean built = buildLayouts();
        if (!built) {
            buildingLayouts = false;
            // On failure, all cache flags except the default one are reset, the disconnected view
            // is shown, and the activity exits or hides according to exitMode.
            hasFirstOnlyCacheLayout = hasLockOutCacheLayout = Boolean.FALSE;
            isLoaded = false;
            showProgress(false);
            showDisconnected();
            handleBackState();
            handleLoadFailure();
            return built;
        }
        // Controls are shown, and views refreshed, only when the page was already loaded.
        if (isLoaded) {
            isPaused = false;
            showControls();
            if (needsRefresh) {
                refreshViews();
            }
        }
        // The default flag is cleared only after a successful build.
        hasDefaultCacheLayout = Boolean.FALSE;
        buildingLayouts = false;
        hasLockOutCacheLayout = Boolean.FALSE;
        System.currentTimeMillis();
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
}
