package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;

/**
 * Walks MapStorage by index, yielding each entry as a Map.Entry; it steps and removes through a
 * key iterator.
 */
public final class EntryIterator implements Iterator {
    public EntryIterator(MapStorage owner) {
        this.keys = new IndexedEntryIterator(owner, 0);
    }

    public final IndexedEntryIterator keys;

    @Override
    public final boolean hasNext() {
        return keys.hasNext();
    }

    @Override
    public final Object next() {
        Object key = keys.next();
        // next() has stepped past the entry, so its value is one index back.
        return new AbstractMap.SimpleImmutableEntry(key, keys.owner.elementAt(keys.index - 1, 1));
    }

    @Override
    public final void remove() {
        keys.remove();
    }
}
