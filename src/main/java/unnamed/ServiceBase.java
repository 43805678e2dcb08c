/*
 * Holds the session's identity and flags. start calls connect, which calls onStart; disconnect
 * marks the session stopped before onStop runs. isConnected reads ready, isDisconnected reads
 * stopped, and isReconnecting holds while neither is set. The send methods and the hooks do
 * nothing here.
 */
package unnamed;

import android.content.Context;

/**
 * A session with the room controller through the tunnel service. Callers start it (start),
 * send to it and stop it (disconnect); a subclass either overrides connect and disconnect, or
 * the onStart and onStop hooks they call, and hears the session's state through the other hooks.
 */
public abstract class ServiceBase {

    public String clientId;
    public int deviceClass;
    public String lanId;
    public String token;
    public String clientTag;
    public boolean ready = false;
    // The page's view of the session: paused while it is not shown, local when the controller
    // is the room's own, and whether it logs in with the controller's default password.
    public boolean paused;
    public boolean local;
    /**
     * Starts true, unlike the other flags.
     */
    public boolean active = true;
    public boolean usingDefaults;
    public boolean stopped;

    public ServiceBase(String name, int deviceClass, String lanId, String token) {
        this.clientId = name;
        this.deviceClass = deviceClass;
        this.lanId = lanId;
        this.token = token;
        // Example: name "panel" and deviceClass 3 give clientTag "panel/3".
        this.clientTag = name + "/" + deviceClass;
    }

    public void start(Context context) {
        connect(context);
    }

    public void connect(Context context) {
        onStart(context);
    }

    public void disconnect() {
        // Both flags are set before onStop, so onStop already sees isConnected false and
        // isDisconnected true. Only disconnect sets stopped, and nothing here clears it.
        stopped = true;
        ready = false;
        onStop();
    }

    /**
     * Keeps the session but stops following it until it is resumed.
     */
    public void suspend() {
        // Changes only paused; ready, stopped and the session itself are left as they are.
        setPaused(true);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUsingDefaults(boolean usingDefaults) {
        this.usingDefaults = usingDefaults;
    }

    public boolean isConnected() {
        return ready;
    }

    public boolean isDisconnected() {
        return stopped;
    }

    /**
     * Started and not yet up again.
     */
    public boolean isReconnecting() {
        // True from construction until setReady(true) or disconnect.
        return !ready && !stopped;
    }

    /**
     * The session is up (or down): a ready session reports so through onReady.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
        // onReady runs on every call with true, even if the session was already ready;
        // setReady(false) calls no hook.
        if (ready) {
            onReady();
        }
    }

    public void onStart(Context context) {
    }

    public void onStop() {
    }

    public void onReady() {
    }

    public void onStateChanged(int state, boolean sessionChange) {
    }

    public void onFlagChanged(int flags, boolean sessionChange) {
    }

    public void onValue(int record, String name, float value) {
    }

    public void onClear() {
    }

    public void sendQuery() {
    }

    public void sendSwitch(int inputId, boolean duck) {
    }

    public void sendStep(int inputId, boolean follow) {
    }

    public void sendLevel(int laneId, String userId, float value) {
    }

    public void refresh() {
    }
}
