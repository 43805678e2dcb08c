/*
 * Holds one outgoing request and renders it in toString as a one-element JSON array. Method and
 * uri come first, then each param after a comma, then replyto only if it is set. Params are
 * inserted verbatim, so each one must already be valid JSON member text.
 */
package unnamed;

import java.util.ArrayList;

/**
 * An outgoing message of the controller protocol: [{"method":..., "uri":..., params...,
 * "replyto":...}], where each param is a JSON member such as "value":{...}.
 */
public class JsonMessage {

    public String method;
    public String uri;
    public String replyTo;
    public ArrayList<String> params = new ArrayList<String>();

    public JsonMessage(String method, String uri) {
        this(method, uri, null);
    }

    public JsonMessage(String method, String uri, String replyTo) {
        this.method = method;
        this.uri = uri;
        this.replyTo = replyTo;
    }

    /**
     * Replaces the list rather than merging it; the caller's list is kept by reference, so later
     * changes to that list show up in toString.
     */
    public void setParams(ArrayList<String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[{").append(String.format(AppStrings.MethodUriJsonFormat, method, uri));
        for (String param : params) {
            text.append(',').append(param);
        }
        if (replyTo != null) {
            text.append(String.format(AppStrings.ReplyToFormat, replyTo));
        }
        return text.append("}]").toString();
    }
}
