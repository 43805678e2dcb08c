/*
 * Keeps key-value pairs in a doubly linked list in insertion order and lets them be iterated while
 * entries are removed. Lookups scan the list linearly, new keys are appended at the tail, and an
 * existing value is never replaced. Each iterator is registered in a weak map; remove notifies
 * every live iterator before unlinking the node, so each can move its cursor off that node while
 * the neighbour links are still intact.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * Both ends are null exactly when the map is empty.
     */
    public Node<K, V> head;
    public Node<K, V> tail;
    /**
     * Weak keys let iterators that are no longer referenced drop out without being unregistered.
     */
    public WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap();
    public int count = 0;

    /**
     * Returns the existing value and leaves it unchanged when the key is present; otherwise
     * appends and returns null.
     */
    public V putIfAbsent(K k, V v) {
        Node<K, V> entry = this.findNode(k);
        if (entry != null) {
            return entry.getValue();
        } else {
            this.addLast(k, v);
            return null;
        }
    }

    public V remove(K o) {
        SafeIterableMap.Node<K, V> toRemove = this.findNode(o);
        if (toRemove == null) {
            return null;
        } else {
            // Listeners are notified before unlinking, so they can still follow the removed node's
            // prev and next.
            --this.count;
            if (!this.iterators.isEmpty()) {
                Iterator listenerIterator = this.iterators.keySet().iterator();

                while(listenerIterator.hasNext()) {
                    RemovalListener<K, V> iter = (RemovalListener)listenerIterator.next();
                    iter.onNodeRemoved(toRemove);
                }
            }

            SafeIterableMap.Node<K, V> prev = toRemove.prev;
            SafeIterableMap.Node<K, V> next = toRemove.next;
            if (prev != null) {
                prev.next = next;
            } else {
                this.head = next;
            }

            if (toRemove.next != null) {
                toRemove.next.prev = prev;
            } else {
                this.tail = prev;
            }

            // The removed node is detached so it keeps no reference into the list.
            toRemove.next = null;
            toRemove.prev = null;
            return toRemove.value;
        }
    }

    public Map.Entry<K, V> eldest() {
        return this.head;
    }

    public Map.Entry<K, V> newest() {
        return this.tail;
    }

    /**
     * Keys must be non-null, since equals is called on each stored key; a miss walks the whole
     * list and returns null.
     */
    public SafeIterableMap.Node<K, V> findNode(K k) {
        SafeIterableMap.Node entry;
        for(entry = this.head; entry != null && !entry.key.equals(k); entry = entry.next) {
            ;
        }

        return entry;
    }

    public SafeIterableMap.Node<K, V> addLast(K k, V v) {
        SafeIterableMap.Node newEntry = new SafeIterableMap.Node(k, v);
        ++this.count;
        if (this.tail == null) {
            this.head = this.tail = newEntry;
            return newEntry;
        } else {
            this.tail.next = newEntry;
            newEntry.prev = this.tail;
            this.tail = newEntry;
            return newEntry;
        }
    }

    /**
     * Visits entries from newest to oldest, ending at the head captured now.
     */
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        SafeIterableMap.DescendingIterator<K, V> iterator = new SafeIterableMap.DescendingIterator(this.tail, this.head);
        this.iterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }

    /**
     * The tail captured now is the last entry visited, so entries appended later are skipped.
     */
    public Iterator<Map.Entry<K, V>> iterator() {
        SafeIterableMap.AscendingIterator<K, V> iterator = new SafeIterableMap.AscendingIterator(this.head, this.tail);
        this.iterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }

    /**
     * Starts before the head and reads links live, so it also sees entries appended after it was
     * created.
     */
    public SafeIterator supportedIterator() {
        SafeIterator iterator = new SafeIterator();
        this.iterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }

    public int size() {
        return this.count;
    }

    /**
     * Produces, for example, "[a=1, b=2]" for two entries in insertion order.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator i = this.iterator();

        while(i.hasNext()) {
            builder.append(((Map.Entry)i.next()).toString());
            if (i.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append("]");
        return builder.toString();
    }

    /**
     * Order matters: two maps with the same entries inserted in different orders are not equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof SafeIterableMap)) {
            return false;
        } else {
            SafeIterableMap<K, V> safeIterableMap = (SafeIterableMap)obj;
            if (this.size() != safeIterableMap.size()) {
                return false;
            } else {
                Iterator iterator = this.iterator();
                Iterator sIterator = safeIterableMap.iterator();

                Map.Entry currentNext;
                Object otherNext;
                do {
                    if (!iterator.hasNext() || !sIterator.hasNext()) {
                        return !iterator.hasNext() && !sIterator.hasNext();
                    }

                    currentNext = (Map.Entry)iterator.next();
                    otherNext = sIterator.next();
                } while((currentNext != null || otherNext == null) && (currentNext == null || currentNext.equals(otherNext)));

                return false;
            }
        }
    }

    /**
     * The sum of entry hashes; equal maps hold the same entries, so they hash the same.
     */
    public int hashCode() {
        int h = 0;

        Map.Entry entry;
        for(Iterator i = this.iterator(); i.hasNext(); h += entry.hashCode()) {
            entry = (Map.Entry)i.next();
        }

        return h;
    }

    /**
     * Swaps the link directions, so it walks prev links from the tail towards the head.
     */
    public static class DescendingIterator<K, V> extends SafeIterableMap.BaseIterator<K, V> {

        public DescendingIterator(SafeIterableMap.Node<K, V> start, SafeIterableMap.Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        public SafeIterableMap.Node<K, V> forward(SafeIterableMap.Node<K, V> entry) {
            return entry.prev;
        }

        public SafeIterableMap.Node<K, V> backward(SafeIterableMap.Node<K, V> entry) {
            return entry.next;
        }
    }

    public static class AscendingIterator<K, V> extends SafeIterableMap.BaseIterator<K, V> {

        public AscendingIterator(SafeIterableMap.Node<K, V> start, SafeIterableMap.Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        public SafeIterableMap.Node<K, V> forward(SafeIterableMap.Node<K, V> entry) {
            return entry.next;
        }

        public SafeIterableMap.Node<K, V> backward(SafeIterableMap.Node<K, V> entry) {
            return entry.prev;
        }
    }

    /**
     * Key and value are fixed; setValue always throws, so a value can change only by removing and
     * re-adding its key.
     */
    public static class Node<K, V> implements Map.Entry<K, V> {

        public final K key;
        public final V value;
        public SafeIterableMap.Node<K, V> next;
        public SafeIterableMap.Node<K, V> prev;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return this.key;
        }

        public V getValue() {
            return this.value;
        }

        public V setValue(V newValue) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public String toString() {
            return this.key + "=" + this.value;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof SafeIterableMap.Node)) {
                return false;
            } else {
                SafeIterableMap.Node entry = (SafeIterableMap.Node)obj;
                // Both key and value must be non-null, as equals is called on each.
                return this.key.equals(entry.key) && this.value.equals(entry.value);
            }
        }

        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }
    }

    /**
     * The cursor and end are fixed when the iterator is made, so nothing beyond the end is
     * visited.
     */
    public abstract static class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {

        public SafeIterableMap.Node<K, V> expectedEnd;
        public SafeIterableMap.Node<K, V> cursor;

        public BaseIterator(SafeIterableMap.Node<K, V> start, SafeIterableMap.Node<K, V> expectedEnd) {
            this.expectedEnd = expectedEnd;
            this.cursor = start;
        }

        public boolean hasNext() {
            return this.cursor != null;
        }

        /**
         * Given A, B, C with the cursor on B and the end on C, removing C moves the end back to B,
         * so iteration stops after B; removing B instead advances the cursor to C, still reachable
         * because unlinking happens later.
         */
        public void onNodeRemoved(SafeIterableMap.Node<K, V> node) {
            // When the last remaining node is removed, both are cleared, so hasNext turns false.
            if (this.expectedEnd == node && node == this.cursor) {
                this.cursor = null;
                this.expectedEnd = null;
            }

            if (this.expectedEnd == node) {
                this.expectedEnd = this.backward(this.expectedEnd);
            }

            if (this.cursor == node) {
                this.cursor = this.nextNode();
            }

        }

        public final SafeIterableMap.Node<K, V> nextNode() {
            // Null once the cursor has reached the end, or when the end was cleared by a removal.
            return this.cursor != this.expectedEnd && this.expectedEnd != null ? this.forward(this.cursor) : null;
        }

        public Map.Entry<K, V> next() {
            SafeIterableMap.Node result = this.cursor;
            this.cursor = this.nextNode();
            return result;
        }

        public abstract SafeIterableMap.Node<K, V> forward(SafeIterableMap.Node<K, V> node);

        public abstract SafeIterableMap.Node<K, V> backward(SafeIterableMap.Node<K, V> node);
    }

    /**
     * hasNext reads the live next link, so entries appended during iteration are visited.
     */
    public class SafeIterator implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {

        public SafeIterableMap.Node<K, V> current;
        public boolean beforeStart = true;

        public boolean hasNext() {
            return this.beforeStart ? SafeIterableMap.this.head != null : this.current != null && this.current.next != null;
        }

        public Map.Entry<K, V> next() {
            if (this.beforeStart) {
                this.beforeStart = false;
                this.current = SafeIterableMap.this.head;
            } else {
                this.current = this.current != null ? this.current.next : null;
            }

            return this.current;
        }

        /**
         * Steps back to the predecessor so the following next() reads its updated link and lands
         * on the removed node's successor; removing the head resets to before the start.
         */
        public void onNodeRemoved(SafeIterableMap.Node<K, V> node) {
            if (node == this.current) {
                this.current = this.current.prev;
                this.beforeStart = this.current == null;
            }
        }
    }

    public interface RemovalListener<K, V> {
        void onNodeRemoved(SafeIterableMap.Node<K, V> node);
    }
}
