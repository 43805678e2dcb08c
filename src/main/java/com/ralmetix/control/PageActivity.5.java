package com.ralmetix.control;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.ralmetix.control.util.Classes;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.ControlApplication;
import unnamed.AppSettings;
import unnamed.FileSyncClient;
import unnamed.ServiceBase;
import unnamed.ListItem;
import unnamed.NavigationBarUtils;
import unnamed.Strings;
import unnamed.DeviceServiceClient;
import unnamed.Session2;
import unnamed.HostSettings;
import unnamed.ExternalStorageHelper;
import unnamed.ScreenUtils;
import unnamed.LocalBroadcaster;
import unnamed.AppStrings;
import unnamed.BaseActivity;
import unnamed.KeyFile;
import unnamed.LayoutSpec;
import unnamed.ControlModel;
import unnamed.ScreenSize;
import unnamed.PageHelper;

public class PageActivity extends BaseActivity
{
   public String deviceName;
   public double scaleValue;
   public String[] extraArgs;
   public FrameLayout rootLayout;
   public int gridRows;
   public int dragEndIndex;
   public int lastPage;
   public long lastTapTime;
   public LocalBroadcaster broadcastManager;
   public double portraitScale;
   public BroadcastReceiver headsetReceiver;
   public DrawerLayout drawerLayout;
   public Button pressedButton;
   public int buttonSize;
   public ViewGroup bottomLayout;
   public PageHelper pageHelper;
   public LinearLayout bottomPanel;
   public Timer hideTimer;
   public Timer pollTimer;
   public ServiceBase activeSession;
   public Timer refreshTimer;
   public LocalBroadcaster receiverManager;
   public BroadcastReceiver headsetReceiver2;
   public long lastUpdateTime;
   public ScaleGestureDetector scaleDetector;
   public float lastScale;
   public BaseActivity hostActivity;
   public ScaleGestureDetector zoomDetector;
   public Intent launchIntent;
   public FrameLayout contentLayer;
   public long lastTapTime2;
   public boolean isSliding = false;
   public HashMap<String, FileSyncClient> activeTransfers = new HashMap<> ();
   public String currentId = "";
   public int defaultPort = 4503;
   public String defaultPath = "";
   public int connectState = 0;
   public int selectedIndex = -1;
   public List<String> historyNames = new ArrayList<> ();
   public List<KeyFile> historyEntries = new ArrayList<> ();
   public boolean isLoading = false;
   public boolean isBusy2 = false;
   public String hostKey = null;
   public int activeIndex2 = 0;
   public final IntentFilter actionFilter = new IntentFilter (Strings.EVENT_ACTION);
   public boolean busy = false;
   public final String extraKeyRoom = Strings.ROOM_KEY;
   public int headerHeight;
   public View.OnTouchListener overlayTouchListener;
   public HashMap<String, FrameLayout> frameByName;
   public List<String> indexNames;
   public List<Integer> indexList2;
   public List<Integer> pendingIds;
   public List<ListItem> fsList;
   public List<TextView> dateViews;
   public HashMap<Long, ImageView> imageByTag;
   public HashMap<Long, ImageView> fadingImages;
   public Lock stateLock;
   public HashMap<Integer, ViewSlot> controlSnapshots;
   public HashMap<Integer, ProgressTimer> animationMap;
   public Boolean hasCachedLayout;
   public Boolean booleanFlag2;
   public boolean isLocked;
   public boolean loginShown;
   public boolean exitFlag;
   public boolean hidden;
   public Lock dataLock;
   public FrameLayout overlayLayout;
   public int outlineLeft;
   public int offsetTop;
   public int canvasWidth;
   public int canvasHeight;
   public int outlineBottom;
   public float dimAlpha;
   public int buttonStyle;
   public int columnCount;
   public int rowCount;
   public int baseWidth;
   public int baseHeight;
   public int deltaX;
   public int contentHeight;
   public int textSizeUnit;
   public View.OnTouchListener secondTouchListener;
   public View.OnTouchListener touchListener2;
   public boolean hasResumed;
   public int brightness;
   public boolean ignoreSelection;
   public long createdTime;
   public boolean autoReconnect;
   public boolean detached;
   public int pageCount;
   public float startScale;
   public float dragX;
   public float maxHeight;
   public String currentSubtitle;
   public boolean hasAudioFocus;
   public boolean isLoaded;
   public String currentDescription;
   public String lastHost;
   public ControlModel activeSlider;

   // --- Child classes ---

   public class ControlSnapshot
   {
      public ControlModel.ControlType type;
      public int controlId;
      public boolean enabled;
      public boolean flagged;

      public ControlSnapshot (ControlModel control)
      {
         // A snapshot always starts enabled.
         this.enabled = true;
         this.type = control.type;
         this.controlId = control.getUniqueId ();
         this.flagged = control.hiddenFlag;
      }
   }

   public class ProgressTimer
   {
      public int controlId;
      public long startTime;
      public ImageView icon;
      public String label = Strings.DEFAULT_LABEL;

      public ProgressTimer (ControlModel control, ImageView view, String tag)
      {
         this.controlId = control.getUniqueId ();
         this.icon = view;
         this.label = tag;
         this.startTime = SystemClock.uptimeMillis ();
      }

      public boolean isExpired ()
      {
         // Measured with uptimeMillis, so wall clock changes do not shorten or stretch the 500 ms
         // window.
         long elapsed = SystemClock.uptimeMillis () - startTime;
         return elapsed >= 500;
      }

      public int progressPercent ()
      {
         long elapsed = SystemClock.uptimeMillis () - startTime;
         // Linear over 500 ms and capped at 100; 250 ms elapsed gives 50.
         int percent = (int) (elapsed * 100 / 500);
         return (percent > 100) ? 100 : percent;
      }
   }

   public class HeadsetReceiver extends BroadcastReceiver
   {
      public HeadsetReceiver () {}

      @Override
      public void onReceive (Context context, Intent intent)
      {
         String action = intent.getAction ();
         boolean shouldOverlay = false;
         if (action.equals (Intent.ACTION_HEADSET_PLUG))
            shouldOverlay = intent.getIntExtra (Strings.EXTRA_STATE, -1) == 0;
         else if (action.equals (AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            shouldOverlay = true;
         if (shouldOverlay)
            PageActivity.applyOverlayFlag (PageActivity.this, true);
      }
   }

   public class TapListener extends GestureDetector.SimpleOnGestureListener
   {
      public TapListener () {}

      @Override
      public boolean onDown (MotionEvent e)
      {
         // Returning true on down lets the GestureDetector receive the rest of the gesture.
         return true;
      }
   }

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
         if (controlType == ControlModel.ControlType.Button) this.applyChannelState (view, flagState);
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
         this.applyChannelState (pressedControl, flagState);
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
      this.removePage (name);
      this.indexNames.add (name);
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
      HostSettings client = ControlApplication.displayHelper.getHostList ().getHost (this.selectedIndex);
      String address = client.address;
      String pass = client.getPassword (true);

      ControlApplication.storageDir.getPath ();
      Session2 session = ControlApplication.manager.getSession ();
      Session2.Pagination pagination = session.getPagination ();
      int udp = pagination.getUdpPort (), httpPort = session.getHttpPort ();
      int pf = pagination.getProfile ();
      ScreenSize hashPair = session.getScreenSize ();
      int sh = hashPair.height;
      int sw = hashPair.width;

      this.initEventReceiver (udp, httpPort);
      // Any earlier activeSession is replaced here without being detached.
      this.activeSession = new DeviceServiceClient (this.deviceName, this.defaultPort, address, pass, sh, sw, pf, udp, httpPort);
      this.activeSession.attach (this);
      // currentHost must be non-null for this comparison.
      if (client.currentHost.equals (client.defaultHost))
         this.activeSession.setLocal (true);
      // Unregistering first keeps the receiver from being registered twice when a session is
      // reopened.
      this.receiverManager.unregisterReceiver (headsetReceiver2);
      this.receiverManager.registerReceiver (headsetReceiver2, this.actionFilter);
      Classes.getBaseClass ();
      Classes.startTunnelService (this, address, pass, this.currentId, this.defaultPort, this.hostKey, port, this.activeSession.handle);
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
            this.activeSession.sendEncoder (control.pageId, controlSnap.enabled);
         this.setItemsInverted (control, controlSnap.enabled);
         this.startEncoderRepeat ();
      }
      else  /* rotary button with UP event */
         this.stopHideTimer ();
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
            ControlModel control3 = ControlApplication.findItem (itemsForPage.get (index));
            if (control3 == null) continue;
            // Only Buttons with defaultIndex above 0 are updated; names with no item are skipped.
            if ((control3.type == ControlModel.ControlType.Button) && (control3.defaultIndex > 0)) this.updateButtonStates (control3);
         }
      }
   }

   public void layoutScaled (ControlModel control, FrameLayout.LayoutParams params)
   {
      // In this layout, width and height hold the left and top edges while positionY and positionX
      // hold the size.
      params.leftMargin = this.scaleDimension (control.width, -0.5f);
      params.topMargin = this.scaleYCoordinate (control.height, -0.5f);
      // The right margin is the space left of the canvas; canvas 1000, left 100 and width 200
      // leave 700 before scaling.
      params.rightMargin = this.scaleDimension (this.canvasWidth - (control.width + control.positionY), 0.5f);
      params.bottomMargin = this.scaleYCoordinate (this.canvasHeight - (control.height + control.positionX), 0.5f);
      params.width = this.scaleDimension (control.positionY, 0.5f);
      params.height = this.scaleYCoordinate (control.positionX, 0.5f);
   }

   public void selectFirstSession ()
   {
      this.connectState = 0;
      // extraArgs must hold at least one entry.
      this.startSession (this.extraArgs [0]); /* start with the first entry */
   }

   public void syncKeepScreenOn ()
   {
      boolean flag = AppSettings.isKeepScreenOn (); /* setting for whether or not to keep the screen on */
      boolean flag2 = ScreenUtils.isScreenKeptOn (this);

      // The setting is applied only when it differs from the window's current state.
      if (flag && !flag2) ScreenUtils.keepScreenOn (this); else if (!flag && flag2) ScreenUtils.releaseScreenOn (this);
   }

   public boolean handleSliderTouch (View view, MotionEvent motionEvent)
   {
      if (view == null) return true;

      ControlModel control = this.findControl (view);
      if (control.isEnabled == false) return true;

      float x, y;
      int actionCode = motionEvent.getAction ();
      int p = motionEvent.getActionIndex ();  /* get index of pointer that caused event */

      motionEvent.getRawX ();
      motionEvent.getRawY ();
      motionEvent.getPointerCount ();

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
         for (int index2 = 0; index2 < count; index2++)
         {
            ControlModel control2 = ControlApplication.findItem (itemsForPage.get (index2));
            if (control2 == null) continue;  /* ignore if named control doesn't exist */
            ControlModel.ControlType type = control2.type;
            View view2 = this.createViewFor (control2);

            switch (type)
            {
               case Level:
                  this.updateViewState ((ImageView) view2, control2);
                  break;

               case SliderControl:
                  if (actionCode == MotionEvent.ACTION_DOWN) control.isActive = true;
                  this.positionView ((ImageView) view2, control2);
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
         this.scheduleSliderSnap (control);
      }
      else if (control.scaleX != control.scaleY) this.isSliding = false;
      return true;
   }

   public void disconnect ()
   {
      this.hidden = true;
      this.exitFlag = true;
      this.broadcastManager.unregisterReceiver (this.headsetReceiver);
      this.stopServices ();
      this.launchIntent.putExtra (Strings.EXTRA_CONNECTED, false);
      // headerHeight serves as a state code; 1 makes handleBackPress take neither of its branches.
      this.headerHeight = 1;
      this.setConnected (false);
   }

   public void layoutByTag (FrameLayout layout, ControlModel control, FrameLayout.LayoutParams params)
   {
      Object tag5 = layout.getTag ();
      // The layout tag must be a LayoutSpec; an unknown type leaves params unchanged.
      LayoutSpec layoutSpec = (LayoutSpec) tag5;
      String type = layoutSpec.type;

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

      Runnable task4 = new Runnable ()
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
            runOnUiThread (task4); /* run on the Android UI thread every 100 milliseconds */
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
      params.leftMargin = this.toScreenX (control.width, 0.5f);
      params.topMargin = this.toScreenY (control.height, 0.5f);
      // Same arrangement as layoutScaled, measured against baseWidth and baseHeight instead of the
      // canvas.
      params.rightMargin = this.toScreenX (this.baseWidth - (control.width + control.positionY), -0.5f);
      params.bottomMargin = this.toScreenY (this.baseHeight - (control.height + control.positionX), -0.5f);
      params.width = this.toScreenX (control.positionY, this.startScale);
      params.height = this.toScreenY (control.positionX, this.dragX);
   }

   public void startSelection ()
   {
      // Runs once; the flag set at the end blocks later calls.
      if (this.ignoreSelection) return;

      this.handleBackState ();
      int defaultPage = ControlApplication.getPrimaryIndex ();

      // -1 means there is no primary page, so the connection error is shown instead.
      if (defaultPage != -1)
      {
         this.markSelected (defaultPage, 0);
         this.reorderPages ();
      }
      else this.showConnectionError2 ();
      this.lastTapTime2 = SystemClock.uptimeMillis ();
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
         for (Map.Entry<Integer, ProgressTimer> entry5: this.animationMap.entrySet ())
         {
            boolean executeFront = false;

            ProgressTimer animation = entry5.getValue ();
            this.updateProgressLevel (animation, executeFront);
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
               this.finishPendingImage (imageKeyList.get (index));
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
      switch (this.headerHeight)
      {
         case 0:
            this.clearViews ();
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
         this.activeSession.setChannel (control.pageId & 0xFFFF, true);
   }

   public void exitToLauncher ()
   {
      if ((this.headerHeight == 0) || (this.headerHeight == 1) || (this.headerHeight == 2))
      {
         this.handleBackState ();
         this.clearViews ();
      }
      this.resetContent ();
      if (this.bottomLayout != null) this.bottomLayout.removeAllViews ();
      this.finish ();
      // Only a hint to the runtime to collect garbage.
      System.gc ();

      if (AppSettings.isSetupPending ())
      {
         AppSettings.setSetupStage (2);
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
               JSONObject json2 = objects.getJSONObject (i);
               JSONObject meta5 = json2.optJSONObject (AppStrings.MetaKey);
               if (meta5 == null) continue;

               String status2 = meta5.optString (AppStrings.StatusKey2);
               // Entries carrying a non-empty status are skipped, as are entries with no uri.
               if (!status2.isEmpty()) continue;

               String code6 = meta5.optString (AppStrings. UriKey2);
               if (code6.isEmpty ()) continue;

               if (code6.equals (AppStrings.UnitNamePath)) this.lastHost = json2.optString (AppStrings.ResultKey);
               else if (code6.equals (AppStrings.UnitModelAssetsPath))
               {
                  json2 = json2.optJSONObject (AppStrings.ResultKey);
                  if (json2 == null) continue;
                  int eth2 = json2.optInt (AppStrings.EthernetPortsKey, 1);
               }
               else if (code6.equals (AppStrings.Eth0InterfacePath))
               {
                  json2 = json2.optJSONObject (AppStrings.ResultKey);
                  if (json2 == null) continue;
                  this.currentSubtitle = json2.optString (AppStrings.IpAddressKey, "");
                  // DHCP counts as on only when the value is exactly 1.
                  this.hasAudioFocus = (json2.optInt (AppStrings.DhcpValue, 0) == 1);
               }
               else if (code6.equals (AppStrings.Eth1InterfacePath))
               {
                  json2 = json2.optJSONObject (AppStrings.ResultKey);
                  if (json2 == null) continue;
                  this.currentDescription = json2.optString (AppStrings.IpAddressKey, "");
                  this.isLoaded = (json2.optInt (AppStrings.DhcpValue, 0) == 1);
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
         this.activeSession.setChannel (control.pageId & 0xFFFF, false);
   }

   public void startSweepTimer ()
   {
      // Only one sweep timer runs at a time.
      if (this.refreshTimer != null) return;

      this.refreshTimer = new Timer ("SweepMillisTimer");

      Runnable task3 = new Runnable ()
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
            runOnUiThread (task3);
         }
      }, this.brightness, this.brightness);
   }

   public boolean toggleSettingFlag ()
   {
      // These fields are Boolean objects and are unboxed here, so they must be non-null.
      if (this.hasCachedLayout) return true;
      if (this.booleanFlag2) return true;
      if (this.busy) return true;

      HostSettings settings = this.getSettings ();

      if (settings.toggleState == 1)
      {
         // hasCachedLayout becomes TRUE on both branches, so only the first call toggles; later
         // calls return at the first check.
         this.hasCachedLayout = Boolean.TRUE;
         settings.toggleState = 0;
      }
      else
      {
         this.hasCachedLayout = Boolean.TRUE;
         settings.toggleState = 1;
      }
      this.refreshState ();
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
      this.drawerLayout.K (Gravity.START);
      this.invalidateOptionsMenu ();
   }

   public void sendValueChange (ControlModel control)
   {
      if (this.activeSession != null)
         this.activeSession.sendEvent (control.pageId & 0xFFFF, "changed", control.scaleX);
   }

   public void startTimers ()
   {
      this.startClockTimer ();
      this.startHideTimer ();
      this.startEncoderRepeat ();
      this.startButtonRepeat ();
   }
}
