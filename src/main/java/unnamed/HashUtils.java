/*
 * Turns bytes into colon-separated uppercase hex and hashes UTF-8 text with SHA-256;
 * FileSyncClient stores its fingerprints in this hex form.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * The SHA-256 digest of the text as colon-separated hex pairs, such as "0A:1B:...".
     */
    public static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-256, so this branch is not expected to run; the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            if (text.length() > 0) {
                text.append(':');
            }
            // With %02X a negative byte is printed as unsigned, so (byte) 0xFF gives "FF". The
            // bytes {0x0A, 0xFF} yield "0A:FF", and an empty array yields the empty text.
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
