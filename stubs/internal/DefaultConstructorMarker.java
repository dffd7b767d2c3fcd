// Stand-in: obfuscated name of kotlin.jvm.internal.DefaultConstructorMarker (a marker type, never instantiated).
package internal;

public final class DefaultConstructorMarker {

    private DefaultConstructorMarker() {
    }
}
