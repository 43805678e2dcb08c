/*
 * Drives the add-room wizard end to end under Robolectric against a local controller web server
 * that serves fixture files from a temporary folder. Each test opens the wizard through an intent,
 * pumps the main looper while network replies arrive, and checks the step, fields, dialogs and
 * stored rooms. Before any wizard opens, the server's port goes into preferences and the saved
 * rooms are cleared. Results reach the room manager only when a test hands them over with
 * receiveResult.
 */
package com.ralmetix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import stubs.ControllerWebServer;
import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.ControlApplication;
import unnamed.DownloadTask;
import unnamed.FileSyncClient;
import unnamed.HostSettings;
import unnamed.KeyFile;
import unnamed.ProfileKeys;
import unnamed.Strings;

@RunWith(RobolectricTestRunner.class)
public class AddRoomActivityTest {

    /**
     * The local controller server, stopped after each test; one test stops it early to make the
     * wizard's next request fail.
     */
    private ControllerWebServer controller;
    /**
     * Kept so tests can rotate, pause or destroy the same wizard instance they are inspecting.
     */
    private ActivityController<AddRoomActivity> wizard;
    private AddRoomActivity activity;

    @Before
    public void startController() throws Exception {
        // Fixture files are copied into a fresh temporary folder so a test that rewrites
        // config.json never alters the shared fixtures.
        File data = Files.createTempDirectory("controller").toFile();
        for (File file : new File("stubs/controller").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        controller = new ControllerWebServer(data);
        int port = controller.start(0);
        // The wizard's clients read the port from preferences, so it must be stored before any
        // wizard is opened.
        AppSettings.getPreferences().edit().putInt(AppStrings.WebPortKey, port).commit();
        // Rooms left by an earlier test would break the get(0) and size checks.
        ControlApplication.settings.clearRooms();
    }

    @After
    public void stopController() {
        controller.stop();
    }

    private void open(Intent intent) {
        // setup runs create, start and resume, and the idle that follows lets posted work run
        // before assertions.
        wizard = Robolectric.buildActivity(AddRoomActivity.class, intent).setup();
        activity = wizard.get();
        idle();
    }

    private static Intent addIntent() {
        return new Intent().putExtra(Strings.EXTRA_LAUNCH_MODE, Strings.LAUNCH_MODE_ADD_ROOM);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the wizard's requests travel to the stand-in. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with a 25 ms sleep, about five seconds in all; the last idle and
        // assertion fail the test if the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i) {
            idle();
            Thread.sleep(25);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    private void next() {
        // Advancing goes through the next menu action, the same path a user's tap takes.
        shadowOf(activity).clickMenuItem(R.id.action_next);
        idle();
    }

    private void acceptHostKey() throws InterruptedException {
        // The dialog is awaited because it appears asynchronously after next; its accept button is
        // then clicked directly.
        await(() -> activity.hostKeyDialog != null && activity.hostKeyDialog.isShowing());
        activity.hostKeyDialog.findViewById(R.id.host_verification_accept_button).performClick();
    }

    private String alertTitle() {
        return ((TextView) activity.alertDialog.findViewById(R.id.generic_message_title)).getText().toString();
    }

    @Test
    public void addsARoomFromTheControllersPanelList() throws Exception {
        RoomManagerActivity manager = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        manager.findViewById(R.id.room_manager_fab).performClick();
        // The floating button's started intent is reused so the wizard opens exactly as the
        // manager launched it.
        Intent add = shadowOf(manager).getNextStartedActivity();
        open(add);
        // The next action stays disabled until the host field holds a valid address.
        assertFalse(activity.enabledState);
        activity.hostNameEdit.setText("127.0.0.1");
        assertTrue(activity.enabledState);
        next();
        acceptHostKey();
        await(() -> activity.step == 1);

        activity.userNameEdit.setText("admin");
        activity.passwordEdit.setText("secret");
        next();
        await(() -> activity.step == 2);
        // With integer division the expression is 2 for a child count of 2 or 3, for example 3 / 2
        // + 1 = 2.
        assertEquals(2, activity.panelContainer.getChildCount() / 2 + 1);

        // Selects the view whose id is 1 in the panel container before naming the room.
        activity.panelContainer.findViewById(1).performClick();
        activity.roomNameEdit.setText("Board Room");
        next();

        assertTrue(activity.isFinishing());
        // The wizard finishes with result code 7, which the test then hands to the manager so its
        // result handler stores the room.
        assertEquals(7, shadowOf(activity).getResultCode());
        shadowOf(manager).receiveResult(add, 7, shadowOf(activity).getResultIntent());
        idle();
        HostSettings room = ControlApplication.settings.getRooms().get(0);
        assertEquals("Board Room", room.roomName);
        // Application, controller and host names are never typed by the test; they come from the
        // controller's fixture configuration.
        assertEquals("Lectern", room.applicationName);
        assertEquals("127.0.0.1", room.hostAddress);
        assertEquals("admin", room.userName);
        assertEquals("Board Controller", room.controllerName);
        assertEquals("board-lan", room.hostName);
    }

    private void reachStepOne() throws InterruptedException {
        activity.hostNameEdit.setText("127.0.0.1");
        next();
        acceptHostKey();
        await(() -> activity.step == 1);
    }

    @Test
    public void editOpensPrefilledAndReplacesTheRoom() throws Exception {
        // Seeds one stored room and selects it, so the manager's edit action opens the wizard on
        // that room.
        ControlApplication.settings.getRooms().importJson("{\"Rooms\":[{\"RoomName\":\"Board Room\",\"RoomIPHostName\":\"127.0.0.1\","
                + "\"UserName\":\"admin\",\"password\":\"secret\",\"PanelName\":\"Main Panel\"}]}");
        AppSettings.setSelectedRoom(0);
        RoomManagerActivity manager = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        shadowOf(manager).clickMenuItem(R.id.action_edit_room);
        Intent edit = shadowOf(manager).getNextStartedActivity();

        open(edit);
        assertEquals("127.0.0.1", activity.hostNameEdit.getText().toString());
        next();
        acceptHostKey();
        await(() -> activity.step == 1);
        assertEquals("admin", activity.userNameEdit.getText().toString());
        next();
        await(() -> activity.step == 2);
        // Step 2 arrives with panel 0 selected and the stored room name already filled in.
        assertEquals(0, activity.selectedPanelIndex);
        assertEquals("Board Room", activity.roomNameEdit.getText().toString());
        activity.roomNameEdit.setText("Board Room 2");
        next();

        shadowOf(manager).receiveResult(edit, 7, shadowOf(activity).getResultIntent());
        idle();
        // One room after saving shows the edit replaced the stored room instead of adding a
        // second.
        assertEquals(1, ControlApplication.settings.getRooms().getList().size());
        assertEquals("Board Room 2", ControlApplication.settings.getRooms().get(0).roomName);
    }

    @Test
    public void hostFieldRulesAndErrorsLeaveTheWizardUsable() throws Exception {
        open(addIntent());
        // An octet of 300 exceeds 255, so the field shows its format error and next stays
        // disabled.
        activity.hostNameEdit.setText("300.1.1.1");
        assertEquals("Invalid IP address or host name format", activity.hostNameLayout.getError().toString());
        assertFalse(activity.enabledState);

        reachStepOne();
        activity.userNameEdit.setText("admin");
        activity.passwordEdit.setText("wrong");
        next();
        // A wrong password raises an alert but leaves the wizard on step 1 with next still
        // enabled, so the user can retry.
        await(() -> activity.alertDialog != null && activity.alertDialog.isShowing());
        assertEquals("Authentication error", alertTitle());
        assertEquals(1, activity.step);
        assertTrue(activity.enabledState);

        activity.alertDialog.dismiss();
        // With the server stopped, the corrected credentials now fail to connect, giving the
        // connection error instead of the authentication one.
        controller.stop();
        activity.passwordEdit.setText("secret");
        next();
        await(() -> activity.alertDialog != null && activity.alertDialog.isShowing());
        assertEquals("Connection error", alertTitle());
        assertEquals(1, activity.step);
    }

    @Test
    public void aConfigurationWithoutSecurityHostIsRejected() throws Exception {
        // Replacing config.json with an empty JSON array leaves no security host entry, which the
        // wizard reports as a configuration error while staying on step 1.
        Files.write(new File(controller.folder, "config.json").toPath(), "[]".getBytes());
        open(addIntent());
        reachStepOne();
        activity.userNameEdit.setText("admin");
        activity.passwordEdit.setText("secret");
        next();
        await(() -> activity.alertDialog != null && activity.alertDialog.isShowing());
        assertEquals("Configuration error", alertTitle());
        assertEquals(1, activity.step);
    }

    /** Fetches the controller's configuration as the wizard's clients do, and gives the outcome's code. */
    private static int fetch() {
        // doInBackground runs synchronously on the test thread, so result.code is set when it
        // returns.
        KeyFile file = KeyFile.create("https://127.0.0.1" + Strings.CONFIG_SUFFIX, ControlApplication.storageDir.getPath());
        DownloadTask task = new DownloadTask(file.url, "admin", "secret", Collections.singletonList(file), null, "");
        task.doInBackground();
        return task.result.code;
    }

    @Test
    public void filesComeOnlyFromACertificateAcceptedForItsHost() throws Exception {
        open(addIntent());
        // The fingerprint is obtained for the local https address that every fetch uses.
        String fingerprint = FileSyncClient.fingerprint(HttpUrl.get(KeyFile.create("https://127.0.0.1/", "").url));
        assertEquals(-1, fetch());
        FileSyncClient.acceptHostKey("localhost x509-sha256 " + fingerprint);
        assertEquals(-1, fetch());
        FileSyncClient.acceptHostKey("127.0.0.1 x509-sha256 " + fingerprint);
        assertEquals(200, fetch());
    }

    @Test
    public void rejectingTheHostKeyStopsAndAcceptingGoesOn() throws Exception {
        open(addIntent());
        // The name localhost is used so the dialog text can be checked for the host name typed.
        activity.hostNameEdit.setText("localhost");
        next();
        await(() -> activity.hostKeyDialog != null && activity.hostKeyDialog.isShowing());
        String text = ((TextView) activity.hostKeyDialog.findViewById(R.id.host_verification_new_key_text)).getText().toString();
        assertTrue(text.contains("localhost"));
        activity.hostKeyDialog.findViewById(R.id.host_verification_reject_button).performClick();
        idle();
        // Rejecting closes the dialog, drops the connection and keeps step 0; pressing next again
        // asks for the key anew.
        assertFalse(activity.hostKeyDialog.isShowing());
        assertFalse(activity.connectionActive);
        assertEquals(0, activity.step);

        next();
        acceptHostKey();
        await(() -> activity.step == 1);
    }

    @Test
    public void backAndUpStepBackAndLeaveWithoutARoomAndTheWizardLetsItsObserverAndThreadGo() throws Exception {
        open(addIntent());
        reachStepOne();
        // The keyboard flag is cleared first, so the back press is checked with no soft keyboard
        // shown.
        activity.softKeyboardShown = false;
        activity.onBackPressed();
        assertEquals(0, activity.step);
        assertEquals("127.0.0.1", activity.hostNameEdit.getText().toString());

        // Up on the first step leaves the wizard with result code 12 and no room.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(12, shadowOf(activity).getResultCode());

        // The reply thread is captured before destroy; afterwards the rotation-setting observer
        // must be gone and the thread must end within five seconds.
        Thread replies = activity.clientLooper.getThread();
        wizard.pause().stop().destroy();
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.getUriFor("accelerometer_rotation")).isEmpty());
        replies.join(5000);
        assertFalse(replies.isAlive());
    }

    @Test
    public void rotationKeepsTheStepTheTextAndTheAlert() throws Exception {
        open(addIntent());
        reachStepOne();
        activity.userNameEdit.requestFocus();
        activity.userNameEdit.setText("admin");
        activity.passwordEdit.setText("wrong");
        next();
        await(() -> activity.alertDialog != null && activity.alertDialog.isShowing());

        // Switching to landscape triggers a configuration change, and the same instance afterward
        // shows the activity handled it without being recreated, keeping step, text and the open
        // alert.
        RuntimeEnvironment.setQualifiers("land");
        wizard.configurationChange();
        idle();

        assertEquals(activity, wizard.get());
        assertEquals(1, activity.step);
        assertEquals("admin", activity.userNameEdit.getText().toString());
        assertTrue(activity.alertDialog.isShowing());
        assertEquals("Authentication error", alertTitle());
    }
}
