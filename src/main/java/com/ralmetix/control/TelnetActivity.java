/*
 * Starts the eSocket service for a device URI and listens for its status broadcasts while visible.
 * onCreate puts the launching intent's data, or a fixed fallback URI, into serviceIntent and
 * starts the service. onResume registers one receiver for five actions, and onPause removes it.
 * The receiver compares each incoming intent with prepared template intents through filterEquals.
 */
package com.ralmetix.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.telnet.eSocket;


public class TelnetActivity extends Activity {

    public Intent serviceIntent;

    /**
     * These intents are only comparison templates. filterEquals matches action, data, type, class
     * and categories, so a template matches incoming intents with the same action and none of
     * those other fields set.
     */
    public Intent connectedIntent = new Intent("com.ralmetix.action.CONNECTED");
    public Intent disconnectedIntent = new Intent("com.ralmetix.action.DISCONNECTED");
    public Intent dataReadyIntent = new Intent("com.ralmetix.action.DATA_READY");
    public Intent timeoutIntent = new Intent("com.ralmetix.action.TIMEOUT");
    public Intent errorIntent = new Intent("com.ralmetix.action.ERROR");

    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            intent.filterEquals(connectedIntent);
            intent.filterEquals(disconnectedIntent);

            // For DATA_READY, the payload is read from the extra keyed by the action string
            // itself.
            if (intent.filterEquals(dataReadyIntent)) {
                intent.getStringExtra("com.ralmetix.action.DATA_READY");
            }

            intent.filterEquals(timeoutIntent);
            intent.filterEquals(errorIntent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telnet);
        TextView outputData = (TextView)findViewById(R.id.telnetTextView);
        serviceIntent = new Intent(this, eSocket.class);
        // The device comes in the launching intent as telnet://password@host:port.
        Uri device = getIntent().getData();
        // The data URI travels inside the explicit service intent, so eSocket reads the device
        // from it.
        serviceIntent.setData(device != null ? device : Uri.parse("http://telnet.example/archive.tgz4"));
        startService(serviceIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_telnet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here with no further effect.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // unregisterReceiver drops every filter registered for this receiver, so this one call
        // undoes all five registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so broadcasts sent while paused are not
        // delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("com.ralmetix.action.CONNECTED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("com.ralmetix.action.DISCONNECTED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("com.ralmetix.action.DATA_READY"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("com.ralmetix.action.TIMEOUT"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("com.ralmetix.action.ERROR"));
    }

}
