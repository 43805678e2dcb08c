package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The codes the add-room wizard's receivers switch on, by broadcast action.
 */
public class ActionCodes {

    public static Map<String, Integer> HOST_ACTIONS = new HashMap<String, Integer>();
    public static Map<String, Integer> SESSION_ACTIONS = new HashMap<String, Integer>();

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
    }
}
