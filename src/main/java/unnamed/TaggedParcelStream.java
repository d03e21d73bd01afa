package unnamed;

/**
 * A tagged Parcel stream; child streams share their parent's tag, name and node maps.
 */
public abstract class TaggedParcelStream {
    public TaggedParcelStream(IndexedHashMap tags, IndexedHashMap names, IndexedHashMap nodes) {
        this.tags = tags;
        this.names = names;
        this.nodes = nodes;
    }

    public final IndexedHashMap tags;
    public final IndexedHashMap names;
    public final IndexedHashMap nodes;

    public abstract TaggedParcelStream child();

    public abstract boolean findKey(int key);

    public abstract void beginTag(int tag);
}
