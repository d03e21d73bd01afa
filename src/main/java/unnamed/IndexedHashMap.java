package unnamed;

import java.util.Arrays;
import java.util.Set;

/**
 * Keeps its entries at indexes 0..size-1, ordered by key hash. The key of entry i is at
 * array[2i] and its value at array[2i+1], so entry 1 holds slots 2 and 3.
 */
public final class IndexedHashMap {
    public int[] hashes = new int[0];
    public Object[] array = new Object[0];
    public int size;
    public final MapStorage storage = new MapStorage(this);

    /**
     * The key's index, else the complement of where it would go, so always negative when absent.
     * A null key hashes to 0 and is found like any other.
     */
    public final int indexOf(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        int index = Arrays.binarySearch(hashes, 0, size, hash);
        if (index < 0) return index;
        // binarySearch lands anywhere in a run of equal hashes: go to its start, then scan it.
        while (index > 0 && hashes[index - 1] == hash) index--;
        for (; index < size && hashes[index] == hash; index++) {
            Object other = array[index << 1];
            if (key == other || key != null && key.equals(other)) return index;
        }
        return ~index;
    }

    public final boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    /**
     * A present key gets the new value; else the entry is inserted at its hash's place.
     */
    public final void put(Object key, Object value) {
        int index = indexOf(key);
        if (index >= 0) {
            array[(index << 1) + 1] = value;
            return;
        }
        index = ~index;
        if (size == hashes.length) {
            hashes = Arrays.copyOf(hashes, size * 2 + 4);
            array = Arrays.copyOf(array, (size * 2 + 4) << 1);
        }
        System.arraycopy(hashes, index, hashes, index + 1, size - index);
        System.arraycopy(array, index << 1, array, (index + 1) << 1, (size - index) << 1);
        hashes[index] = key == null ? 0 : key.hashCode();
        array[index << 1] = key;
        array[(index << 1) + 1] = value;
        size++;
    }

    public final void remove(Object key) {
        int index = indexOf(key);
        if (index >= 0) storage.removeAt(index);
    }

    public final void clear() {
        hashes = new int[0];
        array = new Object[0];
        size = 0;
    }

    public final Set keySet() {
        return new MapCollectionView(storage, (byte) 1);
    }

    public final Set entrySet() {
        return new MapCollectionView(storage, (byte) 0);
    }
}
