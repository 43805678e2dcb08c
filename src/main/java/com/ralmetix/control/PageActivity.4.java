package com.ralmetix.control;

import android.content.Intent;
import android.graphics.Outline;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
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
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralmetix.control.util.App;
import com.google.android.material.navigation.NavigationView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import unnamed.AppDialog;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.ControlTag;
import unnamed.FileSyncClient;
import unnamed.HostSettings;
import unnamed.IconMapper;
import unnamed.KeyFile;
import unnamed.ListItem;
import unnamed.LocalBroadcaster;
import unnamed.PageLoader;
import unnamed.ResourcePackage;
import unnamed.RoomInfo;
import unnamed.ServiceBase;
import unnamed.Strings;

public class PageActivity extends BaseActivity {
    public String deviceName;
    public int requestCode;
    public String pageName;
    public String currentFilePath;
    public String[] extraArgs;
    public NavigationView navigationView;
    public TextView titleView;
    public AppDialog activeDialog;
    public ServiceBase knobHandler;
    public FrameLayout rootLayout;
    public int mediaType;
    public LocalBroadcaster broadcastManager;
    public DrawerLayout drawerLayout;
    public Button pressedButton;
    public View.OnClickListener clickListener;
    public ViewGroup overlayContainer;
    public AppDialog resourceManager;
    public LinearLayout footerLayout;
    public Timer hideTimer;
    public ServiceBase activeSession;
    public Timer refreshTimer;
    public Timer encoderTimer;
    public boolean isLoaded;
    public long lastUpdateTime;
    public ScaleGestureDetector scaleDetector;
    public BaseActivity hostActivity;
    public ConnectionReceiver connectionReceiver;
    public HashMap<String, FileSyncClient> activeTransfers = new HashMap<>();
    public String currentId = "";
    public String accessKey = "";
    public int connectState = 0;
    public int selectedIndex = -1;
    public List<String> historyNames = new ArrayList<>();
    public List<KeyFile> historyEntries = new ArrayList<>();
    public boolean isPaused = false;
    public String hostKey = null;
    public boolean connectionStarted = false;
    public final String argsExtraKey = Strings.ARGS_EXTRA;
    public int viewMode;
    public int overlayCount;
    public int repeatMode;
    public int pressOffset;
    public float density;
    public View.OnTouchListener touchListener;
    public HashMap<String, FrameLayout> frameByName;
    public List<String> openItems;
    public List<Integer> itemsToShow;
    public List<Integer> itemsToHide;
    public HashMap<Long, ImageView> imageViews;
    public HashMap<Long, ImageView> pressedImages;
    public HashMap<Integer, ViewSlot> viewSlots;
    public HashMap<Integer, ProgressTimer> progressTimers;
    public boolean isEditing;
    public boolean isDragging;
    public boolean isReady;
    public Lock stateLock;
    public FrameLayout overlayLayout;
    public int contentWidth;
    public int contentHeight;
    public int contentOffset;
    public float pinchScale;
    public int outlineLeft;
    public int outlineTop;
    public int outlineRight;
    public int outlineBottom;
    public boolean outlineEnabled;
    public int textSizeUnit;
    public float dragX;
    public int activeIndex;
    public View.OnTouchListener controlTouchListener;
    public ArrayList<MediaPlayer> mediaPlayers;
    public long lastPressTime;
    public boolean zoomAllowed;
    public boolean debugMode;
    public int touchX;
    public int touchY;
    public boolean isClosing;
    public Handler messageHandler;
    public float touchStartX;
    public float touchStartY;
    public float startScale;

    /**
     * State of a pressed button, kept as the button's tag.
     */
    public class ControlSnapshot {
        /**
         * A new snapshot starts with increment true, so encoder steps count up until this is
         * changed.
         */
        public boolean increment = true;
        public ControlModel.Type type;
        public int id;
        public boolean inverted;

        public ControlSnapshot(ControlModel control) {
            type = control.type;
            id = control.getId();
            inverted = control.inverted;
        }
    }

    /**
     * Clips a view to the current outline rectangle.
     */
    public class RectOutlineProvider extends ViewOutlineProvider {
        public RectOutlineProvider() {}

        @Override
        public void getOutline(View view, Outline outline) {
            PageActivity activity = PageActivity.this;
            // The rectangle is read each time the outline is requested. After the outline fields
            // change, the view's outline must be invalidated before the new clip appears.
            outline.setRect(activity.outlineLeft, activity.outlineTop, activity.outlineRight, activity.outlineBottom);
        }
    }

    public class ViewSlot {
        public int level = 0;
        public int attempts = 0;
        public int index;
        public View view;
        public int[] bounds;

        public ViewSlot(int index, View view, int level, int[] bounds) {
            this.index = index;
            this.view = view;
            this.bounds = bounds;
            this.level = level;
        }
    }

    /**
     * Tracks a running 500 ms progress animation of an image view.
     */
    public class ProgressTimer {
        public String state = Strings.PROGRESS_IDLE;
        public int id;
        public ImageView imageView;
        public long startTime;

        public ProgressTimer(ControlModel control, ImageView imageView, String state) {
            id = control.getId();
            this.imageView = imageView;
            this.state = state;
            startTime = SystemClock.uptimeMillis();
        }

        public boolean isComplete() {
            return SystemClock.uptimeMillis() - startTime >= 500L;
        }

        public int getPercent() {
            // Elapsed time as a share of 500 ms, e.g. 250 ms gives 50 and 700 ms gives 140, which
            // is capped to 100 below. It reaches 100 at the same moment isComplete turns true.
            int percent = (int) ((SystemClock.uptimeMillis() - startTime) * 100L / 500L);
            return percent > 100 ? 100 : percent;
        }
    }

    /**
     * Switches the zoom setting when the pinch scale leaves the 0.75 to 1.25 range.
     */
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public PinchZoomListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true from onScale makes the detector measure the next factor from this
            // event. The factors are therefore multiplied into a running scale rather than read as
            // a total.
            PageActivity.multiplyZoomScale(PageActivity.this, detector.getScaleFactor());
            boolean zoomed = AppSettings.isZoomed();
            // Below 0.75 the zoom setting is switched on, above 1.25 it is switched off, and
            // between the two nothing changes. Each switch happens only if the setting is not
            // already in that state.
            if (PageActivity.getZoomScale(PageActivity.this) < 0.75F) {
                if (zoomed) {
                    return true;
                }
                AppSettings.setZoomed(true);
            } else {
                if (!(PageActivity.getZoomScale(PageActivity.this) > 1.25F) || !zoomed) {
                    return true;
                }
                AppSettings.setZoomed(false);
            }
            // Reached only when the zoom setting actually changed, so the session is not updated
            // on every scale event.
            PageActivity.this.updateSessionState();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false here would make the detector ignore the rest of the gesture, and
            // onScale would never run.
            return true;
        }
    }

    public void startPageLoad() {
        deviceName = getSettings().hostName;
        requestCode = 4522;
        HostSettings host = ControlApplication.displayHelper.getCurrentRoom().getHost(selectedIndex);
        pageName = host.title;
        currentFilePath = host.getDisplayName(true);
        PageLoader loader = new PageLoader(hostActivity, deviceName, requestCode, pageName,
                currentFilePath, extraArgs[connectState], ControlApplication.storageDir.getPath(),
                hostKey);
        knobHandler = loader;
        loader.load(extraArgs[connectState]);
    }

    public void updateMenu(Menu menu) {
        boolean enabled = overlayCount == 0;
        if (menu.size() <= 0) {
            return;
        }
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
        boolean liveMode = AppSettings.isLiveMode();
        boolean showZoom = enabled & (zoomAllowed && !isEditing && !isDragging && !isDrawerOpen);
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
            if (openItems.contains(key)) {
                wasOpen = true;
            }
            if (items != null && items.containsKey(key)) {
                ListItem item = items.get(key);
                if (item != null) {
                    // Only a visible item moves from the show queue to the hide queue. lastShown
                    // is reset in either case.
                    if (item.visible) {
                        item.visible = Boolean.FALSE;
                        if (itemsToShow.contains(id)) {
                            // Integer.valueOf makes this remove the value id. remove(int) would
                            // remove by index instead.
                            itemsToShow.remove(Integer.valueOf(id));
                        }
                        if (!itemsToHide.contains(id)) {
                            itemsToHide.add(Integer.valueOf(id));
                        }
                    }
                    item.lastShown = 0L;
                }
            }
        }
        return wasOpen;
    }

    public void removeViewSlot(int id) {
        if (viewSlots.containsKey(id)) {
            viewSlots.remove(Integer.valueOf(id));
        }
    }

    /**
     * Determines the media type from the file name and starts downloading the files it needs.
     */
    public boolean loadMedia(String fileName) {
        resetLoadState();
        HostSettings host = getSettings();
        pageName = host.title;
        boolean loaded = true;
        currentFilePath = host.getDisplayName(true);
        String path = host.path;
        // 47 is the character code of '/'. A path with no slash, or with one only at the start, is
        // treated as a bad configuration.
        int lastSlash = path.lastIndexOf(47);
        if (lastSlash <= 0) {
            showConfigurationError();
            abortPageLoad();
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
                    client.start(files);
                }
                if (host.mirrored) {
                    String fileUrl = Strings.URL_PREFIX + host.mirrorHost + fileName;
                    List<KeyFile> files = new ArrayList<>();
                    files.add(KeyFile.create(fileUrl, ControlApplication.storageDir.getPath()));
                    FileSyncClient client = new FileSyncClient(host.mirrorHost, fileUrl, pageName, currentFilePath, App.getAppContext(), mediaType, accessKey);
                    activeTransfers.put(host.mirrorHost.toLowerCase(), client);
                    client.start(files);
                }
                // The primary host is skipped when a transfer already exists under its lower-case
                // name, for example when it equals the secondary or mirror host. Only the primary
                // host's file is kept in historyEntries.
                if (!host.hostName.isEmpty() && !activeTransfers.containsKey(host.hostName.toLowerCase())) {
                    String fileUrl = Strings.URL_PREFIX + host.hostName + fileName;
                    historyEntries.add(KeyFile.create(fileUrl, ControlApplication.storageDir.getPath()));
                    FileSyncClient client = new FileSyncClient(host.hostName, fileUrl, pageName, currentFilePath, App.getAppContext(), mediaType, accessKey);
                    activeTransfers.put(host.hostName.toLowerCase(), client);
                    client.start(historyEntries);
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
                client.start(historyEntries);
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
        RoomInfo room = ControlApplication.displayHelper.getCurrentRoom();
        if (room != null) {
            int selected = AppSettings.getSelectedHostIndex();
            Menu menu = navigationView.getMenu();
            menu.clear();
            List<HostSettings> hosts = room.getHosts();
            for (int i = 0; i < hosts.size(); i++) {
                HostSettings host = hosts.get(i);
                // The menu item id is the host's index in the room, which is what the checked
                // state is compared against.
                MenuItem item = menu.add(0, i, 0, host.name);
                item.setIcon(IconMapper.getIcon(host.iconId));
                item.setCheckable(true);
                item.setChecked(i == selected);
            }
            scrollToSelectedItem();
            refreshDrawer();
        }
    }

    /**
     * Whether a touch on a view inside a clipped container falls outside the outline rectangle.
     */
    public boolean isOutsideTouch(View view, MotionEvent event) {
        event.getX();
        event.getY();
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
        // The parent's tag must be a ControlTag. Only clip containers report outside touches, and
        // points on the rectangle's edge count as inside.
        return ((ControlTag) ((View) view.getParent()).getTag()).kind.equals(Strings.CLIP_CONTAINER)
                && (rawX < outlineLeft + left || rawX > outlineRight + left
                || rawY < outlineTop + top || rawY > outlineBottom + top);
    }

    public void addViewSlot(int id, View view, int level, int[] bounds) {
        if (view == null) {
            return;
        }
        ViewSlot slot;
        // An existing slot keeps its original view. Only its bounds and level are replaced.
        if (viewSlots.containsKey(id)) {
            slot = viewSlots.get(id);
            slot.bounds = bounds;
            slot.level = level;
        } else {
            slot = new ViewSlot(id, view, level, bounds);
            viewSlots.put(id, slot);
        }
        animateFrame(slot, true);
    }

    public void finishProgress(int id) {
        if (progressTimers.containsKey(id)) {
            ProgressTimer timer = progressTimers.get(id);
            progressTimers.remove(Integer.valueOf(id));
            ImageView imageView = timer.imageView;
            ControlModel control = findControl(imageView);
            imageView.setImageDrawable(makeClipDrawable(loadBitmap(Integer.toString(control.imageId), control.joinNumber, control.inverted), control.direction));
            updateProgressLevel(timer, true);
            // frameLevel is read before the redraw and written back after it, so any value those
            // calls store there is undone.
            int level = control.frameLevel;
            if (level != 0) {
                animateFrame(viewSlots.get(id), true);
            } else {
                updateViewState(imageView, control);
            }
            control.frameLevel = level;
            // The shared ticker stops once the last running progress is finished.
            if (progressTimers.size() == 0) {
                stopProgressTicker();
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
            if (button != null && ((ControlSnapshot) button.getTag()).type == ControlModel.Type.EncoderKnob) {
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
                                session.sendEncoderStep(control.joinNumber, tag.increment);
                            }
                            PageActivity.this.onEncoderStep(control, tag.increment);
                        } else {
                            activity.stopEncoderRepeat();
                        }
                    }
                };
                ControlModel control = findControl(pressedButton);
                int repeatRate = ControlApplication.joinConfig.current().get(control.joinNumber).repeatRate;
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
        int size = openItems.size();
        int firstAutoOpen = -1;
        // Every key in openItems and itemsToShow must exist in currentPackage.items. This loop
        // finds the first open auto-open item that is not being hidden.
        for (int i = 0; i < size; i++) {
            String key = openItems.get(i);
            ListItem item = ControlApplication.currentPackage.items.get(key);
            if (item.autoOpen && !itemsToHide.contains(item.id)) {
                firstAutoOpen = i;
                break;
            }
        }
        List<Integer> toShow = new ArrayList<>();
        List<Integer> autoOpenIds = new ArrayList<>();
        for (Integer id : itemsToShow) {
            String key = Integer.toString(id.intValue());
            if (!ControlApplication.currentPackage.items.get(key).autoOpen) {
                toShow.add(id);
                continue;
            }
            if (!itemsToHide.contains(id)) {
                autoOpenIds.add(id);
            }
        }
        if (firstAutoOpen >= 0) {
            int insertAt = 0;
            // From that position on, every open item not already queued and not being hidden is
            // placed ahead of the newly queued auto-open items, in its open order.
            for (; firstAutoOpen < size; firstAutoOpen++) {
                int id = Integer.parseInt(openItems.get(firstAutoOpen));
                if (!autoOpenIds.contains(id) && !itemsToHide.contains(id)) {
                    autoOpenIds.add(insertAt, Integer.valueOf(id));
                    insertAt++;
                }
            }
        }
        // Items that are not auto-open come first, so auto-open items are brought to the front
        // last and end on top. For example, with open [3, 5, 8] where 5 auto-opens, and show [9
        // (auto), 2], the order is [2, 5, 8, 9].
        toShow.addAll(autoOpenIds);
        for (Integer id : toShow) {
            String key = Integer.toString(id.intValue());
            ListItem item = items.get(key);
            if (item != null) {
                recordItem(key);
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
        for (Integer id : itemsToHide) {
            String key = Integer.toString(id.intValue());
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
        itemsToHide.clear();
        itemsToShow.clear();
        refreshDisplay();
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
            showControl(control);
        } else {
            hideControl(control);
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
                if (control.inverted) {
                    offsetX = invertedScreenX(pressOffset, 0.0F);
                    offsetY = invertedScreenY(pressOffset, 0.0F);
                } else {
                    offsetX = scaleXCoordinate(pressOffset, 0.0F);
                    offsetY = toScreenY(pressOffset, 0.0F);
                }
                view.setX(control.originX + offsetX);
                y = control.originY + offsetY;
            } else {
                // Releasing restores the stored origin, undoing the shift.
                view.setX(control.originX);
                y = control.originY;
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
                stopButtonRepeat();
            }
        }
        onControlPressChanged(control, pressed);
    }

    public void startProgress(ControlModel control, ImageView view, String state) {
        if (view == null) {
            return;
        }
        int id = control.getId();
        ProgressTimer timer;
        if (progressTimers.containsKey(id)) {
            timer = progressTimers.get(id);
            // A repeated request for the same state is ignored. A new state restarts the 500 ms
            // animation from zero.
            if (timer.state.equals(state)) {
                return;
            }
            timer.state = state;
            timer.startTime = SystemClock.uptimeMillis();
        } else {
            timer = new ProgressTimer(control, view, state);
            progressTimers.put(id, timer);
        }
        flipClipDirection(control, view, state);
        startProgressTicker();
        updateProgressLevel(timer, true);
    }

    public void removeOpenItem(String key) {
        openItems.remove(key);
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
        float diff = control.isActive ? control.scaleX : control.rotation;

        float animatedX = control.width;
        float animatedY = control.height;
        int spanX = Math.abs(control.positionY - control.labelOffsetX);
        int spanY = Math.abs(control.positionX - control.labelOffsetY);

        switch (control.direction) {
            case LeftToRight:
                // For example, a span of 200 at level 25 adds ceil(50) = 50. The reversed
                // directions use 100 minus the level, which here would give 150.
                animatedX = control.width + (float) Math.ceil(spanX / 100.0 * diff);
                // The cross axis is centred by halving each value separately with integer
                // division.
                animatedY = control.height + control.positionX / 2 - control.labelOffsetY / 2;
                break;
            case RightToLeft:
                animatedX = control.width + (float) Math.ceil(spanX / 100.0 * (100.0F - diff));
                animatedY = control.height + control.positionX / 2 - control.labelOffsetY / 2;
                break;
            case TopToBottom:
                animatedX = control.width + control.positionY / 2 - control.labelOffsetX / 2;
                animatedY = control.height + (float) Math.ceil(spanY / 100.0 * diff);
                break;
            case BottomToTop:
                animatedX = control.width + control.positionY / 2 - control.labelOffsetX / 2;
                animatedY = control.height + (float) Math.ceil(spanY / 100.0 * (100.0F - diff));
                break;
            // Unknown directions leave the handle at width and height.
            default:
                break;
        }

        float offsetX = scaleXCoordinate((int) animatedX, 0.0F);
        float offsetY = toScreenY((int) animatedY, 0.0F);

        if (null != imageView) {
            imageView.setX(offsetX);
            imageView.setY(offsetY);
        }
    }
}
