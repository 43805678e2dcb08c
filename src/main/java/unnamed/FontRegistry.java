/*
 * The map is static, so every instance shares one set of typefaces. A put through one instance is
 * seen by all, a repeated name replaces the old typeface, and releaseAll empties the map for
 * everyone.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The typefaces registered from resource packages, by font name.
 */
public class FontRegistry {

    public static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public void put(String name, Typeface typeface) {
        typefaces.put(name, typeface);
    }

    public Typeface get(String name) {
        return typefaces.get(name);
    }

    public static void releaseAll() {
        typefaces.clear();
    }
}
