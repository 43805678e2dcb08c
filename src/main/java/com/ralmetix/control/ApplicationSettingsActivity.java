/*
 * Runs the application settings screen and the flows that set, change and turn off a four-digit
 * manager PIN, swapping six layouts, each inflated once, in and out of one content container. The
 * int field pinState picks the layout that showCurrentPinView shows. Text typed into the PIN field
 * goes through pinWatcher to handlePinEntry, which checks it with isValidPin against the static
 * storedPin and moves pinState forward, while handleBackNavigation moves it back. saveSettings
 * writes the controls through AppSettings whenever the settings layout is shown, and on stop,
 * destroy and finish. Switch, port and PIN text are copied into fields by saveSwitchStates and put
 * back by restoreSwitchStates, and adjustLayout fits the coordinator layout between the status
 * bar, the navigation bar and the soft keyboard.
 */
package com.ralmetix.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ralmetix.control.util.ClearableEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import unnamed.ActivityLifecycle;
import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.NavigationBarUtils;
import unnamed.NavigationUtils;
import unnamed.ScreenUtils;
import unnamed.Strings;

/**
 * Both click interfaces are implemented: the dialog callback does nothing, and the view callback
 * moves focus to a tapped EditText while the port field is visible.
 */
public class ApplicationSettingsActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    public Activity       hostActivity;
    public CoordinatorLayout rootLayout;
    /**
     * The content_layout inside rootLayout. showCurrentPinView empties it and adds exactly one of
     * the six layouts below, chosen by pinState.
     */
    public LinearLayout   contentContainer;
    /**
     * All six layouts are inflated once in onCreate without a parent and kept in these fields, so
     * their text and listeners survive being swapped out of contentContainer.
     */
    public LinearLayout   settingsView;
    public LinearLayout pinManagerView;
    public LinearLayout pinReenterView;
    public LinearLayout disablePinView;
    public LinearLayout changeOldPinView;
    public LinearLayout changeNewPinView;
    /**
     * Copy of storedPin taken when the change flow shows its old-PIN step. Going back from the
     * new-PIN step puts it back into storedPin.
     */
    public static String savedPin;
    /**
     * Last complete four-digit entry that isValidPin compared with storedPin. Every PIN step
     * resets it to null when shown, so a non-null value after a failed check means a full entry
     * was wrong, not one still being typed.
     */
    public static String pendingPin;
    public TextView       titleView;
    public TextView       versionView;
    public EditText       webPortEdit;
    public TextInputLayout webPortLayout;
    public String         portText;
    public SwitchCompat   autoReconnectSwitch;
    public SwitchCompat   autoLockSwitch;
    public SwitchCompat   statusBarSwitch;
    public SwitchCompat   pinManagerSwitch;
    /**
     * The PIN that entries are compared with, reloaded from AppSettings in onResume. While a new
     * PIN is set up it is null until the first full entry, which isValidPin then stores here.
     */
    public static String storedPin = null;
    /**
     * Static copy of the PIN manager flag, read in onResume. setupPinManagerButton uses it to
     * enable or disable the change-PIN entry.
     */
    public static boolean pinManagerEnabled = false;
    public TextInputLayout pinLayout;
    /**
     * Text and selection of the PIN field, kept across rotation, pause or a status-bar change.
     * saveSwitchStates fills the plain pair for entry steps and the confirm pair for re-entry
     * steps; restoreSwitchStates writes each back once and then clears it.
     */
    public String savedPinText = null;
    public String savedPinConfirmText = null;
    public int[] savedPinSelection = {0, 0};
    public int[] savedPinConfirmSelection = {0, 0};
    public EditText pinEdit;
    /**
     * Sizes from the last adjustLayout pass. adjustLayout returns early when the sizes it computes
     * match these, so callers set them to 0 to force a full pass.
     */
    public int lastLayoutHeight = 0;
    public int lastLayoutWidth = 0;
    /**
     * Starts at -1 so that the first measurement in the keyboard listener from onCreate, even 0,
     * counts as a change.
     */
    public int lastKeyboardHeight = -1;
    public Toolbar toolbar = null;
    public ActionBar actionBar = null;
    /**
     * When false, updateStatusBarSwitch shows the status bar switch unchecked and disabled, and
     * bindSettingsViews gives it no listener.
     */
    public boolean statusBarAvailable = true;
    /**
     * Set from NavigationBarUtils.hasSoftNavigationBar. Together with hideKeyboardEnabled it gates
     * applyImmersiveMode.
     */
    public boolean softKeyboardEnabled = true;
    /**
     * True only while restoreStateOf runs after a configuration change; showKeyboardFor returns at
     * once while it is set.
     */
    public boolean configChanging = false;
    public final Context context = this;
    /**
     * Live copy of the port field, kept current by webPortWatcher and seeded in onCreate from the
     * stored default port. bindSettingsViews and restoreSwitchStates write it back into the field,
     * so edits survive a rebuild of the settings view.
     */
    public String webPortText = null;
    public int[] webPortSelection = {0, 0};
    /**
     * Whether the soft keyboard counts as open. The keyboard layout listener, showKeyboardFor and
     * hideSoftKeyboard set it, and it decides whether Back first closes the keyboard.
     */
    public boolean keyboardVisible = false;
    // Saved switch states for config changes
    public boolean autoReconnectChecked = false;
    public boolean autoLockChecked = false;
    public boolean statusBarChecked = AppSettings.isStatusBarVisible();
    /**
     * Current screen, one of the STATE_ constants below. It starts at STATE_SETTINGS, so the first
     * onResume shows the settings view and binds its controls.
     */
    public int pinState = 0;

    // State constants
    private static final int STATE_SETTINGS = 0;
    private static final int STATE_PIN_MANAGER = 1;
    private static final int STATE_PIN_MANAGER_REENTER = 2;
    private static final int STATE_DISABLE_PIN = 3;
    private static final int STATE_CHANGE_OLD_PIN = 4;
    private static final int STATE_CHANGE_NEW_PIN = 5;
    private static final int STATE_CHANGE_PIN_REENTER = 6;

    // --- Click on EditText fields ---
    public View.OnClickListener editTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the port field is hidden. A first tap focuses the field; a
            // tap on the already focused field opens the keyboard only when the measured keyboard
            // height is below 200, which this class treats as no keyboard shown.
            if (ApplicationSettingsActivity.this.webPortEdit.getVisibility() == View.GONE) return;

            if (!ApplicationSettingsActivity.this.webPortEdit.hasFocus()) {
                ApplicationSettingsActivity.this.focusWebPortEdit();
            }
            else {
                int width = ActivityLifecycle.getKeyboardHeight(ApplicationSettingsActivity.this.hostActivity);
                if (width < 200) {
                    showKeyboardFor(ApplicationSettingsActivity.this.webPortEdit);
                }
            }
        }
    };

    // --- Toolbar layout listener ---
    public View.OnLayoutChangeListener toolbarLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
            ApplicationSettingsActivity.this.getActionBar();
        }
    };

    {
        // Created but never registered
        new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                ApplicationSettingsActivity.this.adjustLayout();
            }
        };
    }

    /**
     * Empty hook. The one-shot layout listener in adjustLayout calls it after the resized
     * coordinator layout has been laid out.
     */
    public void onLayoutReady() {
    }

    /**
     * While false, the about label keeps its layout text, and the display and bucket summary built
     * in bindSettingsViews is not shown.
     */
    public boolean showAboutText = false;

    // AutoLock switch state tracking
    public CompoundButton.OnCheckedChangeListener autoLockListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The listener is detached while the new value is stored and applied, and attached
            // again afterwards, so a switch change made during the update does not call back into
            // it.
            autoLockSwitch.setOnCheckedChangeListener(null);
            AppSettings.setAutoLock(isChecked);
            ControlApplication.setKeepScreenOn(hostActivity);
            autoLockSwitch.setOnCheckedChangeListener(this);
        }
    };

    public CompoundButton.OnCheckedChangeListener statusBarListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            statusBarSwitch.setOnCheckedChangeListener(null);
            // onStatusBarToggled reads the value back from AppSettings, so it has to be stored
            // before that call.
            AppSettings.setStatusBarVisible(isChecked);
            onStatusBarToggled();
            statusBarSwitch.setOnCheckedChangeListener(this);
        }
    };

    public CompoundButton.OnCheckedChangeListener pinManagerListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            pinManagerSwitch.setOnCheckedChangeListener(null);
            // Acts only when the switch differs from the stored flag. The new value is stored, and
            // onPinManagerToggled opens the PIN step that matches it.
            if (AppSettings.isPinManagerEnabled() != isChecked) {
                AppSettings.setPinManagerEnabled(isChecked);
                onPinManagerToggled();
                pinManagerSwitch.setOnCheckedChangeListener(this);
            }
        }
    };

    // When true, immersive mode is applied
    public boolean hideKeyboardEnabled = true;

    // Touch listener that never consumes the event
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves each touch to the settings view's normal handling, so clicks
            // on its children still arrive.
            return false;
        }
    };

    // --- Web port TextWatcher ---
    public TextWatcher webPortWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Keeps webPortText and its selection in step with every edit so they can be restored
            // later, then checks the value again to set the error text and the Next action.
            webPortText = webPortEdit.getText().toString();
            webPortSelection[0] = webPortEdit.getSelectionStart();
            webPortSelection[1] = webPortEdit.getSelectionEnd();
            validateWebPortValue(webPortText);
        }
    };

    public TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // An earlier wrong-PIN error is cleared on each keystroke before the text is checked;
            // handlePinEntry sets it again if the full entry is wrong.
            pinLayout.setError(null);
            pinLayout.setErrorEnabled(false);
            String text = pinEdit.getText().toString();
            handlePinEntry(text);
        }
    };

    // --- Validation helpers ---
    public static boolean isValidPort(String portText) {
        boolean ok = false;
        int port = 0;
        try {
            port = Integer.parseInt(portText);
        } catch (NumberFormatException e) {
            // ignore
        }
        // Text that does not parse, including empty text, leaves port at 0 and fails. Accepted
        // values are exactly 80, 1024 to 4501, and 4535 to 65535, all inclusive: 8080 passes,
        // while 443, 4510 and 70000 fail.
        if (port == 80 ||
                (port >= 1024 && port <= 4501) ||
                (port >= 4535 && port <= 65535)) {
            ok = true;
        }
        return ok;
    }

    /**
     * The shape is checked first: a non-digit anywhere, or a length other than four, fails without
     * touching storedPin or pendingPin. A four-digit entry either becomes storedPin and passes,
     * when no PIN is held, or goes into pendingPin and passes only if it equals storedPin.
     * Example: with storedPin null, 1234 is stored and passes; a later 1243 sets pendingPin and
     * fails.
     */
    public static boolean isValidPin(String pin) {
        boolean valid = false;
        if (pin == null) return false;
        if (Pattern.compile("[^0-9]").matcher(pin).find()) {
            valid = false;
        } else if (pin.length() < 4 || pin.length() > 4) {
            valid = false;
        } else if (storedPin == null || storedPin == "") {
            storedPin = pin;
            valid = true;
        } else {
            pendingPin = pin;
            valid = pin.equals(storedPin);
        }
        return valid;
    }

    /**
     * Wires the change-PIN entry in the settings layout. It is enabled only while
     * pinManagerEnabled is set, and a tap starts the change flow at the old-PIN step. Called
     * whenever the settings view is shown or rebound.
     */
    public void setupPinManagerButton() {
        TextView textView = (TextView)settingsView.findViewById(R.id.changeRoomManagerPin);
        textView.setEnabled(pinManagerEnabled);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pinState = STATE_CHANGE_OLD_PIN;
                showCurrentPinView();
            }
        });
    }

    // --- Menu "Next" enabled state ---
    public void setNextMenuEnabled(boolean enabled) {
        Menu menu = toolbar.getMenu();
        // If the toolbar menu has no Next item, nothing happens. A disabled item is also dimmed,
        // with its icon alpha dropping from 255 to 130.
        if (menu != null) {
            MenuItem action_next = menu.findItem(R.id.action_next);
            if (action_next != null) {
                action_next.setEnabled(enabled);
                action_next.getIcon().setAlpha(enabled ? 0xFF : 130);
            }
        }
    }

    /**
     * Gives the coordinator layout the screen height minus the status bar and navigation bar, and
     * the visible width or, with a side navigation bar, the screen width minus that bar. Example:
     * a screen height of 1920 with a status bar of 72 and a bottom bar of 144 gives a height of
     * 1704.
     */
    public void adjustLayout ()
    {
        applyImmersiveMode();
        // The width comes from the window's visible display frame, not from the full screen.
        Rect visibleAreaRect = new Rect();
        FrameLayout frameLayout = (FrameLayout)this.findViewById(android.R.id.content);
        frameLayout.getWindowVisibleDisplayFrame(visibleAreaRect);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        int screenHeight = ScreenUtils.getStatusBarHeight(this);
        if (AppSettings.isStatusBarVisible())
        {
            statusBarHeight = screenHeight;
        }
        int screenWidth = NavigationUtils.getScreenWidth(this.hostActivity);
        int height = NavigationUtils.getScreenHeight(this.hostActivity);
        int width = visibleAreaRect.right - visibleAreaRect.left;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)this.findViewById(R.id.coordinatorlayout);
        boolean hasNavigationBar = NavigationBarUtils.hasNavigationBar(this.hostActivity);
        Point navigationBarSize = NavigationBarUtils.getNavigationBarSize(this.hostActivity);
        int navBarHeight = navigationBarSize.y;
        int navBarWidth = navigationBarSize.x;
        // Without a navigation bar, its reported size is ignored so that it takes no space.
        if (!hasNavigationBar)
        {
            navBarWidth = 0;
            navBarHeight = 0;
        }
        int landHeight = height - (statusBarHeight + navBarHeight);
        int landWidth = width;
        // Navigation bar on the side: take the width from the screen
        if (hasNavigationBar && height < screenWidth && navBarWidth < navBarHeight)
        {
            // A bar that is taller than it is wide, on a screen wider than it is tall, sits on the
            // side. Example: a 1920 by 1080 screen with a 126 by 1080 bar gives a width of 1794.
            landWidth = screenWidth - navBarWidth;
        }
        // The resize is skipped when both sizes match the last pass. showCurrentPinView and the
        // delayed keyboard handler reset the cache first, so a new screen or a keyboard change
        // gets laid out again.
        if (this.lastLayoutHeight == landHeight && this.lastLayoutWidth == landWidth)
        {
            return;
        }

        int layoutHeight;
        if (navBarHeight != statusBarHeight)
        {
            layoutHeight = statusBarHeight + landHeight;
        }
        else
        {
            layoutHeight = landHeight;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)coordinatorLayout.getLayoutParams();
        layoutParams.height = landHeight;
        layoutParams.width = landWidth;
        coordinatorLayout.setLayoutParams(layoutParams);
        this.lastLayoutHeight = layoutHeight;
        this.lastLayoutWidth = landWidth;

        layoutParams = (FrameLayout.LayoutParams)coordinatorLayout.getLayoutParams();
        layoutParams.height = landHeight;
        coordinatorLayout.setLayoutParams(layoutParams);
        ((LinearLayout)contentContainer).setBottom(landHeight);

        // After the resize has been laid out, a one-shot listener calls onLayoutReady and, if the
        // layout's top sits above the screen, shifts it down by that amount; a top at -40 moves
        // down 40 pixels.
        ViewTreeObserver viewTreeObserver = coordinatorLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Run only once
                coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Perform behavior AFTER layout has been processed
                onLayoutReady();

                // Move the layout back on screen if it was pushed above the top
                int[] location = new int[2];
                coordinatorLayout.getLocationOnScreen(location);
                if (location [1] < 0)
                    coordinatorLayout.offsetTopAndBottom(Math.abs(location[1]));
            }
        });
        // requestLayout applies the new LayoutParams and leads to the listener above; invalidate
        // redraws the layout.
        coordinatorLayout.requestLayout();
        coordinatorLayout.invalidate();
    }

    /**
     * Goes back one screen in the PIN flows, or saves and closes from the settings screen. A
     * re-entry step returns to its entry step, and the first step of a flow returns to settings.
     */
    public final void handleBackNavigation() {
        switch (pinState) {
            case STATE_SETTINGS:
                saveAndFinish();
                return;
            case STATE_PIN_MANAGER_REENTER:
                pinState = STATE_PIN_MANAGER;
                // Showing STATE_PIN_MANAGER again clears storedPin, so the first entry is dropped
                // and has to be typed again.
                showCurrentPinView();
                return;
            case STATE_PIN_MANAGER:
            case STATE_CHANGE_OLD_PIN:
                // From the first step of enabling or changing, return to settings, where
                // showCurrentPinView calls saveSettings. Leaving the enable step this way keeps
                // the flag off, because showing that step turned it off in AppSettings.
                pinState = STATE_SETTINGS;
                hideSoftKeyboard(null);
                keyboardVisible = false;
                showCurrentPinView();
                setupPinManagerButton();
                return;
            case STATE_CHANGE_NEW_PIN:
                pinState = STATE_CHANGE_OLD_PIN;
                // storedPin is null during the new-PIN step. The old PIN kept in savedPin is put
                // back so that the old-PIN check compares against it again.
                storedPin = savedPin;
                showCurrentPinView();
                return;
            case STATE_CHANGE_PIN_REENTER:
                pinState = STATE_CHANGE_NEW_PIN;
                // The new PIN is entered afresh, so the first entry is dropped.
                storedPin = null;
                showCurrentPinView();
                return;
            case STATE_DISABLE_PIN:
                // The switch was turned off to reach this step, so backing out sets the stored
                // flag back on before the settings screen reads it.
                AppSettings.setPinManagerEnabled(true);
                pinState = STATE_SETTINGS;
                hideSoftKeyboard(null);
                keyboardVisible = false;
                showCurrentPinView();
                setupPinManagerButton();
                return;
        }
    }

    /**
     * Enters immersive mode only when both flags allow it. Called at the start of every
     * adjustLayout and after the keyboard opens or closes.
     */
    public void applyImmersiveMode() {
        if (hideKeyboardEnabled && softKeyboardEnabled)
            NavigationBarUtils.enterImmersiveMode(this.hostActivity);
    }

    /**
     * Rebuilds the screen for pinState. The container is emptied, the layout cache is reset so
     * that the next adjustLayout runs in full, and the one layout for the state is added. Every
     * PIN state also points pinLayout at its input and resets pendingPin before setupPinEdit
     * clears the field and opens the keyboard.
     */
    public void showCurrentPinView() {
        contentContainer.removeAllViews();
        lastLayoutHeight = 0;
        lastLayoutWidth = 0;
        toolbar.setTitle("");
        switch (pinState) {
            case STATE_SETTINGS : {
                String titleStr = this.getResources().getString(R.string.action_settings);
                titleView.setText(titleStr);
                contentContainer.addView(this.settingsView);
                NavigationUtils.updateScreenSize(this.context);

                // Binding has to come first, because updateStatusBarSwitch uses the
                // statusBarSwitch that bindSettingsViews looks up.
                bindSettingsViews ();
                updateStatusBarSwitch();
                LinearLayout fragLayout = (LinearLayout) findViewById(R.id.content_layout);
                ViewTreeObserver viewTreeObserver = fragLayout.getViewTreeObserver();
                // After the first layout, this reads again whether a status bar and a soft
                // navigation bar exist, refreshes the switch and sizes the layout.
                ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Running once only
                        fragLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        statusBarAvailable = ScreenUtils.isStatusBarAvailable(ApplicationSettingsActivity.this.hostActivity);
                        softKeyboardEnabled = NavigationBarUtils.hasSoftNavigationBar(ApplicationSettingsActivity.this.hostActivity);
                        updateStatusBarSwitch();
                        ApplicationSettingsActivity.this.adjustLayout();
                    }
                };
                viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
                setupPinManagerButton();
                setupToolbar();
                // Saving here stores what the PIN flows just left in storedPin and in the PIN
                // manager flag, because saveSettings writes those only while pinState is
                // STATE_SETTINGS.
                this.saveSettings();
                break;
            }
            case STATE_PIN_MANAGER : {
                contentContainer.addView(this.pinManagerView);
                titleView.setText(Strings.pinManagerTitle);

                // The flag stays off while a new PIN is being set, and the re-entry step turns it
                // on when both entries match. storedPin is cleared so that isValidPin captures the
                // first full entry.
                AppSettings.setPinManagerEnabled(false);
                pinLayout = (TextInputLayout)pinManagerView.findViewById(R.id.input_layout_pin);
                EditText editText = (ClearableEditText)pinManagerView.findViewById(R.id.edit_pin);
                editText.setHint(null);
                editText.setHint(Strings.enterPinHint);
                storedPin = null;
                pendingPin = null;

                setupPinEdit(null);
                break;
            }

            case STATE_PIN_MANAGER_REENTER : {
                contentContainer.addView(this.pinReenterView);
                titleView.setText(Strings.pinManagerTitle);
                // storedPin still holds the first entry at this point, so the second entry is
                // compared with it.
                pinLayout = (TextInputLayout)pinReenterView.findViewById(R.id.input_layout_pin);
                pendingPin = null;

                EditText editText = (ClearableEditText)pinReenterView.findViewById(R.id.edit_pin);
                editText.setHint(null);
                editText.setHint(Strings.reenterPinHint);

                setupPinEdit(null);
                break;
            }

            case STATE_DISABLE_PIN : {
                contentContainer.addView(this.disablePinView);
                titleView.setText(Strings.disablePinTitle);

                // The flag is switched back on until the current PIN is confirmed. handlePinEntry
                // turns it off only after a correct entry against the storedPin loaded in
                // onResume.
                AppSettings.setPinManagerEnabled(true);
                pinLayout = (TextInputLayout)disablePinView.findViewById(R.id.input_layout_pin);
                EditText editText = (ClearableEditText)disablePinView.findViewById(R.id.edit_pin);
                editText.setHint(null);
                editText.setHint (Strings.enterPinHint);
                pendingPin = null;
                setupPinEdit(null);

                break;
            }

            case STATE_CHANGE_OLD_PIN : {
                contentContainer.addView(this.changeOldPinView);
                titleView.setText(Strings.changePinTitle);
                pinLayout = (TextInputLayout)changeOldPinView.findViewById(R.id.input_layout_pin);
                EditText editText = (ClearableEditText)changeOldPinView.findViewById(R.id.edit_pin);
                editText.setHint(null);
                editText.setHint(Strings.oldPinHint);
                pendingPin = null;
                // Keeps the current PIN so that Back from the new-PIN step can restore it.
                savedPin = storedPin;

                setupPinEdit(null);
                break;
            }

            case STATE_CHANGE_NEW_PIN : {
                contentContainer.addView(this.changeNewPinView);
                titleView.setText(Strings.changePinTitle);
                // When this step is reached from a correct old PIN, storedPin is null, so the
                // first full entry becomes the new PIN.
                pinLayout = (TextInputLayout)changeNewPinView.findViewById(R.id.input_layout_pin);
                EditText editText = (ClearableEditText)changeNewPinView.findViewById(R.id.edit_pin);
                editText.setHint(null);
                editText.setHint(Strings.newPinHint);
                pendingPin = null;
                pinLayout = (TextInputLayout)changeNewPinView.findViewById(R.id.input_layout_pin);
                setupPinEdit(Strings.newPinHint);
                break;
            }

            case STATE_CHANGE_PIN_REENTER : {
                // Reuses the re-entry layout of the enable flow with a different hint;
                // saveSwitchStates and onConfigurationChanged treat both re-entry states alike.
                contentContainer.addView(this.pinReenterView);
                titleView.setText(Strings.changePinTitle);
                pinLayout = (TextInputLayout)pinReenterView.findViewById(R.id.input_layout_pin);
                EditText editText = (ClearableEditText)pinReenterView.findViewById(R.id.edit_pin);
                editText.setHint(null);
                editText.setHint(Strings.reenterNewPinHint);
                pendingPin = null;
                pinLayout = (TextInputLayout)pinReenterView.findViewById(R.id.input_layout_pin);
                setupPinEdit(Strings.reenterNewPinHint);
                break;
            }
        }
    }

    /**
     * Finds the settings controls, fills them from webPortText and AppSettings, and attaches
     * listeners. It runs each time the settings view is shown, so its listeners are detached or
     * replaced before being set again, which avoids duplicate callbacks.
     */
    public void bindSettingsViews() {

        Resources resources = this.getResources();
        String txt = "";

        try
        {
            // If the package cannot be found, the fixed text 1.0.0 is shown instead of the version
            // name.
            txt = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            txt = "1.0.0";
        }
        versionView = (TextView)settingsView.findViewById(R.id.application_settings_version_textview);
        versionView.setText(txt);

        TextView partNumberTextView = (TextView)settingsView.findViewById(R.id.application_settings_part_number_textview);

        webPortEdit = (EditText)settingsView.findViewById(R.id.application_settings_default_web_port_edit);

        // The field is filled from webPortText, not from AppSettings, so unsaved edits survive a
        // rebuild.
        webPortEdit.setText(this.webPortText);
        webPortLayout = (TextInputLayout)settingsView.findViewById(R.id.textView_default_web_port);
        // Removing before adding leaves a single watcher on the field across repeated binds.
        webPortEdit.removeTextChangedListener(this.webPortWatcher);
        webPortEdit.addTextChangedListener(this.webPortWatcher);
        autoReconnectSwitch = (SwitchCompat)settingsView.findViewById(R.id.application_settings_auto_reconnect_switch);
        boolean autoReconnect = AppSettings.isAutoReconnect();
        autoReconnectSwitch.setChecked(autoReconnect);

        autoLockSwitch = (SwitchCompat)settingsView.findViewById(R.id.application_settings_auto_lock_switch);
        boolean autoLock = AppSettings.isAutoLock();
        // With the listener detached, loading the stored value neither writes it back nor calls
        // setKeepScreenOn.
        autoLockSwitch.setOnCheckedChangeListener(null);
        autoLockSwitch.setChecked(autoLock);
        autoLockSwitch.setOnCheckedChangeListener(this.autoLockListener);

        statusBarSwitch = (SwitchCompat)settingsView.findViewById(R.id.application_settings_status_bar_switch);
        // Without a status bar the switch gets no listener here; updateStatusBarSwitch, called
        // next by showCurrentPinView, sets its checked and enabled state.
        if (statusBarAvailable)
        {
            statusBarSwitch.setOnCheckedChangeListener(this.statusBarListener);
        }
        else
        {
            statusBarSwitch.setOnCheckedChangeListener(null);
        }

        pinManagerSwitch = (SwitchCompat)settingsView.findViewById(R.id.application_settings_pin_manager_switch);
        boolean pinManagerEnable = AppSettings.isPinManagerEnabled();
        // Loading the switch with its listener detached means that showing the settings does not
        // start a PIN flow.
        pinManagerSwitch.setOnCheckedChangeListener(null);
        pinManagerSwitch.setChecked(pinManagerEnable);
        pinManagerSwitch.setOnCheckedChangeListener(pinManagerListener);
        webPortEdit.setMaxWidth(webPortEdit.getWidth());

        TextView aboutTextView = (TextView) settingsView.findViewById(R.id.application_settings_about_label);

        String screenSizeFolder = resources.getString (R.string.screen_size_folder);
        // When the resource says unknown, the real screen width in pixels is used instead; for a
        // screen 1920 pixels wide the summary reads display = 1920.
        if (screenSizeFolder.equals ("unknown"))
        {
            Point NavBarSize = NavigationBarUtils.getRealScreenSize(this);
            int display_width_px = NavBarSize.x;
            int display_density_dpi = resources.getDisplayMetrics().densityDpi;
            txt = String.format ("%d", NavBarSize.x);
            screenSizeFolder = txt;
        }
        String screenSizeBucket = resources.getString (R.string.screen_size_bucket);

        txt = resources.getString(R.string.application_settings_about);
        // Joins the about label with the two values into text of the form label: display = value,
        // bucket = value.
        String aboutStr = String.format ("%s: display = %s, bucket = %s", txt, screenSizeFolder, screenSizeBucket);

        if (showAboutText) {
            aboutTextView.setText(aboutStr);
        }

        TextView websiteTextView = (TextView) settingsView.findViewById(R.id.textViewRalmetixWebSite);

        websiteTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens Strings.websiteUrl with ACTION_VIEW, in whichever app handles that link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse (Strings.websiteUrl));
                startActivity (intent);
            }
        });

        setupPinManagerButton();
        // Checks the loaded text before any edit, so the error text and the Next action match it
        // from the start.
        validateWebPort ();

        // Asks for a numeric keyboard for the port field without changing how its text is shown.
        webPortEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Only when the port edit is visible
        if (ApplicationSettingsActivity.this.webPortEdit.getVisibility() != View.GONE) {

            webPortEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus && (!webPortEdit.hasFocus()))
                    {
                        webPortEdit.requestFocus();
                        int width = ActivityLifecycle.getKeyboardHeight (hostActivity);
                        if (width < 200)
                            showKeyboardFor (webPortEdit);
                    }
                }
            });

            webPortEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
                {
                    // The Enter key or the Done action closes the keyboard. Returning false lets
                    // the default editor action run as well.
                    if ((event != null  &&  event.getKeyCode() == KeyEvent.KEYCODE_ENTER)  ||  actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        hideSoftKeyboard(webPortEdit);
                    }
                    return false;
                }
            });

            // Attach click listener to all EditText views recursively
            ViewGroup root = (ViewGroup) settingsView.getRootView();

            settingsView.setOnTouchListener (touchListener);

            // root is the top of the attached view tree, so EditTexts anywhere in it get the click
            // listener, not only those in settingsView.
            attachEditTextClickListeners(root);
        }
        settingsView.invalidate();
    }

    /**
     * Back first closes an open keyboard and stays on the current screen. Only a Back with the
     * keyboard closed goes back a screen.
     */
    public void handleBackOrKeyboard()
    {
        if (keyboardVisible)
        {
            hideSoftKeyboard(null);

            keyboardVisible = false;

            applyImmersiveMode();
        }
        else
            handleBackNavigation();
    }

    @Override
    public void onClick(DialogInterface dialogInt, int id)
    {
    }

    @Override
    public void onClick(View view)
    {
        // Handle clicks on EditText only when the port edit is visible
        if (view instanceof EditText  &&  this.webPortEdit.getVisibility() != View.GONE)
            view.requestFocus();    // Trigger onFocusChange
    }

    /**
     * Handles the change in place. It sets fullscreen again, saves the control states, restores
     * the port field, attaches the PIN field of the current step again, and after the next layout
     * restores the saved states and resizes.
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        if(!AppSettings.isStatusBarVisible())
        {
            // FLAG_FULLSCREEN is set again whenever the status bar setting is off.
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Save switch states before layout changes
        saveSwitchStates();

        if (this.webPortEdit.getVisibility() != View.GONE)
        {
            // Restore the port text and focus after rotation
            this.webPortEdit.setText(this.webPortText);
            this.webPortEdit.setSelection(this.webPortSelection[0], this.webPortSelection[1]);
            this.webPortEdit.requestFocus();
            adjustLayout();
        }

        // View changes impact the PIN Edit views as well
        if (pinState != STATE_SETTINGS) {
            // Picks the layout the current step shows, the same choice as in showCurrentPinView,
            // and attaches pinWatcher to its field again without a duplicate.
            LinearLayout layout = null;
            switch (pinState) {
                case STATE_PIN_MANAGER:
                    layout = pinManagerView;
                    break;
                case STATE_PIN_MANAGER_REENTER:
                case STATE_CHANGE_PIN_REENTER:
                    layout = pinReenterView;
                    break;
                case STATE_DISABLE_PIN:
                    layout = disablePinView;
                    break;
                case STATE_CHANGE_OLD_PIN:
                    layout = changeOldPinView;
                    break;
                case STATE_CHANGE_NEW_PIN:
                    layout = changeNewPinView;
                    break;
            }
            if (layout != null) {
                pinLayout = (TextInputLayout)layout.findViewById(R.id.input_layout_pin);
                pinEdit = pinLayout.getEditText();
                pinEdit.removeTextChangedListener(pinWatcher);
                pinEdit.addTextChangedListener(pinWatcher);
            }
        }

        // Restore the states and adjust the layout once laid out
        LinearLayout fragLayout = (LinearLayout)this.findViewById(R.id.content_layout);
        ViewTreeObserver viewTreeObserver = fragLayout.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Running once only
                fragLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // configChanging makes showKeyboardFor return at once while the states are
                // restored, so this pass does not open the keyboard; adjustLayout then applies the
                // new size.
                configChanging = true;
                restoreStateOf(ApplicationSettingsActivity.this);
                configChanging = false;
                adjustLayout();
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set before any helper call below, since those calls receive hostActivity.
        hostActivity = this;
        // Determine allowed orientations
        final boolean isPhone = AppSettings.isLandscapeOnly();
        // Landscape-only allows either landscape direction by sensor; otherwise any orientation
        // follows the sensor.
        if (isPhone)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Read before applyImmersiveMode, which depends on it.
        softKeyboardEnabled = NavigationBarUtils.hasSoftNavigationBar(hostActivity);
        applyImmersiveMode();

        LayoutInflater layoutInflater  = (LayoutInflater) getLayoutInflater();

        // Inflated without a parent; setContentView below attaches it to the window.
        rootLayout = (CoordinatorLayout) layoutInflater.inflate(R.layout.application_settings_main, null);
        contentContainer = (LinearLayout) rootLayout.findViewById(R.id.content_layout);

        settingsView = (LinearLayout)layoutInflater.inflate(R.layout.application_settings, null);
        pinManagerView = (LinearLayout)layoutInflater.inflate(R.layout.pin_manager, null);
        pinReenterView = (LinearLayout)layoutInflater.inflate(R.layout.pin_manager_reenter, null);
        disablePinView = (LinearLayout)layoutInflater.inflate(R.layout.disable_pin, null);
        changeOldPinView = (LinearLayout)layoutInflater.inflate(R.layout.pin_manager_change_old_pin, null);
        changeNewPinView = (LinearLayout)layoutInflater.inflate(R.layout.pin_manager_change_new_pin, null);

        titleView = (TextView)this.rootLayout.findViewById(R.id.textView_application_settings);

        Window window = this.getWindow();
        Rect visibleSize = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(visibleSize);
        int screenWidth = visibleSize.width();

        if (!AppSettings.isStatusBarVisible())
        {
            // The fullscreen flag is set before the content view is attached when the status bar
            // setting is off.
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(this.rootLayout);

        // The toolbar becomes the support action bar with an up arrow, whose taps arrive as
        // android.R.id.home in onOptionsItemSelected.
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.addOnLayoutChangeListener (toolbarLayoutListener);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The status bar colour is set only from API 21 on, where setStatusBarColor is available.
        if(Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        this.setFinishOnTouchOutside(false);
        // The window fills the screen, has no background drawable, and does not finish on a touch
        // outside.
        this.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawable(null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        this.rootLayout.setLayoutParams(layoutParams);
        AppPreferences settings = ControlApplication.displayHelper;
        // Seeds the saved copies from AppSettings, so the first restoreSwitchStates in onResume
        // loads the stored values into the controls.
        webPortText = Integer.toString(AppSettings.getDefaultWebPort());
        autoReconnectChecked = AppSettings.isAutoReconnect();
        autoLockChecked = AppSettings.isAutoLock();
        statusBarChecked = AppSettings.isStatusBarVisible();
        // settingsView is already inflated, so its change-PIN entry can be wired before it is
        // shown.
        setupPinManagerButton();

        final LinearLayout contentLayout = (LinearLayout)this.findViewById(R.id.content_layout);
        ViewTreeObserver keyboardVTO = contentLayout.getViewTreeObserver();
        // Runs on every layout of the content area, so it sees the keyboard open and close. The
        // keyboard height is measured minus the navigation bar, and any positive value counts as
        // open.
        keyboardVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compute keyboard height
                int rawKeyboardHeight = ActivityLifecycle.getKeyboardHeight(hostActivity) - NavigationUtils.getNavigationBarHeight(hostActivity);

                final ViewGroup coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
                int coordinatorTop = coordinatorLayout.getTop();

                // If top is negative, reset to 0
                if (coordinatorTop < 0) {
                    coordinatorLayout.setTop(0);
                    lastKeyboardHeight = -1; // allow reflow when keyboard reopens
                }

                keyboardVisible = (rawKeyboardHeight > 0);

                // If the keyboard height changed, handle layout refresh
                if (rawKeyboardHeight != lastKeyboardHeight) {
                    // Only a change in height schedules work. For example, 0 followed by 700 posts
                    // one resize 100 ms later, and another layout at 700 posts nothing.
                    lastKeyboardHeight = rawKeyboardHeight;

                    // Small delay to allow layout change
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Reset cached height so adjustLayout will re-evaluate
                            lastLayoutHeight = 0;
                            adjustLayout();
                        }
                    };
                    handler.postDelayed(runnable, 100);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // Sets the title and back icon, and returns true so that the menu is shown.
         setupToolbar();
         return true;
    }

    @Override
    public void onDestroy()
    {
        // Settings are saved once more when the activity is destroyed.
        saveSettings();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first event of a held Back key is handled. It is consumed, so the activity does
        // not finish by the default route.
        if ((keyCode == KeyEvent.KEYCODE_BACK)  &&  event.getRepeatCount() == 0)
        {
            handleBackOrKeyboard();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)  // Back key
        {
            // The toolbar up arrow goes back one screen directly, without first closing the
            // keyboard as the Back key does.
            handleBackNavigation();
        }

        return super.onOptionsItemSelected (item);
    }

    @Override
    public void onPause()
    {
        // hideSoftKeyboard clears keyboardVisible, so the value is kept and put back;
        // restoreSwitchStates in onResume then reopens the keyboard if it was open.
        boolean wasKeyboardVisible = keyboardVisible;
        this.hideSoftKeyboard(null);
        keyboardVisible = wasKeyboardVisible;
        super.onPause();
        // Save switch states
        saveSwitchStates();
        ActivityLifecycle.release(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reads again whether a status bar exists, then loads the stored PIN and flag before the
        // current screen is rebuilt.
        statusBarAvailable = ScreenUtils.isStatusBarAvailable(this);

        if (!AppSettings.isStatusBarVisible())
        {
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The PIN is reloaded from AppSettings on every resume. This discards any unsaved
        // storedPin left in the static field, except in the steps that confirm or take a new PIN,
        // which keep the one being entered.
        if (pinState != STATE_PIN_MANAGER_REENTER && pinState != STATE_CHANGE_NEW_PIN && pinState != STATE_CHANGE_PIN_REENTER)
        {
            storedPin = AppSettings.getStoredPin();
        }
        pinManagerEnabled = AppSettings.isPinManagerEnabled();

        ControlApplication.setKeepScreenOn(this);
        // showCurrentPinView runs before restoreSwitchStates so that the controls are bound; in a
        // PIN step, setupPinEdit clears the field first and the saved text then refills it.
        showCurrentPinView();
        restoreSwitchStates();
    }

    @Override
    public void onStop()
    {
        // Settings are saved on every stop, not only when the screen is left with Back.
        saveSettings();

        ActivityLifecycle.release(this);
        super.onStop();
    }

    public void saveSettings()
    {
        // The port is parsed from the field text, so 8080 is stored as the number 8080.
        String ws = this.webPortEdit.getText().toString();
        this.portText = ws;
        try
        {
            AppSettings.setDefaultWebPort(Integer.parseInt(ws));
        }
        catch (NumberFormatException e)
        {
            // Keep the stored port when the field holds no number
        }
        AppSettings.setAutoReconnect(this.autoReconnectSwitch.isChecked());
        boolean pinManagerEnable = this.pinManagerSwitch.isChecked();
        // The PIN manager flag and the PIN are written only on the settings screen; during a PIN
        // step the switch and storedPin hold values from an unfinished flow.
        if (pinState == STATE_SETTINGS)
        {
            AppSettings.setPinManagerEnabled(pinManagerEnable);
            AppSettings.setManagerPin(storedPin);
        }
        AppSettings.setAutoLock(this.autoLockSwitch.isChecked());
        AppSettings.setStatusBarVisible(this.statusBarSwitch.isChecked());
        ControlApplication.displayHelper.applySettings(context);
    }

    public void saveAndFinish()
    {
        this.saveSettings();
        setResult(17);
        hideSoftKeyboard(null);
        finish();
    }

    public void focusWebPortEdit ()
    {
        // Clearing focus first makes requestFocus a real focus change, so focus handling runs
        // again even if the field already had focus.
        this.webPortEdit.clearFocus();
        this.webPortEdit.setFocusableInTouchMode (true);
        this.webPortEdit.requestFocus();
    }

    /**
     * Recursively attach click listener to all EditText fields in the view hierarchy.
     */
    public void attachEditTextClickListeners(ViewGroup viewGroup)
    {
        // Walks the tree depth-first. An EditText gets the listener, any other ViewGroup is
        // searched in turn, and other views are left alone.
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EditText)
            {
                child.setOnClickListener(editTextClickListener);
            }
            else if (child instanceof ViewGroup)
            {
                attachEditTextClickListeners((ViewGroup) child);
            }
        }
    }

    public void onPinManagerToggled()
    {
        // Chosen from the flag the switch listener has just stored: on starts setting a new PIN,
        // and off asks for the current PIN before turning it off.
        pinState = AppSettings.isPinManagerEnabled() ? STATE_PIN_MANAGER : STATE_DISABLE_PIN;
        showCurrentPinView();
    }

    public void onStatusBarToggled()
    {
        // Reflect the change in the status bar immediately within this activity
        boolean fullScreen = AppSettings.isStatusBarVisible();

        // Acts only when the stored setting equals what ScreenUtils.isFullScreen reports for this
        // activity. The system bars are then shown or hidden to match, and the screen is rebuilt
        // with the saved states put back.
        if (fullScreen == ScreenUtils.isFullScreen(this))
        {
            // States are saved before showCurrentPinView rebuilds the screen, which reloads the
            // switches from AppSettings and clears any PIN field.
            saveSwitchStates();
            if (fullScreen)
            {
                ScreenUtils.showSystemBars(this);
            }
            else if (!fullScreen)
            {
                ScreenUtils.hideSystemBars(this);
            }

            showCurrentPinView();
            if (this.webPortEdit.getVisibility() != View.GONE)
            {
                this.webPortEdit.setText(this.webPortText);
                this.webPortEdit.setSelection(this.webPortSelection[0], this.webPortSelection[1]);
                this.webPortEdit.requestFocus();
                adjustLayout();
            }
            restoreSwitchStates();

            this.rootLayout.invalidate();
            return;
        }
    }

    public void updateStatusBarSwitch()
    {
        // The listener is detached while the switch is set, so loading it stores nothing. With no
        // status bar the switch is unchecked and disabled; otherwise it shows statusBarChecked.
        statusBarSwitch.setOnCheckedChangeListener(null);
        statusBarAvailable = ScreenUtils.isStatusBarAvailable(this);

        if (statusBarAvailable)
        {
            boolean checked = this.statusBarChecked;
            statusBarSwitch.setEnabled(true);
            statusBarSwitch.setChecked(checked);
        }
        else
        {
            statusBarSwitch.setChecked(false);
            statusBarSwitch.setEnabled(false);
        }

        statusBarSwitch.setOnCheckedChangeListener(statusBarListener);
    }

    /**
     * The title goes into titleView while the toolbar's own title stays blank, and the navigation
     * icon becomes the back arrow.
     */
    public void setupToolbar()
    {
        String titleString;
        Resources resources;
        resources = this.getResources();
        titleString = resources.getString(R.string.application_settings_title);
        titleView.setText(titleString);
        toolbar.setTitle ("");
        toolbar.setNavigationIcon (R.drawable.ic_arrow_back_white);
    }

    public void validateWebPort()
    {
        String portText = this.webPortEdit.getText().toString();
        validateWebPortValue(portText);
    }

    /**
     * There are three outcomes. Empty text shows no error but disables Next; text failing
     * isValidPort, such as 443, shows the rules message and disables Next; a valid port such as
     * 8080 clears the error and enables Next.
     */
    public final void validateWebPortValue(String portText) {

        String validationText;

        if (portText.length() == 0) {
            this.webPortLayout.setError(null);
            this.setNextMenuEnabled(false);
        } else if (!isValidPort(portText)) {
            Resources rc = this.getResources();
            validationText = rc.getString(R.string.application_settings_default_web_port_validation_rules);
            this.webPortLayout.setError(validationText);
            this.setNextMenuEnabled(false);
        } else {
            this.webPortLayout.setError(null);
            this.setNextMenuEnabled(true);
        }
    }

    /**
     * Takes a window token from the given view, else from the focused view, else from the window
     * attributes, and asks the input method to hide. keyboardVisible is cleared and immersive mode
     * applied even when no token was found.
     */
    public void hideSoftKeyboard(View editText)
    {
        IBinder token = null;

        if (editText == null)
        {
            editText = this.getWindow().getCurrentFocus();
        }

        if (editText != null)
        {
            token = editText.getWindowToken();
        }
        else
        {
            token = this.getWindow().getAttributes().token;
        }

        // The soft input mode is set to hidden with resize before the input method is asked to
        // hide.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (token != null)
        {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, 0);
        }
        keyboardVisible = false;
        applyImmersiveMode();
    }

    /**
     * Copies the three switches, and in a PIN step the PIN field's text and selection, into
     * fields. Entry steps fill savedPinText and re-entry steps fill savedPinConfirmText; on the
     * settings screen no PIN text is kept.
     */
    public final void saveSwitchStates()
    {
        this.autoReconnectChecked = this.autoReconnectSwitch.isChecked();
        this.autoLockChecked = this.autoLockSwitch.isChecked();
        this.statusBarChecked = this.statusBarSwitch.isChecked();
        switch (pinState)
        {
            case STATE_PIN_MANAGER:
            case STATE_DISABLE_PIN:
            case STATE_CHANGE_OLD_PIN:
            case STATE_CHANGE_NEW_PIN:
                this.savePinState();
                break;

            case STATE_PIN_MANAGER_REENTER:
            case STATE_CHANGE_PIN_REENTER:
                this.saveConfirmPinState();
                break;

        }
    }

    public static void restoreStateOf(ApplicationSettingsActivity that)
    {
        that.restoreSwitchStates();
    }

    /**
     * Writes the saved copies back. The auto-lock and status bar switches are set with their
     * listeners detached, so restoring does not store or apply them again; the auto-reconnect
     * switch has no listener.
     */
    public final void restoreSwitchStates()
    {
        if (this.webPortText != null)
        {
            this.webPortEdit.setText(webPortText);
            this.webPortEdit.setSelection(webPortSelection[0], webPortSelection[1]);
        }
        this.autoReconnectSwitch.setChecked(this.autoReconnectChecked);
        this.autoLockSwitch.setOnCheckedChangeListener(null);
        this.autoLockSwitch.setChecked(this.autoLockChecked);
        this.autoLockSwitch.setOnCheckedChangeListener(autoLockListener);
        // Without a status bar, the switch keeps the unchecked, disabled state set by
        // updateStatusBarSwitch.
        if (statusBarAvailable)
        {
            this.statusBarSwitch.setOnCheckedChangeListener(null);
            this.statusBarSwitch.setChecked(this.statusBarChecked);
            this.statusBarSwitch.setEnabled(true);
            this.statusBarSwitch.setOnCheckedChangeListener(statusBarListener);
        }
        // If the keyboard was open, it is reopened on the field of the current screen: the port
        // field while it is visible, and the PIN field in any PIN step.
        if (keyboardVisible)
        {
            if (this.webPortEdit.getVisibility() != View.GONE)
            {
                webPortEdit.clearFocus();
                webPortEdit.setFocusableInTouchMode(true);
                webPortEdit.requestFocus();
                showKeyboardFor(this.webPortEdit);
            }

            switch (pinState) {
                case STATE_PIN_MANAGER:
                case STATE_PIN_MANAGER_REENTER:
                case STATE_DISABLE_PIN:
                case STATE_CHANGE_OLD_PIN:
                case STATE_CHANGE_NEW_PIN:
                case STATE_CHANGE_PIN_REENTER:
                    pinEdit.requestFocus();
                    showKeyboardFor(pinEdit);
                    break;
            }
        }
        // Saved PIN text is applied once and then cleared. setText passes it through pinWatcher,
        // so a restored four-digit entry is checked again.
        if (savedPinText != null) {
            pinEdit.setText(savedPinText);
            savedPinText = null;
            pinEdit.setSelection(savedPinSelection[0], savedPinSelection[1]);
            if (keyboardVisible)
                showKeyboardFor(pinEdit);
        }
        if (savedPinConfirmText != null) {
            pinEdit.setText(savedPinConfirmText);
            savedPinConfirmText = null;
            pinEdit.setSelection(savedPinConfirmSelection[0], savedPinConfirmSelection[1]);
            if (keyboardVisible)
                showKeyboardFor(pinEdit);
        }
    }

    /**
     * Returns at once during the restore after a configuration change, or when a keyboard at least
     * 200 high is already marked open. Otherwise the window is set to keep soft input visible and
     * the input method is asked to show the keyboard, with a forced toggle as a fallback; if the
     * input method is not active yet, it tries once more after 350 ms.
     */
    public void showKeyboardFor(final EditText editText) { // Open the soft keyboard
        if (configChanging)
            return;

        int height = ActivityLifecycle.getKeyboardHeight(this);
        if (height >= 200  &&  keyboardVisible) {// Soft keyboard is already shown
            keyboardVisible = true;
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // Check if the system is able to supply the keyboard
        if (imm.isActive()) {
            // A forced show is tried first; if it reports failure, the keyboard is toggled on for
            // the field's window.
            boolean success = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            if (!success) {
                imm.toggleSoftInputFromWindow (
                        editText.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED,
                        0);
            }
            keyboardVisible = true;
            applyImmersiveMode();
        }
        else {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // If the input method is still inactive, the keyboard is toggled and assumed
                    // open; otherwise keyboardVisible follows whether showSoftInput succeeded.
                    if (!imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        keyboardVisible = true;
                    }
                    else {
                        boolean success = imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        keyboardVisible = success;
                    }
                    applyImmersiveMode();
                }
            };
            handler.postDelayed(runnable, 350);
        }
    }

    public void savePinState()
    {
        savedPinText = pinEdit.getText().toString();
        savedPinSelection[0] = pinEdit.getSelectionStart();
        savedPinSelection[1] = pinEdit.getSelectionEnd();
    }

    public void saveConfirmPinState()
    {
        savedPinConfirmText = pinEdit.getText().toString();
        savedPinConfirmSelection[0] = pinEdit.getSelectionStart();
        savedPinConfirmSelection[1] = pinEdit.getSelectionEnd();
    }

    /**
     * Points pinEdit at the field of pinLayout, which the caller must set first. The watcher is
     * removed while the field is cleared so that the empty text never reaches handlePinEntry, then
     * added back once. A non-null hint replaces the one the caller set.
     */
    public void setupPinEdit(String hint)
    {
        pinLayout.setErrorEnabled(false);
        pinEdit = pinLayout.getEditText();
        pinEdit.setRawInputType(Configuration.KEYBOARD_12KEY);
        pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinEdit.removeTextChangedListener(pinWatcher);
        pinEdit.setText("");
        pinEdit.addTextChangedListener(pinWatcher);
        pinEdit.requestFocus();
        showKeyboardFor(pinEdit);
        if (hint != null)
        {
            pinEdit.setHint(null);
            pinEdit.setHint(hint);
        }
    }

    /**
     * Called with the field text after every edit. In each step a valid entry moves pinState on
     * and rebuilds the screen. An invalid entry with pendingPin set means four wrong digits, so
     * the step is shown again with the wrong-PIN error, while an invalid entry without pendingPin
     * is still incomplete and is ignored. Example: enabling with 1234 and then 1234 ends on the
     * settings screen with the flag on.
     */
    public final void handlePinEntry(String pin)
    {
        Resources rc;
        String txt;
        boolean valid = isValidPin(pin);

        switch (pinState)
        {
            case STATE_PIN_MANAGER :
                if (valid)
                {
                    pinState = STATE_PIN_MANAGER_REENTER;
                    showCurrentPinView();
                }
                break;

            case STATE_PIN_MANAGER_REENTER :
                if (valid)
                {
                    // Both entries match: back to settings, where saveSettings, run from
                    // showCurrentPinView, stores storedPin as the PIN.
                    pinState = STATE_SETTINGS;
                    pinManagerEnabled = true;
                    hideSoftKeyboard(null);
                    keyboardVisible = false;
                    AppSettings.setPinManagerEnabled(true);
                }
                else if (pendingPin != null)
                {
                    // The rebuild clears the field and pendingPin but keeps storedPin, so the next
                    // attempt is compared with the same first entry. The error is set after the
                    // rebuild because setupPinEdit turns errors off.
                    showCurrentPinView();
                    rc = this.getResources();
                    txt = rc.getString(R.string.wrong_pin);
                    pinLayout.setErrorEnabled(true);
                    pinLayout.setError(txt);
                    break;
                }
                else
                {
                    break;
                }

                showCurrentPinView();
                break;

            case STATE_DISABLE_PIN :
                if (valid)
                {
                    pinState = STATE_SETTINGS;
                    hideSoftKeyboard(null);
                    keyboardVisible = false;
                    pinManagerEnabled = false;
                    AppSettings.setPinManagerEnabled(false);
                    // With the correct current PIN, the flag goes off and storedPin is cleared, so
                    // saveSettings on the settings screen passes null to setManagerPin.
                    storedPin = null;
                }
                else if (pendingPin != null)
                {
                    showCurrentPinView();
                    rc = this.getResources();
                    txt = rc.getString(R.string.wrong_pin);
                    pinLayout.setErrorEnabled(true);
                    pinLayout.setError(txt);
                    break;
                }
                else
                {
                    break;
                }

                showCurrentPinView();
                break;

            case STATE_CHANGE_OLD_PIN :
                if (valid)
                {
                    pinState = STATE_CHANGE_NEW_PIN;
                    // With the old PIN correct, storedPin is cleared so that the next full entry
                    // in the new-PIN step is captured as the new PIN.
                    storedPin = null;
                }
                else if (pendingPin != null)
                {
                    showCurrentPinView();
                    rc = this.getResources();
                    txt = rc.getString(R.string.wrong_pin);
                    pinLayout.setErrorEnabled(true);
                    pinLayout.setError(txt);
                    break;
                }
                else
                {
                    break;
                }

                showCurrentPinView();
                break;

            case STATE_CHANGE_NEW_PIN:
                if (valid)
                {
                    // The first new entry is now in storedPin, held there while the re-entry step
                    // compares the second entry with it.
                    pinState = STATE_CHANGE_PIN_REENTER;
                }
                else if (pendingPin == null)
                {
                    break;
                }

                showCurrentPinView();
                break;

            case STATE_CHANGE_PIN_REENTER :
                if (valid)
                {
                    // Match: back to settings, where saveSettings stores the new PIN together with
                    // the switch's current flag.
                    pinState = STATE_SETTINGS;
                    pinManagerEnabled = true;
                    hideSoftKeyboard(null);
                    keyboardVisible = false;
                }
                else if (pendingPin != null)
                {
                    showCurrentPinView();
                    rc = this.getResources();
                    txt = rc.getString(R.string.wrong_pin);
                    pinLayout.setErrorEnabled(true);
                    pinLayout.setError(txt);
                    break;
                }
                else
                {
                    break;
                }

                showCurrentPinView();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Acts only while the keyboard is open; otherwise it does nothing, and Back reaches the
        // screen logic through onKeyDown instead.
        if (keyboardVisible)
        {
            this.handleBackOrKeyboard();
        }
    }
}
