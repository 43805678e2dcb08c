/*
 * Runs the JschShellClient service under Robolectric against a local SSH controller that each test
 * starts on a free port from a fresh copy of stubs/controller. A local broadcast receiver collects
 * every intent the service reports into heard. A raw Messenger client collects the service's
 * replies into replies. Each test first starts the tunnel with no key, takes the host-key token
 * from reply 20, and passes that token as the command of a later start. Clients then connect, and
 * the test polls the collected intents while pumping the main looper until the expected broadcast
 * arrives.
 */
package com.ralmetix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.control.util.Classes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import stubs.ControllerSshServer;
import unnamed.ActionNames;
import unnamed.DeviceServiceClient;
import unnamed.RemoteServiceClient;
import unnamed.Strings;

@RunWith(RobolectricTestRunner.class)
public class TunnelSessionTest {

    private ControllerSshServer controller;
    private int port;
    private Application app;
    private ServiceController<JschShellClient> service;
    /**
     * Intents in arrival order; tests clear it so that later waits skip broadcasts already heard.
     */
    private final List<Intent> heard = new CopyOnWriteArrayList<Intent>();
    /**
     * Copies of messages the service sends to the raw client's replyTo.
     */
    private final List<Message> replies = new CopyOnWriteArrayList<Message>();
    /**
     * Host-key token from reply 20, passed back as the command of later tunnel starts.
     */
    private String acceptedKey;

    @Before
    public void startControllerAndService() throws Exception {
        // The controller reads ssh.properties from this folder and keeps its host key file there,
        // so each test uses a fresh copy; if stubs/controller is missing from the working
        // directory, listFiles gives null and the loop throws.
        File data = Files.createTempDirectory("controller").toFile();
        for (File file : new File("stubs/controller").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        controller = new ControllerSshServer(data);
        // Port 0 lets the server choose a free port; the returned port is the one passed to
        // startTunnel.
        port = controller.start(0);

        app = RuntimeEnvironment.getApplication();
        // The service is only created; binding to its component returns this instance's binder, so
        // every client that binds reaches the same service.
        service = Robolectric.buildService(JschShellClient.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JschShellClient.class), service.get().onBind(null));
        IntentFilter filter = new IntentFilter();
        // Only these actions reach heard, so waiting for any other action times out.
        for (String action : new String[]{Strings.ACTION_TUNNEL_RUN, Strings.ACTION_TUNNEL_SHUTDOWN, Strings.ACTION_TUNNEL_ERROR,
                Strings.ACTION_IDENTIFIED, Strings.ACTION_DEVICE_STATUS, Strings.ACTION_FEEDBACK, Strings.ACTION_NOT_RESPONDING,
                Strings.ACTION_VALUE, Strings.ACTION_EVENT, Strings.ACTION_ERROR, Strings.ACTION_DISCONNECTED, Strings.ACTION_LOST}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
    }

    @After
    public void stop() throws Exception {
        service.destroy();
        controller.stop();
    }

    /** Starts the tunnel as Classes does and runs the started command on the service. */
    private void startTunnel(String password, int tunnelPort, String command) {
        // Robolectric records started services without running them, so onStartCommand is called
        // by hand below.
        Classes.startTunnelService(app, "admin", password, "127.0.0.1", tunnelPort, command, 0, "panel");
        // Binding is recorded as a start too; the tunnel's start is the one with its settings.
        Intent started;
        // If no recorded start carries extras, getNextStartedService runs out and returns null,
        // and the loop throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getExtras() == null);
        service.get().onStartCommand(started, 0, 1);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which delivers the broadcasts and Messenger
        // replies posted by the service's threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 600 times, 25 ms apart (about 15 s), pumping the looper each round, and returns
     * the first match in list order; an item heard earlier matches at once unless the list was
     * cleared.
     */
    private <T> T await(List<T> list, Predicate<T> match) throws InterruptedException {
        for (int i = 0; i < 600; ++i) {
            idle();
            for (T item : list) {
                if (match.test(item)) {
                    return item;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing came");
    }

    private Intent heard(String action) throws InterruptedException {
        return await(heard, intent -> intent.getAction().equals(action));
    }

    /** A client of the service's own Messenger protocol, as the add-room wizard is. */
    private void registerRawClient() {
        // The copy is needed because the looper recycles msg after handleMessage returns.
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        service.get().messenger.getBinder();
        try {
            service.get().messenger.send(register);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Delivers the registration before any tunnel is started.
        idle();
    }

    private void acceptHostKey() throws InterruptedException {
        registerRawClient();
        startTunnel("secret", port, null);
        // The first start passes no key, so the service is expected to report the controller's
        // host key as reply 20.
        Message newKey = await(replies, msg -> msg.what == 20);
        acceptedKey = newKey.getData().getString(Strings.EXTRA_HOST_KEY_TOKEN);
        assertNotNull(newKey.getData().getString(Strings.EXTRA_FINGERPRINT));
        // Cleared so that later waits do not match this key reply.
        replies.clear();
    }

    private static DeviceServiceClient device(String name, String password) {
        // Only name and password vary between tests; the other arguments are the same for every
        // device.
        return new DeviceServiceClient(name, 4522, "127.0.0.1", password, 1, 2, 3, 4, 5);
    }

    private DeviceServiceClient openDeviceSession() throws InterruptedException {
        acceptHostKey();
        DeviceServiceClient client = device("panel-1", "secret");
        client.connect(app);
        // Lets the bind complete before the tunnel starts.
        idle();
        startTunnel("secret", port, acceptedKey);
        heard(Strings.ACTION_TUNNEL_RUN);
        return client;
    }

    @Test
    public void aDeviceSessionOpensIdentifiesAndReportsStatus() throws Exception {
        openDeviceSession();

        // The controller answers identify with the name in its settings, and each status report
        // with the settings' status value.
        assertEquals("Board Controller", heard(Strings.ACTION_IDENTIFIED).getStringExtra(Strings.KEY_PACKET));
        assertEquals(Strings.VALUE_OK, heard(Strings.ACTION_DEVICE_STATUS).getStringExtra(Strings.KEY_PACKET));
    }

    @Test
    public void switchStepAndLevelComeBackAsFeedbackForTheirChannel() throws Exception {
        DeviceServiceClient client = openDeviceSession();
        client.sendSwitch(3, true);
        // Matched by channel, because feedback for different channels can arrive in any order.
        Intent pressed = await(heard, i -> i.getAction().equals(Strings.ACTION_FEEDBACK) && i.getIntExtra(Strings.KEY_CHANNEL, 0) == 3);
        assertEquals(ActionNames.SWITCH, pressed.getStringExtra(Strings.KEY_FEEDBACK_TYPE));
        assertEquals(1, pressed.getIntExtra(Strings.KEY_VALUE, -1));

        client.sendStep(4, false);
        Intent step = await(heard, i -> i.getAction().equals(Strings.ACTION_FEEDBACK) && i.getIntExtra(Strings.KEY_CHANNEL, 0) == 4);
        assertEquals(ActionNames.LEVEL, step.getStringExtra(Strings.KEY_FEEDBACK_TYPE));
        // The controller starts an unknown channel at 50 and adds the step's delta, clamped to
        // 0–100, so a downward step gives 50 - 1 = 49, sent back as a LEVEL feedback.
        assertEquals(49, step.getIntExtra(Strings.KEY_DATA, -1));

        client.sendLevel(5, "panel", 30f);
        Intent level = await(heard, i -> i.getAction().equals(Strings.ACTION_FEEDBACK) && i.getIntExtra(Strings.KEY_CHANNEL, 0) == 5);
        // 30f is rounded to 30 and stored as the channel's level.
        assertEquals(30, level.getIntExtra(Strings.KEY_DATA, -1));
    }

    @Test
    public void failuresEndInTheirBroadcasts() throws Exception {
        acceptHostKey();
        DeviceServiceClient client = device("panel-1", "wrong");
        client.connect(app);
        idle();
        // The controller's password check fails, so the run is expected to end in a tunnel error.
        startTunnel("wrong", port, acceptedKey);
        heard(Strings.ACTION_TUNNEL_ERROR);

        // Cleared so that the error above cannot satisfy the next wait.
        heard.clear();
        client = device("panel-2", "secret");
        client.connect(app);
        idle();
        // With the controller stopped before the start, no connection can be made, and the run is
        // expected to end in shutdown.
        controller.stop();
        startTunnel("secret", port, null);
        heard(Strings.ACTION_TUNNEL_SHUTDOWN);
    }

    @Test
    public void aSilentControllerIsReportedNotResponding() throws Exception {
        DeviceServiceClient client = openDeviceSession();
        client.idleTimeoutSeconds = 3;
        // After more than the idle timeout, a switch still gets its feedback, so the session is
        // live before the controller goes quiet.
        Thread.sleep(3500);
        client.sendSwitch(3, true);
        await(heard, i -> i.getAction().equals(Strings.ACTION_FEEDBACK));
        // Silent drops every frame the controller would send while it keeps reading, so the client
        // sees no more traffic.
        controller.silent = true;

        // The packet holds the idle seconds as a decimal string.
        int idleSeconds = Integer.parseInt(heard(Strings.ACTION_NOT_RESPONDING).getStringExtra(Strings.KEY_PACKET));
        assertTrue(idleSeconds >= client.idleTimeoutSeconds);
    }

    @Test
    public void theRemoteServiceClientHandshakesRelaysNotificationsAndTellsItsEnd() throws Exception {
        acceptHostKey();
        // Set before the handshake, so the events notification carries channel 7 at level 42.
        controller.levels.put(7, 42);
        RemoteServiceClient remote = new RemoteServiceClient(1024, 600, 4505, 4503, 4504);
        remote.start(app);
        idle();
        startTunnel("secret", port, acceptedKey);

        // "live" is the session value from the controller's settings, sent in its config
        // notification; other value broadcasts are skipped.
        assertEquals("live", await(heard, i -> i.getAction().equals(Strings.ACTION_VALUE)
                && "live".equals(i.getStringExtra(Strings.KEY_DATA))).getStringExtra(Strings.KEY_DATA));
        Intent level = heard(Strings.ACTION_EVENT);
        assertEquals(Strings.EVENT_LEVEL, level.getStringExtra(Strings.KEY_EVENT_TYPE));
        assertEquals(7, level.getIntExtra(Strings.KEY_ID, 0));
        assertEquals(42, level.getIntExtra(Strings.KEY_PAYLOAD, 0));
        // The controller logs every JSON payload it reads, so this proves the client's handshake
        // reached it.
        assertTrue(controller.received.toString().contains(ActionNames.HANDSHAKE));

        // The end of the session is told under the client's own tag.
        String tag = remote.clientTag;
        // Stopping the controller ends the session; either broadcast counts.
        controller.stop();
        assertEquals(tag, await(heard, i -> i.getAction().equals(Strings.ACTION_DISCONNECTED)
                || i.getAction().equals(Strings.ACTION_LOST)).getStringExtra(Strings.KEY_TARGET));

        remote.disconnect();
        // Waits up to 5 s for the client's looper thread to end after disconnect.
        remote.looper.getThread().join(5000);
        assertTrue(!remote.looper.getThread().isAlive());
    }
}
