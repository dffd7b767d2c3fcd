// Stand-in: obfuscated name of kotlin.internal.PlatformImplementations, typed for the tree's app.random
// (the real defaultPlatformRandom() returns kotlin.random.Random); hands out the tree's per-thread DefaultRandom.
package platform;

import app.random.DefaultRandom;
import app.random.RandomSource;

public class PlatformImplementations {

    public static final PlatformImplementations IMPLEMENTATIONS = new PlatformImplementations();

    public RandomSource defaultPlatformRandom() {
        return new DefaultRandom();
    }
}
