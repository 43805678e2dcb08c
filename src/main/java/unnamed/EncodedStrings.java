/*
 * A bounds-checked lookup into a static table, so a negative or too-large index returns the empty
 * text instead of throwing.
 */
package unnamed;

/**
 * The app's encoded string table. The encoded values are not part of this source and nothing is
 * decoded here: an index without an entry gives the empty string.
 */
public class EncodedStrings {

    public static String[] table = {};

    public static String decodeTable(int index) {
        return index >= 0 && index < table.length ? table[index] : "";
    }
}
