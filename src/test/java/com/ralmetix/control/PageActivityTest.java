package com.ralmetix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.AppSettings;
import unnamed.ControlApplication;
import unnamed.Strings;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    @Before
    public void storedRooms() throws Exception {
        ControlApplication.settings.clearRooms();
        ControlApplication.settings.getRooms().importJson(new String(Files.readAllBytes(Paths.get("src/test/resources/rooms.json"))));
        AppSettings.setSelectedRoom(0);
        AppSettings.setAppState(2);
        ControlApplication.settings.save(RuntimeEnvironment.getApplication());
    }

    private Intent routedFromMain() {
        return routedFromMain(new Intent(RuntimeEnvironment.getApplication(), Main.class));
    }

    private Intent routedFromMain(Intent launch) {
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aStoredRoomOpensOnItsLoadingScreen() {
        Intent intent = routedFromMain();
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());

        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, page.connectionState);
        TextView loading = page.findViewById(R.id.RoomLoading);
        assertNotNull(loading);
        assertEquals(page.getString(R.string.connection_start_loading_room), loading.getText().toString());
    }

    @Test
    public void theDemoOpensOnItsDemoScreen() {
        Intent intent = routedFromMain(new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra(Strings.EXTRA_APP_STATE, 2).putExtra(Strings.EXTRA_DEMO_MODE, 1));

        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, page.mode);
        assertEquals(page.getString(R.string.connection_start_tap_to_demo),
                ((TextView) page.findViewById(R.id.TapScreenToConnect)).getText().toString());
    }
}
