package unnamed;

import java.util.regex.Pattern;

/**
 * Tells whether a controller host is an IPv4 address or a DNS host name.
 */
public class HostValidator {

    public static Pattern HOST_NAME = Pattern.compile("(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");

    public static boolean isValidHost(String host) {
        if (host.matches("[0-9.]+")) {
            return AddressValidator.isValid(host);
        }
        return HOST_NAME.matcher(host).matches();
    }
}
