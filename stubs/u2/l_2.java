// Stand-in: obfuscated name of kotlin.jvm.internal.Intrinsics; e(..) is checkNotNullParameter and calls the real one.
package u2;

import kotlin.jvm.internal.Intrinsics;

public final class l_2 {

    private l_2() {
    }

    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
