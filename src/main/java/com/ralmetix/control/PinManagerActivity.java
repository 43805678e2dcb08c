/*
 * Shows a four-digit PIN prompt and opens the home activity when the typed PIN equals the stored
 * one; a wrong PIN clears the field and shows an error. Edits flow from pinWatcher through
 * onPinChanged to checkPin, which relies on isValidPin to capture the PIN. Alongside, layout
 * listeners, delayed runnables and keyboard helpers share the keyboardVisible, lastLayout and
 * lastPinOffset fields to keep the root layout sized to the visible screen. Back and Up leave
 * through launchMainScreen.
 */
package com.ralmetix.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ActivityLifecycle;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.HostSettings;
import unnamed.NavigationBarUtils;
import unnamed.NavigationUtils;
import unnamed.ScreenUtils;
import unnamed.Strings;

public class PinManagerActivity extends BaseActivity
    implements	DialogInterface.OnClickListener {

    /**
     * Static, so it outlives one instance. isValidPin sets it only while it is null, and
     * resetPinField clears it, so it holds the first valid PIN seen since the last reset.
     */
    public static String enteredPin = null;
    /**
     * saveInputState fills these before a configuration change. restoreText consumes them and
     * nulls savedText, so a restore applies only once.
     */
    public String savedText = null;
    public int[] savedSelection = {0, 0};

    /**
     * Sizes from the last adjustLayout pass that resized the root. adjustLayout skips all work
     * when neither value differs from the newly computed one.
     */
    public int lastLayoutHeight = 0;
    public int lastLayoutWidth = 0;
    /**
     * Last keyboard offset seen by the content layout listener in onCreate. The value -1 means
     * none, so the next layout pass always schedules adjustLayout.
     */
    public int lastPinOffset = -1;

    public Toolbar toolbar = null;
    public ActionBar actionBar = null;
    public CoordinatorLayout rootLayout;
    public LinearLayout promptLayout;
    public LinearLayout contentLayout;
    public TextInputLayout pinLayout;
    public EditText pinInput;

    /**
     * applyWindowFlags enters immersive mode only while both this and adjustEnabled are true.
     * onCreate sets this from hasSoftNavigationBar.
     */
    public boolean keyboardAllowed = true;
    /**
     * True only while onConfigurationChanged restores text. This makes showKeyboard return at once
     * during that restore.
     */
    public boolean restoringState = false;
    public boolean keyboardVisible = false;

    public Activity activity;

    {
        // This listener is created but never registered.
        new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                adjustLayout();
            }

        };
    }

    /**
     * Added to the toolbar in onCreate. On every toolbar layout change it calls getActionBar and
     * ignores the result.
     */
    public View.OnLayoutChangeListener toolbarLayoutListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            getActionBar();
            return;
        }
    };

    public boolean adjustEnabled = true;

    public void onLayoutSettled() {
        return;
    }

    /**
     * Sizes the root coordinator layout to the screen minus the status and navigation bars. It
     * then clamps the layout's on-screen top once the next layout pass completes.
     */
    public void adjustLayout() {
        applyWindowFlags();

        Rect visibleDisplayFrame = new Rect();
        FrameLayout winLayout = (FrameLayout)this.findViewById(android.R.id.content);
        winLayout.getWindowVisibleDisplayFrame(visibleDisplayFrame);

        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        int navigationBarHeight = NavigationUtils.getNavigationBarHeight(activity);
        int totalHeight = NavigationBarUtils.getRealScreenSize(activity).y;

        int visibleWidth = visibleDisplayFrame.right - visibleDisplayFrame.left;
        CoordinatorLayout layout = (CoordinatorLayout)this.findViewById(R.id.coordinatorlayout);

        boolean hasNavigationBar = NavigationBarUtils.hasNavigationBar(activity);
        Point navigationBarSize = NavigationBarUtils.getNavigationBarSize(activity);
        int navHeight = navigationBarSize.y;
        int navWidth = navigationBarSize.x;

        // With no navigation bar, both sizes count as zero, so the height below subtracts only the
        // status bar.
        if (!hasNavigationBar)
        {
            navHeight = navWidth = 0;
        }

        // Example: a real height of 1920 with a 72 status bar and a 144 navigation bar gives 1704.
        int visibleHeight = totalHeight - (statusBarHeight + navHeight);

        if (hasNavigationBar)
        {
            if ((totalHeight < navigationBarHeight) && (navWidth < navHeight))
            {
                visibleWidth = navigationBarHeight - navWidth;
            }
        }

        // Only a change in size resizes the root. The delayed handler in onCreate zeroes
        // lastLayoutHeight to force this branch.
        if ((lastLayoutHeight != visibleHeight) ||
            (lastLayoutWidth != visibleWidth))
        {
            int pinHeight = visibleHeight;

            // pinHeight adds the status bar unless the status and navigation heights are equal. On
            // API 18 and below with a navigation bar, topLimit becomes 0, so the clamp below pulls
            // the root to the screen top.
            if (statusBarHeight != navHeight)
            {
                pinHeight += statusBarHeight;

                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) &&
                    (navHeight != 0))
                {
                    statusBarHeight = 0;
                }
            }

            FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams)layout.getLayoutParams();
            rootParams.height = visibleHeight;
            rootParams.width = visibleWidth;
            layout.setLayoutParams(rootParams);

            this.lastLayoutHeight = pinHeight;
            lastLayoutWidth = visibleWidth;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
            params.height = visibleHeight;
            layout.setLayoutParams(params);

            contentLayout.setBottom(visibleHeight);

            final int topLimit = statusBarHeight;
            final CoordinatorLayout rootView = layout;

            // The listener removes itself first, so it runs for just one layout pass per resize.
            // It reads where the root actually landed.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    onLayoutSettled();

                    int[] location = new int[2];
                    rootView.getLocationOnScreen(location);

                    // Example: a top at -50 moves down by 50. A top at 100 with topLimit 72 moves
                    // up by 28.
                    if (location[1] < 0)
                    {
                        rootView.offsetTopAndBottom(Math.abs(location[1]));
                    }

                    if (location[1] > topLimit)
                    {
                        rootView.offsetTopAndBottom(topLimit - location[1]);
                    }
                    return;
                }
            });
            // Applies the new parameters and forces the layout pass that fires the listener above.
            rootView.requestLayout();
            rootView.invalidate();
        }
    }

    public final void exitActivity() {
        launchMainScreen();
        return;
    }

    public void applyWindowFlags() {
        if (adjustEnabled && keyboardAllowed)
            NavigationBarUtils.enterImmersiveMode(activity);
    }

    /**
     * Every edit clears any error and checks the whole text. A correct PIN is acted on the moment
     * its fourth digit is typed, with no confirm step.
     */
    public TextWatcher pinWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            pinLayout.setError(null);
            pinLayout.setErrorEnabled(false);

            String text = pinInput.getText().toString();
            onPinChanged(PinManagerActivity.this, text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            return;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            return;
        }

    };

    /**
     * Returns true only for exactly four characters from 0 to 9, and false for null. For example,
     * "12a4" fails the non-digit search, "123" fails the length check, and "1234" passes.
     */
    public static boolean isValidPin(String pin) {
        if (pin == null)
            return false;

        Pattern pattern = Pattern.compile("[^0-9]");

        Matcher matcher = pattern.matcher(pin);
        boolean isValid;

        isValid = !matcher.find();

        if (!isValid)
            return isValid;

        int length = pin.length();

        isValid = (length >= 4) && (length <= 4);

        // Side effect: the first valid PIN is kept, and later valid PINs leave enteredPin
        // unchanged until resetPinField clears it.
        if (isValid && (enteredPin == null))
            enteredPin = pin;

        return isValid;
    }

    public static void onPinChanged(
        PinManagerActivity activity,
        String pin) {

        activity.checkPin(pin);
        return;
    }

    /**
     * hideSoftKeyboard clears keyboardVisible, so the flag is saved around that call to keep its
     * pre-pause value.
     */
    @Override
    public void onPause() {
        boolean preKeyboardVisible = keyboardVisible;
        hideSoftKeyboard(null);
        keyboardVisible = preKeyboardVisible;

        super.onPause();
        ActivityLifecycle.release(this);
        return;
    }

    /**
     * Rebuilds the content area with the prompt and rebinds pinLayout and pinInput. It runs from
     * onCreate, onResume and after a wrong PIN, and requests the keyboard last.
     */
    public void resetPinField() {
        contentLayout.removeAllViews();
        contentLayout.addView(promptLayout);

        pinLayout = (TextInputLayout)promptLayout.findViewById(R.id.input_layout_pin);
        pinInput = pinLayout.getEditText();
        pinInput.setRawInputType(Configuration.KEYBOARD_12KEY);
        pinInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // The watcher is detached while the text is cleared, so the empty string never reaches
        // checkPin. It is attached again afterwards for real input.
        pinInput.removeTextChangedListener(pinWatcher);
        pinInput.setText("");
        pinInput.addTextChangedListener(pinWatcher);
        enteredPin = null;
        pinInput.requestFocus();

        keyboardVisible = false;
        showKeyboard(pinInput);
    }

    public final void saveState() {
        saveInputState();
        return;
    }

    /**
     * The first back press with the keyboard up only hides it. The next press leaves the screen.
     */
    public void handleBackPress() {
        if (keyboardVisible) {
            hideSoftKeyboard(null);
            keyboardVisible = false;
            applyWindowFlags();
        } else {
            exitActivity();
        }

        return;
    }

    /**
     * Does nothing until isValidPin accepts the text. It then compares enteredPin, not text, with
     * the stored PIN.
     */
    public final void checkPin(String text) {
        if (isValidPin(text)) {
            if (enteredPin.equals(AppSettings.getStoredPin())) {
                // On a match it sets result code 17 and app state 5. It then opens the activity
                // named by PACKAGE and HOME_ACTIVITY without animation and finishes.
                setResult(17);
                hideSoftKeyboard(null);

                AppSettings.setAppState(5);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                String activity = Strings.PACKAGE + "." + Strings.HOME_ACTIVITY;
                intent.setClassName(Strings.PACKAGE, activity);
                startActivity(intent);
                finish();
            } else {
                // The error is set after the reset, so it shows on the cleared field. The next
                // keystroke removes it through pinWatcher.
                resetPinField();
                String message = this.getResources().getString(R.string.wrong_pin);

                pinLayout.setErrorEnabled(true);
                pinLayout.setError(message);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Opens the main activity on screen 2 only when the selected room index lies in the room list.
     * Example: with 3 rooms, index 2 proceeds, while index 3 or -1 only reaches finish below.
     */
    public void launchMainScreen() {
        int index, count;

        hideSoftKeyboard(null);

        count = ControlApplication.settings.getRooms()
            .getList().size();
        index = AppSettings.getSelectedRoom();

        if (index >= 0 && index < count)
        {
            HostSettings host = ControlApplication.settings.getRooms()
                .getList().get(index);

            // A null room entry returns here without finishing the activity.
            if (host == null)
                return;

            AppSettings.setAppState(2);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(Strings.EXTRA_SCREEN, 2);
            String activity = Strings.PACKAGE + "." + Strings.MAIN_ACTIVITY;
            intent.setClassName(Strings.PACKAGE, activity);
            startActivity(intent);
            finish();
        }

        finish();
        return;
    }

    /**
     * Captures the text and the selection range so restoreText can put both back after the views
     * are rebound.
     */
    public void saveInputState() {
        savedText = pinInput.getText().toString();
        savedSelection[0] = pinInput.getSelectionStart();
        savedSelection[1] = pinInput.getSelectionEnd();
        return;
    }

    public static void restoreSelection(PinManagerActivity activity) {

        activity.restoreText();
        return;
    }

    /**
     * Calls showKeyboard only if keyboardVisible is set. During a configuration change,
     * restoringState makes that call return at once.
     */
    public final void restoreText() {
        if (savedText != null) {
            pinInput.setText(savedText);
            savedText = null;
            EditText activityName = pinInput;
            activityName.setSelection(savedSelection[0], savedSelection[1]);
            if (keyboardVisible)
                showKeyboard(pinInput);
        }

        return;
    }

    /**
     * Skipped entirely while restoringState is set. When the keyboard is already flagged visible
     * and is at least 200 pixels tall, it does nothing else.
     */
    public void showKeyboard(EditText input) {
        if (restoringState)
            return;

        int keyboardHeight = ActivityLifecycle.getKeyboardHeight(this);

        if ((keyboardHeight >= 200) && keyboardVisible) {
            keyboardVisible = true;
        } else {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            final InputMethodManager imm = (InputMethodManager)getSystemService(
                INPUT_METHOD_SERVICE);

            // If showSoftInput reports failure, toggling from the window token is tried instead.
            // Either way, the flag is set to visible.
            if (imm.isActive()) {
                boolean showResult = imm.showSoftInput(input,
                    InputMethodManager.SHOW_FORCED);

                if (!showResult)
                    imm.toggleSoftInputFromWindow(input.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
                keyboardVisible = true;

                applyWindowFlags();
            } else {
                final EditText focusedView = input;
                Runnable keyboardDisplayer =
                    new Runnable() {

                        @Override
                        public void run() {
                            if (!imm.isActive()) {
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                    InputMethodManager.SHOW_IMPLICIT);
                                keyboardVisible = true;
                            } else {
                                boolean showResult = imm.showSoftInput(focusedView,
                                    InputMethodManager.SHOW_IMPLICIT);
                                keyboardVisible = showResult;
                            }

                            applyWindowFlags();
                            return;
                        }
                    };

                // When the input method is not active yet, a retry runs after 350 ms. There,
                // keyboardVisible follows what showSoftInput reports.
                new Handler().postDelayed(keyboardDisplayer, 350);
            }
        }

        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetPinField();

        return;
    }

    /**
     * Finds a window token from the given view, then the focused view, then the window attributes.
     * If none is found, it skips the input-method call but still clears keyboardVisible.
     */
    public void hideSoftKeyboard(View source) {
        if (source == null) {
            source = getWindow().getCurrentFocus();
        }

        IBinder token = (source != null ? source.getWindowToken() : getWindow().getAttributes().token);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN |
            LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (token != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(token, 0);
        }

        keyboardVisible = false;
        applyWindowFlags();
        return;
    }

    /**
     * Views are inflated and contentLayout and promptLayout are bound before resetPinField runs,
     * because it adds promptLayout into contentLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setRequestedOrientation(AppSettings.isLandscapeOnly()
            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        keyboardAllowed = NavigationBarUtils.hasSoftNavigationBar(activity);
        applyWindowFlags();

        LayoutInflater inflater = getLayoutInflater();

        rootLayout =
            (CoordinatorLayout)inflater.inflate(R.layout.pin_manager_main, null);
        contentLayout = (LinearLayout)rootLayout.findViewById(R.id.content_layout);
        promptLayout =
            (LinearLayout)inflater.inflate(R.layout.pin_prompt, null);

        setContentView(rootLayout);

        setTitle("");

        resetPinField();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.addOnLayoutChangeListener(toolbarLayoutListener);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        Rect location = new Rect();
        Window window = getWindow();

        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(location);
        int minWidth = location.width();

        // Phones run full screen, while tablets keep the status bar. onConfigurationChanged
        // reapplies this.
        if (!AppSettings.isTablet()) {
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setFinishOnTouchOutside(false);

        getWindow().setLayout(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(null);

        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        rootLayout.setLayoutParams(params);

        LinearLayout content = (LinearLayout)this.findViewById(R.id.content_layout);

        // keyboardOffset is the display height minus the content height. For example, 1920 minus
        // 1200 gives 720, so the keyboard counts as visible. A changed offset schedules
        // adjustLayout after 100 ms, with lastLayoutHeight zeroed to force a resize.
        content.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    CoordinatorLayout layout;
                    int keyboardOffset;

                    keyboardOffset = ActivityLifecycle.getDisplayHeight(activity) - ScreenUtils.getContentHeight(activity);
                    layout = (CoordinatorLayout)findViewById(R.id.coordinatorlayout);

                    // A layout pushed above the screen is put back at 0. lastPinOffset resets to
                    // -1, so a relayout is scheduled.
                    if (layout.getTop() < 0) {
                        layout.setTop(0);
                        lastPinOffset = -1;
                    }

                    keyboardVisible = (keyboardOffset > 0);

                    if (keyboardOffset != lastPinOffset) {
                        lastPinOffset = keyboardOffset;

                        Runnable layoutHandler =
                            new Runnable() {

                                @Override
                                public void run() {
                                    lastLayoutHeight = 0;
                                    adjustLayout();

                                    return;
                                }

                            };

                        new Handler().postDelayed(layoutHandler, 100);
                    }
                    return;
                }
            });

        return;
    }

    /**
     * Releases this activity from ActivityLifecycle before the superclass stop, then reports the
     * stop to displayHelper.
     */
    @Override
    public void onStop() {
        ActivityLifecycle.release(this);
        super.onStop();
        ControlApplication.displayHelper.onActivityStopped(this);
    }

    /**
     * Saves the text and selection, then rebinds the PIN views with the watcher attached once. It
     * restores and relays out on the next layout pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        if (!AppSettings.isTablet()) {
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        }

        saveState();

        pinLayout = (TextInputLayout)promptLayout.findViewById(R.id.input_layout_pin);
        pinInput = pinLayout.getEditText();
        pinInput.removeTextChangedListener(pinWatcher);
        pinInput.addTextChangedListener(pinWatcher);

        final LinearLayout layoutGuy = (LinearLayout)this.findViewById(R.id.content_layout);

        layoutGuy.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    layoutGuy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // restoringState wraps the restore so setting the text cannot reopen the
                    // keyboard mid-change. adjustLayout then resizes for the new configuration.
                    restoringState = true;
                    restoreSelection(PinManagerActivity.this);
                    restoringState = false;
                    adjustLayout();
                    return;
                }
            });

        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            exitActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here. Repeats from a held key go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            handleBackPress();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back does anything only while the keyboard is flagged visible; otherwise the press is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        if (keyboardVisible) {
            handleBackPress();
        }

        return;
    }

}
