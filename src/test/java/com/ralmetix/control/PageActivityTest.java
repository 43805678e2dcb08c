package com.ralmetix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.ControllerSshServer;
import stubs.ControllerWebServer;
import unnamed.ActionNames;
import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.ControlApplication;
import unnamed.ControlModel;
import unnamed.DeviceServiceClient;
import unnamed.ScreenUtils;
import unnamed.Strings;

/**
 * The panel page of a stored room, against the controller's web and SSH stand-ins, with the
 * tunnel service running in the app as the system would run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
// The page hit-tests a touch on the control's drawn pixels, so views draw as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageActivityTest {

    private Application app;
    private File data;
    private ControllerWebServer web;
    private ControllerSshServer controller;
    /**
     * The single JschShellClient the page binds to. until() also delivers the page's startService
     * intents to it.
     */
    private ServiceController<JschShellClient> tunnel;
    /**
     * Kept so that teardown can pause, stop and destroy the page. It is null when no page was
     * built, or when a test has already destroyed its page.
     */
    private ActivityController<PageActivity> shown;
    // The app's own receivers, registered before the first test.
    private static Set<BroadcastReceiver> appReceivers;

    @Before
    public void storedRoomAndStandIns() throws Exception {
        // Each test starts from the same stored room: rooms.json imported, room 0 selected, app
        // state 2. The settings are saved so that Main reads them back from storage.
        app = RuntimeEnvironment.getApplication();
        // The app's statics outlive a test here, as they would not outlive the app's process.
        ControlApplication.resetState();
        // The snapshot is taken only while the field is still null, that is, before any page has
        // registered a receiver. A later snapshot would count a previous test's receivers as the
        // app's own.
        if (appReceivers == null) {
            appReceivers = new HashSet<>(receivers().keySet());
        }
        ControlApplication.settings.clearRooms();
        ControlApplication.settings.getRooms().importJson(new String(Files.readAllBytes(Paths.get("src/test/resources/rooms.json"))));
        AppSettings.setSelectedRoom(0);
        AppSettings.setAppState(2);
        ControlApplication.settings.save(app);

        // Each test works on its own copy of the controller files, so a test that overwrites one,
        // like the layout test, leaves later tests the originals.
        data = Files.createTempDirectory("controller").toFile();
        try (Stream<Path> files = Files.walk(Paths.get("stubs/controller"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.toPath().resolve(Paths.get("stubs/controller").relativize(file).toString());
                // The walk's first path is the root itself, which resolves to data, already a
                // directory, and is skipped. Directories are visited before their contents, and
                // Files.copy of a directory creates an empty one, so each file's parent exists by
                // the time the file is copied.
                if (!Files.isDirectory(copy)) {
                    Files.copy(file, copy);
                }
            }
        }
        web = new ControllerWebServer(data);
        // start(0) lets the server pick a free port and returns it. commit() writes the port
        // synchronously, so the page's first request already uses it.
        AppSettings.getPreferences().edit().putInt(AppStrings.WebPortKey, web.start(0)).commit();
        controller = new ControllerSshServer(data);
        controller.start();
        tunnel = Robolectric.buildService(JschShellClient.class).create();
        // create() runs the service's onCreate without binding it. Robolectric then hands this
        // same binder to any bindService for the component, so the page talks to this very
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JschShellClient.class), tunnel.get().onBind(null));
    }

    @After
    public void stop() throws Exception {
        try {
            if (shown != null) {
                // The page leaves as it does when the app closes it, with its timers and session.
                shown.pause().stop().destroy();
            }
            // Destroying the service and idling the looper lets its teardown messages run before
            // the leftover receivers are swept.
            tunnel.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The receivers the test's pages and services left go with them, as with the app's process.
            for (BroadcastReceiver receiver : new ArrayList<>(receivers().keySet())) {
                if (!appReceivers.contains(receiver)) {
                    LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
                }
            }
            // The servers are stopped in the finally, so a lifecycle call that throws still frees
            // their ports and threads.
            web.stop();
            controller.stop();
        }
    }

    /** The app's broadcast receivers, which outlive a test as its statics do. */
    @SuppressWarnings("unchecked")
    private Map<BroadcastReceiver, ?> receivers() throws Exception {
        // LocalBroadcastManager has no public way to list receivers, so its private map is read by
        // reflection. The map returned is the live one, not a copy.
        Field registered = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        registered.setAccessible(true);
        return (Map<BroadcastReceiver, ?>) registered.get(LocalBroadcastManager.getInstance(app));
    }

    /** Main routes the stored room to the page, which opens on its loading screen. */
    private PageActivity open() {
        // Main is built from an explicit intent and run through startup. Its next started activity
        // must be PageActivity, and the page is then set up from that exact intent, extras
        // included.
        Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        shown = Robolectric.buildActivity(PageActivity.class, intent).setup();
        return shown.get();
    }

    /** Runs the page's work, the stand-ins' answers and the tunnel's starts until the condition holds. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // The loop allows at most 1600 rounds of 25 ms each, about 40 seconds, before the wait
        // counts as failed.
        for (int i = 0; i < 1600; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Drains every service start the page has requested. Only intents carrying extras are
            // passed to onStartCommand, with the round number used as the start id.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getExtras() != null) {
                    tunnel.get().onStartCommand(started, 0, i);
                }
            }
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives the server and session threads time to answer between passes of the
            // looper.
            Thread.sleep(25);
        }
        throw new AssertionError("the page did not get there");
    }

    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is dismissed. Callers can
        // therefore wait for a dialog that is actually showing rather than a stale one.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    private void answerHostKey(int button) throws InterruptedException {
        // Each call waits for a dialog carrying that button and clicks it once. Consecutive calls
        // therefore answer the page's prompts in the order it asks them.
        until(() -> dialogView(button) != null);
        dialogView(button).performClick();
    }

    private String dialogTitle() throws InterruptedException {
        until(() -> dialogView(R.id.generic_message_title) != null);
        return ((TextView) dialogView(R.id.generic_message_title)).getText().toString();
    }

    /** Opens the room and trusts the controller's certificate; the session's host key is asked next. */
    private PageActivity openTrusted() throws InterruptedException {
        PageActivity page = open();
        answerHostKey(R.id.host_verification_accept_button);
        return page;
    }

    private PageActivity openPage() throws InterruptedException {
        PageActivity page = openTrusted();
        // The second accept answers the session's host key. The page counts as ready once it
        // reports state 0 and its overlay holds the Power control.
        answerHostKey(R.id.host_verification_accept_button);
        until(() -> page.connectionState == 0 && page.overlayLayout != null && withText(page.overlayLayout, "Power") != null);
        // The drawer opens by itself on first use, over the page's left side.
        page.drawerLayout.closeDrawers();
        until(() -> !page.drawerLayout.isDrawerVisible(GravityCompat.START));
        return page;
    }

    /** The control view showing the text, or null. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The search is depth-first in child order, so the first match in drawing order is
        // returned. The loop condition doubles as the ViewGroup check, so views that are not
        // groups skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The control views, in drawing order. */
    private static List<View> controls(View view, List<View> found) {
        // A control is recognised by its ControlSnapshot tag rather than by its view class, so
        // controls of any view type are collected.
        if (view.getTag() instanceof PageActivity.ControlSnapshot) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            controls(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static String typeOf(View control) {
        return ((PageActivity.ControlSnapshot) control.getTag()).type.name();
    }

    /** The control views of the type, in drawing order. */
    private static List<View> ofType(View view, String type) {
        List<View> found = new ArrayList<>();
        for (View control : controls(view, new ArrayList<>())) {
            if (typeOf(control).equals(type)) {
                found.add(control);
            }
        }
        return found;
    }

    /**
     * Compares the layout margins and size with the design values scaled to the drawn page,
     * allowing one pixel for rounding. For example, left 40 at scaleX 0.9 expects a leftMargin
     * between 35 and 37.
     */
    private static void assertPlaced(View view, int left, int top, int width, int height, float scaleX, float scaleY) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(left * scaleX, params.leftMargin, 1);
        assertEquals(top * scaleY, params.topMargin, 1);
        assertEquals(width * scaleX, params.width, 1);
        assertEquals(height * scaleY, params.height, 1);
    }

    /** A finger at x, y of the view (fractions of its size), through the window as the system sends it. */
    private static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // The screen origin plus the fractions places the finger. On a view 200 wide at screen x
        // 40, an x of 0.5 lands at 140.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x * view.getWidth(), at[1] + y * view.getHeight(), 0);
        // Dispatching from the root lets the page's own hit-testing choose the target, including
        // its checks on drawn pixels.
        view.getRootView().dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two fingers on the page's empty lower band, from one spread to another (fractions of its width). */
    private static void pinch(View view, float from, float to) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The fingers are centred 30% of the way across and 92% of the way down the view.
        float x = at[0] + 0.3f * view.getWidth();
        float y = at[1] + 0.92f * view.getHeight();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 12; ++step) {
            // Steps 0 and 1 hold the starting spread, steps 2 to 11 move a tenth of the way each,
            // and step 12 holds the final spread. For from 0.3, to 0.6 and a width of 1000, half
            // the spread is 150, then 165 at step 2, and 300 from step 11.
            float half = (from + (to - from) * Math.min(10, Math.max(0, step - 1)) / 10) * view.getWidth() / 2;
            MotionEvent.PointerCoords[] fingerAt = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            fingerAt[0].x = x - half;
            fingerAt[1].x = x + half;
            fingerAt[0].y = fingerAt[1].y = y;
            // Step 0 puts the first finger down, step 1 adds the second finger at pointer index 1,
            // and step 12 lifts that finger. Every step in between is a move with both pointers.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // Events are stamped 20 ms apart from the first down. The first event carries one
            // pointer and the rest carry two.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action, step == 0 ? 1 : 2, fingers, fingerAt, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        // The first finger lifts last, at its final position: the centre minus half the final
        // spread.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x - to * view.getWidth() / 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String heard() {
        // Copies the received text while holding that buffer's monitor, so the read does not
        // interleave with a writer that locks the same object.
        synchronized (controller.received) {
            return controller.received.toString();
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends down and up straight to the view at its local 5, 5, bypassing the window's
        // hit-testing. It is used on the overlay, where a tap anywhere counts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aStoredRoomLoadsItsFilesAndOpensItsSessionToThePage() throws Exception {
        PageActivity page = open();
        // Right after opening, before any host key is answered, the page reports state 2 and shows
        // the loading-room text.
        assertEquals(2, page.connectionState);
        assertEquals(page.getString(R.string.connection_start_loading_room), ((TextView) page.findViewById(R.id.RoomLoading)).getText().toString());

        answerHostKey(R.id.host_verification_accept_button);
        answerHostKey(R.id.host_verification_accept_button);
        until(() -> page.connectionState == 0 && page.overlayLayout != null && withText(page.overlayLayout, "Power") != null);

        // Once loaded, the primary package holds pages 1, 2, 10 and 11. TreeSet sorts these names
        // as strings, which puts 10 and 11 before 2.
        assertEquals("[1, 10, 11, 2]", new TreeSet<>(ControlApplication.primaryPackage.pages.keySet()).toString());
        assertTrue(controller.received.toString().contains(ActionNames.IDENTIFY));
        assertTrue(withText(page.overlayLayout, "Power") instanceof Button);
        assertEquals(View.GONE, page.findViewById(R.id.foreground).getVisibility());
    }

    @Test
    public void rejectingTheSessionsHostKeyDisconnectsAndATapConnectsAgain() throws Exception {
        PageActivity page = openTrusted();
        answerHostKey(R.id.host_verification_reject_button);
        // Rejecting the session's key leaves the page in state 1 with its tap-to-connect screen. A
        // tap on the overlay then starts loading again, back in state 2.
        until(() -> page.connectionState == 1 && page.findViewById(R.id.TapScreenToConnect) != null);

        tap(page.findViewById(R.id.overlay));
        assertEquals(2, page.connectionState);
        assertEquals(View.VISIBLE, page.findViewById(R.id.RoomLoading).getVisibility());
    }

    @Test
    public void aTapTakesTheLoadingScreenAway() {
        PageActivity page = open();
        tap(page.findViewById(R.id.overlay));
        assertEquals(View.GONE, page.findViewById(R.id.foreground).getVisibility());
    }

    @Test
    public void thePageShowsEachControlOfItsFilesAtScale() throws Exception {
        PageActivity page = openPage();
        // The page's files are drawn for 1024 by 600.
        float scaleX = page.overlayLayout.getLayoutParams().width / 1024f;
        float scaleY = page.overlayLayout.getLayoutParams().height / 600f;
        assertNotNull(page.overlayLayout.getBackground());
        assertPlaced(withText(page.overlayLayout, "Power"), 40, 40, 200, 64, scaleX, scaleY);
        assertPlaced(withText(page.overlayLayout, "Board Room"), 300, 40, 320, 48, scaleX, scaleY);

        Set<String> types = new TreeSet<>();
        for (View control : controls(page.overlayLayout, new ArrayList<>())) {
            types.add(typeOf(control));
        }
        // One control of each type must appear. The TreeSet gives a fixed, sorted order for the
        // comparison.
        assertEquals("[Button, DateTime, EncoderKnob, Image, Label, Level, LightBar, Line, Shape, SliderControl]", types.toString());
    }

    @Test
    public void anUnreachableControllerShowsTheConnectionError() throws Exception {
        // With the web server stopped, the room's files cannot be fetched, so the connection error
        // is shown without any host-key prompt being answered.
        web.stop();
        PageActivity page = open();
        assertEquals(page.getString(R.string.connection_error_title), dialogTitle());
    }

    @Test
    public void aControllerThatStaysSilentWhileTheRoomLoadsShowsTheConnectionError() throws Exception {
        PageActivity page = openTrusted();
        // Silence is switched on after the certificate is trusted and before the session key is
        // accepted, so the session opens but nothing answers while the room loads.
        controller.silent = true;
        answerHostKey(R.id.host_verification_accept_button);
        assertEquals(page.getString(R.string.connection_error_title), dialogTitle());
    }

    @Test
    public void wrongCredentialsShowTheAuthenticationError() throws Exception {
        // The web server's password no longer matches the stored room's, so the certificate prompt
        // is followed by the authentication error and the page stays disconnected.
        web.settings.setProperty("password", "other");
        PageActivity page = openTrusted();
        assertEquals(page.getString(R.string.authentication_error_title), dialogTitle());
        assertEquals(1, page.connectionState);
    }

    @Test
    public void aLayoutTheParserRejectsShowsTheConfigurationError() throws Exception {
        // This overwrites only this test's temporary copy of the layout.
        Files.write(new File(data, "layout/layout.json").toPath(), "not a layout".getBytes());
        PageActivity page = openTrusted();
        assertEquals(page.getString(R.string.configuration_error_title), dialogTitle());
    }

    @Test
    public void anOfflinePanelWithoutALinkLicenceShowsTheLicenceError() throws Exception {
        controller.settings.setProperty("status", "offline");
        PageActivity page = openTrusted();
        // With the SSH server reporting offline, the licence error comes after the session's host
        // key is accepted, and the page ends in state 1.
        answerHostKey(R.id.host_verification_accept_button);
        assertEquals(page.getString(R.string.link_license_error_title), dialogTitle());
        assertEquals(1, page.connectionState);
    }

    @Test
    public void pressAndReleaseSendTheButtonsJoinOnAndOff() throws Exception {
        PageActivity page = openPage();
        View power = withText(page.overlayLayout, "Power");
        // The pressed state is checked straight after each touch, because it changes on the main
        // thread. The message for join 11 arrives later from the server and is awaited with
        // until().
        touch(power, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        assertTrue(power.isPressed());
        until(() -> heard().contains("{\"id\":11, \"status\":\"pressed\"}"));
        touch(power, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        assertTrue(!power.isPressed());
        until(() -> heard().contains("{\"id\":11, \"status\":\"released\"}"));
    }

    @Test
    public void holdingTheEncodersHalvesStepsUpAndDown() throws Exception {
        PageActivity page = openPage();
        // Every EncoderKnob view is pressed and released once. Join 31 must report both a delta of
        // 1 and a delta of -1, one from each half.
        for (View half : ofType(page.overlayLayout, "EncoderKnob")) {
            touch(half, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
            touch(half, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        }
        until(() -> heard().contains("{\"id\":31, \"delta\":1}") && heard().contains("{\"id\":31, \"delta\":-1}"));
    }

    @Test
    public void draggingTheSliderSendsLevelsThenSnapsBack() throws Exception {
        PageActivity page = openPage();
        View fader = ofType(page.overlayLayout, "SliderControl").get(0);
        PageActivity.ControlSnapshot tag = (PageActivity.ControlSnapshot) fader.getTag();
        touch(fader, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // A down on its own already starts level messages for join 41.
        until(() -> heard().contains(ActionNames.LEVEL + "\",\"value\":{\"id\":41"));
        touch(fader, MotionEvent.ACTION_MOVE, 1, 0.5f);
        touch(fader, MotionEvent.ACTION_UP, 1, 0.5f);
        // Dragging to the right edge and releasing there sends a value of 100.
        until(() -> heard().contains("\"value\":100"));
        ControlModel control = page.findControl(fader);
        // Right after release the control is still active. The wait that follows sees it clear by
        // itself, which is the snap back.
        assertTrue(control.is_active);
        until(() -> !control.is_active);

        // A slider whose interval is under a millisecond sends no timed levels, and still takes the finger.
        ControlApplication.manager.getSession().timingFor(control.pageId).intervalSeconds = 0;
        touch(fader, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(fader, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        // With an interval of 0, no refresh timer is created, even though the touch is still
        // handled.
        assertEquals(null, control.refreshTimer);
    }

    @Test
    public void localActionsStepALevelCaptionAndToggleShowAndClosePopupsAndSwitchThePage() throws Exception {
        PageActivity page = openPage();
        ControlModel level = page.findControl(ofType(page.overlayLayout, "Level").get(0));
        View louder = withText(page.overlayLayout, "Louder");
        for (int press = 1; press <= 2; ++press) {
            touch(louder, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
            touch(louder, MotionEvent.ACTION_UP, 0.5f, 0.5f);
            // Each Louder press raises the Level control's pageIndex by 10: 10 after the first
            // press, 20 after the second.
            assertEquals(10 * press, level.pageIndex);
        }

        View volume = withText(page.overlayLayout, "Volume");
        touch(volume, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(volume, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        // Close is searched for from the window's decor view rather than from overlayLayout.
        View screen = page.getWindow().getDecorView();
        until(() -> withText(screen, "Close") != null && withText(screen, "Close").isShown());
        View close = withText(screen, "Close");
        touch(close, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(close, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        until(() -> !close.isShown());

        // A text action captions a control, a toggle action switches one at the controller.
        View rename = withText(page.overlayLayout, "Rename");
        touch(rename, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(rename, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        // Rename recaptions the Louder view in place, so the very same view object is found under
        // the text Quieter.
        assertEquals(louder, withText(page.overlayLayout, "Quieter"));
        until(() -> heard().contains("{\"id\":11, \"status\":\"pressed\"}"));

        // Popups of one group take each other's place.
        touch(volume, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(volume, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        until(close::isShown);
        View inputs = withText(page.overlayLayout, "Inputs");
        touch(inputs, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(inputs, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        // Opening Inputs shows its list and hides the Volume popup's Close, because both popups
        // belong to one group.
        until(() -> withText(screen, "Inputs list") != null && withText(screen, "Inputs list").isShown() && !close.isShown());

        View next = withText(page.overlayLayout, "Next page");
        touch(next, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(next, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        until(() -> page.overlayLayout != null && withText(page.overlayLayout, "Second page") != null);
        // currentId 2 confirms the package actually switched pages, not merely that the new text
        // appeared.
        assertEquals(2, ControlApplication.primaryPackage.currentId);
    }

    @Test
    public void feedbackFromTheControllerChangesLevelsCaptionsStatesSlidersAndLevelTexts() throws Exception {
        PageActivity page = openPage();
        ControlModel level = page.findControl(ofType(page.overlayLayout, "Level").get(0));
        ControlModel light = page.findControl(ofType(page.overlayLayout, "LightBar").get(0));
        ControlModel power = page.findControl(withText(page.overlayLayout, "Power"));
        // The feedback travels over the session, so every check waits with until(). Join 21 drives
        // the Level, 25 the LightBar and 11 the Power button.
        controller.feedback(ActionNames.LEVEL, new JSONObject().put("id", 21).put("value", 75));
        controller.feedback(ActionNames.SWITCH, new JSONObject().put("id", 25).put("value", 1));
        controller.feedback(ActionNames.SWITCH, new JSONObject().put("id", 11).put("value", 1));
        until(() -> level.pageIndex == 75 && light.endValue == 1 && power.endValue == 1);
        controller.feedback(ActionNames.TEXT, new JSONObject().put("id", 11).put("name", "Standby"));
        until(() -> withText(page.overlayLayout, "Standby") instanceof Button);
        // A slider's value and a level's text.
        ControlModel fader = page.findControl(ofType(page.overlayLayout, "SliderControl").get(0));
        controller.feedback(ActionNames.PERCENT, new JSONObject().put("id", 41).put("value", 30));
        controller.feedback(ActionNames.LABEL, new JSONObject().put("id", 21).put("name", "75 %"));
        // A PERCENT of 30 lands in the slider's rotation, and a LABEL for join 21 sets the level's
        // displayText.
        until(() -> fader.rotation == 30 && "75 %".equals(level.displayText));
    }

    @Test
    public void aConnectingPanelTakesTheLevelsTheControllerHoldsWhileItSynchronises() throws Exception {
        // The value is put in place before opening, so the panel picks it up while it
        // synchronises. The level then reaches 40 without any feedback being sent.
        controller.levels.put(21, 40);
        PageActivity page = openPage();
        ControlModel level = page.findControl(ofType(page.overlayLayout, "Level").get(0));
        until(() -> level.pageIndex == 40);
    }

    @Test
    public void theClockShowsTheTimeAndTicks() throws Exception {
        PageActivity page = openPage();
        TextView clock = (TextView) ofType(page.overlayLayout, "DateTime").get(0);
        String first = clock.getText().toString();
        // The default format shows hours, minutes and seconds, and a later tick must change the
        // text.
        assertTrue(first, first.matches("\\d{1,2}:\\d{2}:\\d{2}"));
        until(() -> !clock.getText().toString().equals(first));

        // A format of a lone year letter shows the year's last digit.
        ControlModel control = page.findControl(clock);
        control.dateFormat = "y";
        Calendar now = Calendar.getInstance();
        page.updateDateView(now, clock, control, true);
        // The expected text is the year modulo 10: a year ending in 7 shows 7.
        assertEquals(Integer.toString(now.get(Calendar.YEAR) % 10), clock.getText().toString());
    }

    @Test
    public void aPressClicksWithThePanelsSoundWhichStopsWhenTheHeadsetIsUnpluggedOrThePageIsLeft() throws Exception {
        // Every media source reports a duration of 60 ms and no preparation delay, so
        // Robolectric's players can prepare and play the click.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60, 0));
        PageActivity page = openPage();
        View power = withText(page.overlayLayout, "Power");
        touch(power, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // One press creates one player, and its label is the path of the panel's click sound.
        assertEquals(1, page.mediaPlayers.size());
        assertTrue(page.labels.values().iterator().next().endsWith("/click.wav"));
        touch(power, MotionEvent.ACTION_UP, 0.5f, 0.5f);

        touch(power, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // ACTION_AUDIO_BECOMING_NOISY is the broadcast the system sends when audio output is about
        // to move to the speaker. After the idle, every player and label is gone.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.mediaPlayers.isEmpty());
        assertTrue(page.labels.isEmpty());

        // Leaving the page lets its players go as well.
        touch(power, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        touch(power, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        assertEquals(1, page.mediaPlayers.size());
        shown.pause().stop();
        assertTrue(page.mediaPlayers.isEmpty());
        // Start and resume bring the page back, so teardown can run pause, stop and destroy in
        // order.
        shown.start().resume();
    }

    @Test
    public void aPopupShownForATimeClosesByItself() throws Exception {
        PageActivity page = openPage();
        View timed = withText(page.overlayLayout, "Timed");
        touch(timed, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(timed, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        // The action runs after its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        View screen = page.getWindow().getDecorView();
        until(() -> withText(screen, "Close") != null && withText(screen, "Close").isShown());
        View close = withText(screen, "Close");
        // Two seconds of looper time are let pass before the popup is expected to close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        until(() -> !close.isShown());
    }

    @Test
    public void theDrawerListsTheRoomsPanelsAndChoosingOneShowsIt() throws Exception {
        PageActivity page = openPage();
        Menu panels = page.navigationView.getMenu();
        // The drawer lists the room's two panels. The current one is checked, and the other
        // carries an icon.
        assertEquals(2, panels.size());
        assertEquals("Main Panel", panels.getItem(0).getTitle().toString());
        assertEquals("Lectern", panels.getItem(1).getTitle().toString());
        assertTrue(panels.getItem(0).isChecked());
        assertNotNull(panels.getItem(1).getIcon());

        // Calling the listener directly selects the second panel. It is stored as the selected
        // host, and the page reloads through state 2.
        page.menuListener.onNavigationItemSelected(panels.getItem(1));
        assertEquals(1, AppSettings.getSelectedHostIndex());
        assertEquals(2, page.connectionState);
        until(() -> page.connectionState == 0 && page.navigationView.getMenu().getItem(1).isChecked());
    }

    @Test
    public void theMenuOpensTheSettingsTheRoomManagerThroughThePinPromptWhenAPinIsSetAndTheDemo() throws Exception {
        PageActivity page = openPage();
        shadowOf(page).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ApplicationSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings open for a result with request code 4.
        assertEquals(4, settings.requestCode);

        shadowOf(page).clickMenuItem(R.id.action_room_manager);
        assertEquals(RoomManagerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        AppSettings.setPinManagerEnabled(true);
        shadowOf(page).clickMenuItem(R.id.action_room_manager);
        ShadowActivity.IntentForResult prompt = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PinManagerActivity.class.getName(), prompt.intent.getComponent().getClassName());
        // A result code of 17 from the PIN prompt is followed by the room manager starting.
        shadowOf(page).receiveResult(prompt.intent, 17, null);
        assertEquals(RoomManagerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Demo mode ends the live session for the demo screen; an earlier demo came from the room
        // manager.
        AppSettings.setStartupState(5);
        shadowOf(page).clickMenuItem(R.id.action_demo);
        // Entering demo mode drops the active session and shows the tap-to-demo text. A tap then
        // loads the demo room through state 2.
        assertEquals(null, page.activeSession);
        assertEquals(page.getString(R.string.connection_start_tap_to_demo), ((TextView) page.findViewById(R.id.TapScreenToConnect)).getText().toString());
        tap(page.findViewById(R.id.overlay));
        assertEquals(2, page.connectionState);
        assertEquals("Demo Room", page.getSettings().roomName);
        // The demo session synchronises the page, which then takes the loading screen away.
        until(() -> page.connectionState == 0 && page.findViewById(R.id.foreground).getVisibility() == View.GONE
                && withText(page.overlayLayout, "Power") != null);
        // Live mode goes back to the stored room in place.
        shadowOf(page).clickMenuItem(R.id.action_live_mode);
        assertTrue(!page.isFinishing());
        // Live mode returns within the same activity: mode 0, the stored room's name, and the page
        // not finishing.
        assertEquals(0, page.mode);
        assertEquals("Board Room", page.getSettings().roomName);
    }

    @Test
    public void theMenuShowsTheSystemBarsAndTheZoomWhichAPinchTogglesTooRedrawingThePage() throws Exception {
        PageActivity page = openPage();
        View screen = page.getWindow().getDecorView();
        // The page starts with the navigation bar hidden, and the a_More item clears that flag.
        assertTrue((screen.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        shadowOf(page).clickMenuItem(R.id.a_More);
        assertEquals(0, screen.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // The panel has a frame, so its page can be zoomed out into it.
        assertTrue(page.toolbar.getMenu().findItem(R.id.action_zoom).isVisible());
        View drawn = page.overlayLayout;
        shadowOf(page).clickMenuItem(R.id.action_zoom);
        assertTrue(AppSettings.isZoomedOut());
        // Zooming builds a new overlay view instead of resizing the old one.
        assertTrue(page.overlayLayout != drawn && withText(page.overlayLayout, "Power") != null);

        // Spreading the fingers leaves zoomed-out mode, and pinching them together enters it
        // again.
        pinch(page.overlayLayout, 0.3f, 0.6f);
        assertTrue(!AppSettings.isZoomedOut());
        pinch(page.overlayLayout, 0.6f, 0.3f);
        assertTrue(AppSettings.isZoomedOut());
    }

    @Test
    public void theRoomManagersDemoShowsTheDemoScreenWhoseTapOpensTheDemoRoomAndLiveModeLeavesIt() throws Exception {
        // The first run: no room is stored yet.
        ControlApplication.settings.clearRooms();
        ControlApplication.settings.save(app);
        RoomManagerActivity manager = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        shadowOf(manager).clickMenuItem(R.id.action_demo);
        // Main is started from the room manager's demo intent, and the page from Main's next
        // intent.
        Main main = Robolectric.buildActivity(Main.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shown = Robolectric.buildActivity(PageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PageActivity page = shown.get();
        assertEquals(page.getString(R.string.connection_start_tap_to_demo), ((TextView) page.findViewById(R.id.TapScreenToConnect)).getText().toString());

        tap(page.findViewById(R.id.overlay));
        answerHostKey(R.id.host_verification_accept_button);
        answerHostKey(R.id.host_verification_accept_button);
        until(() -> page.connectionState == 0 && page.overlayLayout != null && withText(page.overlayLayout, "Power") != null);
        assertEquals("Demo Room", page.getSettings().roomName);
        // In demo mode the toolbar offers live mode and hides the demo item.
        assertTrue(page.toolbar.getMenu().findItem(R.id.action_live_mode).isVisible());
        assertTrue(!page.toolbar.getMenu().findItem(R.id.action_demo).isVisible());

        // Live mode leaves for the app's start, which has no stored room to open: the room manager.
        shadowOf(page).clickMenuItem(R.id.action_live_mode);
        assertEquals(null, page.activeSession);
        assertTrue(page.isFinishing());
        // Main, with no room stored, is expected to route to the room manager.
        main = Robolectric.buildActivity(Main.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RoomManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostConnectivityShowsTheOfflineScreenAndTheRoomComesBackWithTheNetwork() throws Exception {
        PageActivity page = openPage();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Without an active network, the short sleep plus 4 seconds of looper time let the page
        // notice and start reconnecting. Its session is dropped and the offline text is shown.
        shadowOf(network).setActiveNetworkInfo(null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        until(() -> page.reconnecting);
        assertEquals(page.getString(R.string.primary_touchpanel_offline), ((TextView) page.findViewById(R.id.RoomLoading)).getText().toString());
        assertEquals(null, page.activeSession);

        shadowOf(network).setActiveNetworkInfo(online);
        // Sixteen seconds of looper time let the page's scheduled retries run once the network is
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        until(() -> page.activeSession != null && page.connectionState == 0 && page.findViewById(R.id.foreground).getVisibility() == View.GONE
                && withText(page.overlayLayout, "Power") != null);
        // Once back, the page stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Once reconnected, the page is still in state 0 after more looper time and real time have
        // passed.
        assertEquals(0, page.connectionState);
    }

    @Test
    public void turningTheScreenRedrawsThePageForItsNewShape() throws Exception {
        PageActivity page = openPage();
        View drawn = page.overlayLayout;
        // Switches to a 600 by 1024 portrait screen and delivers the configuration change the way
        // the system does.
        RuntimeEnvironment.setQualifiers("w600dp-h1024dp-port-mdpi");
        shown.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.overlayLayout != drawn && withText(page.overlayLayout, "Power") != null);
        // The page keeps its shape and fits the narrower screen's width.
        assertTrue(page.overlayLayout.getLayoutParams().width <= 600);
        // Height over width must stay at 600/1024, about 0.586, within 0.02.
        assertEquals(600f / 1024, (float) page.overlayLayout.getLayoutParams().height / page.overlayLayout.getLayoutParams().width, 0.02f);
    }

    @Test
    public void hidingTheStatusBarInTheSettingsGivesThePageItsHeight() throws Exception {
        PageActivity page = openPage();
        int withBar = page.screenHeight;
        shadowOf(page).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        AppSettings.setStatusBarVisible(false);
        // Returning RESULT_OK from settings makes the page reapply the setting: the fullscreen
        // flag is set, and screenHeight grows by the status bar's height.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(ScreenUtils.getStatusBarHeight(page) > 0);
        assertEquals(withBar + ScreenUtils.getStatusBarHeight(page), page.screenHeight);
    }

    private static void pressBack(PageActivity page) {
        // Sends down then up through dispatchKeyEvent, the path a hardware back key takes to the
        // activity.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theShownPageKeepsTheScreenOnWithoutAutoLockAndItsOrientationLockedStaysOnBackStopsItsTimersOnPauseAndDropsItsSessionWhenDestroyed() throws Exception {
        // Both settings are made before opening, so the page locks itself to landscape and keeps
        // the screen on.
        AppSettings.setAutoLock(false);
        AppSettings.setAutoRotateDisabled(true);
        PageActivity page = openPage();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Back on a connected page leaves it open, with its session and its clock timer.
        pressBack(page);
        assertTrue(!page.isFinishing());
        assertNotNull(page.activeSession);
        assertNotNull(page.clockTimer);
        shown.pause();
        assertEquals(null, page.clockTimer);
        // The thread is read before destroy, because activeSession becomes null afterwards.
        // Joining it then shows that the session's looper thread ends.
        Thread looperThread = ((DeviceServiceClient) page.activeSession).looperThread;
        shown.stop().destroy();
        // Setting shown to null keeps teardown from running the lifecycle on a page that is
        // already destroyed.
        shown = null;
        assertEquals(null, page.activeSession);
        looperThread.join(5000);
        assertTrue(!looperThread.isAlive());
        // After destroy, no content observer remains on the accelerometer rotation setting.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
    }

    @Test
    public void backCancelsTheLoadingAndClosesTheDisconnectedPageAndItsSession() throws Exception {
        PageActivity disconnected = open();
        // Back while loading cancels the load to state 1 but keeps the page open. Once the page is
        // disconnected, a second back finishes it and drops its session.
        pressBack(disconnected);
        assertEquals(1, disconnected.connectionState);
        assertTrue(!disconnected.isFinishing());
        tap(disconnected.findViewById(R.id.overlay));
        assertEquals(2, disconnected.connectionState);
        answerHostKey(R.id.host_verification_accept_button);
        answerHostKey(R.id.host_verification_reject_button);
        until(() -> disconnected.connectionState == 1 && disconnected.findViewById(R.id.TapScreenToConnect) != null);
        pressBack(disconnected);
        assertTrue(disconnected.isFinishing());
        assertEquals(null, disconnected.activeSession);
    }
}
