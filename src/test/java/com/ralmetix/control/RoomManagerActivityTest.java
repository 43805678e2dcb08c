/*
 * Robolectric tests that drive RoomManagerActivity through its list, pager, menu items, undo
 * snackbars and lifecycle, then check both the views and the shared static settings the activity
 * writes to. Before each test, the stored rooms are reset from a JSON resource to two rooms, with
 * index 1 selected. Tests call open() to build the activity, act through views, menu clicks or
 * synthetic touches, and then advance the main looper with idle() so that posted work and
 * animations finish before asserting. Because ControlApplication.settings and AppSettings are
 * static, every check on rooms() or the selection reads the same state the activity changed.
 */
package com.ralmetix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import unnamed.AppSettings;
import unnamed.CardItem;
import unnamed.ControlApplication;
import unnamed.HostSettings;
import unnamed.ProfileKeys;
import unnamed.Project;
import unnamed.SettingsStore;
import unnamed.Strings;

@RunWith(RobolectricTestRunner.class)
public class RoomManagerActivityTest {

    /**
     * Kept so tests can drive lifecycle steps after setup, such as pause, stop, destroy and
     * configurationChange.
     */
    private ActivityController<RoomManagerActivity> controller;
    private RoomManagerActivity activity;
    /**
     * The activity's room list, typed as DynamicListView so the swipe and drag gestures reach its
     * own touch handling.
     */
    private DynamicListView list;

    /**
     * Reset runs before every test because the rooms live in static settings that earlier tests
     * add to, remove from or clear.
     */
    @Before
    public void storeTwoRooms() throws Exception {
        // External storage reports as mounted, so the file-based menu actions can reach the
        // activity's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing first means the import below yields exactly the two fixture rooms, not those
        // rooms plus leftovers.
        ControlApplication.settings.clearRooms();
        ControlApplication.settings.getRooms().importJson(new String(Files.readAllBytes(Paths.get("src/test/resources/rooms.json"))));
        // Index 1 is the fixture's second room, which the first test expects to be "Lecture Hall".
        AppSettings.setSelectedRoom(1);
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idle(0) then runs
     * tasks already posted to the main looper without moving the clock.
     */
    private void open() {
        controller = Robolectric.buildActivity(RoomManagerActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.list_of_rooms);
        idle(0);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then; with 0,
     * only tasks due now run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the live list in the shared settings, so it shows changes the activity has just made.
     */
    private List<HostSettings> rooms() {
        return ControlApplication.settings.getRooms().getList();
    }

    /**
     * Pager pages are found by a tag equal to their position, the same lookup used in the first
     * test.
     */
    private String shownRoomName() {
        ViewPager pager = activity.findViewById(R.id.pager);
        View page = pager.findViewWithTag(pager.getCurrentItem());
        return ((TextView) page.findViewById(R.id.room_detail_room_name)).getText().toString();
    }

    /**
     * Down time and event time are both the current uptime, and meta state is 0; the event goes
     * straight to the given view.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void opensOnTheStoredRoomsAndTheSelectedRoomsDetails() {
        open();

        // Two rows from the fixture, and the pager opens on stored selection 1 rather than on page
        // 0.
        assertEquals(2, list.getCount());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        View page = ((ViewPager) activity.findViewById(R.id.pager)).findViewWithTag(1);
        assertEquals("Lecture Hall", ((TextView) page.findViewById(R.id.room_detail_room_name)).getText().toString());
        assertEquals("localhost", ((TextView) page.findViewById(R.id.room_detail_ip_or_hostname)).getText().toString());
        assertEquals("N/A", ((TextView) page.findViewById(R.id.room_detail_touchpanel_part_number)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.room_detail_ip_or_hostname_av_lan_layout_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.room_detail_gui_designer_layout).getVisibility());
    }

    @Test
    public void freshInstallListsNoRooms() {
        // An empty list with selection -1 stands for a first launch; the title then reads "Room
        // Manager" instead of a count.
        ControlApplication.settings.clearRooms();
        AppSettings.setSelectedRoom(-1);
        open();

        assertEquals(0, list.getCount());
        assertEquals("Room Manager", ((TextView) activity.findViewById(R.id.textView_addroom)).getText().toString());
    }

    @Test
    public void listAndPagerFollowEachOtherAndTheSelectionIsStored() {
        open();
        // Clicking row 0 must store selection 0 and move the pager; idle(500) lets the page change
        // and any posted updates finish.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle(500);

        assertEquals(0, AppSettings.getSelectedRoom());
        assertEquals("Board Room", shownRoomName());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle(500);

        assertEquals(1, AppSettings.getSelectedRoom());
        assertEquals(1, list.getCheckedItemPosition());
    }

    @Test
    public void backOpensTheSelectedRoomThroughMain() {
        open();
        // Back must start Main with app state 2, store that state, and finish this activity.
        activity.onBackPressed();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Strings.PACKAGE_NAME + ".Main", started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(Strings.EXTRA_APP_STATE, 0));
        assertEquals(2, AppSettings.getAppState());
        assertTrue(activity.isFinishing());
        // The finishing activity is paused and stopped before Main is built from the same intent,
        // which must then start PageActivity for the selected room's host.
        controller.pause().stop();

        Main main = Robolectric.buildActivity(Main.class, started).setup().get();
        idle(0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Strings.PACKAGE_NAME + ".PageActivity", page.getComponent().getClassName());
        assertEquals("localhost", page.getStringExtra(Strings.EXTRA_HOST));
    }

    /**
     * Builds the extras a wizard would return and registers a matching Project under the room name
     * in the shared registry. The JSONException can only surface as a test failure.
     */
    private Intent wizardResult(String roomName, String panel) {
        Project project = new Project();
        project.name = roomName;
        project.controllerName = "New Controller";
        try {
            project.applications.add(new CardItem(new org.json.JSONObject().put(ProfileKeys.KEY_TITLE, panel)));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        ControlApplication.projectRegistry.projects.put(roomName, project);
        return new Intent().putExtra(Strings.EXTRA_ROOM_NAME, roomName).putExtra(Strings.EXTRA_PANEL_NAME, panel)
                .putExtra(Strings.EXTRA_USER_NAME, "admin").putExtra(Strings.EXTRA_PASSWORD, "pw")
                .putExtra(ProfileKeys.HOST, "127.0.0.1").putExtra(ProfileKeys.SECURITY_USER, "");
    }

    @Test
    public void addAndEditStartTheWizardAndTakeItsRoom() {
        open();
        activity.findViewById(R.id.room_manager_fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Strings.PACKAGE_NAME + ".AddRoomActivity", add.getComponent().getClassName());
        assertEquals(Strings.LAUNCH_MODE_ADD_ROOM, add.getStringExtra(Strings.EXTRA_LAUNCH_MODE));

        // Delivers the wizard result as the answer to the add intent; the new room is appended at
        // index 2 and becomes the selection.
        shadowOf(activity).receiveResult(add, 7, wizardResult("Studio", "Touch"));
        idle(500);
        assertEquals(3, rooms().size());
        assertEquals("Studio", rooms().get(2).roomName);
        assertEquals(2, AppSettings.getSelectedRoom());

        // Edit targets the selected room, now "Studio", so its intent carries that room's host,
        // panel and name.
        shadowOf(activity).clickMenuItem(R.id.action_edit_room);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Strings.LAUNCH_MODE_EDIT_ROOM, edit.getStringExtra(Strings.EXTRA_LAUNCH_MODE));
        assertEquals("127.0.0.1", edit.getStringExtra(Strings.EXTRA_HOST));
        assertEquals("Touch", edit.getStringExtra(Strings.EXTRA_PANEL_NAME));
        assertEquals("Studio", edit.getStringExtra(Strings.EXTRA_ROOM_NAME));

        // An edit result replaces the room in place, so the count stays 3 and only the name at
        // index 2 changes.
        shadowOf(activity).receiveResult(edit, 7, wizardResult("Studio B", "Touch"));
        idle(500);
        assertEquals(3, rooms().size());
        assertEquals("Studio B", rooms().get(2).roomName);
    }

    /**
     * A horizontal drag on the first row: down at x=20, y=10, moves to x=120 and x=250 on the same
     * line, then up; idle(300) gives the dismissal time to finish.
     */
    private void swipeAwayFirstRow() {
        touch(list, MotionEvent.ACTION_DOWN, 20, 10);
        touch(list, MotionEvent.ACTION_MOVE, 120, 10);
        touch(list, MotionEvent.ACTION_MOVE, 250, 10);
        touch(list, MotionEvent.ACTION_UP, 250, 10);
        idle(300);
    }

    @Test
    public void swipeDeletesARoomAndUndoPutsItBack() {
        open();
        swipeAwayFirstRow();

        assertEquals(1, rooms().size());
        assertEquals("Lecture Hall", rooms().get(0).roomName);
        // After the swipe, only "Lecture Hall" is left and the restore snackbar offers undo.
        assertTrue(activity.restoreSnackbar.isShownOrQueued());

        // Clicking the snackbar's action view runs the undo, which must put "Board Room" back at
        // its original index 0.
        activity.restoreSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle(300);
        assertEquals(2, rooms().size());
        assertEquals("Board Room", rooms().get(0).roomName);
    }

    @Test
    public void longPressAndDragMovesTheRoomAndTheSelection() {
        // Selecting room 0 first lets the test check that the selection follows the dragged room.
        AppSettings.setSelectedRoom(0);
        open();
        long id = list.getItemIdAtPosition(0);
        // The long-click listener is called directly to start a drag on row 0, without a timed
        // press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, id);
        // Five pixels below the second row's top edge, so moving and releasing there drops the
        // first row at position 1.
        int below = list.getChildAt(1).getTop() + 5;
        touch(list, MotionEvent.ACTION_MOVE, 20, below);
        touch(list, MotionEvent.ACTION_UP, 20, below);
        idle(300);

        assertEquals("Board Room", rooms().get(1).roomName);
        assertEquals(1, AppSettings.getSelectedRoom());
        // The mode goes back to 1, the same value seen after a multiple-selection remove finishes.
        assertEquals(1, activity.mode);
    }

    /**
     * A long press released without moving leaves the activity in mode 0, multiple selection, with
     * row 0 already checked.
     */
    private void selectMultiple() {
        long id = list.getItemIdAtPosition(0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, id);
        touch(list, MotionEvent.ACTION_UP, 20, 10);
        idle(300);
        assertEquals(0, activity.mode);
    }

    @Test
    public void inMultipleSelectionEditTakesTheOneCheckedRoom() {
        open();
        selectMultiple();
        // Checking row 1 and then unchecking row 0 leaves "Lecture Hall" as the only checked room,
        // while the stored selection is 0. Edit must follow the checked row, not the stored
        // selection.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(0, AppSettings.getSelectedRoom());
        shadowOf(activity).clickMenuItem(R.id.action_edit_room);
        assertEquals("Lecture Hall", shadowOf(activity).getNextStartedActivity().getStringExtra(Strings.EXTRA_ROOM_NAME));
    }

    @Test
    public void multipleSelectionCountsAndRemovesWithUndo() {
        open();
        selectMultiple();

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // In multiple selection the title shows the number of checked rooms: row 0 from the long
        // press plus row 1.
        assertEquals("2", ((TextView) activity.findViewById(R.id.textView_addroom)).getText().toString());

        // Remove deletes every checked room and leaves multiple selection, setting mode back to 1.
        shadowOf(activity).clickMenuItem(R.id.action_remove);
        idle(300);
        assertEquals(0, rooms().size());
        assertEquals(1, activity.mode);

        // The delete snackbar's undo restores both rooms in their original order.
        activity.deleteSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle(300);
        assertEquals(2, rooms().size());
        assertEquals("Board Room", rooms().get(0).roomName);
    }

    @Test
    public void settingsAndDemoMenuItems() {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Strings.PACKAGE_NAME + ".ApplicationSettingsActivity", settings.getComponent().getClassName());

        // Demo starts Main with demo mode 1 and finishes this activity.
        shadowOf(activity).clickMenuItem(R.id.action_demo);
        Intent demo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Strings.PACKAGE_NAME + ".Main", demo.getComponent().getClassName());
        assertEquals(1, demo.getIntExtra(Strings.EXTRA_DEMO_MODE, 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks a menu item that asks for confirmation, then presses the dialog's top button to
     * accept it.
     */
    private void confirm(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        ShadowDialog.getLatestDialog().findViewById(R.id.generic_message_top_button).performClick();
        idle(0);
    }

    @Test
    public void backupAndRestoreBringBackTheSavedRooms() {
        open();
        // Saving before the backup means the backup holds both rooms.
        ControlApplication.settings.save(activity);
        shadowOf(activity).clickMenuItem(R.id.action_backup_preferences);
        assertEquals("Settings backed up", ShadowToast.getTextOfLatestToast());

        // The removal is saved too, so the count only returns to 2 if the restore reads the backup
        // and refreshes the list.
        ControlApplication.settings.getRooms().removeAt(0);
        ControlApplication.settings.save(activity);
        confirm(R.id.action_restore_preferences);

        assertEquals("Settings restored", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rooms().size());
        assertEquals(2, list.getCount());
    }

    @Test
    public void exportImportDumpAndClearTheRoomList() {
        open();
        // Importing before anything was exported reports that there is no room list.
        confirm(R.id.action_import_roomlist);
        assertEquals("No room list to import", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_export_roomlist);
        assertEquals("Room list exported", ShadowToast.getTextOfLatestToast());
        // Dump writes rooms.json into the activity's external files directory.
        shadowOf(activity).clickMenuItem(R.id.action_dump_roomlist);
        assertTrue(new File(activity.getExternalFilesDir(null), "rooms.json").exists());

        // Clearing empties the list and resets the selection to -1.
        confirm(R.id.action_clear_roomlist);
        assertEquals(0, list.getCount());
        assertEquals(-1, AppSettings.getSelectedRoom());

        // Import reads what the export wrote, bringing back both rooms in their original order.
        confirm(R.id.action_import_roomlist);
        assertEquals("2 rooms imported", ShadowToast.getTextOfLatestToast());
        assertEquals("Lecture Hall", rooms().get(1).roomName);
    }

    @Test
    public void rotationKeepsTheSelectionAndTheUndoMessage() {
        open();
        swipeAwayFirstRow();

        // Switching to landscape and calling configurationChange; the same instance is expected
        // afterwards, so the activity handles the change itself instead of being recreated.
        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange();
        idle(500);

        assertEquals(activity, controller.get());
        // After the swipe removed "Board Room", "Lecture Hall" sits at index 0 and stays selected
        // and shown across the rotation.
        assertEquals(0, activity.selectedIndex);
        assertEquals("Lecture Hall", shownRoomName());
        assertTrue(activity.restoreSnackbar.isShownOrQueued());
    }

    @Test
    public void rotationAfterASwipeKeepsTheUndoOfAMultipleDeletion() {
        // The swipe removes one room and the multiple remove takes the other, leaving none.
        open();
        swipeAwayFirstRow();
        selectMultiple();
        shadowOf(activity).clickMenuItem(R.id.action_remove);
        idle(300);
        assertEquals(0, rooms().size());

        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange();
        idle(500);
        // After the rotation, undoing the multiple deletion restores only its own room; the swiped
        // room stays deleted.
        assertTrue(activity.deleteSnackbar.isShownOrQueued());
        activity.deleteSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle(300);
        assertEquals(1, rooms().size());
    }

    @Test
    public void theListIsSavedOnPauseAndComesBackAndTheObserverGoesWithTheActivity() {
        open();
        // The removal is made outside the activity; the new store below only sees it if the
        // lifecycle calls saved the list.
        ControlApplication.settings.getRooms().removeAt(0);
        controller.pause().stop();
        controller.destroy();
        // Destroy must unregister the activity's observer on the accelerometer-rotation setting.
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());

        // A fresh SettingsStore loaded through the activity's context reads what was persisted,
        // not the in-memory static settings.
        SettingsStore store = new SettingsStore();
        store.load(activity);
        assertEquals(1, store.getRooms().getList().size());
        assertEquals("Lecture Hall", store.getRooms().get(0).roomName);
    }
}
