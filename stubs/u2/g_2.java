// Stand-in: obfuscated name of kotlin.jvm.internal.DefaultConstructorMarker (a marker type, never instantiated).
package u2;

public final class g_2 {

    private g_2() {
    }
}
