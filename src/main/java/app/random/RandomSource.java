/*
 * Abstract int source with nextInt and bounded nextInt, plus a shared Default instance that
 * forwards each call to a platform implementation fixed when the class loads.
 */
package app.random;

import java.io.Serializable;

import internal.DefaultConstructorMarker;

/**
 * An abstract source of random int values.
 */
public abstract class RandomSource {
    public static final Default DEFAULT = new Default(null);

    /**
     * Resolved once during class initialization; every Default call goes through it.
     */
    private static final RandomSource defaultImplementation = platform.PlatformImplementations.IMPLEMENTATIONS.defaultPlatformRandom();

    public static final RandomSource getDefaultImpl() {
        return defaultImplementation;
    }

    public static final class Default extends RandomSource implements Serializable {

        /**
         * The marker argument is ignored; DEFAULT is built through this constructor with null.
         */
        public Default(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int nextInt() {
            // No state is kept in Default itself, so every call goes to the same shared source.
            return getDefaultImpl().nextInt();
        }

        @Override
        public int nextInt(int until) {
            return getDefaultImpl().nextInt(until);
        }

        private Default() {
        }
    }

    public abstract int nextInt();

    public abstract int nextInt(int until);

}
