/*
 * Checks under Robolectric that fields written after beginTag markers can be found again by key:
 * written() fills and rewinds one parcel, and each test reads it through a fresh
 * TaggedParcelWriter.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaggedParcelWriterTest {
    // Keys in decimal-string order: "1" < "10" < "2"; tag 99 closes field 2.
    static Parcel written() {
        Parcel parcel = Parcel.obtain();
        TaggedParcelWriter writer = new TaggedParcelWriter(parcel);
        writer.beginTag(1);
        parcel.writeInt(42);
        writer.beginTag(10);
        parcel.writeString("ten");
        writer.beginTag(2);
        parcel.writeInt(2);
        writer.beginTag(99);
        // Rewinding is needed because each reader starts at the parcel's current data position.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void fieldsAreFoundAgainByKey() {
        Parcel parcel = written();
        TaggedParcelWriter reader = new TaggedParcelWriter(parcel);
        // The parcel opens with the int 12, which must be read before the first findKey.
        assertEquals(12, parcel.readInt());
        assertTrue(reader.findKey(1));
        assertEquals(42, parcel.readInt());
        assertTrue(reader.findKey(10));
        assertEquals("ten", parcel.readString());
        assertTrue(reader.findKey(2));
        assertEquals(2, parcel.readInt());
    }

    @Test
    public void searchStopsOnceTheStringOrderPassesTheKey() {
        TaggedParcelWriter reader = new TaggedParcelWriter(written());
        // As a string "9" sorts after "2" but before "99", so the search stops at tag 99 and
        // leaves it in readKey.
        assertFalse(reader.findKey(9));
        assertEquals(99, reader.readKey);
    }

    @Test
    public void childEndsAtTheParentsEndOrPosition() {
        Parcel parcel = written();
        TaggedParcelWriter reader = new TaggedParcelWriter(parcel);
        // With no key found the child keeps the parent's end; after findKey(1) it spans 8 to 12.
        assertEquals(reader.end, reader.child().end);
        reader.findKey(1);
        TaggedParcelWriter child = reader.child();
        assertEquals(12, child.end);
        assertEquals(8, child.start);
        assertEquals("    ", child.child().prefix);
        assertSame(reader.tags, child.tags);
    }
}
