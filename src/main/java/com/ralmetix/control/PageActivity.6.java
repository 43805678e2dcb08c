package com.ralmetix.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import unnamed.ControlApplication;
import unnamed.PageMessage;
import unnamed.AppSettings;
import unnamed.FileSyncClient;
import unnamed.ServiceBase;
import unnamed.ListItem;
import unnamed.NavigationBarUtils;
import unnamed.ResourcePackage;
import unnamed.Session2;
import unnamed.MediaFileHolder;
import unnamed.ScreenUtils;
import unnamed.LocalBroadcaster;
import unnamed.PageController;
import unnamed.BaseActivity;
import unnamed.DisplayUtils;
import unnamed.CustomAlertDialog;
import unnamed.ConnectionHolder;
import unnamed.ControlModel;
import unnamed.SplitButtonImages;

public class PageActivity extends BaseActivity {
    public NavigationView navigationView;
    public BroadcastReceiver headsetReceiver;
    public long endTime;
    public IntentFilter receiverFilter;
    public DrawerLayout drawerLayout;
    public Button pressedButton;
    public CustomAlertDialog activeDialog;
    public int drawerTextSize;
    public View.OnClickListener clickListener;
    public PageController pageController;
    public Timer hideTimer;
    public ServiceBase activeSession;
    public Timer blinkTimer;
    public Timer retryTimer;
    public LocalBroadcaster receiverManager;
    public Timer refreshTimer;
    public BroadcastReceiver headsetReceiver2;
    public Timer hideTimer2;
    public long durationMs;
    public ScaleGestureDetector scaleDetector;
    public BaseActivity hostActivity;
    public boolean accessGranted = true;
    public HashMap<String, FileSyncClient> activeTransfers = new HashMap<>();
    public String lastAction = "";
    public boolean isBusy = false;
    public boolean isBusy2 = false;
    public boolean isPaused = false;
    public int headerHeight;
    public List<ListItem> fsList;
    public List<TextView> dateViews;
    public HashMap<Integer, ViewSlot> controlSnapshots;
    public int activeSlotCount;
    public HashMap<Integer, ProgressTimer> animationMap;
    public Boolean hasCachedLayout;
    public Boolean hasOverlay;
    public boolean isLocked;
    public boolean isDragging;
    public FrameLayout rootLayout;
    public int screenWidth;
    public int screenHeight;
    public long lastTapTime;
    public int contentHeight;
    public int textSizeUnit;
    public float cellScaleX;
    public float cellScaleY;
    public float density;
    public float lastTouchY;
    public View.OnTouchListener touchListener2;
    public View.OnTouchListener secondTouchListener;
    public ArrayList<MediaPlayer> mediaPlayers;
    public HashMap<Integer, String> labels;
    public boolean muteSounds;
    public int animDuration;
    public int frameCount;
    public int dragEndIndex;
    public Handler messageHandler;
    public long lastUpdateTime;
    public ControlModel activeSlider;
    public int actionCode;

    public class ControlSnapshot
    {
        public boolean enabled;
        public int controlId;
        public ControlModel.ControlType type;
        public boolean flagged;
        public ControlSnapshot(ControlModel c)
        {
            this.enabled=true;
            this.type=c.type;
            this.controlId=c.getUniqueId();
            this.flagged=c.hiddenFlag;
        }
    }

    public final Button createStyledButton(ControlModel c)
    {
        Button button=newPlainButton();
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);
        Session2 file=ControlApplication.manager.getSession();
        if(file!=null)
        {
            Session2.CaptionTable blobArr=file.getCaptions();
            if(blobArr!=null)
            {
                Session2.Caption blob=blobArr.find(c.pageId);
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
        button.setOnTouchListener(this.touchListener2);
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
            session.sendCommand(c.pageId& 0xFFFF,"pressed",c.scaleX);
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
                                    updateViewState(imageView,c);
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
            mediaPlayerObj.setDataSource(new FileInputStream(inputFile).getFD());
            // The path is keyed by audio session id so the completion listener can find it. The
            // player joins mediaPlayers only once prepareAsync has been called without throwing.
            int sessionId = mediaPlayerObj.getAudioSessionId();
            this.labels.put(sessionId, path);
            mediaPlayerObj.prepareAsync();
            this.mediaPlayers.add(mediaPlayerObj);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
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
            session.sendCommand(c.pageId& 0xFFFF,"released",c.scaleX);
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
        SplitButtonImages splitBlob=c.getExtraData();
        SplitButtonImages.Half info;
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
        btn.setOnTouchListener(this.touchListener2);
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

        boolean noAutohide = AppSettings.isStatusBarEnabled();
        boolean isVisible = ScreenUtils.isStatusBarVisible(this);
        if (noAutohide && !isVisible)
            ScreenUtils.showStatusBar(this);
        else if (!noAutohide && isVisible)
            ScreenUtils.hideStatusBar(this);

        // isVisible was read before the status bar was toggled, so this height follows the state
        // the bar was in on entry.
        int statusBarHeight = isVisible ? getTopInset() : 0; // Top (status bar) height

        // The sizes are published to ControlApplication before updateBarSizes runs, then
        // overwritten with the width reduced by frameCount.
        AppSettings.isToolbarEnabled();
        int menuBarHeight = getToolbarOffset();

        if (NavigationBarUtils.hasNavigationBar(this.hostActivity) &&
                !NavigationBarUtils.hasSoftNavigationBar(this.hostActivity))
        {
            boolean navigationBarVisible = NavigationBarUtils.isNavigationBarVisible(this.hostActivity);
            int navigationHeight = NavigationBarUtils.getNavigationBarHeight(this);
            NavigationBarUtils.getNavigationBarWidth(this);
            if (navigationBarVisible && !this.accessGranted && statusBarHeight == navigationHeight)
            {
                statusBarHeight = navigationHeight;
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Point screenSize = DisplayUtils.getScreenSize(this);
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
        if(this.hideTimer2 != null)
        {
            this.hideTimer2.cancel();
            this.hideTimer2.purge();
            this.hideTimer2=null;
        }
    }

    // Adds the two halves of a split control as separate buttons, one above the other.
    public void addSplitButtons(FrameLayout layout, ControlModel c)
    {
        int height=c.height;
        int top=c.top;
        Button upperButton=createSplitButton(c,0);
        if(upperButton != null)
        {
            // c.height and c.top are changed only while applyLayoutParams places each half, and
            // are restored afterwards, so c ends as it began. For example, top 100 and height 81
            // give an upper half at 100 with height 40 and a lower half at 140 with height 40.
            c.height/=2;
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(30,40);
            int id=c.getUniqueId();
            applyLayoutParams(layout,c,params);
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
            c.top+=halfHeight;
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(30,40);
            int id=c.getUniqueId();
            applyLayoutParams(layout,c,params);
            lowerButton.setLayoutParams(params);
            layout.addView(lowerButton);
            lowerButton.setId(id);
            lowerButton.setLongClickable(false);
            ControlSnapshot snapshot=new ControlSnapshot(c);
            // The two halves differ only in this flag: true on the upper tag, false on the lower.
            snapshot.enabled=false;
            lowerButton.setTag(snapshot);
            c.top=top;
            c.height=height;
        }
    }

    // Handles messages at once, or posts them to the handler when they carry a delay.
    public boolean dispatchMessages(List<PageMessage> messages)
    {
        int size=messages.size();
        boolean handled=false;
        if(size>0)
        {
            for(PageMessage pageMessage:messages)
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
                        this.hasCachedLayout=Boolean.TRUE;
                    }
                    continue;
                }
                // |= always calls handleAction, even after an earlier message returned true.
                // Delayed messages are posted and never count as handled.
                handled|=handleAction(pageMessage);
            }
        }
        return handled;
    }

    public Session2 openSession(String name)
    {
        // Each call replaces the global connection manager and session name.
        ControlApplication.manager=new ConnectionHolder(this.hostActivity,name);
        ControlApplication.sessionName=name;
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
        // The shown time is moved back by lastTapTime milliseconds.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - this.lastTapTime);
        HashMap<String,ControlModel>  controls=pkg.controls;
        AccessibilityManager accManager=(AccessibilityManager) getSystemService("accessibility");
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

    public void cancelPollTimer()
    {
        if(this.hideTimer != null)
        {
            this.hideTimer.cancel();
            this.hideTimer.purge();
            this.hideTimer=null;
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

    public final int scaleDimension(int v,float f)
    {
        // The value is truncated toward zero, so f adds rounding. For example, 10 * 2.625 + 0.5 =
        // 26.75 gives 26.
        return (int) (((float) v)* this.density + f);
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
        String timeZoneName=String.format("GMT%+d:%2d",Integer.valueOf(hoursOffset),Integer.valueOf(minutesOffset));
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
        if((result.charAt(0)=='y') && (result.charAt(1)!='y'))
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
        this.receiverManager.unregisterReceiver(this.headsetReceiver2);
        ServiceBase session=this.activeSession;
        if(session != null)
        {
            session.close();
            this.activeSession=null;
        }
        if(this.isPaused)
        {
            this.isPaused=false;
        }
    }
}
