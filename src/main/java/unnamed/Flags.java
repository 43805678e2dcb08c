/*
 * Static switches that other code reads. Since no field is final, any of them can be changed at
 * run time. The two methods always return fixed answers: true for state and false for mode.
 */
package unnamed;

/**
 * The build's gates. Main routes a supported build to its next screen, unless an upgrade is
 * required. The start-up handshake keeps its settings check, and the link licence is not held:
 * the mode event reports it off.
 */
public class Flags {

    public static boolean trustVerified = false;
    public static boolean upgradeRequired = false;
    public static boolean supported = true;
    public static boolean alwaysReady = false;
    public static boolean checkSettings = true;
    // The room manager opens the selected room on Back without waiting for a connection.
    public static boolean launchDirect = true;
    public static boolean launchOnConnect = true;

    public static boolean isStateOn() {
        return true;
    }

    public static boolean isModeOn() {
        return false;
    }
}
