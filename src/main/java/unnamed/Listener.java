package unnamed;

/**
 * NONE marks a Waiter whose value is set, so its listeners are done.
 */
public final class Listener {
    public static final Listener NONE = new Listener();
}
