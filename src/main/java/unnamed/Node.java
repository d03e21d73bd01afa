package unnamed;

/**
 * One thread waiting in Waiter.get(), linked to the next one.
 */
public final class Node {
    public volatile Thread thread;
    public volatile Node next;
}
