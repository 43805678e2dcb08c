/*
 * Broadcasts session state text in-app under ACTION_BROADCAST with EXTRA_MESSAGE. Every broadcast
 * increments a shared counter that is appended to ControlApplication.pendingTitle. The private
 * notify helpers send the current on or off state before updating the static connected flag.
 */
package com.ralmetix.control;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.control.util.App;

import unnamed.ControlApplication;
import unnamed.Flags;
import unnamed.Strings;

public class SessionBroadcaster {

    private static boolean connected = false;
    public static int counter = 0;

    private void notifyConnected() {
        broadcastState(Flags.isStateOn() ? Strings.STATE_ON : Strings.STATE_OFF);

        connected = true;
    }

    /**
     * Shares its action and extra key with AlertBroadcaster and LogBroadcaster. Unlike those, it
     * also advances the counter after sending.
     */
    public static void broadcastState(String message) {
        final String localMessage = message;
        String action = Strings.ACTION_BROADCAST;
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(App.getAppContext());
        Intent intent = new Intent(action);

        intent.putExtra(Strings.EXTRA_MESSAGE, localMessage);

        broadcaster.sendBroadcast(intent);
        SessionBroadcaster.incrementCounter();
        return;
    }

    /**
     * Appends only the new count, not a separator. Starting from zero, three broadcasts append
     * "1", "2" and "3", so pendingTitle ends with "123".
     */
    public static void incrementCounter() {
        ++counter;
        ControlApplication.pendingTitle += String.format("%d", counter);
        return;
    }

    private static void notifyDisconnected() {
        broadcastState(Flags.isStateOn() ? Strings.STATE_ON : Strings.STATE_OFF);

        connected = false;
        return;
    }

}
