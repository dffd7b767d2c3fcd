// Stand-in: obfuscated name of kotlinx.coroutines.flow.Flow; is the real type.
package G2;

import kotlinx.coroutines.flow.Flow;

public interface b_2<T> extends Flow<T> {
}
