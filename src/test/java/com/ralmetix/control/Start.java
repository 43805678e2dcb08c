package com.ralmetix.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app as a device would, inside Robolectric: App and the launcher activity Main, the
 * main looper's work and local broadcasts, each activity the app starts, and the results they
 * return. Then it prints the texts on the screen and writes target/screen.png.
 * Run: mvn -q test -Dtest=Start [-Dstart.taps=idName,idName]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final String PACKAGE = "com.ralmetix.control";

    private final Deque<Activity> stack = new ArrayDeque<Activity>();
    private final Deque<Integer> requests = new ArrayDeque<Integer>();

    @Test
    public void start() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).setClassName(PACKAGE, PACKAGE + ".Main"), -1);
        settle();
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty() || stack.isEmpty()) {
                continue;
            }
            View view = findView(tap);
            System.out.println("tap " + tap + (view == null ? ": no such view" : ""));
            if (view != null) {
                view.performClick();
                settle();
            }
        }
        show();
    }

    private void launch(Intent intent, int requestCode) {
        System.out.println("start " + intent + (requestCode >= 0 ? " for result " + requestCode : ""));
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("  (" + intent.getComponent().getClassName() + " is not in the build)");
            return;
        }
        stack.push(Robolectric.buildActivity(type, intent).setup().get());
        requests.push(requestCode);
    }

    /** Runs posted work, follows started activities and hands finished ones' results back. */
    private void settle() {
        for (int round = 0; round < 50 && !stack.isEmpty(); ++round) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = stack.peek();
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null) {
                launch(forResult.intent, forResult.requestCode);
                continue;
            }
            if (top.isFinishing()) {
                stack.pop();
                int requestCode = requests.pop();
                System.out.println("finish " + top.getClass().getSimpleName() + " result " + shadow.getResultCode());
                if (requestCode >= 0 && !stack.isEmpty()) {
                    shadowOf(stack.peek()).receiveResult(new Intent(top, top.getClass()), shadow.getResultCode(), shadow.getResultIntent());
                }
                continue;
            }
            break;
        }
    }

    private View findView(String name) {
        Activity top = stack.peek();
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : top.findViewById(id);
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("the app has ended");
            return;
        }
        Activity top = stack.peek();
        System.out.println("screen " + top.getClass().getSimpleName());
        View root = top.getWindow().getDecorView();
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog");
            root = dialog.getWindow().getDecorView();
            printTexts(root, "  ");
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }

    private void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
