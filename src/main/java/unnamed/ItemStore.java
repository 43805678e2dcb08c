package unnamed;

import java.util.Collections;
import java.util.List;

public interface ItemStore {
    ItemStore EMPTY = new ItemStore() {
        @Override
        public List<Item> loadItems(Target target) {
            return Collections.emptyList();
        }

        @Override
        public void saveItems(Target target, List<Item> items) {
            // No-op
        }
    };

    List<Item> loadItems(Target target);

    void saveItems(Target target, List<Item> items);
}
