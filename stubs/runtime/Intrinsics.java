// Stand-in: obfuscated name of kotlin.jvm.internal.Intrinsics (the callers' import); calls the real one.
package runtime;

public final class Intrinsics {

    private Intrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
