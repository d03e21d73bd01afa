package unnamed;

import java.lang.reflect.Array;
import java.util.Set;

/**
 * Reads and removes the entries of an IndexedHashMap by index, for its views and iterators.
 */
public final class MapStorage {
    public MapStorage(IndexedHashMap hashMap) {
        this.hashMap = hashMap;
    }

    public final IndexedHashMap hashMap;

    /**
     * Offset 0 gives the key at index, 1 its value.
     */
    public final Object elementAt(int index, int offset) {
        return hashMap.array[(index << 1) + offset];
    }

    /**
     * Removes the entry at index. Later entries shift down one, so index then holds the next.
     */
    public final void removeAt(int index) {
        IndexedHashMap map = hashMap;
        int moved = map.size - index - 1;
        System.arraycopy(map.hashes, index + 1, map.hashes, index, moved);
        System.arraycopy(map.array, (index + 1) << 1, map.array, index << 1, moved << 1);
        map.size--;
        map.array[map.size << 1] = null;
        map.array[(map.size << 1) + 1] = null;
    }

    /**
     * Collection.toArray(T[]) over the keys (offset 0) or values (1): fills array when it is large
     * enough, with null after the last, else fills a new array of its type.
     */
    public final Object[] toArrayInto(Object[] array, int offset) {
        int count = hashMap.size;
        if (array.length < count) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
        }
        for (int index = 0; index < count; index++) {
            array[index] = elementAt(index, offset);
        }
        if (array.length > count) array[count] = null;
        return array;
    }

    /**
     * Set.equals: the object is a set of the same size, all of whose elements this set contains.
     */
    public static boolean setEquals(Set set, Object object) {
        if (set == object) return true;
        if (!(object instanceof Set)) return false;
        Set other = (Set) object;
        try {
            return set.size() == other.size() && set.containsAll(other);
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }
}
