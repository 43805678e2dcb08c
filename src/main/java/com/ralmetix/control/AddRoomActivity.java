/*
 * Runs a three-step wizard that adds a room (mode 0) or edits one (mode 1): step 0 takes a
 * controller host, step 1 a user name and password, and step 2 a panel and room name. Next starts
 * a chain of FileSyncClient fetches kept in activeConnections, whose local broadcasts reach
 * hostReceiver; key, configuration and panel results each start the next fetch or advance the
 * step. A tunnel session, started through a bound service, reports through ServiceMessageHandler,
 * which rebroadcasts to userReceiver. A parsed panel file fills the step 2 list, and Done returns
 * the room as the activity result.
 */
package com.ralmetix.control;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.control.util.App;
import com.ralmetix.control.util.Classes;
import com.ralmetix.control.util.ClearableEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionCodes;
import unnamed.ActivityLifecycle;
import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.CustomAlertDialog;
import unnamed.DeviceIdProvider;
import unnamed.DownloadTask;
import unnamed.ExternalStorageHelper;
import unnamed.FileSyncClient;
import unnamed.HashUtils;
import unnamed.HostSettings;
import unnamed.HostValidator;
import unnamed.IconMapper;
import unnamed.KeyFile;
import unnamed.NavigationBarUtils;
import unnamed.NavigationUtils;
import unnamed.PanelFile;
import unnamed.ProfileKeys;
import unnamed.ScreenUtils;
import unnamed.Strings;

/**
 * The activity is itself the DialogInterface and View click listener and the ServiceConnection, so
 * it is the click target for every EditText and the connection handed to bindTunnelService.
 */
public class AddRoomActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener,
        ServiceConnection {
    /**
     * Set to the activity in onCreate, so it holds the most recently created instance; the tunnel
     * service is bound and unbound through it, and the host key dialog is built on it.
     */
    public static Context appContext = null;
    /**
     * Parallel lists from the current panel file, loaded at step 2: index i of panelHosts,
     * panelNames and panelIconResIds describes the same panel, and that index is also the id of
     * its row view.
     */
    public ArrayList<String> panelHosts;
    public ArrayList<String> panelNames;
    public ArrayList<Integer> panelIconResIds;
    public LinearLayout panelContainer;
    public int layoutWidth;
    public View.OnClickListener panelClickListener;
    public CoordinatorLayout coordinatorLayout;
    public LinearLayout connectionLayout;
    public EditText hostNameEdit;
    public TextInputLayout hostNameLayout;
    public LinearLayout contentLayout;
    public TextView titleView;
    public LinearLayout controllerSettingsLayout;
    public ProgressBar progressBar;
    public LinearLayout userSettingsLayout;
    public LinearLayout selectPanelLayout;
    /**
     * Controller host typed in step 0 and normalized when Next is pressed; in edit mode it starts
     * as the host extra of the launch intent.
     */
    public String roomHost;
    /**
     * Connection id reported by the last completed fetch. startConnection fetches from it, and
     * startSession falls back to roomHost when it is null or empty.
     */
    public String roomId;
    public LinearLayout userLayout;
    /**
     * Request type of the last FileSyncClient created; onResume reads it to decide which fetch to
     * restart.
     */
    public int connectionType;
    public EditText userNameEdit;
    public EditText passwordEdit;
    public boolean hostVerified;
    public LocalBroadcastManager hostBroadcaster;
    public BroadcastReceiver hostReceiver;
    public Intent launchIntent;
    public LocalBroadcastManager userBroadcaster;
    public BroadcastReceiver userReceiver;
    public View.OnClickListener dialogClickListener;
    public View.OnClickListener verificationClickListener;
    public View.OnClickListener defaultClickListener;
    public int rowBgColor;
    public LinearLayout selectPanelRow;
    public int unselectedTextColor;
    public EditText roomNameEdit;
    public int selectedBgColor;
    public int selectedTextColor;
    public Dialog hostKeyDialog;
    public View.OnClickListener alertClickListener;
    public int alertTitleRes;
    public int alertBodyRes;
    public int alertTitleLayout;
    public int alertBodyLayout;
    public PopupWindow popupWindow;
    public boolean boundFlag;
    /**
     * Panel name from the launch intent; in edit mode step 2 preselects the panel whose name
     * matches it.
     */
    public String initialPanelName;
    public String launchTitle;
    /**
     * Host of the chosen panel, returned as the room name extra; panelClickListener and the step 2
     * setup both update it.
     */
    public String selectedRoomHost;
    /**
     * Room name passed in by the launch intent; in edit mode the stored room settings are looked
     * up by it.
     */
    public String selectedHostName;
    /**
     * Created on the reply thread started in onCreate and sent as replyTo, so it stays null until
     * that thread has run.
     */
    public Messenger clientMessenger = null;
    public Looper clientLooper;
    public ContentObserver rotationObserver;
    public Messenger serviceMessenger = null;
    /**
     * The activity itself serves as the service connection.
     */
    public ServiceConnection serviceConnection = this;
    public LocalBroadcastManager intentBroadcaster = null;
    /**
     * Key file contents read by loadKeyFile and handed to every FileSyncClient created afterwards;
     * startPasswordConnection resets it to "".
     */
    public String fileContents = "";
    /**
     * 0 adds a room and 1 edits one; onCreate chooses it once from the launch mode extra.
     */
    public int mode = 0;
    /**
     * Current wizard page: 0 is the host, 1 the credentials and 2 the panel selection. Every
     * switch on it ignores other values.
     */
    public int step = 0;
    /**
     * Icon alpha values for the Next action when it is enabled and disabled; alpha holds the one
     * in use so updateMenuState can reapply it.
     */
    public int activeAlpha = 255;
    public int inactiveAlpha = 130;
    public int alpha = 255;
    public int textColor = 0xffffff;
    public boolean enabledState = false;
    /**
     * True when the user name field, rather than the password field, should get focus in step 1.
     * The focus listeners keep it in step with whichever field was focused last.
     */
    public boolean userFocusedFirst = true;
    /**
     * Last sizes applied by updateLayoutSize; showCurrentStep and setupLayout zero both, so the
     * next measurement is always applied.
     */
    public int lastHeight = 0;
    public int lastWidth = 0;
    /**
     * Window height minus status bar height from the last global layout seen in onCreate; a change
     * schedules a resize.
     */
    public int lastRootHeight = 0;
    /**
     * Host key token from the last host key event. Accepting the key passes it on, and it is
     * cleared when a fetch starts or step 1 is shown.
     */
    public String pendingToken = "";
    public String deviceId = "";
    /**
     * A new random UUID is taken for each connection and each session; sendToService attaches it
     * to every message.
     */
    public String sessionUuid = "";
    public String userName = Strings.INITIAL_USER_NAME;
    public String password = Strings.INITIAL_PASSWORD;
    public int versionCode = App.getResourceInteger(R.integer.gmPortValue);
    /**
     * Set once a session connect event arrives or a panel fetch finishes at step 1. With it set,
     * Next at step 1 resumes the session instead of fetching again, and a finished panel fetch
     * moves the wizard to step 2.
     */
    public boolean connectPending = false;
    /**
     * True once a panel file has been parsed, so a later session connect event can go straight to
     * step 2.
     */
    public boolean sessionReady = false;
    /**
     * True while the tunnel session started by resumeConnection runs; stopSession clears it.
     */
    public boolean serviceStarted = false;
    /**
     * Set by onPause when it stops a running session, so onResume starts the session again;
     * userReceiver ignores code 13 while it is set.
     */
    public boolean stopOnResume = false;
    public final IntentFilter userFilter = new IntentFilter();
    /**
     * Text and selection saved by the capture methods while views are rebuilt. restoreSavedState
     * applies each once and sets it back to null, and each selection array holds start and end.
     */
    public String pendingRoomName = null;
    public int[] roomNameSelection = {0, 0};
    public String savedHostName = null;
    public int[] hostNameSelection = {0, 0};
    public String pendingPassword = null;
    public int[] pendingPasswordSelection = {0, 0};
    public String pendingUserName = null;
    public int[] pendingUserSelection = {0, 0};
    public View savedFocusView = null;
    /**
     * Raised around programmatic room name changes so roomNameWatcher does not treat them as the
     * user typing a custom name.
     */
    public boolean ignoreTextChange = false;
    /**
     * Index of the chosen panel row, or -1 for none; Next at step 2 stays disabled while it is -1.
     */
    public int selectedPanelIndex = -1;
    /**
     * Set when the user taps a panel other than the current one, so the edit mode preselection no
     * longer overrides that choice.
     */
    public boolean panelSelectionChanged = false;
    public Toolbar toolbar = null;
    public ActionBar actionBar = null;
    public boolean loading = false;
    /**
     * Running fetches keyed by the host they were opened to; hostReceiver drops broadcasts whose
     * connection id extra is not one of these keys.
     */
    public HashMap<String, FileSyncClient> activeConnections = new HashMap<>();
    /**
     * Host the room had when editing began. Only while roomHost still equals it do fetches also
     * contact the stored secondary address.
     */
    public String originalRoomName = "";
    /**
     * Key file list for the current fetch; createConnection clears and refills it for each
     * connection.
     */
    public List<KeyFile> certFiles;
    /**
     * Credentials used by the last connection attempt.
     */
    public String lastUserName;
    public String lastPassword;
    /**
     * True from the start of a fetch until stopConnections or a failure event; it decides whether
     * text edits and lifecycle events must stop fetches.
     */
    public boolean connectionActive;
    /**
     * Set by onPause when it stops a fetch, so onResume restarts that fetch; completion results
     * are skipped while it is set.
     */
    public boolean resumeNeeded;
    public IntentFilter hostFilter;
    public BaseActivity activityContext;
    /**
     * True when the device has a navigation bar; immersive mode is then entered again after
     * keyboard changes.
     */
    public boolean needsKeyboardFix;
    /**
     * Whether the soft keyboard is believed to be shown; handleBack uses it to hide the keyboard
     * before stepping back.
     */
    public boolean softKeyboardShown;
    /**
     * Raised while a rebuilt layout is filled in. The host and credential watchers skip their work
     * while it is set, and showKeyboardFor does nothing.
     */
    public boolean configurationChanging;
    /**
     * Raised for the whole of onConfigurationChanged, with the same effect on the watchers;
     * setupHostView also keeps a running fetch's spinner instead of revalidating.
     */
    public boolean suppressUpdates;
    public CustomAlertDialog alertPopup;
    public AlertDialog alertDialog;
    public int verificationButtonId;
    /**
     * When true, the room name the user typed is kept on panel taps, and in edit mode step 2
     * preselects the launch panel; an empty room name turns it off.
     */
    public boolean panelAutoSelect;
    public View.OnTouchListener touchListener;
    public boolean immersiveAllowed;
    /**
     * Values read from the configuration file. finishWithResult returns them and, in edit mode,
     * writes them into the stored room settings.
     */
    public String securityHostName;
    public String securityUserName;
    public boolean securityHostEnabled;
    public boolean securityUserEnabled;
    public String productId;
    public ClearableEditText.OnKeyboardListener keyboardListener;
    public boolean useCustomAlert;
    /**
     * The watchers are fields so each setup method can remove them before views are refilled and
     * add them again afterwards.
     */
    public TextWatcher hostTextWatcher;
    public TextWatcher userNameWatcher;
    public TextWatcher passwordWatcher;
    public TextWatcher roomNameWatcher;

    /**
     * Sets defaults and builds the listeners that the setup methods attach later; the views they
     * reference are assigned only by setupLayout.
     */
    public AddRoomActivity() {
        certFiles = new ArrayList<>();
        lastUserName = "";
        lastPassword = "";
        App.getResourceInteger(R.integer.httpPortValue);
        connectionActive = false;
        resumeNeeded = false;
        hostFilter = new IntentFilter();
        activityContext = this;
        needsKeyboardFix = true;
        softKeyboardShown = true;
        configurationChanging = false;
        suppressUpdates = false;
        alertPopup = null;
        alertDialog = null;
        verificationButtonId = 0;
        panelAutoSelect = false;
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_DOWN anywhere on the content closes an open popup; returning false
                // lets the touch reach the views as usual.
                if (event.getAction() == 0) {
                    AddRoomActivity.this.dismissPopup();
                }
                return false;
            }
        };
        immersiveAllowed = true;
        securityHostName = "";
        securityUserName = "";
        securityHostEnabled = false;
        securityUserEnabled = false;
        productId = "";
        keyboardListener = new ClearableEditText.OnKeyboardListener() {
            @Override
            public void onKeyboardStateChanged(ClearableEditText v, boolean isActive) {
                // When a focused field reports its keyboard gone, this is handled like the back
                // key: the keyboard is hidden, or the wizard steps back.
                if (!isActive) {
                    AddRoomActivity.this.handleBack();
                }
            }
        };
        useCustomAlert = true;
        hostTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String name = AddRoomActivity.this.hostNameEdit.getText().toString();
                // A new host makes any fetch or session built on the old one useless, so both are
                // stopped before the host is revalidated; rebuilds skip all of this.
                if (!AddRoomActivity.this.configurationChanging && !AddRoomActivity.this.suppressUpdates) {
                    if (AddRoomActivity.this.connectionActive) {
                        AddRoomActivity.this.stopConnections();
                    }
                    if (AddRoomActivity.this.serviceStarted) {
                        AddRoomActivity.this.stopSession();
                    }
                    AddRoomActivity.this.validateHostName(name);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        userNameWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Changing the user name likewise stops fetches and the session, then rechecks
                // whether Next may be enabled.
                if (!AddRoomActivity.this.configurationChanging && !AddRoomActivity.this.suppressUpdates) {
                    if (AddRoomActivity.this.connectionActive) {
                        AddRoomActivity.this.stopConnections();
                    }
                    if (AddRoomActivity.this.serviceStarted) {
                        AddRoomActivity.this.stopSession();
                    }
                    AddRoomActivity.this.validateUserInput();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        // Same rules for the password field as for the user name field.
        passwordWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!AddRoomActivity.this.configurationChanging && !AddRoomActivity.this.suppressUpdates) {
                    if (AddRoomActivity.this.connectionActive) {
                        AddRoomActivity.this.stopConnections();
                    }
                    if (AddRoomActivity.this.serviceStarted) {
                        AddRoomActivity.this.stopSession();
                    }
                    AddRoomActivity.this.validateUserInput();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        roomNameWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String roomName = AddRoomActivity.this.roomNameEdit.getText().toString();
                // Next is re-evaluated on every change, even during rebuilds; the rest needs a
                // selected panel.
                AddRoomActivity.this.updateConnectState(roomName);
                if (AddRoomActivity.this.selectedPanelIndex < 0) {
                    return;
                }
                if (!AddRoomActivity.this.configurationChanging && !AddRoomActivity.this.suppressUpdates) {
                    String panelName = AddRoomActivity.this.panelHosts.get(AddRoomActivity.this.selectedPanelIndex);
                    // Clearing the name turns panelAutoSelect off, and typing a name other than
                    // the selected panel's host turns it on. For example, with host "hall-01"
                    // selected, typing "Main Hall" keeps that name on later panel taps.
                    if (roomName.isEmpty()) {
                        AddRoomActivity.this.panelAutoSelect = false;
                    } else if (!AddRoomActivity.this.ignoreTextChange && !roomName.equals(panelName)) {
                        AddRoomActivity.this.panelAutoSelect = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
    }

    /**
     * Reads the stream line by line and ends every line with a newline, so CR LF endings become a
     * single newline, a final newline is always added, and an empty stream gives "". The reader is
     * closed after the loop.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    public static boolean isPasswordValid(String password) {
        return true;
    }

    /**
     * Null and empty both count as no text.
     */
    public static boolean hasText(String text) {
        return text != null && text.length() != 0;
    }

    /**
     * Same test as hasText, used for the user name.
     */
    public static boolean isUsernameNonEmpty(String userName) {
        return userName != null && userName.length() != 0;
    }

    // Strips leading zeros from the parts of a dotted IPv4 address.
    public static String normalizeIpAddress(String host) {
        if (!Pattern.compile("[^0-9.]").matcher(host).find()) {
            String[] parts = host.split("\\.", 4);
            if (parts.length == 4) {
                for (int i = 0; i < 4; i++) {
                    parts[i] = String.valueOf(Integer.parseInt(parts[i]));
                }
                host = String.format("%s.%s.%s.%s", parts[0], parts[1], parts[2], parts[3]);
            }
        }
        return host;
    }

    /**
     * Stops the session and rechecks inputs before the authentication alert is shown.
     */
    public void resetAndShowAuthError() {
        resetState();
        showAuthenticationError();
    }

    public void resetAndShowConnectionError() {
        resetState();
        showConnectionError();
    }

    /**
     * Records whether binding succeeded; disconnectService and sendToService act only when it did.
     */
    public final void bindService() {
        this.boundFlag = Classes.bindTunnelService(appContext, this.serviceConnection);
    }

    /**
     * Before unbinding it sends message code 2 with this client's messenger as replyTo, but only
     * if the service has connected. Clearing boundFlag makes repeated calls do nothing.
     */
    public final void disconnectService() {
        if (this.boundFlag) {
            if (this.serviceMessenger != null) {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = this.clientMessenger;
                this.sendToService(msg, null);
            }
            appContext.unbindService(this.serviceConnection);
            this.boundFlag = false;
        }
    }

    public final void applyConfirmEnabled(boolean enabled) {
        this.setConfirmEnabled(enabled);
    }

    /**
     * Key code 66 is KeyEvent.KEYCODE_ENTER. Enter or the Done action hides the keyboard, and
     * returning false leaves the editor's default handling in place. The null check is needed
     * because IME actions can arrive without a key event.
     */
    public void setEnterKeyHandler(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == 66 || actionId == EditorInfo.IME_ACTION_DONE) {
                    AddRoomActivity.this.hideSoftKeyboard(textView);
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the list from panelNames, highlighting the row at selectedPanelIndex and placing a
     * separator between rows but none after the last, so three panels give five children.
     */
    public final void populatePanels() {
        this.panelContainer.removeAllViews();
        int n = this.panelNames.size();
        for (int i = 0; i < n; i++) {
            styleSelectedPanel(createPanelView(R.layout.add_panel_item_single, i), i == this.selectedPanelIndex);
            if (i < n - 1) {
                addSeparator();
            }
        }
    }

    public final void addSeparator() {
        View v = this.getLayoutInflater().inflate(R.layout.separator20dpmargin, null);
        this.panelContainer.addView(v);
    }

    public String getTitleForMode() {
        switch (this.mode) {
            case 0:
                return Strings.ADD_ROOM_TITLE;
            case 1:
                return Strings.EDIT_ROOM_TITLE;
            default:
                return "";
        }
    }

    /**
     * Cancels and removes every connection except the given key. The keys are collected first
     * because removing while iterating keySet would throw ConcurrentModificationException.
     */
    public void closeOtherConnections(String exceptConnectId) {
        List<String> keys = new ArrayList<>();
        for (String key : this.activeConnections.keySet()) {
            if (!key.equals(exceptConnectId)) {
                keys.add(key);
            }
        }
        if (!keys.isEmpty()) {
            for (String key : keys) {
                this.activeConnections.remove(key).cancel();
            }
        }
    }

    /**
     * The row's id is its list index, which the findViewById lookups on selectedPanelIndex depend
     * on; the icon view is optional in the row layout. The row is added to panelContainer here, so
     * callers must not add it again.
     */
    public final View createPanelView(int layoutRes, int index) {
        View view = getLayoutInflater().inflate(layoutRes, null);
        view.setId(index);
        ((TextView) view.findViewById(R.id.textViewPanelName)).setText(this.panelNames.get(index));
        int iconRes = IconMapper.iconFor(this.panelIconResIds.get(index));
        ImageView icon = (ImageView) view.findViewById(R.id.panel_icon);
        if (icon != null) {
            icon.setImageResource(iconRes);
        }
        this.panelContainer.addView(view);
        view.setOnClickListener(this.panelClickListener);
        return view;
    }

    public void normalizeHostName() {
        this.setConfirmEnabled(false);
        this.connectionLayout.setEnabled(false);
        String hostName = this.hostNameEdit.getText().toString();
        this.hostNameSelection[0] = this.hostNameEdit.getSelectionStart();
        this.hostNameSelection[1] = this.hostNameEdit.getSelectionEnd();
        this.roomHost = normalizeIpAddress(hostName);
        if (!this.roomHost.equals(hostName)) {
            this.hostNameEdit.setText(this.roomHost);
        }

        int n = this.roomHost.length();
        if (this.hostNameSelection[0] > n) {
            this.hostNameSelection[0] = n;
        }

        if (this.hostNameSelection[1] > n) {
            this.hostNameSelection[1] = n;
        }

        this.startPasswordConnection();
    }

    /**
     * The reference is cleared only when the popup was showing.
     */
    public final void dismissPopup() {
        PopupWindow popup = this.popupWindow;
        if (popup != null && popup.isShowing()) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    /**
     * Stores the state, alpha and colour so updateMenuState can reapply them, then tints the Next
     * title with a span, sets its icon alpha and enables or disables it. Before the menu is
     * inflated there is no item, and only the fields change.
     */
    public void setConfirmEnabled(boolean enabled) {
        this.enabledState = enabled;
        this.alpha = enabled ? this.activeAlpha : this.inactiveAlpha;
        this.textColor = this.getResources().getColor(enabled ? R.color.text_color_enabled : R.color.text_color_disabled);
        Menu menu = this.toolbar.getMenu();
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_next);
            if (item != null) {
                SpannableString s = new SpannableString(item.getTitle().toString());
                item.setEnabled(enabled);
                s.setSpan(new ForegroundColorSpan(this.textColor), 0, s.length(), 0);
                item.setTitle(s);
                item.getIcon().setAlpha(this.alpha);
                this.toolbar.invalidate();
            }
        }
    }

    /**
     * Closes any popup and the keyboard before finishing.
     */
    public void closeAndFinish() {
        this.dismissPopup();
        this.hideSoftKeyboard(null);
        this.finish();
    }

    /**
     * The contents go into fileContents, which createConnection passes to every client it builds,
     * before the configuration fetch of type 5 starts.
     */
    public void loadKeyFile(String filePath) {
        this.fileContents = ExternalStorageHelper.readFile(new File(filePath));
        this.startKeyConnection();
    }

    /**
     * Sizes the coordinator layout to the visible window frame. In landscape with a side
     * navigation bar the width is the screen width minus the bar, so a 1920 by 1080 screen with a
     * 126 pixel wide bar gives 1794. Layout params change only when height or width differ from
     * the last pass; layoutWidth always takes the full screen width for showCurrentStep.
     */
    public void updateLayoutSize() {
        this.updateKeyboardState();
        Rect r = new Rect();
        FrameLayout cnt = (FrameLayout) this.findViewById(android.R.id.content);
        cnt.getWindowVisibleDisplayFrame(r);
        cnt.getRootView().getHeight();
        int visibleHeight = r.bottom - r.top;
        int visibleWidth = r.right - r.left;
        CoordinatorLayout interiorLayout = (CoordinatorLayout) this.findViewById(R.id.coordinatorlayout);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        NavigationBarUtils.getNavigationBarHeight(this);
        int pixelScreenWidth = NavigationUtils.getScreenWidth(this.activityContext);
        int pixelScreenHeight = NavigationUtils.getScreenHeight(this.activityContext);
        this.getResources().getString(R.string.screen_size_folder);
        this.getResources().getString(R.string.screen_size_bucket);
        boolean navPresent = NavigationBarUtils.isNavigationBarVisible(this.activityContext);
        Point navSize = NavigationBarUtils.getNavigationBarSize(this.activityContext);
        int navHeight = navSize.y;
        int navWidth = navSize.x;
        if (navPresent && (pixelScreenHeight <= pixelScreenWidth || navWidth <= navHeight)
                && pixelScreenHeight < pixelScreenWidth && navWidth < navHeight) {
            visibleWidth = pixelScreenWidth - navWidth;
        }

        if (this.lastHeight != visibleHeight || this.lastWidth != visibleWidth) {
            int fullHeight = navHeight != statusBarHeight ? statusBarHeight + visibleHeight : visibleHeight;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) interiorLayout.getLayoutParams();
            params.height = fullHeight;
            params.width = visibleWidth;
            interiorLayout.setLayoutParams(params);
            this.lastHeight = visibleHeight;
            this.lastWidth = visibleWidth;
            params.height = visibleHeight;
            interiorLayout.setLayoutParams(params);
            this.contentLayout.setBottom(visibleHeight);
            interiorLayout.requestLayout();
        }

        this.layoutWidth = pixelScreenWidth;
    }

    /**
     * Reads a JSON array of tag objects. Only entries whose meta object has an empty meta string
     * and a non-empty id are used. The product id goes to productId. The security host and user
     * entries give a host name and a flag that is true only for level 1. Fields absent from the
     * file keep their earlier values.
     */
    public void parseConfigFile(String filePath) {
        String contents = ExternalStorageHelper.readFile(new File(filePath));

        // Any JSON error ends the loop silently and keeps whatever was read before it; the
        // security host check below still runs.
        try {
            JSONArray jsonData = new JSONArray(contents);

            for (int i = 0; i < jsonData.length(); ++i) {
                JSONObject jsonObj = jsonData.getJSONObject(i);
                JSONObject metaObj = jsonObj.optJSONObject(AppStrings.K_TAG_METAOBJECT);
                // optString returns "" for a missing key, so an entry without a meta string is
                // used.
                if (metaObj != null && metaObj.optString(AppStrings.K_TAG_META).isEmpty()) {
                    String tagName = metaObj.optString(AppStrings.K_TAG_ID);
                    if (!tagName.isEmpty()) {
                        if (tagName.equals(AppStrings.K_TAG_PRODUCTID)) {
                            this.productId = jsonObj.optString(AppStrings.K_TAG_VALUE);
                        } else if (tagName.equals(AppStrings.K_TAG_FWVERSION)) {
                            JSONObject fwObj = jsonObj.optJSONObject(AppStrings.K_TAG_VALUE);
                            if (fwObj != null) {
                                fwObj.optInt(AppStrings.K_TAG_MINVERSION, 1);
                            }
                        } else if (tagName.equals(AppStrings.K_TAG_SECURITYHOST)) {
                            JSONObject secObj = jsonObj.optJSONObject(AppStrings.K_TAG_VALUE);
                            if (secObj != null) {
                                this.securityHostName = secObj.optString(AppStrings.K_TAG_HOSTNAME, "");
                                this.securityHostEnabled = secObj.optInt(AppStrings.K_TAG_SECURITYLEVEL, 0) == 1;
                            }
                        } else if (tagName.equals(AppStrings.K_TAG_SECURITYUSER)) {
                            JSONObject secObj = jsonObj.optJSONObject(AppStrings.K_TAG_VALUE);
                            if (secObj != null) {
                                this.securityUserName = secObj.optString(AppStrings.K_TAG_HOSTNAME, "");
                                this.securityUserEnabled = secObj.optInt(AppStrings.K_TAG_SECURITYLEVEL, 0) == 1;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        // Without a security host, the fetch chain ends with the configuration error; otherwise
        // the panel fetch of type 1 starts.
        if (this.securityHostName.isEmpty()) {
            this.stopConnections();
            this.showConfigurationError();
        } else {
            this.startConnection();
        }
    }

    /**
     * Steps back one page. From step 0 the wizard finishes with result code 12. From step 1 the
     * session is stopped, the add mode credentials return to their defaults and the host text and
     * caret are restored; session readiness and the security user values are dropped, so they are
     * fetched again. From step 2, running fetches stop and focus returns to the field used last.
     */
    public final void goBack() {
        switch (this.step) {
            case 0:
                this.setResult(12);
                this.closeAndFinish();
                break;
            case 1:
                this.step = 0;
                if (this.mode == 0) {
                    this.userName = Strings.DEFAULT_USER_NAME;
                    this.password = Strings.DEFAULT_PASSWORD;
                }

                if (this.serviceStarted) {
                    this.stopSession();
                }

                this.showCurrentStep();
                this.hostNameEdit.setText(this.roomHost);
                this.hostNameEdit.setSelection(this.hostNameSelection[0], this.hostNameSelection[1]);
                this.hostNameEdit.requestFocus();
                this.sessionReady = false;
                this.connectPending = false;
                this.securityUserName = "";
                this.securityUserEnabled = false;
                break;
            case 2:
                this.step = 1;
                if (this.connectionActive) {
                    this.stopConnections();
                }

                this.showCurrentStep();
                if (this.userFocusedFirst) {
                    this.userNameEdit.requestFocus();
                    this.userNameEdit.setSelection(this.pendingUserSelection[0], this.pendingUserSelection[1]);
                } else {
                    this.passwordEdit.requestFocus();
                }

                this.connectPending = false;
                break;
            default:
                break;
        }
    }

    /**
     * Saves the host text and caret for restoreSavedState.
     */
    public void saveHostNameState() {
        this.savedHostName = this.hostNameEdit.getText().toString();
        this.hostNameSelection[0] = this.hostNameEdit.getSelectionStart();
        this.hostNameSelection[1] = this.hostNameEdit.getSelectionEnd();
    }

    /**
     * Enters immersive mode again after keyboard changes, but only when that is allowed and the
     * device has a navigation bar.
     */
    public void updateKeyboardState() {
        if (this.immersiveAllowed && this.needsKeyboardFix) {
            NavigationBarUtils.enterImmersiveMode(this.activityContext);
        }
    }

    public void saveRoomNameState() {
        this.pendingRoomName = this.roomNameEdit.getText().toString();
        this.roomNameSelection[0] = this.roomNameEdit.getSelectionStart();
        this.roomNameSelection[1] = this.roomNameEdit.getSelectionEnd();
    }

    /**
     * Wires the freshly inflated host page: it fills the host field, validates it, sets the fetch
     * actions and builds hostReceiver. It runs on every rebuild.
     */
    public void setupHostView() {
        this.hostNameLayout = (TextInputLayout) this.controllerSettingsLayout.findViewById(R.id.input_layout_host_name);
        this.hostNameLayout.getTypeface();
        this.hostNameEdit = this.hostNameLayout.getEditText();
        // The watcher is detached while the field is filled and attached again at the end, so
        // loading text does not stop fetches.
        this.hostNameEdit.removeTextChangedListener(this.hostTextWatcher);
        this.hostNameEdit.setMaxWidth(this.hostNameEdit.getWidth());
        this.progressBar = (ProgressBar) this.coordinatorLayout.findViewById(R.id.progressBar);
        this.progressBar.setScaleY(1.0F);
        this.progressBar.setScaleX(1.0F);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.titleView = (TextView) this.coordinatorLayout.findViewById(R.id.textView_addroom_title);
        this.connectionLayout = (LinearLayout) this.controllerSettingsLayout.findViewById(R.id.add_room_connection_layout);
        String boundHost = this.hostNameEdit.getText().toString();
        // In add mode the host starts as whatever the field holds; a host saved during a rebuild
        // wins in both modes.
        if (this.mode == 0) {
            this.roomHost = boundHost;
        }

        if (this.savedHostName != null) {
            this.roomHost = this.savedHostName;
        }

        if (boundHost != this.roomHost) {
            this.hostNameEdit.setText(this.roomHost);
            boundHost = this.roomHost;
        }

        // When a rebuild happens during a fetch, the spinner and the earlier Next state are kept
        // instead of running validation again.
        if (this.connectionActive && this.suppressUpdates) {
            this.setLoading(true);
            this.setConfirmEnabled(this.enabledState);
        } else {
            this.validateHostName(boundHost);
        }

        this.hostNameEdit.addTextChangedListener(this.hostTextWatcher);
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.invalid_format_error_message:
                    case R.id.invalid_format_error_title:
                        AddRoomActivity.this.dismissPopup();
                        break;
                    default:
                        break;
                }
            }
        };
        this.hostNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AddRoomActivity.this.onEditFocusChanged(v, hasFocus);
            }
        });
        // Fetch events this page listens for; each rebuild adds them to the same filter again.
        this.hostFilter.addAction(AppStrings.ACTION_CERT_DATA_RECEIVED);
        this.hostFilter.addAction(AppStrings.ACTION_HOST_KEY_CHECKED);
        this.hostFilter.addAction(AppStrings.ACTION_TUNNEL_AUTH_ACCEPT);
        this.hostFilter.addAction(AppStrings.ACTION_TUNNEL_CONNECTION_COMPLETE);
        this.hostFilter.addAction(AppStrings.ACTION_TUNNEL_TIMED_OUT);
        this.hostFilter.addAction(AppStrings.ACTION_TUNNEL_HOST_KEY_NEW);
        this.hostFilter.addAction(AppStrings.ACTION_TUNNEL_ESTABLISHED);
        this.hostFilter.addAction(AppStrings.ACTION_TUNNEL_AUTH_REJECT);
        this.hostFilter.addAction(AppStrings.ACTION_TUNNEL_SOCKET_CLOSING);
        this.hostFilter.addAction(AppStrings.ACTION_TUNNEL_WRONG_PANEL);
        this.hostReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast is handled only if its connection id is a key of activeConnections.
                // ActionCodes maps the action to a code, and unknown actions fall to the default
                // case.
                String action = intent.getAction();
                String id = intent.getStringExtra(AppStrings.EXTRA_CONNECTION_ID);
                if (!AddRoomActivity.this.activeConnections.containsKey(id)) {
                    return;
                }
                int actionCode = ActionCodes.HOST_ACTIONS.containsKey(action)
                        ? ActionCodes.HOST_ACTIONS.get(action) : -1;
                switch (actionCode) {
                    // Records a successful host key check.
                    case 38:
                        if (intent.getStringExtra(Strings.EXTRA_KEY_CHECK_RESULT).equals(Strings.KEY_CHECK_OK)) {
                            AddRoomActivity.this.hostVerified = true;
                        }
                        break;
                    // A failure while a fetch runs stops all fetches; the alert appears only on
                    // the host and credential pages.
                    case 39:
                        if (AddRoomActivity.this.connectionActive) {
                            AddRoomActivity.this.stopConnections();
                            if (AddRoomActivity.this.step == 0 || AddRoomActivity.this.step == 1) {
                                AddRoomActivity.this.showConnectionError();
                            }
                        }
                        break;
                    case 40:
                        intent.getStringExtra(Strings.EXTRA_CERT_DATA).replace('\r', '\n');
                        break;
                    // For request type 6 the key fetch follows; any other type ends with the
                    // configuration error.
                    case 41:
                        if (intent.getIntExtra(AppStrings.EXTRA_REQUEST_TYPE, -1) == 6) {
                            AddRoomActivity.this.startKeyConnection();
                            break;
                        }
                        AddRoomActivity.this.stopConnections();
                        AddRoomActivity.this.showConfigurationError();
                        break;
                    case 42:
                        AddRoomActivity.this.stopConnections();
                        break;
                    // One connection failing is tolerated while others remain; the error shows
                    // only once the last one is gone.
                    case 43:
                    case 48:
                        AddRoomActivity.this.activeConnections.remove(id);
                        if (AddRoomActivity.this.activeConnections.size() > 0) {
                            break;
                        }
                        AddRoomActivity.this.stopConnections();
                        AddRoomActivity.this.showConnectionError();
                        break;
                    // A new host key stops the fetches and asks the user, with the fetch listener
                    // bound to the dialog buttons.
                    case 44:
                        AddRoomActivity.this.dialogClickListener = AddRoomActivity.this.defaultClickListener;
                        AddRoomActivity.this.stopConnections();
                        AddRoomActivity.this.showHostKeyDialog(intent);
                        break;
                    // At step 0 this advances to the credential page; at step 1 it shows the
                    // authentication error.
                    case 45:
                        if (AddRoomActivity.this.step == 0) {
                            if (AddRoomActivity.this.connectionActive) {
                                AddRoomActivity.this.stopConnections();
                            }
                            AddRoomActivity.this.step = 1;
                            AddRoomActivity.this.showCurrentStep();
                            break;
                        }
                        if (AddRoomActivity.this.step == 1) {
                            if (AddRoomActivity.this.connectionActive) {
                                AddRoomActivity.this.stopConnections();
                            }
                            AddRoomActivity.this.showAuthenticationError();
                        }
                        break;
                    // Marks the fetch as ended without cancelling its clients, then reports a
                    // connection error.
                    case 46:
                        AddRoomActivity.this.connectionActive = false;
                        AddRoomActivity.this.showConnectionError();
                        break;
                    // The first connection to complete wins. The others are cancelled, and this
                    // one's id becomes roomId for later fetches.
                    case 47:
                        if (AddRoomActivity.this.activeConnections.size() > 1) {
                            AddRoomActivity.this.closeOtherConnections(id);
                        }

                        if (!AddRoomActivity.this.activeConnections.containsKey(id)) {
                            break;
                        }
                        AddRoomActivity.this.roomId = id;
                        // While resumeNeeded is set the result is ignored, since onResume restarts
                        // the fetch.
                        if (!AddRoomActivity.this.resumeNeeded) {
                            String resultPath = intent.getStringExtra(Strings.EXTRA_FILE_PATH);
                            File resultFile = new File(resultPath);
                            int callbackType = intent.getIntExtra(AppStrings.EXTRA_REQUEST_TYPE, -1);
                            // Request type 1 delivers the panel file, type 5 the configuration
                            // file and type 6 the key file, each handled by its own step.
                            if (callbackType == 1) {
                                // If key contents were loaded, a type 7 request goes to roomHost
                                // under a logout connection id after activeConnections is cleared;
                                // the returned client is not stored.
                                if (!AddRoomActivity.this.fileContents.isEmpty()) {
                                    String keyConnectId = Strings.CONNECT_ID_PREFIX + AddRoomActivity.this.roomId
                                            + Strings.LOGOUT_SUFFIX;
                                    AddRoomActivity.this.activeConnections.clear();
                                    AddRoomActivity.this.createConnection(AddRoomActivity.this.roomHost, keyConnectId, 7);
                                }

                                // All fetches end here, which also unregisters hostReceiver.
                                AddRoomActivity.this.stopConnections();

                                try {
                                    // The parsed panel file is kept globally, and showCurrentStep
                                    // reads its hosts, names and icons at step 2. A file that
                                    // fails to parse leaves the step unchanged and shows the
                                    // configuration error.
                                    PanelFile panelFile = ControlApplication.currentPanelFile = new PanelFile(resultFile);
                                    AddRoomActivity.this.sessionReady = true;
                                    // A panel file reached from the credential page counts as a
                                    // pending login, so the wizard moves to step 2; from step 0
                                    // without a pending login it moves to step 1 instead.
                                    if (AddRoomActivity.this.step == 1 && !AddRoomActivity.this.connectPending) {
                                        AddRoomActivity.this.connectPending = true;
                                    }

                                    if (AddRoomActivity.this.connectPending) {
                                        AddRoomActivity.this.step = 2;
                                        AddRoomActivity.this.panelHosts = panelFile.getPanelHosts();
                                        AddRoomActivity.this.selectedPanelIndex = 0;
                                        AddRoomActivity.this.panelSelectionChanged = false;
                                        if (AddRoomActivity.this.mode == 1) {
                                            AddRoomActivity.this.panelAutoSelect = true;
                                        }

                                        // Edit mode values are reloaded from the launch intent
                                        // each time step 2 is entered.
                                        AddRoomActivity.this.selectedHostName = AddRoomActivity.this.selectedRoomHost =
                                                AddRoomActivity.this.launchIntent.getStringExtra(Strings.EXTRA_ROOM_NAME);
                                        AddRoomActivity.this.initialPanelName =
                                                AddRoomActivity.this.launchIntent.getStringExtra(Strings.EXTRA_PANEL_NAME);
                                        AddRoomActivity.this.showCurrentStep();
                                    } else {
                                        AddRoomActivity.this.step = 1;
                                        AddRoomActivity.this.showCurrentStep();
                                    }
                                } catch (Exception ex) {
                                    AddRoomActivity.this.showConfigurationError();
                                }
                            } else if (callbackType == 5) {
                                AddRoomActivity.this.parseConfigFile(resultPath);
                            } else if (callbackType == 6) {
                                AddRoomActivity.this.loadKeyFile(resultPath);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Once no fetch is active, the host controls are usable again, whatever the event
                // was.
                if (!AddRoomActivity.this.connectionActive) {
                    AddRoomActivity.this.connectionLayout.setEnabled(true);
                }
            }
        };
        // Snapshot of the credentials as the page is built.
        this.lastUserName = this.userName;
        this.lastPassword = this.password;
        // Every EditText under the root gets this activity as click listener, which focuses the
        // field and opens the keyboard.
        this.attachClickListeners((ViewGroup) this.controllerSettingsLayout.getRootView());
    }

    public void saveUserState() {
        this.pendingPassword = this.passwordEdit.getText().toString();
        this.pendingPasswordSelection[0] = this.passwordEdit.getSelectionStart();
        this.pendingPasswordSelection[1] = this.passwordEdit.getSelectionEnd();
        this.pendingUserName = this.userNameEdit.getText().toString();
        this.pendingUserSelection[0] = this.userNameEdit.getSelectionStart();
        this.pendingUserSelection[1] = this.userNameEdit.getSelectionEnd();
    }

    /**
     * Wires the panel page: the room name field with its watcher and focus listener, the list
     * container, and panelClickListener, which all rows from createPanelView share.
     */
    public void setupSelectPanelView() {
        this.roomNameEdit = (EditText) this.selectPanelLayout.findViewById(R.id.edit_room_name);
        this.roomNameEdit.removeTextChangedListener(this.roomNameWatcher);
        this.roomNameEdit.setMaxWidth(this.roomNameEdit.getWidth());
        this.panelContainer = (LinearLayout) this.selectPanelLayout.findViewById(R.id.panelListContainer);
        this.panelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String compareName = AddRoomActivity.this.roomNameEdit.getText().toString();
                AddRoomActivity.this.selectedRoomHost.equals(compareName);

                // Unstyles the previous row, records whether the choice changed, then styles the
                // tapped row and takes its host.
                if (AddRoomActivity.this.selectedPanelIndex >= 0) {
                    View prevView = AddRoomActivity.this.panelContainer.findViewById(AddRoomActivity.this.selectedPanelIndex);
                    AddRoomActivity.this.styleSelectedPanel(prevView, false);
                }

                if (AddRoomActivity.this.selectedPanelIndex != v.getId()) {
                    AddRoomActivity.this.panelSelectionChanged = true;
                }

                AddRoomActivity.this.selectedPanelIndex = v.getId();
                View panelItem = AddRoomActivity.this.panelContainer.findViewById(AddRoomActivity.this.selectedPanelIndex);
                AddRoomActivity.this.styleSelectedPanel(panelItem, true);
                AddRoomActivity.this.selectedRoomHost = AddRoomActivity.this.panelHosts.get(AddRoomActivity.this.selectedPanelIndex);
                // With an empty name the panel host is always filled in; otherwise it is filled in
                // only when panelAutoSelect is off. ignoreTextChange keeps the watcher from
                // reading this as typing, and the caret goes to the end.
                if (compareName.isEmpty()) {
                    AddRoomActivity.this.panelAutoSelect = false;
                }

                if (!AddRoomActivity.this.panelAutoSelect) {
                    AddRoomActivity.this.ignoreTextChange = true;
                    AddRoomActivity.this.roomNameEdit.setText(AddRoomActivity.this.selectedRoomHost);
                    AddRoomActivity.this.roomNameEdit.requestFocus();
                    int pos = AddRoomActivity.this.roomNameEdit.getText().toString().length();
                    AddRoomActivity.this.roomNameEdit.setSelection(pos, pos);
                    AddRoomActivity.this.ignoreTextChange = false;
                }

                compareName = AddRoomActivity.this.roomNameEdit.getText().toString();
                AddRoomActivity.this.updateConnectState(compareName);
            }
        };
        this.selectPanelRow = (LinearLayout) this.selectPanelLayout.findViewById(R.id.add_room_select_panel_layout);
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.invalid_format_error_message:
                    case R.id.invalid_format_error_title:
                        AddRoomActivity.this.hostKeyDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        this.roomNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AddRoomActivity.this.onEditFocusChanged(v, hasFocus);
            }
        });
        this.roomNameEdit.addTextChangedListener(this.roomNameWatcher);
        this.attachClickListeners((ViewGroup) this.selectPanelLayout.getRootView());
    }

    /**
     * Clears the pending login, stops the session, rechecks the inputs and enables the credential
     * controls again.
     */
    public void resetState() {
        this.connectPending = false;
        this.stopSession();
        this.revalidateInputs();
        this.userLayout.setEnabled(true);
    }

    /**
     * Inflates all three pages again, attaches the one for the current step, and wires each
     * through its setup method, so every view field points at the new views afterwards.
     * showCurrentStep and restoreSavedState wait for the first layout pass and run with
     * configurationChanging set, so filling the fields does not stop fetches. Soft input mode 16
     * is SOFT_INPUT_ADJUST_RESIZE, which resizes the window for the keyboard.
     */
    public final void setupLayout() {
        NavigationUtils.updateScreenSize(this);
        this.contentLayout.removeAllViews();
        this.lastHeight = 0;
        this.lastWidth = 0;
        LayoutInflater inflater = this.getLayoutInflater();
        this.controllerSettingsLayout = (LinearLayout) inflater.inflate(R.layout.activity_add_room_controller_settings, null);
        this.userSettingsLayout = (LinearLayout) inflater.inflate(R.layout.activity_add_room_user_settings, null);
        this.selectPanelLayout = (LinearLayout) inflater.inflate(this.mode == 0 ? R.layout.activity_add_room_select_panel
                : R.layout.activity_edit_room_select_panel, null);
        this.contentLayout.setOnTouchListener(this.touchListener);
        switch (this.step) {
            case 0:
                this.contentLayout.addView(this.controllerSettingsLayout);
                break;
            case 1:
                this.contentLayout.addView(this.userSettingsLayout);
                break;
            case 2:
                this.contentLayout.addView(this.selectPanelLayout);
                break;
            default:
                break;
        }

        this.setupHostView();
        this.setupUserView();
        this.setupSelectPanelView();
        this.setEnterKeyHandler(this.roomNameEdit);
        this.setEnterKeyHandler(this.hostNameEdit);
        this.setEnterKeyHandler(this.userNameEdit);
        this.setEnterKeyHandler(this.passwordEdit);
        final LinearLayout cLayout = (LinearLayout) this.findViewById(R.id.content_layout);
        cLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so it runs once per rebuild.
                cLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                AddRoomActivity.this.configurationChanging = true;
                AddRoomActivity.this.showCurrentStep();
                AddRoomActivity.this.restoreSavedState();
                AddRoomActivity.this.configurationChanging = false;
                AddRoomActivity.this.updateLayoutSize();
            }
        });

        this.getWindow().setSoftInputMode(16);
    }

    /**
     * The keyboard listener is attached only to the focused field and detached when focus leaves;
     * views passed here must be ClearableEditText. During a rebuild the keyboard is requested
     * after 150 ms, and showKeyboardFor still does nothing if configurationChanging is set by
     * then.
     */
    public void onEditFocusChanged(final View view, boolean hasFocus) {
        ((ClearableEditText) view).setOnKeyboardListener(hasFocus ? this.keyboardListener : null);
        if (hasFocus) {
            if (this.configurationChanging) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AddRoomActivity.this.showKeyboardFor((EditText) view);
                    }
                }, 150L);
            } else {
                this.showKeyboardFor((EditText) view);
            }
        }
    }

    /**
     * Wires the credential page and builds userReceiver and both host key dialog listeners. The
     * caret goes to the end of each field, and focus goes to the field used last.
     */
    public void setupUserView() {
        this.userBroadcaster = LocalBroadcastManager.getInstance(this);
        this.userNameEdit = (EditText) this.userSettingsLayout.findViewById(R.id.edit_user_name);
        this.userNameEdit.removeTextChangedListener(this.userNameWatcher);
        this.userNameEdit.setMaxWidth(this.userNameEdit.getWidth());
        this.passwordEdit = (EditText) this.userSettingsLayout.findViewById(R.id.edit_password);
        this.passwordEdit.removeTextChangedListener(this.passwordWatcher);
        this.passwordEdit.setMaxWidth(this.userNameEdit.getWidth());
        this.userLayout = (LinearLayout) this.userSettingsLayout.findViewById(R.id.add_room_user_layout);
        EditText initialFocus = this.userFocusedFirst ? this.userNameEdit : this.passwordEdit;
        initialFocus.requestFocus();
        int pos = this.userNameEdit.getText().length();
        this.userNameEdit.setSelection(pos, pos);
        pos = this.passwordEdit.getText().length();
        this.passwordEdit.setSelection(pos, pos);
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.invalid_format_error_message:
                    case R.id.invalid_format_error_title:
                        AddRoomActivity.this.hostKeyDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        // Focus changes update userFocusedFirst only on the credential page, so focus moves during
        // other steps leave it alone.
        this.userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (AddRoomActivity.this.step == 1) {
                    AddRoomActivity.this.userFocusedFirst = hasFocus;
                }

                AddRoomActivity.this.onEditFocusChanged(v, hasFocus);
            }
        });
        this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (AddRoomActivity.this.step == 1) {
                    AddRoomActivity.this.userFocusedFirst = !hasFocus;
                }

                AddRoomActivity.this.onEditFocusChanged(v, hasFocus);
            }
        });
        this.userFilter.addAction(Strings.ACTION_SESSION_CONNECTED);
        this.userFilter.addAction(Strings.ACTION_SESSION_FAILED);
        this.userFilter.addAction(Strings.ACTION_SESSION_DISCONNECTED);
        this.userFilter.addAction(Strings.ACTION_SESSION_TIMED_OUT);
        this.userFilter.addAction(Strings.ACTION_KEY_LOSS);
        this.userFilter.addAction(Strings.ACTION_CONNECTION_TIMED_OUT);
        this.userFilter.addAction(Strings.ACTION_SESSION_HOST_KEY_NEW);
        this.userFilter.addAction(Strings.ACTION_SESSION_REJECTED);
        this.userReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Codes 11, 18 and 14 to 16 reset the credential page and show the connection
                // error, and 51 shows the authentication error.
                String action = intent.getAction();
                int actionCode = ActionCodes.SESSION_ACTIONS.containsKey(action)
                        ? ActionCodes.SESSION_ACTIONS.get(action) : -1;
                switch (actionCode) {
                    case 11:
                    case 18:
                        AddRoomActivity.this.resetAndShowConnectionError();
                        break;
                    // Code 20 carries a host key token: the token is kept, the dialog buttons get
                    // the verification listener, and the session is stopped until the user
                    // decides.
                    case 20:
                        AddRoomActivity.this.pendingToken = intent.getStringExtra(Strings.EXTRA_HOST_KEY_TOKEN);
                        AddRoomActivity.this.dialogClickListener = AddRoomActivity.this.verificationClickListener;
                        AddRoomActivity.this.stopSession();
                        AddRoomActivity.this.showHostKeyDialog(intent);
                        break;
                    case 51:
                        AddRoomActivity.this.resetAndShowAuthError();
                        break;
                    // Code 13 stops the session and marks the login pending. If a panel file is
                    // already parsed, the wizard jumps to step 2; otherwise it fetches with the
                    // credentials just used. Nothing happens while a pause has stopped the
                    // session.
                    case 13:
                        if (!AddRoomActivity.this.stopOnResume) {
                            AddRoomActivity.this.stopSession();
                            AddRoomActivity.this.connectPending = true;
                            AddRoomActivity.this.lastUserName = AddRoomActivity.this.userName;
                            AddRoomActivity.this.lastPassword = AddRoomActivity.this.password;
                            if (AddRoomActivity.this.sessionReady) {
                                AddRoomActivity.this.step = 2;
                                AddRoomActivity.this.selectedPanelIndex = 0;
                                AddRoomActivity.this.panelSelectionChanged = false;
                                if (AddRoomActivity.this.mode == 1) {
                                    AddRoomActivity.this.panelAutoSelect = true;
                                }

                                AddRoomActivity.this.selectedHostName = AddRoomActivity.this.selectedRoomHost =
                                        AddRoomActivity.this.launchIntent.getStringExtra(Strings.EXTRA_ROOM_NAME);
                                AddRoomActivity.this.initialPanelName =
                                        AddRoomActivity.this.launchIntent.getStringExtra(Strings.EXTRA_PANEL_NAME);
                                AddRoomActivity.this.showCurrentStep();
                            } else {
                                AddRoomActivity.this.startPasswordConnection();
                            }
                        }
                        break;
                    case 14:
                    case 15:
                    case 16:
                        AddRoomActivity.this.resetAndShowConnectionError();
                        break;
                    default:
                        break;
                }

                // Enables the credential controls again whenever no session is running after the
                // event.
                if (!AddRoomActivity.this.serviceStarted) {
                    AddRoomActivity.this.userLayout.setEnabled(true);
                }
            }
        };
        // Accept restarts the session, which reads pendingToken, before the token is cleared;
        // reject only closes the dialog. Both paths recheck the inputs.
        this.verificationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddRoomActivity.this.verificationButtonId = view.getId();
                int buttonId = AddRoomActivity.this.verificationButtonId;
                if (buttonId == R.id.host_verification_accept_button) {
                    AddRoomActivity.this.hostKeyDialog.dismiss();
                    AddRoomActivity.this.resumeConnection();
                } else if (buttonId == R.id.host_verification_reject_button) {
                    AddRoomActivity.this.hostKeyDialog.dismiss();
                }

                AddRoomActivity.this.revalidateInputs();
                AddRoomActivity.this.pendingToken = null;
            }
        };
        // Host keys reported by the fetch: accept trusts the controller's key and starts the
        // fetch again; reject only closes the dialog.
        this.defaultClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddRoomActivity.this.hostKeyDialog.dismiss();
                if (view.getId() == R.id.host_verification_accept_button) {
                    FileSyncClient.acceptHostKey(AddRoomActivity.this.pendingToken);
                    AddRoomActivity.this.startPasswordConnection();
                }

                AddRoomActivity.this.revalidateInputs();
            }
        };
        // The fetch listener is the default until a session host key event swaps in the
        // verification listener.
        this.dialogClickListener = this.defaultClickListener;
        this.attachClickListeners((ViewGroup) this.userSettingsLayout.getRootView());
        this.userNameEdit.addTextChangedListener(this.userNameWatcher);
        this.passwordEdit.addTextChangedListener(this.passwordWatcher);
        // Applies the current loading state to the newly found progress bar and layouts.
        this.setLoading(this.loading);
        this.lastUserName = this.userName;
        this.lastPassword = this.password;
    }

    /**
     * Selected rows use the selected text and background colours read in onCreate; other rows use
     * the default ones.
     */
    public final void styleSelectedPanel(View item, boolean selected) {
        TextView name = (TextView) item.findViewById(R.id.textViewPanelName);
        ImageView icon = (ImageView) item.findViewById(R.id.panel_icon);
        name.setTextColor(selected ? this.selectedTextColor : this.unselectedTextColor);
        item.setBackgroundColor(selected ? this.selectedBgColor : this.rowBgColor);
    }

    /**
     * Next acts per step: 0 starts the host fetch, 1 the login, and 2 returns the result.
     */
    public void onActionNext() {
        switch (this.step) {
            case 0:
                try {
                    // The key store is loaded from bundled assets before the host fetch; failures
                    // are only printed, and the step continues.
                    DownloadTask.initKeyStore(getApplication().getAssets().open("demo/ctlsysandroid.p12"),
                            readStream(getApplication().getAssets().open("demo/passphrase.txt")));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.normalizeHostName();
                break;
            case 1:
                this.beginConnect();
                break;
            case 2:
                this.finishWithResult();
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the progress bar and refreshes the title. It only ever enables layouts: when
     * loading ends, the visible host, credential and panel areas are enabled, but starting to load
     * disables none of them.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            this.loading = true;
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.loading = false;
            this.progressBar.setVisibility(View.INVISIBLE);
        }

        String title = this.getTitleForMode();
        this.titleView.setText(title);
        if (!loading) {
            if (this.userLayout != null && this.userLayout.getVisibility() == View.VISIBLE) {
                this.userLayout.setEnabled(true);
            }

            if (this.connectionLayout != null && this.connectionLayout.getVisibility() == View.VISIBLE) {
                this.connectionLayout.setEnabled(true);
            }

            if (this.selectPanelRow != null && this.selectPanelRow.getVisibility() == View.VISIBLE) {
                this.selectPanelRow.setEnabled(true);
            }
        }
    }

    /**
     * The first back press hides a shown keyboard; the wizard steps back only once the keyboard is
     * hidden.
     */
    public void handleBack() {
        if (this.softKeyboardShown) {
            this.hideSoftKeyboard(null);
            this.softKeyboardShown = false;
            this.updateKeyboardState();
        } else {
            this.goBack();
        }
    }

    /**
     * Does nothing during a rebuild. If the input method is active, the keyboard is shown at once
     * with SHOW_FORCED; otherwise it tries again after 350 ms and toggles the keyboard on if the
     * input method is still inactive. softKeyboardShown records the outcome.
     */
    public void showKeyboardFor(final EditText edit) {
        if (this.configurationChanging) {
            return;
        }
        final InputMethodManager manager = (InputMethodManager) this.getSystemService("input_method");
        if (manager.isActive()) {
            this.softKeyboardShown = manager.showSoftInput(edit, 2);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!manager.isActive()) {
                        manager.toggleSoftInput(2, 1);
                        AddRoomActivity.this.softKeyboardShown = true;
                    } else {
                        AddRoomActivity.this.softKeyboardShown = manager.showSoftInput(edit, 1);
                    }
                }
            }, 350L);
        }
    }

    /**
     * Saves the text, caret and focus of the current page before a rebuild or pause. Step 0 saves
     * the host; step 1 saves the credentials, the host and which field has focus; step 2 saves the
     * room name, the credentials and the host; any other step saves nothing.
     */
    public final void captureFocusState() {
        PopupWindow popup = this.popupWindow;
        if (popup != null) {
            popup.isShowing();
        }

        switch (this.step) {
            case 0:
                break;
            case 1:
                this.saveUserState();
                this.saveHostNameState();
                this.userFocusedFirst = this.userNameEdit.hasFocus();
                this.savedFocusView = this.getWindow().getCurrentFocus();
                return;
            case 2:
                this.saveRoomNameState();
                this.saveUserState();
                break;
            default:
                return;
        }

        this.saveHostNameState();
    }

    /**
     * An empty host clears the error but keeps Next disabled; a host that HostValidator rejects
     * shows the format error; any other host enables Next.
     */
    public final void validateHostName(String name) {
        if (name.length() == 0) {
            this.hostNameLayout.setError(null);
            this.setConfirmEnabled(false);
            return;
        }
        if (!HostValidator.isValidHost(name)) {
            String errorText = this.getResources().getString(R.string.invalid_format_error_message);
            this.hostNameLayout.setError(errorText);
            this.setConfirmEnabled(false);
        } else {
            this.hostNameLayout.setError(null);
            this.setConfirmEnabled(true);
        }
    }

    /**
     * Sets or clears the password error according to isPasswordValid and returns that result.
     */
    public final boolean validatePassword(String password) {
        boolean passwordValid = isPasswordValid(password);
        if (!passwordValid) {
            String errorText = this.getResources().getString(R.string.invalid_password_error_message);
            this.passwordEdit.setError(errorText);
        } else {
            this.passwordEdit.setError(null);
        }

        return passwordValid;
    }

    /**
     * Applies the values saved by the capture methods, each once, since each is set back to null
     * afterwards. The room name is set under ignoreTextChange so it is not taken as typing. Saved
     * focus is restored only at step 0, with the keyboard reopened if it was shown.
     */
    public final void restoreSavedState() {
        if (this.pendingRoomName != null) {
            this.ignoreTextChange = true;
            this.roomNameEdit.setText(this.pendingRoomName);
            this.pendingRoomName = null;
            this.roomNameEdit.setSelection(this.roomNameSelection[0], this.roomNameSelection[1]);
            this.ignoreTextChange = false;
        }

        if (this.savedHostName != null) {
            this.hostNameEdit.setText(this.savedHostName);
            this.savedHostName = null;
            this.hostNameEdit.setSelection(this.hostNameSelection[0], this.hostNameSelection[1]);
            if (this.softKeyboardShown) {
                this.showKeyboardFor(this.hostNameEdit);
            }
        }

        if (this.pendingPassword != null) {
            this.passwordEdit.setText(this.pendingPassword);
            this.pendingPassword = null;
            this.passwordEdit.setSelection(this.pendingPasswordSelection[0], this.pendingPasswordSelection[1]);
        }

        if (this.pendingUserName != null) {
            this.userNameEdit.setText(this.pendingUserName);
            this.pendingUserName = null;
            this.userNameEdit.setSelection(this.pendingUserSelection[0], this.pendingUserSelection[1]);
        }

        if (this.step == 0 && this.savedFocusView != null) {
            this.savedFocusView.requestFocus();
            if (this.softKeyboardShown && this.savedFocusView != null && this.savedFocusView instanceof EditText) {
                this.showKeyboardFor((EditText) this.savedFocusView);
            }

            this.savedFocusView = null;
        }
    }

    /**
     * Next at step 2 needs a room name and a selected panel, so "Lobby" with selectedPanelIndex -1
     * leaves it disabled. An empty name also turns panelAutoSelect off.
     */
    public final void updateConnectState(String roomName) {
        if (roomName.length() == 0) {
            this.panelAutoSelect = false;
            this.setConfirmEnabled(false);
            return;
        }
        this.setConfirmEnabled(hasText(roomName) && this.selectedPanelIndex != -1);
    }

    /**
     * Returns the chosen room with result code 7. In edit mode, the stored HostSettings found by
     * the launch room name are updated in place with the host and security values before
     * buildEditedRoom; add mode builds a new entry from the name alone. The panel name is read at
     * selectedPanelIndex, which must be a valid index here.
     */
    public void finishWithResult() {
        this.setConfirmEnabled(false);
        this.selectPanelRow.setEnabled(false);
        String roomName = this.roomNameEdit.getText().toString();
        String roomData;
        if (this.mode == 1) {
            HostSettings settings = ControlApplication.settings.getRooms().findByName(this.selectedHostName);
            settings.hostAddress = this.roomHost;
            settings.ipAddress = settings.hostAddress;
            settings.hostName = this.securityHostName;
            settings.avLanAddress = this.securityUserName;
            settings.wiredEnabled = this.securityHostEnabled;
            settings.wirelessEnabled = this.securityUserEnabled;
            settings.lanHostName = this.productId;
            roomData = AppSettings.buildEditedRoom(roomName, settings);
        } else {
            roomData = AppSettings.buildNewRoom(roomName);
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra(Strings.EXTRA_ROOM_DATA, roomData);
        resultIntent.putExtra(Strings.EXTRA_ROOM_NAME, this.selectedRoomHost);
        resultIntent.putExtra(Strings.EXTRA_PANEL_NAME, this.panelNames.get(this.selectedPanelIndex));
        resultIntent.putExtra(Strings.EXTRA_PANEL_INDEX, this.selectedPanelIndex);
        resultIntent.putExtra(Strings.EXTRA_USER_NAME, this.userName);
        resultIntent.putExtra(Strings.EXTRA_PASSWORD, this.password);
        resultIntent.putExtra(ProfileKeys.HOST, this.roomHost);
        resultIntent.putExtra(ProfileKeys.SECURITY_HOST, this.securityHostName);
        resultIntent.putExtra(ProfileKeys.SECURITY_USER, this.securityUserName);
        resultIntent.putExtra(ProfileKeys.SECURITY_HOST_ENABLED, this.securityHostEnabled);
        resultIntent.putExtra(ProfileKeys.SECURITY_USER_ENABLED, this.securityUserEnabled);
        resultIntent.putExtra(ProfileKeys.PRODUCT_ID, this.productId);
        resultIntent.addFlags(65536);
        this.setResult(7, resultIntent);
        resultIntent.setClassName(Strings.PACKAGE_NAME, Strings.PACKAGE_NAME + "." + Strings.MAIN_ACTIVITY_NAME);
        this.closeAndFinish();
    }

    /**
     * An empty name disables Next and returns false without setting an error text; a non-empty
     * name clears any error and returns true.
     */
    public final boolean validateUsername(String userName) {
        boolean usernameValid = isUsernameNonEmpty(userName);
        if (!usernameValid) {
            this.setConfirmEnabled(false);
            return usernameValid;
        }

        if (!usernameValid) {
            String errorText = this.getResources().getString(R.string.invalid_username_error_message);
            this.userNameEdit.setError(errorText);
        } else {
            this.userNameEdit.setError(null);
        }

        return usernameValid;
    }

    /**
     * Sends only while bound and connected, adding the session UUID to the message data, in a new
     * Bundle when none is given. Returns false when not bound, when the service has not connected,
     * or when the send throws RemoteException.
     */
    public boolean sendToService(Message msg, Bundle data) {
        if (this.serviceMessenger != null && this.boundFlag) {
            if (data == null) {
                data = new Bundle();
            }
            data.putString(Strings.EXTRA_SESSION_ID, this.sessionUuid);
            msg.setData(data);

            try {
                this.serviceMessenger.send(msg);
                return true;
            } catch (RemoteException e) {
            }
        }

        return false;
    }

    /**
     * Walks the view tree depth first; EditTexts get this activity as click listener and are not
     * searched further.
     */
    public void attachClickListeners(ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); ++i) {
            View childView = rootView.getChildAt(i);
            if (childView instanceof EditText) {
                childView.setOnClickListener(this);
            } else if (childView instanceof ViewGroup) {
                this.attachClickListeners((ViewGroup) childView);
            }
        }
    }

    /**
     * Hides the keyboard using the given view, else the focused view, else the window's token.
     * Soft input mode 2 is SOFT_INPUT_STATE_HIDDEN. The keyboard flag is then cleared and
     * immersive mode applied again.
     */
    public void hideSoftKeyboard(View view) {
        if (view == null) {
            view = this.getWindow().getCurrentFocus();
        }

        IBinder token = view != null ? view.getWindowToken() : this.getWindow().getAttributes().token;
        this.getWindow().setSoftInputMode(2);
        if (token != null) {
            ((InputMethodManager) this.getSystemService("input_method")).hideSoftInputFromWindow(token, 0);
        }

        this.softKeyboardShown = false;
        this.updateKeyboardState();
    }

    /**
     * Shows a one-button alert and remembers its resources so onConfigurationChanged can show it
     * again. A title id of 0, or a message id of 0 or less, gives fallback text. On the custom
     * path any showing dialog is replaced and the new one cannot be cancelled; the other path
     * builds a CustomAlertDialog only when none exists.
     */
    public void showAlert(int titleRes, int messageRes, int titleLayout, int messageLayout) {
        this.alertTitleRes = titleRes;
        this.alertBodyRes = messageRes;
        this.alertTitleLayout = titleLayout;
        this.alertBodyLayout = messageLayout;
        String title = titleRes != 0 ? this.getResources().getString(titleRes) : "Alert Title";
        String message = messageRes > 0 ? this.getResources().getString(messageRes) : "Text";
        String okText = this.getResources().getString(R.string.ok_button_text);
        if (this.useCustomAlert) {
            this.alertTitleRes = titleRes;
            this.alertBodyRes = messageRes;
            this.alertTitleLayout = titleLayout;
            this.alertBodyLayout = messageLayout;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activityContext);
            View dialogView = this.getLayoutInflater().inflate(R.layout.alert_custom_layout, null);
            builder.setView(dialogView);
            TextView titleLabel = (TextView) dialogView.findViewById(R.id.generic_message_title);
            if (titleLabel != null) {
                titleLabel.setText(title);
            } else {
                builder.setTitle(title);
            }

            TextView messageLabel = (TextView) dialogView.findViewById(R.id.generic_message_body);
            if (messageLabel != null) {
                messageLabel.setText(message);
            } else {
                builder.setMessage(message);
            }

            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            if (this.alertDialog != null) {
                if (this.alertDialog.isShowing()) {
                    this.alertDialog.dismiss();
                }

                this.alertDialog = null;
            }

            this.alertDialog = builder.create();
            // Background and button colour are set once the dialog is showing, when its window and
            // buttons exist; -1 is the positive button.
            this.alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AddRoomActivity.this.alertDialog.getWindow().setBackgroundDrawableResource(R.color.windowBackground);
                    AddRoomActivity.this.alertDialog.getButton(-1)
                            .setTextColor(AddRoomActivity.this.getResources().getColor(R.color.colorPrimary));
                }
            });
            this.alertDialog.show();
        } else {
            this.alertClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddRoomActivity.this.alertPopup.dismiss();
                    AddRoomActivity.this.alertPopup = null;
                    view.getId();
                }
            };
            if (this.alertPopup == null) {
                this.alertPopup = new CustomAlertDialog(this.activityContext, title, message, null, null, okText,
                        this.alertClickListener);
            }
        }
    }

    /**
     * Inputs are rechecked first so that Next matches the fields under the alert.
     */
    public void showAuthenticationError() {
        this.revalidateInputs();
        this.showAlert(R.string.authentication_error_title, R.string.addroom_authentication_error_message,
                R.layout.alert_dialog_title_text_view, R.layout.alert_dialog_message_text_view);
    }

    public void showConnectionError() {
        this.revalidateInputs();
        this.showAlert(R.string.connection_error_title, R.string.addroom_connection_error_message,
                R.layout.alert_dialog_title_text_view, R.layout.alert_dialog_message_text_view);
    }

    /**
     * Asks the user to accept a host key, showing roomHost and the fingerprint from the intent.
     * The token goes to pendingToken for the accept action, and both buttons use whichever
     * dialogClickListener the caller set beforehand. The dialog cannot be cancelled and has no
     * title bar, since feature 1 is FEATURE_NO_TITLE.
     */
    public void showHostKeyDialog(Intent intent) {
        this.pendingToken = intent.getStringExtra(Strings.EXTRA_HOST_KEY_TOKEN);
        String fingerprint = intent.getStringExtra(Strings.EXTRA_FINGERPRINT);
        this.hostKeyDialog = new Dialog(appContext);
        this.hostKeyDialog.setCancelable(false);
        this.hostKeyDialog.requestWindowFeature(1);
        this.hostKeyDialog.getContext().setTheme(R.style.Theme_Popup);
        this.hostKeyDialog.setContentView(R.layout.connection_host_key);
        TextView bodyView = (TextView) this.hostKeyDialog.findViewById(R.id.host_verification_new_key_text);
        String format = this.getResources().getString(R.string.host_verification_new_key_message);
        new String();
        bodyView.setText(String.format(format, this.roomHost, fingerprint));
        Button confirmButton = (Button) this.hostKeyDialog.findViewById(R.id.host_verification_accept_button);
        Button rejectButton = (Button) this.hostKeyDialog.findViewById(R.id.host_verification_reject_button);
        confirmButton.setOnClickListener(this.dialogClickListener);
        rejectButton.setOnClickListener(this.dialogClickListener);
        this.hostKeyDialog.show();
    }

    /**
     * Used when a fetch result cannot be used, such as a panel file that fails to parse or a
     * configuration without a security host.
     */
    public void showConfigurationError() {
        this.revalidateInputs();
        this.showAlert(R.string.configuration_error_title, R.string.addroom_configuration_error_message,
                R.layout.alert_dialog_title_text_view, R.layout.alert_dialog_message_text_view);
    }

    /**
     * Shows the page for step and refills its fields and focus, then resets the stored sizes and
     * resizes after the next layout pass.
     */
    public final void showCurrentStep() {
        this.contentLayout.removeAllViews();
        this.lastHeight = 0;
        this.lastWidth = 0;
        switch (this.step) {
            case 0: {
                this.contentLayout.addView(this.controllerSettingsLayout);
                if (this.mode == 1) {
                    this.hostNameEdit.setText(this.roomHost);
                }
                this.hostNameEdit.requestFocus();
                int length = this.hostNameEdit.getText().length();
                this.hostNameEdit.setSelection(length, length);
                break;
            }
            case 1: {
                this.pendingToken = null;
                this.contentLayout.addView(this.userSettingsLayout);
                if (this.mode == 1) {
                    this.userNameEdit.setText(this.launchIntent.getStringExtra(Strings.EXTRA_USER_NAME));
                    this.passwordEdit.setText(this.launchIntent.getStringExtra(Strings.EXTRA_PASSWORD));
                } else {
                    this.userNameEdit.setText(this.userName);
                    this.passwordEdit.setText(this.password);
                }
                int length = this.userNameEdit.getText().length();
                this.userNameEdit.setSelection(length, length);
                int passwordLength = this.passwordEdit.getText().length();
                this.passwordEdit.setSelection(passwordLength, passwordLength);
                this.validateUserInput();
                if (this.userFocusedFirst) {
                    this.userNameEdit.clearFocus();
                    this.userNameEdit.setFocusableInTouchMode(true);
                    this.userNameEdit.requestFocus();
                    this.userFocusedFirst = true;
                } else {
                    this.passwordEdit.requestFocus();
                }
                break;
            }
            case 2: {
                // Programmatic name changes here run under ignoreTextChange, and the panel lists
                // are reloaded from the global panel file.
                this.ignoreTextChange = true;
                this.contentLayout.addView(this.selectPanelLayout);
                this.panelHosts = ControlApplication.currentPanelFile.getPanelHosts();
                this.panelNames = ControlApplication.currentPanelFile.getPanelNames();
                this.panelIconResIds = ControlApplication.currentPanelFile.getPanelIcons();
                // Edit mode preselects the panel named initialPanelName: names ["Lobby", "Hall"]
                // with "Hall" give index 1 and that panel's host. The index is kept only if the
                // user has not picked another panel. When a match is found, the room name becomes
                // the launch room name; otherwise the field gets selectedRoomHost.
                if (this.mode == 1 && this.panelAutoSelect) {
                    this.selectedPanelIndex = -1;
                    this.panelAutoSelect = true;
                    int size = this.panelNames.size();
                    int index = 0;
                    while (true) {
                        if (index >= size) {
                            index = -1;
                            break;
                        }
                        if (!this.panelNames.get(index).equals(this.initialPanelName)) {
                            index++;
                            continue;
                        }
                        this.selectedRoomHost = this.panelHosts.get(index);
                        if (!this.panelSelectionChanged) {
                            this.selectedPanelIndex = index;
                        }
                        break;
                    }
                    this.roomNameEdit.setText(this.selectedRoomHost);
                    if (index != -1) {
                        this.roomNameEdit.setText(this.selectedHostName);
                    }
                    ((TextView) this.selectPanelLayout.findViewById(R.id.add_room_current_touch_panel_name))
                            .setText(this.initialPanelName);
                }
                this.populatePanels();
                // In add mode, or once panelAutoSelect is off, the room name becomes the host of
                // the selected panel; this needs selectedPanelIndex to be a valid index.
                if (this.mode == 0 || !this.panelAutoSelect) {
                    String name = this.selectedRoomHost = this.panelHosts.get(this.selectedPanelIndex);
                    this.roomNameEdit.setText(name);
                    this.panelAutoSelect = false;
                }
                this.roomNameEdit.requestFocus();
                int length = this.roomNameEdit.getText().toString().length();
                this.roomNameEdit.setSelection(length, length);
                this.ignoreTextChange = false;
                this.roomNameEdit.requestFocus();
                this.updateConnectState(this.roomNameEdit.getText().toString());
                break;
            }
            default:
                break;
        }
        ((FrameLayout.LayoutParams) this.coordinatorLayout.getLayoutParams()).width = this.layoutWidth;
        this.updateMenuState();
        final LinearLayout cLayout = (LinearLayout) this.findViewById(R.id.content_layout);
        cLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                AddRoomActivity.this.updateLayoutSize();
            }
        });
        this.coordinatorLayout.requestLayout();
    }

    /**
     * Starts the first fetch for the current host, with request type 6. Any running fetch is
     * stopped, hostReceiver is registered again and the connection map emptied. In edit mode with
     * the host unchanged, a second type 6 fetch also goes to the stored secondary address, so
     * either may complete first. connectionActive is set and loading is shown whether or not a
     * client was created.
     */
    public void startPasswordConnection() {
        this.fileContents = "";
        if (this.connectionActive) {
            this.stopConnections();
        }

        this.hostBroadcaster.registerReceiver(this.hostReceiver, this.hostFilter);
        this.activeConnections.clear();
        if (this.mode == 1 && this.roomHost.equals(this.originalRoomName)) {
            String hostName = ControlApplication.settings.getRooms().findByName(this.selectedHostName).avLanAddress;
            if (!hostName.isEmpty()) {
                FileSyncClient secondaryConnection = this.createConnection(hostName,
                        Strings.CONNECT_ID_PREFIX + hostName + Strings.CONFIG_SUFFIX, 6);
                if (secondaryConnection != null) {
                    this.activeConnections.put(hostName, secondaryConnection);
                }
            }
        }

        String connectId = Strings.CONNECT_ID_PREFIX + this.roomHost + Strings.LOGIN_SUFFIX;
        FileSyncClient connection = this.createConnection(this.roomHost, connectId, 6);
        if (connection != null) {
            this.activeConnections.put(this.roomHost, connection);
        }

        this.connectionActive = true;
        this.setLoading(true);
        this.pendingToken = null;
    }

    /**
     * Takes the same path as the back key in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        this.handleBack();
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }

    /**
     * Tapping a text field focuses it and opens the keyboard.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof EditText) {
            view.requestFocus();
            this.showKeyboardFor((EditText) view);
        }
    }

    /**
     * Rebuilds the layout for the new configuration while keeping the wizard's state.
     * suppressUpdates stops the watchers from stopping fetches, flag 1024 is FLAG_FULLSCREEN when
     * the status bar is hidden, and an open alert is closed here and shown again at the end.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.suppressUpdates = true;
        if (!AppSettings.isStatusBarVisible()) {
            this.getWindow().setFlags(1024, 1024);
        }

        boolean dialogShowing = false;
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
            dialogShowing = true;
        }

        this.captureFocusState();
        // After setupLayout, each step's saved text and caret are put back directly; at step 0,
        // roomHost takes the saved host first so setupHostView uses it.
        switch (this.step) {
            case 0:
                this.roomHost = this.savedHostName;
                this.setupLayout();
                this.hostNameEdit.setText(this.savedHostName);
                this.hostNameEdit.setSelection(this.hostNameSelection[0], this.hostNameSelection[1]);
                break;
            case 1:
                // Which credential field had focus is read from savedFocusView before the rebuild
                // replaces the views.
                boolean userViewFocused = this.savedFocusView.getId() == this.userNameEdit.getId();
                this.setupLayout();
                this.userFocusedFirst = userViewFocused;
                this.passwordEdit.setText(this.pendingPassword);
                this.passwordEdit.setSelection(this.pendingPasswordSelection[0], this.pendingPasswordSelection[1]);
                this.userNameEdit.setText(this.pendingUserName);
                this.userNameEdit.setSelection(this.pendingUserSelection[0], this.pendingUserSelection[1]);
                break;
            case 2:
                this.ignoreTextChange = true;
                this.setupLayout();
                this.roomNameEdit.setText(this.pendingRoomName);
                this.roomNameEdit.setSelection(this.roomNameSelection[0], this.roomNameSelection[1]);
                this.ignoreTextChange = false;
                break;
            default:
                break;
        }

        if (dialogShowing) {
            this.showAlert(this.alertTitleRes, this.alertBodyRes, this.alertTitleLayout, this.alertBodyLayout);
        }

        this.suppressUpdates = false;
    }

    /**
     * Sets up the reply thread, orientation, mode and root views, then builds the first page. In
     * edit mode, the host, credentials, room name and panel name come from the launch intent, and
     * the starting host is kept for comparison; add mode starts with default credentials.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        appContext = this;
        deviceId = DeviceIdProvider.getId(DeviceIdProvider.HARDWARE_ID);
        // The hardware id is hashed and its colons removed.
        deviceId = HashUtils.hash(deviceId).replace(":", "");
        intentBroadcaster = LocalBroadcastManager.getInstance(this);
        // The service replies through a messenger whose handler runs on its own looper thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                AddRoomActivity.this.clientMessenger = new Messenger(new ServiceMessageHandler());
                AddRoomActivity.this.clientLooper = Looper.myLooper();
                Looper.getMainLooper();
                Looper.loop();
            }
        }).start();
        // With the orientation locked the current orientation is kept; otherwise the sensor
        // decides.
        setRequestedOrientation(AppSettings.isOrientationLocked() ? this.currentOrientation()
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        this.hostBroadcaster = LocalBroadcastManager.getInstance(this);
        this.userName = Strings.DEFAULT_USER_NAME;
        this.password = Strings.DEFAULT_PASSWORD;
        this.needsKeyboardFix = NavigationBarUtils.hasNavigationBar(this.activityContext);
        this.updateKeyboardState();
        Intent intent = this.launchIntent = getIntent();
        this.mode = 0;
        if ((this.launchTitle = intent.getStringExtra(Strings.EXTRA_LAUNCH_MODE)).equals(Strings.LAUNCH_MODE_EDIT_ROOM)) {
            this.setTitle(Strings.EDIT_ROOM_TITLE);
            this.mode = 1;
            this.panelAutoSelect = true;
            this.roomHost = this.launchIntent.getStringExtra(Strings.EXTRA_HOST);
            this.originalRoomName = this.roomHost;
            this.userName = this.launchIntent.getStringExtra(Strings.EXTRA_USER_NAME);
            this.password = this.launchIntent.getStringExtra(Strings.EXTRA_PASSWORD);
            this.selectedHostName = this.selectedRoomHost = this.launchIntent.getStringExtra(Strings.EXTRA_ROOM_NAME);
            this.initialPanelName = this.launchIntent.getStringExtra(Strings.EXTRA_PANEL_NAME);
        } else {
            this.setTitle(this.launchTitle = Strings.ADD_ROOM_TITLE);
        }

        if (!AppSettings.isStatusBarVisible()) {
            this.getWindow().setFlags(1024, 1024);
        }

        this.setContentView(R.layout.activity_add_room_main);
        this.coordinatorLayout = (CoordinatorLayout) this.findViewById(R.id.coordinatorlayout);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.content_layout);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.setFinishOnTouchOutside(false);
        // Wrap content for now; updateLayoutSize sets the real sizes after layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        this.coordinatorLayout.setLayoutParams(params);
        TextView noControllers = (TextView) this.findViewById(R.id.textView_addroom);
        this.rowBgColor = this.getResources().getColor(R.color.list_row_default_bg);
        this.unselectedTextColor = this.getResources().getColor(R.color.list_item_unselected_text);
        this.selectedBgColor = this.getResources().getColor(R.color.list_row_selected_bg);
        this.selectedTextColor = this.getResources().getColor(R.color.list_item_selected_text);
        this.setupLayout();
        this.revalidateInputs();
        ((LinearLayout) this.findViewById(R.id.content_layout)).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each layout pass compares window height minus status bar height with the last
                // value, and a change resizes the layout 100 ms later.
                int deltaHeight = ActivityLifecycle.getWindowHeight(AddRoomActivity.this.activityContext)
                        - ScreenUtils.getStatusBarHeight(AddRoomActivity.this.activityContext);
                if (deltaHeight != AddRoomActivity.this.lastRootHeight) {
                    AddRoomActivity.this.lastRootHeight = deltaHeight;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AddRoomActivity.this.updateLayoutSize();
                        }
                    }, 100L);
                }
            }
        });

        // Follows the system auto-rotate setting: when it is not 1, the activity locks to its
        // current orientation and records that; otherwise the sensor decides again.
        this.rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (Settings.System.getInt(App.getAppContext().getContentResolver(), "accelerometer_rotation",
                        AddRoomActivity.this.getResources().getConfiguration().orientation) != 1) {
                    AppSettings.setAutoRotateDisabled(true);
                    AddRoomActivity.this.setRequestedOrientation(AddRoomActivity.this.currentOrientation());
                } else {
                    AddRoomActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    AppSettings.setAutoRotateDisabled(false);
                }
            }
        };
        this.getContentResolver().registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true,
                rotationObserver);
    }

    @Override
    public void onDestroy() {
        // The rotation observer and the service's reply thread end with the wizard.
        this.getContentResolver().unregisterContentObserver(this.rotationObserver);
        if (this.clientLooper != null) {
            this.clientLooper.quit();
        }
        super.onDestroy();
    }

    /**
     * Now that the Next item exists, its text, icon and enabled state are applied.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_room_activity, menu);
        this.updateMenuState();
        return true;
    }

    /**
     * Key code 4 is KEYCODE_BACK. The first press is consumed and routed to handleBack, and
     * repeats are passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            this.handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Next advances and the up button steps back, each refreshing the menu; only Next is reported
     * as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_next) {
            this.onActionNext();
            this.updateMenuState();
            return true;
        }
        if (itemId == android.R.id.home) {
            this.goBack();
            this.updateMenuState();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard but keeps softKeyboardShown so the keyboard can reopen later, saves field
     * state, and stops any session or fetch, marking each to restart in onResume.
     */
    @Override
    public void onPause() {
        boolean wasKeyboardShowing = this.softKeyboardShown;
        this.hideSoftKeyboard(null);
        this.softKeyboardShown = wasKeyboardShowing;
        super.onPause();
        this.captureFocusState();
        if (this.serviceStarted) {
            this.stopOnResume = true;
            this.stopSession();
        }

        if (this.connectionActive) {
            this.resumeNeeded = true;
            this.stopConnections();
        }

        ActivityLifecycle.release(this);
    }

    /**
     * Restarts what onPause stopped: the session through resumeConnection, and the fetch by its
     * last request type, where 1 repeats the panel fetch and 5 or 6 start again from the first
     * fetch. Other types are not restarted.
     */
    @Override
    public void onResume() {
        super.onResume();
        ControlApplication.setCurrentActivity(this);
        if (this.stopOnResume) {
            this.stopOnResume = false;
            this.resumeConnection();
        }

        if (this.resumeNeeded) {
            this.resumeNeeded = false;
            switch (this.connectionType) {
                case 1:
                    this.startConnection();
                    break;
                case 5:
                case 6:
                    this.startPasswordConnection();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean(Strings.SAVED_STATE_FLAG, false);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Keeps the service messenger and sends message code 1 with clientMessenger as replyTo, so the
     * service can answer.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.serviceMessenger = new Messenger(service);
        Message msg = Message.obtain(null, 1);
        msg.replyTo = this.clientMessenger;
        this.sendToService(msg, null);
    }

    /**
     * Dropping the messenger makes sendToService return false until the service connects again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.serviceMessenger = null;
    }

    @Override
    public void onStop() {
        ActivityLifecycle.release(this);
        super.onStop();
    }

    /**
     * Starts the configuration fetch with request type 5, using the same secondary address rule as
     * startPasswordConnection. It neither clears activeConnections nor registers hostReceiver, so
     * its entries join those of the fetch in progress.
     */
    public void startKeyConnection() {
        if (this.mode == 1 && this.roomHost.equals(this.originalRoomName)) {
            String hostName = ControlApplication.settings.getRooms().findByName(this.selectedHostName).avLanAddress;
            if (!hostName.isEmpty()) {
                FileSyncClient secondaryConnection = this.createConnection(hostName,
                        Strings.CONNECT_ID_PREFIX + hostName + Strings.CONFIG_SUFFIX, 5);
                if (secondaryConnection != null) {
                    this.activeConnections.put(hostName, secondaryConnection);
                }
            }
        }

        String connectId = Strings.CONNECT_ID_PREFIX + this.roomHost + Strings.CONFIG_SUFFIX;
        FileSyncClient connection = this.createConnection(this.roomHost, connectId, 5);
        if (connection != null) {
            this.activeConnections.put(this.roomHost, connection);
        }
    }

    /**
     * Creates and starts one FileSyncClient. It records the request type for onResume, takes a new
     * session UUID and the current field credentials, and passes fileContents. Types 1, 5 and 6
     * get a key file named by the connection id under the app storage directory, and other types
     * get an empty list. If startFetch throws IOException, a connection error broadcast is sent
     * and null is returned.
     */
    public FileSyncClient createConnection(String hostName, String connectId, int requestType) {
        this.connectionType = requestType;
        this.sessionUuid = UUID.randomUUID().toString();
        this.userName = this.userNameEdit.getText().toString();
        this.password = this.passwordEdit.getText().toString();
        this.lastUserName = this.userName;
        this.lastPassword = this.password;
        FileSyncClient createdConnection = new FileSyncClient(hostName, connectId, this.lastUserName, this.lastPassword,
                App.getAppContext(), requestType, this.fileContents);
        this.certFiles.clear();
        if (requestType == 1 || requestType == 5 || requestType == 6) {
            this.certFiles.add(KeyFile.create(connectId, ControlApplication.storageDir.getPath()));
        }

        try {
            createdConnection.startFetch(this.certFiles);
        } catch (IOException disconnectedEx) {
            Intent connectionErrorIntent = new Intent(Strings.ACTION_CONNECTION_ERROR);
            this.hostBroadcaster.sendBroadcast(connectionErrorIntent);
            createdConnection = null;
        }
        return createdConnection;
    }

    /**
     * Starts the panel fetch of request type 1 to roomId, the id set by the last completed fetch,
     * replacing any running fetches.
     */
    public void startConnection() {
        if (this.connectionActive) {
            this.stopConnections();
        }

        this.hostBroadcaster.registerReceiver(this.hostReceiver, this.hostFilter);
        String connectId = Strings.CONNECT_ID_PREFIX + this.roomId + Strings.PANEL_SUFFIX;
        this.activeConnections.clear();
        FileSyncClient connection = this.createConnection(this.roomId, connectId, 1);
        if (connection != null) {
            this.activeConnections.put(this.roomId, connection);
        }

        this.connectionActive = true;
        this.setLoading(true);
        this.pendingToken = null;
    }

    /**
     * Starts the session only if none is running, then shows loading.
     */
    public void resumeConnection() {
        if (!this.serviceStarted) {
            this.startSession(this.pendingToken);
            this.serviceStarted = true;
        }

        this.setLoading(true);
    }

    /**
     * Registers for session events, then starts the tunnel service with the field credentials,
     * roomId (or roomHost when it has none), versionCode, pendingToken and a new session UUID, and
     * binds to the service.
     */
    public void startSession(String pendingToken_) {
        this.userBroadcaster.registerReceiver(this.userReceiver, this.userFilter);
        this.sessionUuid = UUID.randomUUID().toString();
        this.userName = this.userNameEdit.getText().toString();
        this.password = this.passwordEdit.getText().toString();
        if (this.roomId == null || this.roomId.isEmpty()) {
            this.roomId = this.roomHost;
        }

        Classes.startTunnelService(this, this.userName, this.password, this.roomId, this.versionCode, this.pendingToken, 1,
                this.sessionUuid);
        this.bindService();
    }

    /**
     * Always unregisters hostReceiver, ends loading and rechecks inputs. Only with a fetch active
     * are all clients cancelled, a stop broadcast sent and connectionActive cleared; the keys are
     * copied first so removal does not disturb the iteration.
     */
    public void stopConnections() {
        this.hostBroadcaster.unregisterReceiver(this.hostReceiver);
        if (this.connectionActive) {
            List<String> connectIds = new ArrayList<>();
            for (String currentId : this.activeConnections.keySet()) {
                connectIds.add(currentId);
            }

            for (String currentId : connectIds) {
                this.activeConnections.remove(currentId).cancel();
            }

            this.intentBroadcaster.sendBroadcast(new Intent(Strings.ACTION_FILE_SYNC_STOP));
            this.connectionActive = false;
        }

        this.setLoading(false);
        this.revalidateInputs();
    }

    /**
     * Unregisters session events, unbinds and stops the tunnel service, then clears serviceStarted
     * and the spinner.
     */
    public void stopSession() {
        this.userBroadcaster.unregisterReceiver(this.userReceiver);
        this.disconnectService();
        Classes.stopTunnelService(this);
        if (this.serviceStarted) {
            this.serviceStarted = false;
        }

        this.setLoading(false);
    }

    /**
     * Sets the navigation icon, the Next icon and the Next text for the step: step 0 shows a back
     * arrow and Next, step 1 chevrons and Next, and step 2 a check and Done. The bar title stays
     * blank because titleView shows the title.
     */
    public void updateMenuState() {
        String userActionText = Strings.NEXT_TEXT;
        MenuItem action = this.toolbar.getMenu().findItem(R.id.action_next);

        int leadingIconResource = R.drawable.ic_chevron_left_white;
        int trailingIconResource = R.drawable.ic_chevron_right_white;
        switch (this.step) {
            case 0:
                userActionText = Strings.NEXT_TEXT;
                leadingIconResource = R.drawable.ic_arrow_back_white;
                break;
            case 1:
                userActionText = Strings.NEXT_TEXT;
                break;
            case 2:
                trailingIconResource = R.drawable.ic_check_white;
                userActionText = Strings.DONE_TEXT;
                break;
            default:
                leadingIconResource = R.drawable.ic_arrow_back_white;
                break;
        }

        this.actionBar.setTitle(R.string.generic_blank);
        String barTitleText = this.getTitleForMode();
        this.titleView.setText(barTitleText);
        this.toolbar.setNavigationIcon(leadingIconResource);
        if (action != null) {
            action.setIcon(trailingIconResource);
            SpannableString resultSpan = new SpannableString(userActionText);
            resultSpan.setSpan(new ForegroundColorSpan(this.textColor), 0, resultSpan.length(), 0);
            action.setTitle(resultSpan);
            action.getIcon().setAlpha(this.alpha);
            this.setConfirmEnabled(this.enabledState);
        }
    }

    /**
     * Runs for Next at step 1. It records focus and caret and disables the controls, then either
     * starts a fetch with these credentials or, once a login is pending, resumes the session.
     */
    public void beginConnect() {
        this.userFocusedFirst = this.userNameEdit.hasFocus();
        this.savedFocusView = this.getWindow().getCurrentFocus();
        this.setConfirmEnabled(false);
        this.userLayout.setEnabled(false);
        this.userName = this.userNameEdit.getText().toString();
        this.pendingUserSelection[0] = this.userNameEdit.getSelectionStart();
        this.pendingUserSelection[1] = this.userNameEdit.getSelectionEnd();
        if (!this.connectPending) {
            this.startPasswordConnection();
        } else {
            this.resumeConnection();
        }
    }

    /**
     * Reruns validation for pages 0 and 1; updateConnectState handles step 2.
     */
    public void revalidateInputs() {
        switch (this.step) {
            case 0:
                this.validateHostName(this.roomHost);
                break;
            case 1:
                this.validateUserInput();
                break;
            default:
                break;
        }
    }

    /**
     * Next is enabled only when both checks pass.
     */
    public void validateUserInput() {
        boolean usernameResult = this.validateUsername(this.userNameEdit.getText().toString());
        boolean passwordResult = this.validatePassword(this.passwordEdit.getText().toString());
        this.applyConfirmEnabled(usernameResult && passwordResult);
    }

    // Rebroadcasts messages from the tunnel service as local broadcasts.
    public class ServiceMessageHandler extends Handler {
        public ServiceMessageHandler() {
        }

        /**
         * Runs on the reply thread, and LocalBroadcastManager delivers the broadcasts on the main
         * thread to userReceiver. Most codes pass their message text under EXTRA_MESSAGE, or "" if
         * it is absent; the host key message carries its token and fingerprint instead, and
         * unknown codes go to Handler.
         */
        @Override
        public void handleMessage(Message msg) {
            Looper.myLooper();
            Looper.getMainLooper();
            Intent intent;
            switch (msg.what) {
                case 11:
                    intent = new Intent(Strings.ACTION_SESSION_FAILED);
                    break;
                case 13:
                    intent = new Intent(Strings.ACTION_SESSION_CONNECTED);
                    break;
                case 14:
                    intent = new Intent(Strings.ACTION_SESSION_DISCONNECTED);
                    break;
                case 15:
                    intent = new Intent(Strings.ACTION_SESSION_TIMED_OUT);
                    break;
                case 16:
                    intent = new Intent(Strings.ACTION_CONNECTION_TIMED_OUT);
                    break;
                case 18:
                    intent = new Intent(Strings.ACTION_SESSION_REJECTED);
                    break;
                case 20: {
                    Bundle hostKeyMsgData = msg.getData();
                    String hostKeyId = hostKeyMsgData.getString(Strings.EXTRA_HOST_KEY_TOKEN);
                    String hostKeyFingerprint = hostKeyMsgData.getString(Strings.EXTRA_FINGERPRINT);
                    Intent hostKeyIntent = new Intent(Strings.ACTION_SESSION_HOST_KEY_NEW);
                    hostKeyIntent.putExtra(Strings.EXTRA_HOST_KEY_TOKEN, hostKeyId);
                    hostKeyIntent.putExtra(Strings.EXTRA_FINGERPRINT, hostKeyFingerprint);
                    AddRoomActivity.this.intentBroadcaster.sendBroadcast(hostKeyIntent);
                    return;
                }
                case 21:
                    intent = new Intent(Strings.ACTION_SESSION_ERROR);
                    break;
                case 51:
                    intent = new Intent(Strings.ACTION_KEY_LOSS);
                    break;
                default:
                    super.handleMessage(msg);
                    return;
            }

            Bundle data = msg.getData();
            String key = Strings.EXTRA_MESSAGE;
            intent.putExtra(key, data.getString(key, ""));
            AddRoomActivity.this.intentBroadcaster.sendBroadcast(intent);
        }
    }
}
