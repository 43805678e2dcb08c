/*
 * Sends a message string as an in-app broadcast through LocalBroadcastManager. The private notify
 * helpers broadcast the current on or off state from Flags, then record the change in the shared
 * static connected flag.
 */
package com.ralmetix.control;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.control.util.App;

import unnamed.Flags;
import unnamed.Strings;

public class AlertBroadcaster {

    private static boolean connected = false;

    private void notifyConnected() {
        broadcastAlert(Flags.isStateOn() ? Strings.STATE_ON : Strings.STATE_OFF);

        connected = true;
        return;
    }

    /**
     * Uses the application context, so no activity is needed. Any receiver registered for
     * ACTION_BROADCAST gets the message under EXTRA_MESSAGE, including those hearing
     * LogBroadcaster and SessionBroadcaster, which send the same action and extra key.
     */
    public static void broadcastAlert(String message) {
        final String localMessage = message;
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(App.getAppContext());
        String action = Strings.ACTION_BROADCAST;
        Intent intent = new Intent(action);

        intent.putExtra(Strings.EXTRA_MESSAGE, localMessage);

        broadcaster.sendBroadcast(intent);
        return;
    }

    private static void notifyDisconnected() {
        broadcastAlert(Flags.isStateOn() ? Strings.STATE_ON : Strings.STATE_OFF);

        connected = false;
        return;
    }

}
