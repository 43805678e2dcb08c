/*
 * Robolectric tests of the Main start activity and of two static loaders in ControlApplication.
 * ControlApplication's markers and the Flags switches are statics that live on from one test to
 * the next in the same process, so the markers are cleared before each test and the switches
 * restored after it. start() takes Main through its whole lifecycle and drains the main looper, so
 * the startup work Main posts has finished before any assertion runs. Tests then check the next
 * started intent, the latest dialog or whether Main is finishing. The font and image tests call
 * the static loaders directly, after setting the package fields those loaders read.
 */
package com.ralmetix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.ControlApplication;
import unnamed.CustomAlertDialog;
import unnamed.Flags;
import unnamed.Strings;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Without this reset, a true left by an earlier test would let the handshake assertions pass
     * even if this test's Main raised no events.
     */
    @Before
    public void freshStart() {
        ControlApplication.appStarted = false;
        ControlApplication.gotMainEvent = false;
        ControlApplication.gotStateEvent = false;
        ControlApplication.gotLinkEvent = false;
        ControlApplication.linkReady = false;
        ControlApplication.receiverRegistered = false;
    }

    /**
     * Restores the no-upgrade, supported-build state that the unflagged tests depend on, so a flag
     * set in one test cannot carry into the next.
     */
    @After
    public void resetFlags() {
        Flags.upgradeRequired = false;
        Flags.supported = true;
    }

    private Main start() {
        // setup() runs create, start and resume, and the idle that follows runs the messages Main
        // posted to the main looper, such as the handshake. Only after that is the activity
        // returned.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void freshInstallRoutesToTheRoomManagerAfterTheHandshake() {
        Main main = start();

        assertTrue(ControlApplication.appStarted);
        assertTrue(ControlApplication.gotStateEvent && ControlApplication.gotLinkEvent);
        // The state and link events both arrive, but linkReady stays false. Main still routes to
        // the room manager and finishes itself.
        assertFalse("the link licence is refused", ControlApplication.linkReady);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Strings.PACKAGE_NAME + ".RoomManagerActivity", next.getComponent().getClassName());
        // After the routing the stored app state is expected to be 5.
        assertEquals(5, AppSettings.getAppState());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapOnTheVerifyingScreenEndsTheApp() {
        // The flag is set before start() so Main sees it during startup. Dismissing the dialog
        // uncovers the verifying screen, whose tap target is clicked next.
        Flags.upgradeRequired = true;
        Main main = start();
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.TapScreenToExit).performClick();

        assertTrue(main.isFinishing());
    }

    @Test
    public void upgradeMessageShowsAndItsButtonEndsMain() {
        Flags.upgradeRequired = true;
        Main main = start();

        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(AppStrings.UPGRADE_MESSAGE_TOP,
                ((android.widget.TextView) dialog.findViewById(R.id.generic_message_title)).getText().toString());
        // Only the bottom button is offered. No other activity has started while the upgrade
        // message shows.
        assertEquals(View.GONE, dialog.findViewById(R.id.generic_message_top_button).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Clicking the bottom button both closes the dialog and finishes Main.
        dialog.findViewById(R.id.generic_message_bottom_button).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPackagesFontNamedOutsideTheFontFolderIsRefusedAndTheFileThereIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file sits in the parent of the font directory, so an entry name of ../outside.ttf
        // resolves to it unless the loader checks where the name leads.
        File outside = new File(app.getDir(Strings.FONT_DIR, 0).getParentFile(), "outside.ttf");
        Files.write(outside.toPath(), "kept".getBytes());
        File zip = new File(app.getFilesDir(), "fonts.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../outside.ttf"));
            out.write("font".getBytes());
        }
        // With usesFolder false and mainZip null, loadTypeface has to open the zip at the path it
        // is given instead of reusing a zip opened earlier.
        ControlApplication.usesFolder = false;
        ControlApplication.mainZip = null;
        try {
            ControlApplication.loadTypeface(app, "../outside.ttf", zip.getPath());
            // Reaching fail() means the climbing entry name was accepted. The finally clears
            // mainZip so a zip opened here is not reused by later tests.
            fail();
        } catch (SecurityException expected) {
        } finally {
            ControlApplication.mainZip = null;
        }
        // The file still holds its first content, so nothing from the zip was written over it.
        assertEquals("kept", new String(Files.readAllBytes(outside.toPath())));
    }

    @Test
    public void withNoSecondaryPackageAnImageComesFromThePrimaryOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "panel");
        folder.mkdirs();
        // A real 4 by 4 PNG is written so that decoding succeeds. A null drawable can then only
        // mean the image was not found.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "primary" + Strings.IMAGE_SUFFIX))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ControlApplication.usesFolder = true;
        // activePath points at a file inside the folder holding the image. With secondaryPath
        // null, the lookup has to be served from this primary location.
        ControlApplication.activePath = folder.getPath() + "/layout.json";
        ControlApplication.secondaryPath = null;
        assertNotNull(ControlApplication.getScaledDrawable(app.getResources(), 1, "primary", 1));
    }

    @Test
    public void unsupportedBuildShowsTheDefaultMessage() {
        // A build flagged as unsupported takes Main down a path whose dialog body shows the
        // default bottom message.
        Flags.supported = false;
        start();

        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppStrings.DEFAULT_MESSAGE_BOTTOM,
                ((android.widget.TextView) dialog.findViewById(R.id.generic_message_text)).getText().toString());
    }
}
