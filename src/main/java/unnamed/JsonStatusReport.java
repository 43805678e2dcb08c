/*
 * Builds a heartbeat message of type MSG_TYPE_IDENTIFY whose single param carries the token,
 * inserted unescaped, so the token must contain no quote characters.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The status a device session reports every few seconds, carrying its session token.
 */
public class JsonStatusReport extends JsonMessage {

    public JsonStatusReport(String sessionToken) {
        super(Strings.MSG_TYPE_IDENTIFY, ActionNames.HEARTBEAT);
        ArrayList<String> params = new ArrayList<String>();
        params.add(String.format("\"value\":{\"token\":\"%s\"}", sessionToken));
        setParams(params);
    }
}
