/*
 * An insertion-ordered map kept as a doubly linked list of immutable entries, with linear-time
 * lookup by key. putIfAbsent appends only absent keys, and remove notifies every registered
 * iterator not yet collected before it unlinks the node. ForwardIterator follows the live list,
 * while the ascending and descending iterators run between endpoints captured at creation and
 * adjust those endpoints on removal.
 */
package util.collection;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap
        implements Iterable<Map.Entry> {

    Node head;
    /**
     * Used as a weak set: an iterator the caller drops can be garbage-collected and leaves the
     * map, so registration does not keep it alive.
     */
    private final WeakHashMap<RemovalListener, Boolean> iterators = new WeakHashMap<RemovalListener, Boolean>();
    private int count = 0;
    private Node tail;

    public Map.Entry eldest() {
        return head;
    }

    /**
     * Linear scan from head using the stored key's equals, so stored keys must be non-null. The
     * first match wins.
     */
    protected Node find(Object key) {
        Node currentNode = this.head;
        while (currentNode != null) {
            if (currentNode.key.equals(key)) {
                return currentNode;
            }
            currentNode = currentNode.next;
        }
        return null;
    }

    public ForwardIterator forwardIterator() {
        ForwardIterator forwardIterator = new ForwardIterator();
        this.iterators.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    public Map.Entry newest() {
        return this.tail;
    }

    public Iterator descendingIterator() {
        DescendingIterator descendingIterator = new DescendingIterator(this.tail, this.head);
        iterators.put(descendingIterator, Boolean.FALSE);
        return descendingIterator;
    }

    /**
     * Appends after tail without checking for an existing key; putIfAbsent checks for the key
     * before calling it.
     */
    Node append(Object key, Object value) {
        Node node = new Node(key, value);
        this.count++;
        Node last = this.tail;
        if (last == null) {
            this.head = node;
            this.tail = node;
        } else {
            last.next = node;
            node.prev = last;
            this.tail = node;
        }
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedMap)) {
            return false;
        }
        LinkedMap linkedMap = (LinkedMap) obj;
        if (this.size() != linkedMap.size()) {
            return false;
        }
        // Walks both maps in insertion order, so equality needs the same entries in the same
        // order, compared by Node.equals.
        Iterator it = this.iterator();
        Iterator it2 = linkedMap.iterator();
        while (it.hasNext() && it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object next = it2.next();
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        return it.hasNext() || it2.hasNext() ? false : true;
    }

    /**
     * An existing value is returned and left unchanged; otherwise the pair is appended at the tail
     * and null is returned.
     */
    public Object putIfAbsent(Object key, Object value) {
        Node find = find(key);
        if (find != null) {
            return find.value;
        }
        append(key, value);
        return null;
    }

    public Object remove(Object obj) {
        Node find = find(obj);
        if (find == null) {
            return null;
        }
        this.count--;
        // Listeners run before unlinking so they can still step from the removed node through its
        // prev and next links.
        if (!this.iterators.isEmpty()) {
            for (RemovalListener onNodeRemoved : this.iterators.keySet()) {
                onNodeRemoved.onNodeRemoved(find);
            }
        }
        // A missing prev means the node was head, and a missing next means it was tail; removing
        // the only node sets both to null.
        Node node = find.prev;
        if (node != null) {
            node.next = find.next;
        } else {
            this.head = find.next;
        }
        Node node2 = find.next;
        if (node2 != null) {
            node2.prev = node;
        } else {
            this.tail = node;
        }
        find.next = null;
        find.prev = null;
        return find.value;
    }

    @Override
    public int hashCode() {
        // Sum of entry hashes. Since equals requires the same entries, equal maps get equal
        // hashes.
        int hash = 0;
        Iterator it = iterator();
        while (it.hasNext()) {
            hash += ((Map.Entry) it.next()).hashCode();
        }
        return hash;
    }

    @Override
    public Iterator iterator() {
        // Captures head and tail now, so entries appended afterwards are not visited by this
        // iterator; an empty map gives an iterator with no elements.
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    public int size() {
        return this.count;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Follows current.next on each step, so it also reaches entries appended later. Removing the
     * node it stands on moves current back to that node's predecessor, so the next call returns
     * the successor. If the removed node was head, the iterator returns to the start, and next
     * yields the new head.
     */
    public class ForwardIterator extends RemovalListener implements Iterator {
        private Node current;
        private boolean atStart = true;

        ForwardIterator() {
            super();
        }

        @Override
        void onNodeRemoved(Node node) {
            if (node == this.current) {
                current = current.prev;
                atStart = this.current == null;
            }
        }

        @Override
        public Map.Entry next() {
            if (atStart) {
                atStart = false;
                current = head;
            } else {
                this.current = this.current != null ? this.current.next : null;
            }
            return this.current;
        }

        @Override
        public boolean hasNext() {
            if (atStart) {
                return head != null;
            }
            return this.current != null && this.current.next != null;
        }
    }

    private abstract static class LinkedIterator extends RemovalListener
            implements Iterator {
        /**
         * end is the last node to return; a null end marks an empty or finished iteration.
         */
        Node end;
        Node nextNode;

        abstract Node reverseStep(Node node);

        abstract Node step(Node node);

        LinkedIterator(Node start, Node end) {
            this.end = end;
            this.nextNode = start;
        }

        private Node advance() {
            if (this.nextNode == this.end || this.end == null) {
                return null;
            }
            return step(this.nextNode);
        }

        @Override
        public boolean hasNext() {
            return this.nextNode != null;
        }

        @Override
        public void onNodeRemoved(Node node) {
            // There are three cases. If the pending node is also the end, nothing remains. If the
            // end is removed, the end moves one step back. If the pending node is removed, the
            // iterator skips ahead through step, which still works because remove has not yet
            // unlinked the node.
            if (this.end == node && node == this.nextNode) {
                this.nextNode = null;
                this.end = null;
            }
            if (this.end == node) {
                this.end = reverseStep(node);
            }
            if (this.nextNode == node) {
                this.nextNode = advance();
            }
        }

        @Override
        public Map.Entry next() {
            Node node = this.nextNode;
            this.nextNode = advance();
            return node;
        }
    }

    public abstract static class RemovalListener {
        abstract void onNodeRemoved(Node node);
    }

    /**
     * Entries are immutable and setValue throws. equals and hashCode call methods on key and
     * value, so both must be non-null; hashCode is key hash XOR value hash.
     */
    static class Node
            implements Map.Entry {
        final Object key;
        Node next;
        Node prev;
        final Object value;

        Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            return this.key.equals(node.key) && this.value.equals(node.value);
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public Object setValue(Object obj) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    static class AscendingIterator extends LinkedIterator {
        AscendingIterator(Node node, Node node2) {
            super(node, node2);
        }

        @Override
        Node reverseStep(Node node) {
            return node.prev;
        }

        @Override
        Node step(Node node) {
            return node.next;
        }
    }

    /**
     * Walks from tail toward head, with step and reverseStep swapped relative to
     * AscendingIterator.
     */
    private static class DescendingIterator extends LinkedIterator {
        DescendingIterator(Node node, Node node2) {
            super(node, node2);
        }

        @Override
        Node reverseStep(Node node) {
            return node.next;
        }

        @Override
        Node step(Node node) {
            return node.prev;
        }
    }
}
