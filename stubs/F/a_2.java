// Stand-in: obfuscated name of androidx.datastore.core.handlers.NoOpCorruptionHandler, typed as the tree's
// datastore.CorruptionHandler; calls the real handler, which rethrows the corruption.
package F;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.handlers.NoOpCorruptionHandler;

import datastore.CorruptionHandler;
import l2.d_2;

public final class a_2 implements CorruptionHandler {

    private final NoOpCorruptionHandler<Object> handler = new NoOpCorruptionHandler<>();

    @Override
    public Object handle(CorruptionException ex, d_2 continuation) {
        try {
            return handler.handleCorruption(ex, continuation);
        } catch (CorruptionException e) {
            // rethrown as is, as the Kotlin original does (the interface declares no checked exception)
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
