/*
 * Normalizes text for comparison; Locale.US keeps lower-casing the same whatever the device's
 * language.
 */
package unnamed;

import java.util.Locale;

public class StringHelper {

    /**
     * Trimmed lower-case text, so that values compare alike; null gives "".
     */
    public static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }
}
