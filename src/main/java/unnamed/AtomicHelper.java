package unnamed;

/**
 * Compare-and-set and ordered stores on a Waiter and its Nodes. Each compare-and-set holds the
 * waiter's lock, so it changes the field only while it still holds the expected value.
 */
public class AtomicHelper {
    public boolean casListeners(Waiter waiter, Listener listener) {
        synchronized (waiter) {
            if (waiter.listeners != listener) return false;
            waiter.listeners = Listener.NONE;
            return true;
        }
    }

    public boolean casValue(Waiter waiter, Object expected, Object update) {
        synchronized (waiter) {
            if (waiter.value != expected) return false;
            waiter.value = update;
            return true;
        }
    }

    public boolean casWaiters(Waiter waiter, Node expected, Node update) {
        synchronized (waiter) {
            if (waiter.waiters != expected) return false;
            waiter.waiters = update;
            return true;
        }
    }

    public void putNext(Node node, Node next) {
        node.next = next;
    }

    public void putThread(Node node, Thread thread) {
        node.thread = thread;
    }
}
