// Stand-in: obfuscated name of kotlin.collections.CollectionsKt; b(..) is listOf(element) and calls the real one.
package j2;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class l_2 {

    private l_2() {
    }

    public static <T> List<T> b(T element) {
        return CollectionsKt.listOf(element);
    }
}
