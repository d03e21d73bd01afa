package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;

/**
 * A value set once, for which get() waits. Every change of state goes through ATOMIC_HELPER.
 */
public final class Waiter {
    // Field updaters where they can be made, else the locks of EmptyAtomicHelper.
    public static final AtomicHelper ATOMIC_HELPER;

    static {
        AtomicHelper helper;
        try {
            helper = new FieldUpdaterHelper(
                    AtomicReferenceFieldUpdater.newUpdater(Node.class, Thread.class, "thread"),
                    AtomicReferenceFieldUpdater.newUpdater(Node.class, Node.class, "next"),
                    AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Node.class, "waiters"),
                    AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Listener.class, "listeners"),
                    AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Object.class, "value"));
        } catch (RuntimeException | Error e) {
            helper = new EmptyAtomicHelper();
        }
        ATOMIC_HELPER = helper;
    }

    public volatile Object value;
    public volatile Listener listeners;
    public volatile Node waiters;

    /**
     * True for the first set only. It then marks the listeners NONE and unparks every waiting thread.
     */
    public boolean set(Object value) {
        if (!ATOMIC_HELPER.casValue(this, null, value)) return false;
        ATOMIC_HELPER.casListeners(this, listeners);
        Node head;
        do {
            head = waiters;
        } while (!ATOMIC_HELPER.casWaiters(this, head, null));
        for (Node node = head; node != null; node = node.next) LockSupport.unpark(node.thread);
        return true;
    }

    /**
     * The value, parking until it is set. The node is pushed before the value is read again, so a
     * set() in between either sees the node or is seen.
     */
    public Object get() {
        Object value = this.value;
        if (value != null) return value;
        Node node = new Node();
        ATOMIC_HELPER.putThread(node, Thread.currentThread());
        Node head;
        do {
            head = waiters;
            ATOMIC_HELPER.putNext(node, head);
        } while (!ATOMIC_HELPER.casWaiters(this, head, node));
        while ((value = this.value) == null) LockSupport.park(this);
        return value;
    }
}
