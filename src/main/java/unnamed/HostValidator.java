/*
 * Decides whether a host string can serve as a controller address and makes random hex session
 * tokens. With checking on, a string of only digits and dots goes to AddressValidator and anything
 * else must match HOST_NAME; with checking off, only an empty string fails.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Tells whether a controller host is an IPv4 address or a DNS host name.
 */
public class HostValidator {

    /**
     * The lookahead caps the whole name at 253 characters, and each dot-separated label is 1 to 63
     * letters, digits or hyphens that neither starts nor ends with a hyphen.
     */
    public static Pattern HOST_NAME = Pattern.compile("(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");

    public static boolean enabled = true;

    /**
     * With validation off, any host that is not empty passes.
     */
    public static void setEnabled(boolean enabled) {
        HostValidator.enabled = enabled;
    }

    /**
     * A new random session token; a secure one comes from SecureRandom.
     */
    public static String createToken(boolean secure) {
        byte[] bytes = new byte[16];
        (secure ? new SecureRandom() : new Random()).nextBytes(bytes);
        // Sixteen bytes become hex text, and any ':' in that text is removed so the token is one
        // unbroken string.
        return HashUtils.hex(bytes).replace(":", "");
    }

    public static boolean isValidHost(String host) {
        if (!enabled) {
            return !host.isEmpty();
        }
        // A string such as 999.1 is judged only by AddressValidator and never falls back to the
        // name pattern.
        if (host.matches("[0-9.]+")) {
            return AddressValidator.isValid(host);
        }
        return HOST_NAME.matcher(host).matches();
    }
}
