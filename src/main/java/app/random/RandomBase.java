package app.random;

import java.util.Random;

/**
 * A {@link RandomSource} that draws every value from the {@link Random} given by {@link #getImpl()}.
 */
public abstract class RandomBase extends RandomSource {

    public abstract Random getImpl();

    @Override
    public int nextInt() {
        return getImpl().nextInt();
    }

    @Override
    public int nextInt(int until) {
        return getImpl().nextInt(until);
    }
}
