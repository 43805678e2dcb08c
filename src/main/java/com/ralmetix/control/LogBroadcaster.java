/*
 * Posts a message string as an in-app broadcast through LocalBroadcastManager. The private notify
 * helpers post the current on or off state from Flags, then update the shared static connected
 * flag.
 */
package com.ralmetix.control;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.control.util.App;

import unnamed.Flags;
import unnamed.Strings;

public class LogBroadcaster {

    private static boolean connected = false;

    private void notifyConnected() {
        broadcastLog(Flags.isStateOn() ? Strings.STATE_ON : Strings.STATE_OFF);

        connected = true;
        return;
    }

    /**
     * The intent carries the same action and extra key as AlertBroadcaster and SessionBroadcaster,
     * so a receiver cannot tell these messages apart by action alone.
     */
    public static void broadcastLog(String message) {
        final String localMessage = message;
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(App.getAppContext());
        String action = Strings.ACTION_BROADCAST;
        Intent intent = new Intent(action);

        intent.putExtra(Strings.EXTRA_MESSAGE, localMessage);

        broadcaster.sendBroadcast(intent);
        return;
    }

    private static void notifyDisconnected() {
        broadcastLog(Flags.isStateOn() ? Strings.STATE_ON : Strings.STATE_OFF);

        connected = false;
        return;
    }

}
