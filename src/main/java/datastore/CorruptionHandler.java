package datastore;

import androidx.datastore.core.CorruptionException;

import l2.d_2;

/**
 * Called with the {@link CorruptionException} raised while reading stored data.
 */
public interface CorruptionHandler {

    /**
     * @param ex the corruption exception thrown by the serializer
     * @return the data to use in place of the corrupt data
     */
    Object handle(CorruptionException ex, d_2 continuation);
}
