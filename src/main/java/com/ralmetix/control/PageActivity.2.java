package com.ralmetix.control;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.CardItem;
import unnamed.ControlApplication;
import unnamed.ControlGroup;
import unnamed.ControlModel;
import unnamed.CustomAlertDialog;
import unnamed.ExternalStorageHelper;
import unnamed.HostSettings;
import unnamed.KeyFile;
import unnamed.ListItem;
import unnamed.LocalBroadcaster;
import unnamed.PanelFile;
import unnamed.PanelParser;
import unnamed.ResourcePackage;
import unnamed.Session2;
import unnamed.Strings;

public class PageActivity extends BaseActivity {
	public String pendingRoomName;
	public int port;
	public GestureDetector gestureDetector;
	public GestureDetector secondGestureDetector;
	public String systemLabel;
	public double scaleFactor;
	public String address;
	public String[] panelPaths;
	public Toolbar toolbar;
	public TextView titleView;
	public AppDialog activeDialog;
	public FrameLayout overlayLayout;
	public int resourceIndex;
	public int resourceCount;
	public LocalBroadcaster broadcaster;
	public Button pressedButton;
	public CustomAlertDialog alertDialog;
	public int activeIndex;
	public View.OnClickListener backClickListener;
	public View contentView;
	public ViewGroup contentContainer;
	public ViewGroup rootView;
	public AppDialog secondaryDialog;
	public LinearLayout panelLayout;
	public Timer blinkTimer;
	public Timer pulseTimer;
	public Timer updateTimer;
	public float textScale;
	public ScaleGestureDetector scaleDetector;
	public BaseActivity hostActivity;
	public AudioManager audioManager;
	public Intent launchIntent;
	public FrameLayout contentLayer;
	public ProgressBar progressBar;
	public TextView loadingText = null;
	public TextView statusText = null;
	public final Context context = this;
	public String hostAddress = "";
	public String hostName = "";
	public int connectState = 0;
	public int hostIndex = -1;
	public List<KeyFile> resourceFiles = new ArrayList<>();
	public boolean connected = false;
	public boolean isBusy = false;
	public boolean isBusy2 = false;
	public int screenWidth;
	public int exitMode;
	public int screenHeight;
	public int canvasWidth;
	public int canvasHeight;
	public View.OnTouchListener touchListener;
	public HashMap<String, FrameLayout> frameLayouts;
	public List<String> indexNames;
	public List<Integer> pendingIds;
	public List<Integer> indexList2;
	public List<CardItem> cardList;
	public List<TextView> textViews;
	public HashMap<Long, ImageView> imageViews;
	public HashMap<Long, ImageView> overlayImages;
	public HashMap<Integer, PendingAction> pendingActions;
	public HashMap<Integer, ProgressTimer> progressTimers;
	public Boolean pageCleared;
	public Boolean pageVisible;
	public boolean hasResumed;
	public boolean awaitingConfirm;
	public boolean isLoaded;
	public boolean detached;
	public boolean hasAudioFocus;
	public boolean autoReconnect;
	public Lock stateLock;
	public FrameLayout rootLayout;
	public int offsetTop;
	public long lastTapTime;
	public int headerHeight;
	public int bottomPanelOffset;
	public int contentWidth;
	public int contentHeight;
	public int contentLeft;
	public int contentTop;
	public int outlineLeft;
	public int activeItemIndex;
	public View.OnLayoutChangeListener layoutListener;
	public View.OnTouchListener secondTouchListener;
	public HashMap<Integer, String> labels;
	public int blinkInterval;
	public boolean offlineShown;
	public long lastSwipeTime;
	public NavigationView.c navigationListener;
	public boolean hasOverlay;
	public boolean isLocked;
	public boolean scaleApplied;
	public String pendingExtraInfo;
	public boolean pendingPrimaryFlag;
	public boolean pendingSecondaryFlag;
	public String pendingSecondaryInfo;
	public String pendingDetails;

	public class ControlSnapshot {
		/**
		 * Snapshots start enabled.
		 */
		public boolean enabled = true;
		public ControlModel.ControlType type;
		public int controlId;
		public boolean flagged;

		public ControlSnapshot(ControlModel cso) {
			super();
			type = cso.type;
			controlId = cso.getUniqueId();
			flagged = cso.hiddenFlag;
		}
	}

	public class RectOutlineProvider extends ViewOutlineProvider {
		@Override
		public void getOutline(View view, Outline outline) {
			// Reads the outline fields on each call, so a change takes effect the next time the
			// outline is requested.
			outline.setRect(outlineLeft, outlineTop, outlineRight, outlineBottom);
		}
	}

	/**
	 * Tracks the 500 ms press progress of one control's image.
	 */
	public class ProgressTimer {
		public String state = Strings.DefaultState;
		public int controlId;
		public ImageView icon;
		public long startTime;

		public ProgressTimer(ControlModel cso, ImageView iv, String touchState) {
			super();
			controlId = cso.getUniqueId();
			icon = iv;
			state = touchState;
			startTime = SystemClock.uptimeMillis();
		}

		/**
		 * uptimeMillis is not affected by wall-clock changes.
		 */
		public boolean isExpired() {
			long waitTime = SystemClock.uptimeMillis() - startTime;
			long targetInterval = 500;
			return (waitTime >= targetInterval);
		}

		public int progressPercent() {
			// Elapsed time is scaled to a 0-100 percent of the 500 ms press and clamped. For
			// example, 250 ms gives 250 * 100 / 500 = 50, and 700 ms gives 140, which is clamped
			// to 100. The long arithmetic keeps large gaps from overflowing int.
			int percent = (int) ((SystemClock.uptimeMillis() - startTime) * 100L / 500L);
			return percent > 100 ? 100 : percent;
		}
	}

	public class HeadsetReceiver extends BroadcastReceiver {
		public HeadsetReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean hasStalled = false;
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// A missing extra gives -1, which is ignored. Only 0, meaning unplugged, sets the
				// overlay flag.
				int state = intent.getIntExtra(Strings.HeadsetState, -1);
				switch(state) {
					case 0:
						// headset unplugged
						hasStalled = true;
						break;

					default:
						break;

				}
			}
			else if(action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				hasStalled = true;
			}

			if(hasStalled) {
				PageActivity.applyOverlayFlag(PageActivity.this, true);
			}
			return;
		}
	}

	public class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the down event, so the detector is fed the rest of the
			// gesture.
			return true;
		}
	}

	public boolean selectAlternatePath(String filename) {
		new File(filename);
		boolean success;

		success = false;
		try {
			Session2 session = loadProfile(filename);

			if (session == null) {
				return false;
			}
			String filepart = session.getHeader().getFileName();
			String[] paths = panelPaths;
			// This is the folder of panelPaths[0] without its trailing slash, so "/" is added
			// before filepart.
			String path = paths[0].substring(0, paths[0].lastIndexOf("/"));

			if (ControlApplication.sessionState.getHosts().get(hostIndex) != null) {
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
		exitMode = 1;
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
			int level = (int) (Math.ceil(percent * cso.stepCount / 100.0) * 100.0 / cso.stepCount);
			((ClipDrawable) timer.icon.getDrawable()).setLevel(level * 100);
		}
	}

	public void clearPage() {
		contentContainer.setOnTouchListener(null);
		stopUpdates();
		pageCleared = Boolean.TRUE;
		HashMap<String, FrameLayout> layouts = frameLayouts;
		if (layouts != null) {
			for (FrameLayout layout : layouts.values()) {
				layout.setVisibility(View.INVISIBLE);
				layout.removeAllViews();
				((ViewManager) layout.getParent()).removeView(layout);
			}
			frameLayouts.clear();
		}
		HashMap<Long, ImageView> images = imageViews;
		if (images != null) {
			images.clear();
		}
		HashMap<Long, ImageView> overlays = overlayImages;
		if (overlays != null) {
			overlays.clear();
		}
		if (pendingActions != null) {
			// The loops run over a copy of the keys, so each remove call may change the map while
			// the loop is running. clear() then drops anything left.
			Iterator<Integer> iterator = new ArrayList<>(pendingActions.keySet()).iterator();
			while (iterator.hasNext()) {
				removePendingAction(iterator.next());
			}
			pendingActions.clear();
		}
		if (progressTimers != null) {
			Iterator<Integer> iterator = new ArrayList<>(progressTimers.keySet()).iterator();
			while (iterator.hasNext()) {
				removeProgressTimer(iterator.next());
			}
			progressTimers.clear();
		}
		cardList.clear();
		textViews.clear();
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
			statusText.setText(R.string.waiting_to_reconnect);
			progressBar.setVisibility(View.VISIBLE);
			clearPage();
			showLoading();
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
							cso.getStateOrFirst((int)cso.endValue).text = elemno;
							cso.getStateOrLast((int)cso.startValue).text = elemno;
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
					handleButtonRelease(cso);
					break;

				case EncoderKnob:
					refreshButton(pressedButton, Boolean.FALSE);
					break;

				default:
					break;

			}
			activeItemIndex = -1;
			pressedButton = null;
		}
	}

	public boolean selectResourcePath(String path) {
		File file = new File(path);
		try {
			ResourcePackage resourcePackage = new ResourcePackage(file);
			HostSettings host = ControlApplication.sessionState.getHosts().get(hostIndex);
			if (host != null) {
				// The global package is replaced only when a host exists for hostIndex. Any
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
		View view = rootView.findViewById(R.id.layout_room_loading);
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
								applyState(state, createViewFor(cso), cso);
								// Buttons and labels stop here. Levels and sliders go on to update
								// their parts.
								if (type != ControlModel.ControlType.Level && type != ControlModel.ControlType.SliderControl) {
									break;
								}
								// levels and sliders also carry a bar and a knob image
								int barId = cso.barId;
								// An id of 0 means the control has no such part.
								if (barId != 0) {
									applyState(state, findChildView(cso.groupId, barId, cso), cso);
								}
								int knobId = cso.knobId;
								if (knobId != 0) {
									applyState(state, findChildView(cso.groupId, knobId, cso), cso);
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
		stateLock.lock();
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
		indexNames.clear();
		pendingIds.clear();
		indexList2.clear();
		cardList.clear();
		releaseMediaPlayers(true);
		labels = new HashMap<Integer, String>();
		audioManager = null;
		hasOverlay = false;
		clearLoadState();
		System.gc();
		stateLock.unlock();
	}

	public boolean loadPrimaryPanel(String path) {
		ControlApplication.setPrimaryPanel(null);
		String name = new File(path).getName();
		boolean loaded = true;
		try {
			// The path is recorded before reading, so it stays set even when parsing fails.
			ControlApplication.setPrimaryPanelPath(path);
			String json;
			if (ExternalStorageHelper.isArchive(path)) {
				json = ControlApplication.readLayoutJson(name);
			} else {
				json = ExternalStorageHelper.readFile(new File(path));
			}
			// An empty layout counts as success but leaves the primary panel unset.
			if (json.isEmpty()) {
				return true;
			}
			PanelFile panel = new PanelParser(this).parse(json);
			ControlApplication.setPrimaryPanel(panel);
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

	public void resetState()
	{
		hostName = "";
		if (connected) {
			disconnect();
		}
		hostAddress = "";
		sendAction(Strings.ActionReset);
	}

	public void saveHostSettings() {
		HostSettings host = getCurrentHost();
		// name and roomName both take the pending room name.
		host.name = host.roomName = pendingRoomName;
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
			if (ExternalStorageHelper.isArchive(path)) {
				json = ControlApplication.readLayoutJson(name);
				// For archives, the panel is recorded under its copy in storageDir, not under the
				// archive path.
				path = localPath;
			} else {
				json = ExternalStorageHelper.readFile(new File(path));
			}
			ControlApplication.setSecondaryPanelPath(path);
			PanelFile panel = new PanelParser(this).parse(json);
			ControlApplication.setSecondaryPanel(panel);
			System.gc();
			ControlApplication.loadPanel(context, panel, path);
			HostSettings host = ControlApplication.sessionState.getHosts().get(hostIndex);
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
			String hostAddress = host.getAddress(true);
			ControlGroup group = ControlApplication.resourcePackage.groups.get(groupKey);
			ControlGroup found = group == null ? ControlApplication.resourcePackage.groups.get(hostKey) : group;
			ListItem item = found.getEntry(names.get(match));
			HostSettings newHost = new HostSettings(hostKey, label, hostAddress, found, item);
			int index = AppSettings.selectedIndex();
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
		Drawable drawable = ((ImageView) findImageView(cso)).getDrawable();
		float level;
		float percent;
		int length;
		int knobSize;
		switch (cso.orientation) {
			case LeftToRight:
			case RightToLeft:
				percent = cso.levelPercent;
				length = cso.width;
				knobSize = cso.knobWidth;
				// The knob's own width is kept inside the bar, so 0 percent still shows half a
				// knob. For example, with width 200, knob 20 and 50 percent: 50 * 180 / 100 + 10 =
				// 100, and 100 * 100 / 200 = 50, so the level is 5000. knobSize / 2 is integer
				// division, so a 21 px knob adds 10.
				level = (percent * (length - knobSize) / 100.0F + knobSize / 2) * 100.0F / length;
				break;
			case TopToBottom:
			case BottomToTop:
				percent = cso.levelPercent;
				length = cso.height;
				knobSize = cso.knobHeight;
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
		getCurrentHost();
		// The port is fixed to 4522 whenever the resource list is loaded.
		port = 4522;
		HostSettings host = ControlApplication.sessionState.getHosts().get(hostIndex);
		systemLabel = host.label;
		address = host.getAddress(true);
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
		broadcaster.send(intent);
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
			int interval = this.blinkInterval;
			// Timer requires a positive period, so blinkInterval must be above 0. Ticks run on the
			// timer thread and only post onBlink to the UI thread.
			timer.scheduleAtFixedRate(task, interval, interval);
		}
	}
}
