package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The codes the add-room wizard's receivers switch on, by broadcast action.
 */
public class ActionCodes {

    public static Map<String, Integer> HOST_ACTIONS = new HashMap<String, Integer>();
    public static Map<String, Integer> SESSION_ACTIONS = new HashMap<String, Integer>();
    // The device session client: controller actions, status-list fields and relayed broadcasts.
    public static HashMap<String, Integer> messageCodes = new HashMap<String, Integer>();
    public static HashMap<String, Integer> fieldCodes = new HashMap<String, Integer>();
    public static HashMap<String, Integer> broadcastCodes = new HashMap<String, Integer>();
    // The remote service client: controller actions and notification events.
    public static HashMap<String, Integer> ACTION_CODES = new HashMap<String, Integer>();
    public static HashMap<String, Integer> EVENT_CODES = new HashMap<String, Integer>();

    static {
        HOST_ACTIONS.put(AppStrings.ACTION_HOST_KEY_CHECKED, 38);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_SOCKET_CLOSING, 39);
        HOST_ACTIONS.put(AppStrings.ACTION_CERT_DATA_RECEIVED, 40);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_WRONG_PANEL, 41);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_HOST_KEY_NEW, 44);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_AUTH_REJECT, 45);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_TIMED_OUT, 46);
        HOST_ACTIONS.put(AppStrings.ACTION_TUNNEL_CONNECTION_COMPLETE, 47);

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
            if (!events[code].isEmpty()) {
                EVENT_CODES.put(events[code], code);
            }
        }
    }
}
