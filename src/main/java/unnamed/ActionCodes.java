/*
 * Fills several string-to-integer tables, one per consumer, in a single static initializer, so
 * every lookup sees them complete. Each table maps an action, field or broadcast name from
 * ActionNames, Strings or AppStrings to a small integer that the receiving code switches on. The
 * same number can mean different things in different tables. All the maps are public, mutable and
 * shared by every user.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The codes the add-room wizard's receivers switch on, by broadcast action.
 */
public class ActionCodes {

    /**
     * HOST_ACTIONS holds the wizard's transfer and tunnel reports, numbered 38 to 49.
     * SESSION_ACTIONS uses the same numbers that JschShellClient sends as message what codes.
     */
    public static Map<String, Integer> HOST_ACTIONS = new HashMap<String, Integer>();
    public static Map<String, Integer> SESSION_ACTIONS = new HashMap<String, Integer>();
    // The device session client: controller actions, status-list fields and relayed broadcasts.
    public static HashMap<String, Integer> messageCodes = new HashMap<String, Integer>();
    public static HashMap<String, Integer> fieldCodes = new HashMap<String, Integer>();
    public static HashMap<String, Integer> broadcastCodes = new HashMap<String, Integer>();
    // The remote service client: controller actions and notification events.
    public static HashMap<String, Integer> ACTION_CODES = new HashMap<String, Integer>();
    public static HashMap<String, Integer> EVENT_CODES = new HashMap<String, Integer>();
    // The panel page: its feedback, file-task steps and results; the transfer reports (the
    // wizard's host actions); the session events; and the device client's notices.
    public static HashMap<String, Integer> codes = new HashMap<String, Integer>();
    /**
     * These are not copies: both names point at the HOST_ACTIONS map, so a put through any of the
     * three names is seen through all of them.
     */
    public static Map<String, Integer> actionCodeMap = HOST_ACTIONS;
    public static Map<String, Integer> CODES = HOST_ACTIONS;
    public static Map<String, Integer> eventCodeMap = new HashMap<String, Integer>();
    public static HashMap<String, Integer> COMMANDS = new HashMap<String, Integer>();

    static {
        HOST_ACTIONS.put(AppStrings.ACTION_HOST_KEY_CHECKED, 38);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_SOCKET_CLOSING, 39);
        HOST_ACTIONS.put(AppStrings.ACTION_CERT_DATA_RECEIVED, 40);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_WRONG_PANEL, 41);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_HOST_KEY_NEW, 44);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_AUTH_REJECT, 45);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_TIMED_OUT, 46);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_CONNECTION_COMPLETE, 47);
        HOST_ACTIONS.put(AppStrings.ActionDownloadCancelByUser, 48);
        HOST_ACTIONS.put(AppStrings.ActionDownloadFileReceived, 49);

        SESSION_ACTIONS.put(Strings.ACTION_SESSION_FAILED, 11);
        SESSION_ACTIONS.put(Strings.ACTION_SESSION_CONNECTED, 13);
        SESSION_ACTIONS.put(Strings.ACTION_SESSION_DISCONNECTED, 14);
        SESSION_ACTIONS.put(Strings.ACTION_SESSION_TIMED_OUT, 15);
        SESSION_ACTIONS.put(Strings.ACTION_CONNECTION_TIMED_OUT, 16);
        SESSION_ACTIONS.put(Strings.ACTION_SESSION_REJECTED, 18);
        SESSION_ACTIONS.put(Strings.ACTION_SESSION_HOST_KEY_NEW, 20);
        SESSION_ACTIONS.put(Strings.ACTION_KEY_LOSS, 51);

        String[] messages = {ActionNames.SWITCH, ActionNames.TOGGLE, ActionNames.NAME, ActionNames.SUB_NAME,
                ActionNames.DESCRIPTION, ActionNames.PERCENT, ActionNames.URL, ActionNames.TEXT, ActionNames.OUTPUTS,
                ActionNames.TITLE, ActionNames.SELECT, ActionNames.CLEARED, ActionNames.LABEL, ActionNames.FILE,
                ActionNames.CROSSFADE};
        // Codes follow array order from 0 to 14, so inserting a name shifts every later code; the
        // fixed codes added below leave gaps at 15 to 17, 21 and 23.
        for (int code = 0; code < messages.length; ++code) {
            messageCodes.put(messages[code], code);
        }
        messageCodes.put(ActionNames.DEVICE_STATUS, 18);
        messageCodes.put(ActionNames.QUERY_RESULT, 19);
        messageCodes.put(ActionNames.COMMANDS, 20);
        messageCodes.put(ActionNames.CLOCK, 22);
        messageCodes.put(ActionNames.HEARTBEAT, 24);
        messageCodes.put(ActionNames.CONNECT, 25);
        messageCodes.put(ActionNames.STATUS, 26);
        messageCodes.put(ActionNames.LEVEL, 27);

        String[] fields = {"timers", "routes", "names", "texts", "outputs", "", "thumbs", "option", "channels", "levels"};
        for (int code = 0; code < fields.length; ++code) {
            // The empty entry only keeps index 5 open, so the fields map to 0 to 4 and 6 to 9.
            if (!fields[code].isEmpty()) {
                fieldCodes.put(fields[code], code);
            }
        }

        // Only the actions that another component sends; the client's own relays are not codes.
        broadcastCodes.put(Strings.ACTION_TUNNEL_RESUME, 13);
        broadcastCodes.put(Strings.ACTION_TUNNEL_PACKET, 22);
        broadcastCodes.put(Strings.ACTION_TUNNEL_RELEASE, 23);

        String[] actions = {ActionNames.CONNECTION, ActionNames.CONNECTION, ActionNames.UNMUTE_ALL, ActionNames.SOLO_ON,
                ActionNames.SOLO_OFF, ActionNames.VOLUME, ActionNames.SPEAKER_BALANCE, ActionNames.SPEAKER_MUTE,
                ActionNames.ZONE_VOLUMES, ActionNames.MUTE_LOCAL, ActionNames.UNMUTE_LOCAL, ActionNames.MUTE_ALL,
                ActionNames.TIMEOUT, ActionNames.TRACK, ActionNames.DEVICE};
        // Starting at 1 skips the first of the two CONNECTION entries, so CONNECTION maps to 1 and
        // DEVICE to 14; code 0 is never given out.
        for (int code = 1; code < actions.length; ++code) {
            ACTION_CODES.put(actions[code], code);
        }
        ACTION_CODES.put(ActionNames.HANDSHAKE_REQUEST, 16);
        ACTION_CODES.put(ActionNames.NOTIFY, 17);
        ACTION_CODES.put(ActionNames.CONFIG, 18);
        ACTION_CODES.put(ActionNames.STATE, 19);
        ACTION_CODES.put(ActionNames.EVENTS, 20);
        ACTION_CODES.put(ActionNames.ERROR, 21);
        ACTION_CODES.put(ActionNames.TIME_SYNC, 22);
        ACTION_CODES.put(ActionNames.BALANCE, 27);

        String[] events = {"interval", "input", "switch", "level", "levels", "", "time", "mode", "solo", "gain"};
        for (int code = 0; code < events.length; ++code) {
            // As with the fields, the empty entry leaves code 5 unassigned.
            if (!events[code].isEmpty()) {
                EVENT_CODES.put(events[code], code);
            }
        }

        String[] feedback = {ActionNames.ENABLE, ActionNames.ENABLE_STATE, ActionNames.LEVEL, ActionNames.PERCENT,
                ActionNames.SELECT, ActionNames.VISIBLE_STATE, ActionNames.LABEL, ActionNames.LIGHTBAR,
                ActionNames.DIALOG, ActionNames.TEXT, ActionNames.PAGE, ActionNames.REFRESH, ActionNames.POPUP,
                ActionNames.NOTIFY, ActionNames.MESSAGE};
        // Feedback names take 0 to 14 by position: ENABLE is 0, LEVEL 2 and MESSAGE 14.
        for (int code = 0; code < feedback.length; ++code) {
            codes.put(feedback[code], code);
        }
        // SWITCH gets 4, the code SELECT already holds, so codes in this map can repeat across
        // keys.
        codes.put(ActionNames.SWITCH, 4);
        codes.put(ActionNames.CLOCK, 27);
        // The task steps and results reuse numbers the feedback names already hold. This works
        // only while these strings differ from every feedback name, because a HashMap keeps one
        // value per key and the later put wins.
        codes.put(Strings.TASK_OPEN, 0);
        codes.put(Strings.TASK_IMPORT, 1);
        codes.put(Strings.TASK_PROJECT, 2);
        codes.put(Strings.TASK_ALTERNATE, 3);
        codes.put(Strings.TASK_ARGUMENT_KEY, 12);
        codes.put(Strings.RESULT_OPEN_DONE, 5);
        codes.put(Strings.RESULT_IMPORT_DONE, 6);
        codes.put(Strings.RESULT_ALTERNATE_DONE, 7);
        codes.put(Strings.RESULT_OPEN_FAILED, 8);
        codes.put(Strings.RESULT_IMPORT_FAILED, 9);
        codes.put(Strings.RESULT_PROJECT_FAILED, 10);
        // An empty resources result shares 10 with a failed project.
        codes.put(Strings.RESULT_RESOURCES_EMPTY, 10);
        codes.put(Strings.RESULT_ALTERNATE_FAILED, 11);
        codes.put(Strings.RESULT_RESOURCES_LOADED, 14);

        String[] sessionEvents = {Strings.ACTION_TUNNEL_SHUTDOWN, Strings.ACTION_TUNNEL_RUN, Strings.ACTION_TUNNEL_PAUSE,
                Strings.ACTION_TUNNEL_STOP, Strings.ACTION_TUNNEL_HALT, Strings.ACTION_TUNNEL_CLOSED, Strings.ACTION_TUNNEL_ERROR,
                Strings.ACTION_SESSION_HOST_KEY_NEW, Strings.ACTION_NOT_RESPONDING, Strings.ACTION_IDENTIFIED, Strings.ACTION_DEVICE_STATUS,
                Strings.ACTION_QUERY_RESULT, Strings.ACTION_NOTIFY, Strings.ACTION_FEEDBACK, Strings.ACTION_SYSTEM,
                Strings.ACTION_TUNNEL_RELEASE};
        // These numbers are paired by index with sessionEvents, so both arrays must keep the same
        // length and order; for example, the seventh name, ACTION_TUNNEL_ERROR, gets 51. A name
        // without a matching number would throw inside the static initializer and leave the class
        // unusable.
        int[] eventCodes = {11, 13, 14, 15, 16, 18, 51, 20, 30, 32, 33, 35, 36, 37, 50, 23};
        for (int i = 0; i < sessionEvents.length; ++i) {
            eventCodeMap.put(sessionEvents[i], eventCodes[i]);
        }

        String[] notices = {Strings.NOTIFY_TIMER, Strings.NOTIFY_CHANNEL, Strings.NOTIFY_NAME, Strings.NOTIFY_LEVEL,
                Strings.NOTIFY_ROUTE, Strings.NOTIFY_ORDER, Strings.NOTIFY_OUTPUTS};
        // Paired with notices by index in the same way; 6 to 8 are skipped, so NOTIFY_OUTPUTS is
        // 9.
        int[] noticeCodes = {0, 1, 2, 3, 4, 5, 9};
        for (int i = 0; i < notices.length; ++i) {
            COMMANDS.put(notices[i], noticeCodes[i]);
        }
    }
}
