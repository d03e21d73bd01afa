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

    public boolean casValue(Waiter waiter, Object object, Object object2) {
        synchronized (waiter) {
            if (waiter.value != object) return false;
            waiter.value = object2;
            return true;
        }
    }

    public boolean casWaiters(Waiter waiter, Node node, Node node2) {
        synchronized (waiter) {
            if (waiter.waiters != node) return false;
            waiter.waiters = node2;
            return true;
        }
    }

    public void putNext(Node node, Node node2) {
        node.next = node2;
    }

    public void putThread(Node node, Thread thread) {
        node.thread = thread;
    }
}
