/*
 * Stand-in for the platform's distributed lock: an in-memory lock per key, held by one thread
 * (which may take it again). Jobs run in the caller's thread here, so it never waits.
 */
package kd.bos.dlock;

import java.util.HashMap;
import java.util.Map;

public class DLock implements AutoCloseable {

    private static final Map<String, Thread> OWNERS = new HashMap<>(16);
    private final String key;
    private boolean held;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public boolean tryLock(long waitMillis) {
        synchronized (OWNERS) {
            Thread owner = OWNERS.putIfAbsent(key, Thread.currentThread());
            held = held || owner == null;
            return owner == null || owner == Thread.currentThread();
        }
    }

    public void unlock() {
        synchronized (OWNERS) {
            if (held) {
                OWNERS.remove(key);
                held = false;
            }
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
