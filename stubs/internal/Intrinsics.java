// Stand-in: obfuscated name of kotlin.jvm.internal.Intrinsics (the callers' import); calls the real one.
package internal;

public final class Intrinsics {

    private Intrinsics() {
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
