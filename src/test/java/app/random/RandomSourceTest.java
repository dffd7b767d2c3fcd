/*
 * Checks that RandomSource.DEFAULT draws within its bound and that DefaultRandom gives each thread
 * its own Random.
 */
package app.random;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class RandomSourceTest {

    @Test
    public void defaultDrawsBoundedValues() {
        Set<Integer> seen = new HashSet<>();
        // All 500 draws of nextInt(5) must lie in 0 to 4. More than one distinct value rules out a
        // source that always returns the same number.
        for (int i = 0; i < 500; i++) {
            int value = RandomSource.DEFAULT.nextInt(5);
            assertTrue(value >= 0 && value < 5);
            seen.add(value);
        }
        assertTrue(seen.size() > 1);
    }

    @Test
    public void defaultRandomKeepsOneRandomPerThread() throws Exception {
        DefaultRandom random = new DefaultRandom();
        Random here = random.getImpl();
        AtomicReference<Random> there = new AtomicReference<>();
        Thread thread = new Thread(() -> there.set(random.getImpl()));
        thread.start();
        // join makes the other thread's write to there visible before it is read.
        thread.join();

        // The same thread gets the same instance each time, and another thread gets a different
        // one.
        assertSame(here, random.getImpl());
        assertNotSame(here, there.get());
    }
}
