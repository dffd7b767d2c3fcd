package datastore;

import androidx.datastore.core.CorruptionException;

import java.io.InputStream;
import java.io.OutputStream;

import l2.d_2;

/**
 * Reads and writes values to and from the provided streams.
 */
public interface Serializer {

    /**
     * The default value of the stored data.
     */
    Object getDefaultValue();

    /**
     * Reads a value from the input stream.
     *
     * @throws CorruptionException When the data cannot be deserialized.
     */
    Object readFrom(InputStream input, d_2 continuation) throws CorruptionException;

    /**
     * Writes {@code t} to the given output stream.
     */
    Object writeTo(Object t, OutputStream output, d_2 continuation);
}
