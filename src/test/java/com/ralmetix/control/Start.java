/*
 * Keeps a stack of Robolectric activity controllers in step with the app. launch pushes a
 * controller together with its request code and intent. settle repeatedly advances the main
 * looper, hands started services to the in-process tunnel or to eSocket, pushes newly started
 * activities and pops finished ones, and gives their results to the activity below. start sets up
 * the environment, launches the first activity, then applies each step followed by a settle, and
 * show prints and draws whatever is on top at the end. top, findView and every step act on the
 * head of the stack, so they need a non-empty stack.
 */
package com.ralmetix.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.ralmetix.telnet.eSocket;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stubs.ControllerSshServer;
import stubs.ControllerWebServer;
import stubs.TelnetDeviceServer;
import unnamed.ActionNames;
import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.Strings;

/**
 * Starts the app as a device would, inside Robolectric: App and the launcher activity Main, the
 * main looper's work and local broadcasts, each activity the app starts, and the results they
 * return. Then it prints the texts on the screen and writes target/screen.png.
 * Run: mvn -q test -Dtest=Start [-Dstart.stubs=true] [-Dstart.import=rooms.json] [-Dstart.view=link] [-Dstart.steps=step,step]
 * A step is tap:idName (or tap:#number), touch:idName, text:idName:text, item:listIdName:position, menu:idName,
 * back, or wait:n (n more rounds of the app's work, a few seconds each). start.import puts an exported room list where the room manager's import reads it;
 * start.stubs starts the stand-ins in stubs/ and points the app's web port at the controller's.
 * start.view starts, in place of Main, the activity the manifest resolves for a VIEW intent of that
 * link (a telnet: link starts the telnet check), as the system would.
 * The tunnel service and the telnet check's eSocket service run in the app, as the system would run
 * them; the telnet check's outcomes are printed after each round of the app's work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class Start {

    /**
     * Used to build the Main component and to look up menu ids by name.
     */
    private static final String PACKAGE = "com.ralmetix.control";

    /**
     * These three deques move together: each launch pushes one entry onto each and each finish
     * pops one from each, so the heads of requests and intents always belong to the activity on
     * top.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
    /**
     * -1 marks an activity not started for a result, and its result is then not handed down.
     */
    private final Deque<Integer> requests = new ArrayDeque<Integer>();
    private final Deque<Intent> intents = new ArrayDeque<Intent>();
    /**
     * Created once in start; every start command for the tunnel is delivered to this one instance.
     */
    private ServiceController<JschShellClient> tunnel;
    /**
     * Null unless start.stubs is set; when it is set, the step loop prints and then clears what it
     * has received.
     */
    private ControllerSshServer controller;
    /**
     * Filled by the local broadcast receiver registered in start and emptied at the end of each
     * settle.
     */
    private final List<Intent> telnet = new ArrayList<Intent>();

    @Test
    public void start() throws Exception {
        // External storage is reported as mounted because start.import below copies into the
        // external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Boolean.getBoolean reads the system property, and only the text true, in any case, turns
        // it on.
        if (Boolean.getBoolean("start.stubs")) {
            ControllerWebServer web = new ControllerWebServer(new File("stubs/controller"));
            int port = web.start();
            // commit, unlike apply, writes synchronously, so the port is stored before the app
            // first reads its settings.
            AppSettings.getPreferences().edit().putInt(AppStrings.WebPortKey, port).commit();
            System.out.println("controller web end on 127.0.0.1:" + port);
            controller = new ControllerSshServer(new File("stubs/controller"));
            System.out.println("controller SSH end on 127.0.0.1:" + controller.start());
            TelnetDeviceServer device = new TelnetDeviceServer(new File("stubs/controller"));
            // The device port comes from the device's own settings property, whereas the other two
            // servers report the port that their start returned.
            System.out.println("device telnet end on 127.0.0.1:" + device.start(Integer.parseInt(device.settings.getProperty("port"))));
        }
        // Robolectric's media player plays a file for the length it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60, 0));
        // The tunnel service runs in the app: binding reaches it, and each start runs its command.
        tunnel = Robolectric.buildService(JschShellClient.class).create();
        // Binding to JschShellClient then yields this instance's binder instead of creating a new
        // service, so bound calls and onStartCommand reach the same object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), JschShellClient.class), tunnel.get().onBind(null));
        String rooms = System.getProperty("start.import", "");
        if (!rooms.isEmpty()) {
            // Files.copy without a replace option throws if the target exists already; the copy is
            // named Strings.BACKUP_FILE_NAME inside the external files directory.
            Files.copy(Paths.get(rooms), new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Strings.BACKUP_FILE_NAME).toPath());
        }
        IntentFilter outcomes = new IntentFilter();
        // Each intent carrying one of these five actions is kept in telnet until settle prints it.
        for (String action : new String[]{"CONNECTED", "DISCONNECTED", "DATA_READY", "TIMEOUT", "ERROR"}) {
            outcomes.addAction("com.ralmetix.action." + action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                telnet.add(intent);
            }
        }, outcomes);
        String link = System.getProperty("start.view", "");
        if (link.isEmpty()) {
            // -1 means no request code, so nothing waits for Main's result.
            launch(new Intent(Intent.ACTION_MAIN).setClassName(PACKAGE, PACKAGE + ".Main"), -1);
        } else {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // The activity the manifest declares for this VIEW link is set as the explicit class
            // on the same intent, so launch can load that class.
            ActivityInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
            launch(view.setClassName(resolved.packageName, resolved.name), -1);
        }
        settle();
        // Steps are split on commas and their parts on colons, so a text step cannot contain
        // either character. With no start.steps the split gives a single empty step, which is
        // skipped.
        for (String step : System.getProperty("start.steps", "").split(",")) {
            // Once the app has ended, the remaining steps are skipped, since every step acts on
            // the top activity.
            if (step.isEmpty() || stack.isEmpty()) {
                continue;
            }
            System.out.println("step " + step);
            String[] parts = step.split(":");
            if (parts[0].equals("wait")) {
                // The app's timers and the stand-ins run in real time.
                for (int second = 0; second < Integer.parseInt(parts[1]); ++second) {
                    // Each settle is up to 60 rounds of 100 ms of looper time plus 50 ms of real
                    // sleep, so wait:n gives the app n such passes.
                    settle();
                }
            } else if (parts[0].equals("back")) {
                // The back key, as a device delivers it.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (parts[0].equals("menu")) {
                // An unknown name makes getIdentifier return 0, and clickMenuItem is still called
                // with that 0.
                shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(parts[1], "id", PACKAGE));
            } else {
                // The view is looked up in a showing dialog first and otherwise in the top
                // activity.
                View view = findView(parts[1]);
                if (view instanceof TextInputLayout) {
                    // A TextInputLayout wraps the field, and it is the wrapped EditText that a
                    // text: step must reach.
                    view = ((TextInputLayout) view).getEditText();
                }
                if (view == null) {
                    System.out.println("  no such view");
                } else if (parts[0].equals("text")) {
                    ((TextView) view).setText(parts[2]);
                } else if (parts[0].equals("touch")) {
                    // A finger on the view's centre, held for a round of the app's work.
                    int[] at = new int[2];
                    view.getLocationOnScreen(at);
                    float x = at[0] + view.getWidth() / 2f;
                    float y = at[1] + view.getHeight() / 2f;
                    // Both events share one down time, so they form a single gesture; the up's
                    // event time comes after the settle.
                    long down = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                    settle();
                    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                } else if (parts[0].equals("item")) {
                    ListView list = (ListView) view;
                    int position = Integer.parseInt(parts[2]);
                    // getChildAt takes an index among the rows on screen, so the position is made
                    // relative to the first visible one: position 5 with row 3 at the top is child
                    // 2.
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
            }
            // One more settle runs after every step, wait included, before the controller's
            // packets and any toast are printed.
            settle();
            if (controller != null) {
                // What the controller heard from the panel since the last step.
                synchronized (controller.received) {
                    for (String packet : controller.received.toString().split("\n")) {
                        // Heartbeat packets and the empty piece after a trailing newline are left
                        // out of the print.
                        if (!packet.isEmpty() && !packet.contains(ActionNames.HEARTBEAT)) {
                            System.out.println("  controller got " + packet);
                        }
                    }
                    controller.received.setLength(0);
                }
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                // The reset keeps the same toast from being printed again after the next step.
                ShadowToast.reset();
            }
        }
        show();
    }

    private void launch(Intent intent, int requestCode) {
        System.out.println("start " + intent + (requestCode >= 0 ? " for result " + requestCode : ""));
        Class<? extends Activity> type;
        try {
            // The class is loaded by name; an intent for a class not in this build is printed and
            // dropped, leaving the stack unchanged.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("  (" + intent.getComponent().getClassName() + " is not in the build)");
            return;
        }
        // An activity that finished itself while starting this one leaves the stack.
        while (!stack.isEmpty() && top().isFinishing()) {
            System.out.println("finish " + top().getClass().getSimpleName());
            stack.pop().pause().stop().destroy();
            requests.pop();
            intents.pop();
        }
        // setup() creates, starts and resumes the new activity with its intent, so it is on top
        // from here on.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        requests.push(requestCode);
        intents.push(intent);
    }

    /** Runs posted work, follows started activities and hands finished ones' results back. */
    private void settle() {
        // At most 60 rounds per call, each advancing the looper by 100 ms of clock time, so one
        // settle covers up to 6 s of the app's timers; it ends early only if the stack empties.
        for (int round = 0; round < 60 && !stack.isEmpty(); ++round) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A frame is drawn, as on a device, so that scrolls and drawer slides go on.
            View root = top().getWindow().getDecorView();
            // A decor view not yet laid out has width 0, and a bitmap cannot be created with a 0
            // size, so drawing waits until layout.
            if (root.getWidth() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            try {
                // Requests to the stand-ins run on their own threads, in real time.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Intent service;
            // Every service start recorded since the last round is drained. eSocket intents run
            // synchronously here through onHandleIntent, other intents with extras go to the one
            // tunnel instance with the round number as start id, and intents without extras are
            // dropped.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service.getComponent().getClassName().equals(eSocket.class.getName())) {
                    Robolectric.buildIntentService(eSocket.class, service).get().onHandleIntent(service);
                } else if (service.getExtras() != null) {
                    tunnel.get().onStartCommand(service, 0, round);
                }
            }
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            // A newly started activity is pushed and the round moves on with it, so one round
            // follows at most one start or one finish.
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null) {
                launch(forResult.intent, forResult.requestCode);
                continue;
            }
            // A finished top is destroyed and its request code and intent are popped; its result
            // goes to the new top only if it was started with a request code of 0 or more.
            if (top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                int requestCode = requests.pop();
                Intent started = intents.pop();
                System.out.println("finish " + top.getClass().getSimpleName() + " result " + shadow.getResultCode());
                if (requestCode >= 0 && !stack.isEmpty()) {
                    // receiveResult pairs the original intent with the finished activity's code
                    // and data and delivers them to the new top as an activity result.
                    shadowOf(top()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
                }
                continue;
            }
        }
        // What the telnet check broadcast in this round.
        for (Intent outcome : telnet) {
            // DATA_READY carries its text in an extra of the same name; other outcomes print only
            // their action.
            String data = outcome.getStringExtra("com.ralmetix.action.DATA_READY");
            System.out.println("  telnet check: " + outcome.getAction() + (data != null ? " " + data : ""));
        }
        telnet.clear();
    }

    private Activity top() {
        // peek gives null on an empty stack, so this throws there; callers test isEmpty first.
        return stack.peek().get();
    }

    private View findView(String name) {
        Activity top = top();
        // #n uses the number itself as the id; a name is resolved among the top activity's id
        // resources, and an unknown name gives 0.
        int id = name.startsWith("#") ? Integer.parseInt(name.substring(1)) : top.getResources().getIdentifier(name, "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its views win over same-id views in the activity,
        // and a dismissed dialog is ignored.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : top.findViewById(id);
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("the app has ended");
            return;
        }
        Activity top = top();
        System.out.println("screen " + top.getClass().getSimpleName());
        View root = top.getWindow().getDecorView();
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog");
            root = dialog.getWindow().getDecorView();
            printTexts(root, "  ");
        }
        // Math.max keeps a view that is not yet laid out from asking for a 0-sized bitmap; the
        // image shows the dialog when one is showing and the activity otherwise.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }

    private void printTexts(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The page gives its controls ids of their own, which are not resources.
            String id = view.getId() > 0 ? "#" + view.getId() + ": " : "";
            // A top byte of 0x7f marks an id from the app's own resources, which then prints by
            // entry name instead of by number; for example, 0x7f0a0012 >>> 24 is 0x7f.
            if (view.getId() >>> 24 == 0x7f) {
                id = view.getResources().getResourceEntryName(view.getId()) + ": ";
            }
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group instanceof ViewPager) {
                // A pager shows its current page; the room manager tags each page with its index.
                View page = group.findViewWithTag(((ViewPager) group).getCurrentItem());
                if (page != null) {
                    printTexts(page, indent);
                    return;
                }
            }
            for (int i = 0; i < group.getChildCount(); ++i) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
