// Stand-in: obfuscated name of kotlin.jvm.functions.Function0; is the real type.
package t2;

import kotlin.jvm.functions.Function0;

public interface a_2<R> extends Function0<R> {
}
