/*
 * Walks a MapStorage by position, returning keys when variant is 0 and values otherwise, and
 * supports removal through the iterator. The size is captured at construction and changes only
 * through this iterator's own remove calls.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedEntryIterator implements Iterator {

    public IndexedEntryIterator(MapStorage owner, int variant) {
        this.owner = owner;
        this.removable = false;
        this.values = variant != 0;
        this.size = owner.hashMap.size;
    }

    public final MapStorage owner;
    public final boolean values;
    public int index;
    public int size;
    public boolean removable;

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        Object result = owner.elementAt(index, values ? 1 : 0);
        index++;
        removable = true;
        return result;
    }

    @Override
    public final void remove() {
        // remove is allowed once after each next(); a second call without next() throws.
        if (!removable) throw new IllegalStateException();
        // index and size both drop by one, so iteration resumes at the removed position and stops
        // one element earlier.
        index--;
        size--;
        removable = false;
        owner.removeAt(index);
    }
}
