/*
 * Live Set view over a MapStorage that presents entries in mode 0 and keys in any other mode.
 * Reads go through map.elementAt(index, 0 for key or 1 for value) and map.hashMap's size and
 * indexOf. Writes go directly to map.hashMap or map.removeAt, so changes show in both directions.
 * The entry view is read-only apart from addAll and clear. The key view supports removal but not
 * adding.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MapCollectionView implements Set {
    public MapCollectionView(MapStorage map, byte mode) {
        this.mode = mode;
        this.map = map;
    }

    // Mode 0 views the map's entries, any other mode its keys
    public final byte mode;
    public final MapStorage map;

    @Override
    public final boolean add(Object object) {
        switch (mode) {
            default:
                throw new UnsupportedOperationException();
            case 0:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        switch (mode) {
            default:
                throw new UnsupportedOperationException();
            case 0:
                // Every element must be a Map.Entry, or the cast throws ClassCastException.
                IndexedHashMap hashMap = map.hashMap;
                int before = hashMap.size;
                Iterator iterator = collection.iterator();
                while (iterator.hasNext()) {
                    Map.Entry e = (Map.Entry) iterator.next();
                    hashMap.put(e.getKey(), e.getValue());
                }
                // Success is judged by size change alone, so entries that only replace values of
                // existing keys return false, e.g. putting ("a", 2) over ("a", 1).
                return before != hashMap.size;
        }
    }

    @Override
    public final void clear() {
        switch (mode) {
            default:
                map.hashMap.clear();
                return;
            case 0:
                map.hashMap.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object object) {
        switch (mode) {
            default:
                // indexOf gives a non-negative position for a present key and a negative value
                // otherwise.
                return map.hashMap.indexOf(object) >= 0;
            case 0:
                // Non-entries are never contained. An entry matches when its key is present and
                // the stored value equals its value, with null matching only null.
                if (object instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) object;
                    int index = map.hashMap.indexOf(entry.getKey());
                    if (index >= 0) {
                        Object value = map.elementAt(index, 1);
                        Object other = entry.getValue();
                        return value == other || value != null && value.equals(other);
                    }
                }
                return false;
        }
    }

    @Override
    public final boolean containsAll(Collection collection) {
        switch (mode) {
            default:
                {
                    IndexedHashMap hashMap = map.hashMap;
                    Iterator iterator = collection.iterator();
                    while (iterator.hasNext()) {
                        // Key mode checks membership with containsKey, while entry mode reuses
                        // contains so each element must match on both key and value.
                        if (!hashMap.containsKey(iterator.next())) {
                            return false;
                        }
                    }
                    return true;
                }
            case 0:
                {
                    Iterator iterator = collection.iterator();
                    while (iterator.hasNext()) {
                        if (!contains(iterator.next())) {
                            return false;
                        }
                    }
                    return true;
                }
        }
    }

    @Override
    public final boolean equals(Object object) {
        switch (mode) {
            default:
                return MapStorage.setEquals(this, object);
            case 0:
                return MapStorage.setEquals(this, object);
        }
    }

    @Override
    public final int hashCode() {
        switch (mode) {
            default:
                {
                    int acc = 0;
                    // Sums key hashes with null counted as 0, the sum-of-elements rule
                    // Set.hashCode requires; e.g. keys hashing to 3 and 4 give 7.
                    for (int index = map.hashMap.size - 1; index >= 0; index--) {
                        Object key = map.elementAt(index, 0);
                        acc += key == null ? 0 : key.hashCode();
                    }
                    return acc;
                }
            case 0:
                {
                    int acc = 0;
                    for (int index = map.hashMap.size - 1; index >= 0; index--) {
                        Object key = map.elementAt(index, 0);
                        Object value = map.elementAt(index, 1);
                        // Each entry contributes key hash XOR value hash, as Map.Entry.hashCode
                        // defines, so key hash 5 and value hash 3 add 6.
                        acc += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
                    }
                    return acc;
                }
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (mode) {
            default:
                return map.hashMap.size == 0;
            case 0:
                return map.hashMap.size == 0;
        }
    }

    @Override
    public final Iterator iterator() {
        switch (mode) {
            default:
                // Variant 0 makes IndexedEntryIterator return keys; entries use EntryIterator
                // instead.
                return new IndexedEntryIterator(map, 0);
            case 0:
                return new EntryIterator(map);
        }
    }

    @Override
    public final boolean remove(Object object) {
        switch (mode) {
            default:
                {
                    int idx = map.hashMap.indexOf(object);
                    if (idx >= 0) {
                        // Removal is by position found through indexOf, so absent keys leave the
                        // map untouched and return false.
                        map.removeAt(idx);
                        return true;
                    }
                    return false;
                }
            case 0:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean removeAll(Collection collection) {
        switch (mode) {
            default:
                {
                    IndexedHashMap hashMap = map.hashMap;
                    int before = hashMap.size;
                    for (Object key : collection) {
                        hashMap.remove(key);
                    }
                    // Keys that are absent or repeated in the collection do not change the size,
                    // so they do not count toward the result.
                    return before != hashMap.size;
                }
            case 0:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        switch (mode) {
            default:
                {
                    IndexedHashMap hashMap = map.hashMap;
                    int before = hashMap.size;
                    // Relies on keySet() returning a MapCollectionView. Removing through its
                    // iterator steps the index back, so no key is skipped after a deletion.
                    Iterator iterator = ((MapCollectionView) hashMap.keySet()).iterator();
                    while (iterator.hasNext()) {
                        if (!collection.contains(iterator.next())) {
                            iterator.remove();
                        }
                    }
                    return before != hashMap.size;
                }
            case 0:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final int size() {
        switch (mode) {
            default:
                return map.hashMap.size;
            case 0:
                return map.hashMap.size;
        }
    }

    @Override
    public final Object[] toArray() {
        switch (mode) {
            default:
                {
                    int count = map.hashMap.size;
                    Object[] result = new Object[count];
                    for (int index = 0; index < count; index++) {
                        // Keys are copied in storage index order.
                        result[index] = map.elementAt(index, 0);
                    }
                    return result;
                }
            case 0:
                // Entry arrays are not supported in either toArray form.
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final Object[] toArray(Object[] array) {
        switch (mode) {
            default:
                // Argument 0 asks toArrayInto for keys.
                return map.toArrayInto(array, 0);
            case 0:
                throw new UnsupportedOperationException();
        }
    }
}
