// Stand-in: obfuscated name of kotlinx.coroutines.CoroutineScope; is the real type.
package D2;

import kotlinx.coroutines.CoroutineScope;

public interface H_2 extends CoroutineScope {
}
