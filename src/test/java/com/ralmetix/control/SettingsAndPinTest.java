/*
 * Drives the settings screen, the PIN prompt and the password dialog under Robolectric and checks
 * what each one stores in AppSettings or returns as an activity result. Each test builds its
 * activity, changes a view, then idles the main looper so that the work the change posted has run
 * before anything is asserted. PIN entry is made only by setting the PIN field's whole text, and
 * the settings screen moves through its own pinState as each entry is accepted. Stored settings
 * are read back only after a back press has finished the screen.
 */
package com.ralmetix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.ralmetix.control.util.ClearableEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.ControlApplication;
import unnamed.Strings;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPinTest {

    /**
     * Both PIN fields are static, so building a new activity does not clear them; this makes each
     * test start with neither a stored nor a pending PIN.
     */
    @Before
    public void noPin() {
        ApplicationSettingsActivity.storedPin = null;
        ApplicationSettingsActivity.pendingPin = null;
    }

    /**
     * Runs everything posted to the main looper so far; the activities' reactions to text and key
     * input are checked only after this has run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ApplicationSettingsActivity openSettings() {
        // setup() takes the activity through create, start and resume, and the idle lets the work
        // it posts while starting finish before a test touches its views.
        ApplicationSettingsActivity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    private static void enterPin(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.edit_pin)).setText(pin);
        idle();
    }

    private static void pressBack(ApplicationSettingsActivity settings) {
        // keyboardVisible is cleared first so that the key is handled as a back press with no
        // keyboard showing; only an ACTION_DOWN is sent.
        settings.keyboardVisible = false;
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static String pinError(Activity activity) {
        // Returns null when the layout shows no error, so a test can assertNull a good entry as
        // well as compare an error's text.
        CharSequence error = ((TextInputLayout) activity.findViewById(R.id.input_layout_pin)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void settingsTakeEffectAreStoredAndBackSaves() {
        ApplicationSettingsActivity settings = openSettings();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.application_settings_version_textview)).getText().toString());

        // Port 22 is expected to be rejected with the message below, while 8443 is accepted and
        // clears the error on the same layout.
        settings.webPortEdit.setText("22");
        assertEquals("Use 80, 1024 to 4501, or 4535 to 65535", settings.webPortLayout.getError().toString());
        settings.webPortEdit.setText("8443");
        assertNull(settings.webPortLayout.getError());

        ((SwitchCompat) settings.findViewById(R.id.application_settings_auto_lock_switch)).setChecked(false);
        // Turning auto-lock off is expected to set FLAG_KEEP_SCREEN_ON on this window at once,
        // before anything is saved.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ((SwitchCompat) settings.findViewById(R.id.application_settings_status_bar_switch)).setChecked(false);
        // Hiding the status bar is likewise expected to set FLAG_FULLSCREEN immediately.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ((SwitchCompat) settings.findViewById(R.id.application_settings_auto_reconnect_switch)).setChecked(false);

        // None of the four settings is read back until after back; the screen is expected to
        // finish with result code 17, and the stored values then match what was set.
        pressBack(settings);
        assertTrue(settings.isFinishing());
        assertEquals(17, shadowOf(settings).getResultCode());
        assertEquals(8443, AppSettings.getDefaultWebPort());
        assertFalse(AppSettings.isAutoLock());
        assertFalse(AppSettings.isStatusBarVisible());
        assertFalse(AppSettings.isAutoReconnect());
    }

    @Test
    public void pinManagerSwitchSetsChangesAndDisablesThePin() {
        ApplicationSettingsActivity settings = openSettings();
        ((SwitchCompat) settings.findViewById(R.id.application_settings_pin_manager_switch)).setChecked(true);
        // Switching the PIN on asks for a new PIN and then its repeat: 1234 followed by 5678 is a
        // mismatch that shows Wrong PIN, and the mismatch keeps 1234 as the first entry, so the
        // next 1234 confirms it and pinState returns to 0.
        enterPin(settings, "1234");
        enterPin(settings, "5678");
        assertEquals("Wrong PIN", pinError(settings));
        enterPin(settings, "1234");
        assertEquals(0, settings.pinState);
        pressBack(settings);
        assertEquals("1234", AppSettings.getStoredPin());
        assertTrue(AppSettings.isPinManagerEnabled());

        settings = openSettings();
        // A change takes three entries: the current PIN, the new one, and the new one again.
        settings.findViewById(R.id.changeRoomManagerPin).performClick();
        enterPin(settings, "1234");
        enterPin(settings, "4321");
        enterPin(settings, "4321");
        assertEquals(0, settings.pinState);
        pressBack(settings);
        assertEquals("4321", AppSettings.getStoredPin());

        settings = openSettings();
        ((SwitchCompat) settings.findViewById(R.id.application_settings_pin_manager_switch)).setChecked(false);
        // Switching the PIN off is expected to leave the screen in pinState 3 until the current
        // PIN is entered.
        assertEquals(3, settings.pinState);
        enterPin(settings, "4321");
        pressBack(settings);
        assertFalse(AppSettings.isPinManagerEnabled());
    }

    @Test
    public void aPinChangeTakesANewEntryAfterBackAndKeepsItOverAPause() {
        AppSettings.setPinManagerEnabled(true);
        AppSettings.setManagerPin("1234");
        ActivityController<ApplicationSettingsActivity> controller = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup();
        ApplicationSettingsActivity settings = controller.get();
        idle();
        settings.findViewById(R.id.changeRoomManagerPin).performClick();
        enterPin(settings, "1234");
        // Back after the new entry 5555 drops that entry, so 6666 is taken as a fresh new PIN, and
        // pinState 6 is expected while the screen waits for its repeat.
        enterPin(settings, "5555");
        pressBack(settings);
        enterPin(settings, "6666");
        assertEquals(6, settings.pinState);

        // The pending 6666 has to survive a pause and resume, so the repeat entered after them
        // still completes the change.
        controller.pause().resume();
        idle();
        enterPin(settings, "6666");
        assertEquals(0, settings.pinState);
        pressBack(settings);
        assertEquals("6666", AppSettings.getStoredPin());
    }

    @Test
    public void websiteOpensTheBrowser() {
        ApplicationSettingsActivity settings = openSettings();
        // The link is expected to start an ACTION_VIEW intent for AppStrings.VendorWebsiteUrl;
        // getNextStartedActivity takes that intent off Robolectric's record of started activities.
        settings.findViewById(R.id.textViewRalmetixWebSite).performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppStrings.VendorWebsiteUrl, browser.getDataString());
    }

    @Test
    public void pinManagerChecksTheStoredPin() {
        AppSettings.setManagerPin("2468");
        PinManagerActivity pin = Robolectric.buildActivity(PinManagerActivity.class).setup().get();
        // A wrong PIN shows the error and empties the field for the next try; the right one then
        // sets result code 17, starts RoomManagerActivity and is expected to leave app state 5.
        enterPin(pin, "1357");
        assertEquals("Wrong PIN", pinError(pin));
        assertEquals("", ((EditText) pin.findViewById(R.id.edit_pin)).getText().toString());

        enterPin(pin, "2468");
        assertEquals(17, shadowOf(pin).getResultCode());
        assertEquals(Strings.PACKAGE_NAME + ".RoomManagerActivity", shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, AppSettings.getAppState());
    }

    @Test
    public void backFromThePinPromptReturnsToTheRoomThroughMain() throws Exception {
        ControlApplication.settings.clearRooms();
        // A room list is imported from the test resources and room 1 is selected before the prompt
        // opens; home is then expected to start Main with session type 2 and to finish the prompt.
        ControlApplication.settings.getRooms().importJson(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/resources/rooms.json"))));
        AppSettings.setSelectedRoom(1);
        PinManagerActivity pin = Robolectric.buildActivity(PinManagerActivity.class).setup().get();
        // android.R.id.home is the action bar's up button, and clickMenuItem delivers it as a menu
        // item selection.
        shadowOf(pin).clickMenuItem(android.R.id.home);

        Intent main = shadowOf(pin).getNextStartedActivity();
        assertEquals(Strings.PACKAGE_NAME + ".Main", main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra(Strings.EXTRA_SESSION_TYPE, 0));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void passwordPromptEnablesOkWithTextReturnsThePasswordAndBackCancels() {
        ActivityController<PasswordActivity> controller = Robolectric.buildActivity(PasswordActivity.class).setup();
        // PasswordActivity shows its prompt as a dialog, so its views are found in the latest
        // dialog rather than in the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button ok = (Button) dialog.findViewById(R.id.button1);
        // OK starts disabled and becomes enabled once the field has text; pressing it returns
        // RESULT_OK with that text under EXTRA_PASSWORD.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.editText1)).setText("secret");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("secret", shadowOf(controller.get()).getResultIntent().getStringExtra(Strings.EXTRA_PASSWORD));

        controller = Robolectric.buildActivity(PasswordActivity.class).setup();
        // button2 cancels: the activity finishes with RESULT_CANCELED.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());

        controller = Robolectric.buildActivity(PasswordActivity.class).setup();
        // Back on the dialog itself has the same outcome; the idle runs what the back press posted
        // before the result is read.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void clearableEditTextShowsItsIconAndClears() {
        ApplicationSettingsActivity settings = openSettings();
        ClearableEditText field = (ClearableEditText) settings.webPortEdit;
        field.requestFocus();
        field.setText("8443");
        // The clear icon is the right compound drawable, index 2 of getCompoundDrawables, and it
        // is expected to appear once the focused field has text.
        assertTrue(field.getCompoundDrawables()[2] != null);

        // The touch point sits 2 px left of where the right padding begins; for a field 200 px
        // wide with 16 px of right padding, x is 182. An ACTION_UP there is expected to count as a
        // tap on the icon, which empties the field and hides the icon again.
        int x = field.getWidth() - field.getPaddingRight() - 2;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, field.getHeight() / 2f, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
    }
}
