/*
 * Contract for loading and saving cookie lists keyed by URL. EMPTY always loads an empty list and
 * discards whatever is saved.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface ItemStore {
    ItemStore EMPTY = new ItemStore() {
        @Override
        public List<Cookie> loadItems(HttpUrl target) {
            return Collections.emptyList();
        }

        @Override
        public void saveItems(HttpUrl target, List<Cookie> items) {
            // No-op
        }
    };

    List<Cookie> loadItems(HttpUrl target);

    void saveItems(HttpUrl target, List<Cookie> items);
}
