/*
 * Runs TelnetActivity against a local telnet device server and checks which connection outcome the
 * eSocket service broadcasts. The server is started with port 0 before each test and stopped after
 * it, and the port it returns goes into the link. check builds the activity from a telnet link
 * that carries the password, listens for the two outcomes, runs the service start the activity
 * recorded on the test thread, then idles the looper so that the local broadcasts are delivered.
 */
package com.ralmetix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.telnet.eSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.TelnetDeviceServer;

@RunWith(RobolectricTestRunner.class)
public class TelnetTest {

    private TelnetDeviceServer device;
    private int port;
    /**
     * Accumulates across checks within one test, and check returns only its last entry, so a
     * second check reads the newest outcome.
     */
    private final List<String> heard = new ArrayList<String>();
    private eSocket service;

    @Before
    public void startDevice() throws Exception {
        device = new TelnetDeviceServer(new File("stubs/controller"));
        port = device.start(0);
    }

    @After
    public void stopDevice() throws Exception {
        device.stop();
    }

    /** Starts the activity as the launcher would with the device's address, then runs the service. */
    private String check(String password) {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("telnet://" + password + "@127.0.0.1:" + port));
        TelnetActivity activity = Robolectric.buildActivity(TelnetActivity.class, launch).setup().get();
        // The receiver is registered after the activity has started but before the service runs,
        // so both outcomes can be heard.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.ralmetix.action.CONNECTED") {{ addAction("com.ralmetix.action.DISCONNECTED"); }});
        // The activity is expected to have started eSocket, and onHandleIntent then runs it
        // synchronously.
        Intent started = shadowOf(activity).getNextStartedService();
        service = Robolectric.buildIntentService(eSocket.class, started).get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if neither outcome was heard.
        return heard.get(heard.size() - 1);
    }

    @Test
    public void theRightPasswordConnectsAndTheCheckClosesItsConnection() {
        assertEquals("com.ralmetix.action.CONNECTED", check("secret"));
        // The service's socket is read after the run to show that the check closes the connection
        // it opened.
        assertTrue(service.socket.isClosed());
    }

    @Test
    public void aWrongPasswordOrASilentDeviceDisconnects() {
        assertEquals("com.ralmetix.action.DISCONNECTED", check("wrong"));
        // silent is set on the running server, so the second check meets the device with silent on
        // while using the right password.
        device.silent = true;
        assertEquals("com.ralmetix.action.DISCONNECTED", check("secret"));
    }
}
