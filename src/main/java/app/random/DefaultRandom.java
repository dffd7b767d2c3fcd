package app.random;

import java.util.Random;

import internal.Intrinsics;

/**
 * Returns the {@link Random} held by its {@link ImplStorage}.
 */
public final class DefaultRandom extends RandomBase {

    private final ImplStorage implStorage = new ImplStorage();

    @Override
    public Random getImpl() {
        // Each call asks implStorage again. This object caches nothing.
        Object random = implStorage.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return (Random) random;
    }


}
