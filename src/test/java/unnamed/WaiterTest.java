/*
 * Tests a Waiter whose get blocks until set supplies a value, and the compare-and-set helpers it
 * changes its fields through. Two threads wait in get before one set must wake both; then the same
 * field checks run on an EmptyAtomicHelper and on the Waiter's FieldUpdaterHelper.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WaiterTest {
    @Test
    public void setWakesEveryWaitingGet() throws Exception {
        Waiter waiter = new Waiter();
        Object[] got = new Object[2];
        Thread[] threads = new Thread[2];
        for (int i = 0; i < 2; i++) {
            // Lambdas capture only effectively final locals, hence the copy of i.
            int n = i;
            threads[i] = new Thread(() -> got[n] = waiter.get());
            threads[i].start();
        }
        while (waiter.waiters == null || waiter.waiters.next == null) Thread.sleep(1);
        assertTrue(waiter.set("v"));
        for (Thread thread : threads) thread.join(5000);
        assertArrayEquals(new Object[] {"v", "v"}, got);
        assertFalse(waiter.set("w"));
        assertEquals("v", waiter.get());
        assertSame(Listener.NONE, waiter.listeners);
    }

    @Test
    public void bothHelpersChangeAFieldOnlyFromItsExpectedValue() {
        assertTrue(Waiter.ATOMIC_HELPER instanceof FieldUpdaterHelper);
        for (AtomicHelper helper : new AtomicHelper[] {new EmptyAtomicHelper(), Waiter.ATOMIC_HELPER}) {
            Waiter waiter = new Waiter();
            Node node = new Node();
            Node other = new Node();
            // Each cas succeeds only from the expected value: null here, so "stale" or other
            // leaves the field as it was.
            assertFalse(helper.casValue(waiter, "stale", "x"));
            assertNull(waiter.value);
            assertTrue(helper.casValue(waiter, null, "x"));
            assertEquals("x", waiter.value);
            assertFalse(helper.casWaiters(waiter, other, node));
            assertNull(waiter.waiters);
            assertTrue(helper.casWaiters(waiter, null, node));
            assertSame(node, waiter.waiters);
            assertFalse(helper.casListeners(waiter, Listener.NONE));
            assertNull(waiter.listeners);
            assertTrue(helper.casListeners(waiter, null));
            assertSame(Listener.NONE, waiter.listeners);
            helper.putNext(node, other);
            assertSame(other, node.next);
            helper.putThread(node, Thread.currentThread());
            assertSame(Thread.currentThread(), node.thread);
        }
    }
}
