/*
 * Counts successes and failures in two AtomicIntegers, so threads can record events without
 * locking; reset sets both back to zero.
 */
package app.installation;

import java.util.concurrent.atomic.AtomicInteger;

public final class EventCounter {
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();

    public void recordSuccess() {
        this.successes.getAndIncrement();
    }

    public void recordFailure() {
        this.failures.getAndIncrement();
    }

    public void reset() {
        this.successes.set(0);
        this.failures.set(0);
    }
}
