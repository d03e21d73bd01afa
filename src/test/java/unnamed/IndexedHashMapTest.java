/*
 * Tests IndexedHashMap through its key and entry set views. The checks cover reads, removals and
 * iterator removals passing through to the map, set equality and hash codes that match java.util
 * sets, and writes the views refuse with UnsupportedOperationException. Helpers build a map from
 * alternating keys and values and drain an iterator into a list.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class IndexedHashMapTest {
    /**
     * Arguments alternate key, value; a repeated key keeps its place and takes the later value
     * through put.
     */
    static IndexedHashMap map(Object... keysAndValues) {
        IndexedHashMap map = new IndexedHashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Collects only what the iterator has left, so after some next() calls it counts the rest.
     */
    static List list(Iterator iterator) {
        ArrayList list = new ArrayList();
        iterator.forEachRemaining(list::add);
        return list;
    }

    @Test
    public void viewsReadAndWriteThroughTheMap() {
        // The first three keys share a hash code; new String defeats interning.
        IndexedHashMap map = map("AaAa", 1, "AaBB", 2, "BBAa", 3, "zzzz", 4, null, 5);
        Set keys = map.keySet();
        Set entries = map.entrySet();
        assertEquals(5, keys.size());
        // new String makes equality, not identity, decide the match; the null key is found under
        // hash 0.
        assertTrue(keys.contains(new String("AaAa")) && keys.contains(new String("BBAa")) && keys.contains(null));
        // An entry matches when an equal key maps to an equal value.
        assertTrue(entries.contains(new SimpleEntry(new String("AaBB"), 2)));
        assertTrue(keys.remove("AaAa"));
        assertFalse(map.containsKey("AaAa"));
        assertEquals(new HashSet(Arrays.asList("AaBB", "BBAa", "zzzz", null)), new HashSet(list(keys.iterator())));
        // Both views read the same storage, so clearing the entries empties the key view too.
        entries.clear();
        assertTrue(keys.isEmpty());
    }

    @Test
    public void entryContainsNeedsTheKeyAndAnEqualValue() {
        Set entries = map("n", null, "a", 1).entrySet();
        // A null value is matched by a null value only; 0 does not stand for it.
        assertTrue(entries.contains(new SimpleEntry("n", null)));
        assertFalse(entries.contains(new SimpleEntry("n", 0)));
        assertFalse(entries.contains(new SimpleEntry("a", 2)));
        assertFalse(entries.contains(new SimpleEntry("z", null)));
        // An object that is not an entry is never contained.
        assertFalse(entries.contains("a"));
        assertTrue(entries.containsAll(Arrays.asList(new SimpleEntry("a", 1))));
    }

    @Test
    public void addAllOfEntriesReportsGrowthOnly() {
        IndexedHashMap map = map("a", 1);
        // Adding an entry for a present key replaces its value but returns false, since the size
        // did not grow.
        assertFalse(map.entrySet().addAll(Arrays.asList(new SimpleEntry("a", 2))));
        assertTrue(map.entrySet().contains(new SimpleEntry("a", 2)));
        assertTrue(map.entrySet().addAll(Arrays.asList(new SimpleEntry("b", 3))));
        assertEquals(2, map.size);
    }

    @Test
    public void keyRemovalsReportWhetherTheMapChanged() {
        Set keys = map("a", 1, "b", 2, "c", 3, "d", 4).keySet();
        assertFalse(keys.remove("z"));
        // True as soon as one key, here "a", was removed; "z" alone changes nothing.
        assertTrue(keys.removeAll(Arrays.asList("a", "z")));
        assertFalse(keys.removeAll(Arrays.asList("z")));
        // Drops "c" the first time; the second call finds nothing to drop.
        assertTrue(keys.retainAll(Arrays.asList("b", "d")));
        assertFalse(keys.retainAll(Arrays.asList("b", "d")));
        assertTrue(keys.containsAll(Arrays.asList("b", "d")));
        assertEquals(2, keys.size());
    }

    @Test
    public void iteratorsRemoveAndMoveOn() {
        IndexedHashMap map = map("a", 1, "b", 2, "c", 3);
        Iterator keys = map.keySet().iterator();
        keys.next();
        keys.remove();
        // A second remove without a next between them breaks the Iterator contract.
        assertThrows(IllegalStateException.class, keys::remove);
        assertEquals(2, list(keys).size());
        Iterator entries = map.entrySet().iterator();
        // Order follows key hash: "a", "b", "c" hash to 97, 98, 99. So the key iterator removed
        // "a" and this one removes "b".
        Object first = ((java.util.Map.Entry) entries.next()).getKey();
        entries.remove();
        assertEquals(1, list(entries).size());
        assertFalse(map.containsKey(first));
        assertEquals(1, map.size);
    }

    @Test
    public void keyArraysFollowTheCollectionContract() {
        Set keys = map("a", 1, "b", 2).keySet();
        assertEquals(new HashSet(Arrays.asList("a", "b")), new HashSet(Arrays.asList(keys.toArray())));
        // The empty String[0] is too small, so a new String[2] of the same component type comes
        // back.
        Object[] typed = keys.toArray(new String[0]);
        assertEquals(String[].class, typed.getClass());
        assertEquals(2, typed.length);
        String[] large = {"x", "x", "x", "x"};
        // A four-slot array is filled in place: keys in slots 0 and 1, null in slot 2, and slot 3
        // left as "x".
        assertSame(large, keys.toArray(large));
        assertNull(large[2]);
        assertEquals("x", large[3]);
    }

    @Test
    public void equalsAndHashCodeMatchJavaSets() {
        // A null key and a null value check that hashing and equality handle null on both sides.
        IndexedHashMap map = map("a", 1, null, 2, "b", null);
        HashMap same = new HashMap();
        same.put("a", 1);
        same.put(null, 2);
        same.put("b", null);
        assertEquals(map.keySet(), same.keySet());
        assertEquals(same.keySet(), map.keySet());
        assertEquals(same.keySet().hashCode(), map.keySet().hashCode());
        assertEquals(map.entrySet(), same.entrySet());
        assertEquals(same.entrySet(), map.entrySet());
        assertEquals(same.entrySet().hashCode(), map.entrySet().hashCode());
        // Sizes differ, 3 against 2, so equality fails before any element is compared.
        assertNotEquals(map.keySet(), new HashSet(Arrays.asList("a", "b")));
    }

    @Test
    public void unsupportedWritesAreRefused() {
        Set keys = map("a", 1).keySet();
        Set entries = map("a", 1).entrySet();
        // The list is empty, so the refusal does not depend on what is passed.
        List none = Arrays.asList();
        assertThrows(UnsupportedOperationException.class, () -> keys.add("b"));
        assertThrows(UnsupportedOperationException.class, () -> keys.addAll(none));
        assertThrows(UnsupportedOperationException.class, () -> entries.add(new SimpleEntry("b", 1)));
        assertThrows(UnsupportedOperationException.class, () -> entries.remove(new SimpleEntry("a", 1)));
        assertThrows(UnsupportedOperationException.class, () -> entries.removeAll(none));
        assertThrows(UnsupportedOperationException.class, () -> entries.retainAll(none));
        assertThrows(UnsupportedOperationException.class, () -> entries.toArray());
        assertThrows(UnsupportedOperationException.class, () -> entries.toArray(new Object[0]));
    }
}
