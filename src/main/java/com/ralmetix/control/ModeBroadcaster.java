/*
 * Broadcasts mode messages in-app under their own action, ACTION_MODE. Each broadcast also bumps a
 * shared counter and appends it to ControlApplication.pendingMessage. The private notify helpers
 * send the current mode-on or mode-off text before setting the static connected flag.
 */
package com.ralmetix.control;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.control.util.App;

import unnamed.ControlApplication;
import unnamed.Flags;
import unnamed.Strings;

public class ModeBroadcaster {

    private static boolean connected = false;
    public static int counter = 0;

    private void notifyConnected() {
        broadcastMode(Flags.isModeOn() ? Strings.MODE_ON : Strings.MODE_OFF);

        connected = true;
    }

    /**
     * The intent is handed to LocalBroadcastManager before the counter moves, so the count
     * reflects broadcasts already sent.
     */
    public static void broadcastMode(String message) {
        final String localMessage = message;
        String action = Strings.ACTION_MODE;
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(App.getAppContext());
        Intent intent = new Intent(action);

        intent.putExtra(Strings.EXTRA_MESSAGE, localMessage);

        broadcaster.sendBroadcast(intent);
        incrementCounter();
        return;
    }

    /**
     * Public and static, so callers outside a broadcast also advance it. Each call appends only
     * the new count in decimal: after three calls from zero the appended text is "123".
     */
    public static void incrementCounter() {
        ++counter;
        ControlApplication.pendingMessage += String.format("%d", counter);
        return;
    }

    private static void notifyDisconnected() {
        broadcastMode(Flags.isModeOn() ? Strings.MODE_ON : Strings.MODE_OFF);

        connected = false;
        return;
    }

}
