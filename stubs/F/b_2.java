// Stand-in: obfuscated name of androidx.datastore.core.handlers.ReplaceFileCorruptionHandler, typed as the
// tree's datastore.CorruptionHandler; calls the real handler.
package F;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;

import java.io.IOException;

import datastore.CorruptionHandler;
import kotlin.jvm.functions.Function1;
import l2.d_2;

public final class b_2 implements CorruptionHandler {

    private final ReplaceFileCorruptionHandler<Object> handler;

    public b_2(Function1<? super CorruptionException, ?> produceNewData) {
        handler = new ReplaceFileCorruptionHandler<>(produceNewData);
    }

    @Override
    public Object handle(CorruptionException ex, d_2 continuation) {
        try {
            return handler.handleCorruption(ex, continuation);
        } catch (IOException e) {
            // rethrown as is, as the Kotlin original does (the interface declares no checked exception)
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
