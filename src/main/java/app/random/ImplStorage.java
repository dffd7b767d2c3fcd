package app.random;

import java.util.Random;

/**
 * Holds one {@link Random} per thread, made on the thread's first call.
 */
final class ImplStorage extends ThreadLocal<Random> {

    @Override
    protected Random initialValue() {
        return new Random();
    }
}
