/*
 * Carries out AtomicHelper's compare-and-set and lazy-write operations on Waiter and Node fields
 * through the five AtomicReferenceFieldUpdater instances supplied by the caller. Each cas method
 * loops, retrying while the field still holds the expected value. It returns false only after
 * another thread has actually changed the field, so a failed attempt that leaves the value
 * unchanged is retried.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class FieldUpdaterHelper extends AtomicHelper {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public FieldUpdaterHelper(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater listenersUpdater, AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final boolean casListeners(Waiter waiter, Listener listener) {
        do {
            // Unlike the other two cas methods, this one has no caller-supplied update: the field
            // changes from the given listener to the Listener.NONE marker.
            if (listenersUpdater.compareAndSet(waiter, listener, Listener.NONE)) {
                return true;
            }
        } while (listenersUpdater.get(waiter) == listener);
        return false;
    }

    @Override
    public final boolean casValue(Waiter waiter, Object expected, Object update) {
        do {
            if (valueUpdater.compareAndSet(waiter, expected, update)) {
                return true;
            }
        } while (valueUpdater.get(waiter) == expected);
        return false;
    }

    @Override
    public final boolean casWaiters(Waiter waiter, Node expected, Node update) {
        do {
            if (waitersUpdater.compareAndSet(waiter, expected, update)) {
                return true;
            }
        } while (waitersUpdater.get(waiter) == expected);
        return false;
    }

    @Override
    public final void putNext(Node node, Node next) {
        // lazySet orders this write after earlier writes but may delay its visibility to other
        // threads, so a later volatile write or CAS is what publishes it.
        nextUpdater.lazySet(node, next);
    }

    @Override
    public final void putThread(Node node, Thread thread) {
        threadUpdater.lazySet(node, thread);
    }
}
