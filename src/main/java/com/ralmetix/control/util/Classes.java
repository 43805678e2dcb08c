/*
 * Starts, binds and stops one service whose component class is the superclass of the nested
 * ShellClient, that is JschShellClient. startTunnelService packs the connection settings into the
 * intent's extras, along with an EncodedStrings table entry and a DeviceIdProvider id for the same
 * index. bindTunnelService and stopTunnelService name the same class, so all three calls reach the
 * same service. bindTunnelService needs its first argument to be a Context.
 */
package com.ralmetix.control.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.ralmetix.control.JschShellClient;

import unnamed.ControlApplication;
import unnamed.EncodedStrings;
import unnamed.Strings;
import unnamed.DeviceIdProvider;

public class Classes {

    /**
     * Changing this field changes which service every method here targets, because each one
     * resolves the component through this class's superclass.
     */
    public static Class<?> shellClientClass = ShellClient.class;

    /**
     * Non-static inner class; this class only reads its Class object and never creates an
     * instance.
     */
    public class ShellClient extends JschShellClient {}

    public static Class<?> getBaseClass() { return shellClientClass.getSuperclass(); }

    public static boolean bindTunnelService(Object obj, ServiceConnection serviceConnection) {
        // Any argument that is not a Context fails here with ClassCastException.
        Context context = (Context) obj;
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        return context.bindService((Intent) newServiceIntent(context), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static Object newServiceIntent(Context context) {
        return new Intent(context, shellClientClass.getSuperclass());
    }

    public static ComponentName startTunnelService(Context context, String user, String password, String host, int port, String command, int index, String label) {
        String decodedValue = EncodedStrings.decodeTable(index);
        String deviceId = DeviceIdProvider.getId(index);
        Intent intent = new Intent(context, getBaseClass());
        // Nine extras follow, which matches the initial capacity.
        Bundle bundle = new Bundle(9);
        bundle.putString(Strings.KEY_HOST, host);
        bundle.putInt(Strings.KEY_PORT, port);
        bundle.putString(Strings.KEY_USER, user);
        bundle.putString(Strings.KEY_PASSWORD, password);
        // ControlApplication.storageDir must already be non-null here, or getPath throws
        // NullPointerException.
        bundle.putString(Strings.KEY_STORAGE_PATH, ControlApplication.storageDir.getPath());
        bundle.putString(Strings.KEY_COMMAND, command);
        bundle.putString(Strings.KEY_DECODED_VALUE, decodedValue);
        bundle.putString(Strings.KEY_DEVICE_ID, deviceId);
        bundle.putString(Strings.KEY_LABEL, label);
        intent.putExtras(bundle);
        // Returns the started service's ComponentName, or null if no such service exists.
        return context.startService(intent);
    }

    public static void stopTunnelService(Context context) {
        context.stopService(new Intent(context, getBaseClass()));
    }

}
