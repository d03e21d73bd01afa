/*
 * Writes and reads tagged, length-prefixed fields inside a window [start, end) of an Android
 * Parcel. Each field starts with a two-int header, length then tag. beginTag writes a header with
 * length 0 and back-patches the previous field's length, using start offsets kept per tag. findKey
 * walks headers from the current position, jumping by each stored length. child() opens a nested
 * stream at the parcel's current position with a two-space deeper prefix, sharing the tags, names
 * and nodes maps.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class TaggedParcelWriter extends TaggedParcelStream {
    public final Parcel parcel;
    public final int start;
    public final int end;
    public int position;
    public final String prefix;
    public final SparseIntArray offsets = new SparseIntArray();
    public int openTag = -1;
    public int readKey = -1;

    public TaggedParcelWriter(Parcel parcel) {
        // The top-level window runs from the parcel's current position to its data size.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new IndexedHashMap(), new IndexedHashMap(), new IndexedHashMap());
    }

    @Override
    public final TaggedParcelWriter child() {
        // If nothing has been consumed yet, the child inherits the parent's end; otherwise it ends
        // at the parent's current position.
        int childEnd = position == start ? end : position;
        return new TaggedParcelWriter(parcel, parcel.dataPosition(), childEnd, prefix + "  ", tags, names, nodes);
    }

    @Override
    public final boolean findKey(int key) {
        // Skips forward through length-prefixed fields until the requested key is reached
        while (true) {
            if (position >= end) {
                // At the end of the window, success depends only on whether the last header read
                // carried the key.
                return readKey == key;
            }
            if (readKey == key) {
                break;
            }
            // Keys are compared as decimal strings, so a header sorting after the target ends the
            // search. For example, readKey 9 stops a search for 10 because "9" sorts after "10".
            // The initial readKey -1 gives "-1", which sorts before any digit, so the first header
            // is always read.
            if (String.valueOf(readKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            parcel.setDataPosition(position);
            int length = parcel.readInt();
            this.readKey = parcel.readInt();
            // The stored length is measured from the header's first byte, so adding it to position
            // lands on the next header.
            this.position += length;
        }
        return true;
    }

    @Override
    public final void beginTag(int tag) {
        int ot = openTag;
        SparseIntArray offsets = this.offsets;
        Parcel p = parcel;
        // Writes the length of the previously opened field into its header
        if (ot >= 0) {
            // These locals shadow the window fields and hold the open field's header offset and
            // the current write position. A header at 100 with the position now at 140 gets length
            // 40 written back.
            int start = offsets.get(ot);
            int end = p.dataPosition();
            p.setDataPosition(start);
            p.writeInt(end - start);
            p.setDataPosition(end);
        }
        openTag = tag;
        // The offset is keyed by tag, so reopening the same tag overwrites its earlier offset.
        offsets.put(tag, p.dataPosition());
        p.writeInt(0);
        p.writeInt(tag);
    }

    public TaggedParcelWriter(Parcel parcel, int start, int end, String prefix, IndexedHashMap tags, IndexedHashMap names, IndexedHashMap nodes) {
        super(tags, names, nodes);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }
}
