// Stand-in: obfuscated name of kotlin.coroutines.Continuation; is the real type.
package l2;

import kotlin.coroutines.Continuation;

public interface d_2<T> extends Continuation<T> {
}
