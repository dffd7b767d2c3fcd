/*
 * Holds the Throwable raised by a failed read, set once in the constructor and returned unchanged
 * by getReadException; it has no other fields.
 */
package datastore;

import u2.l_2;

/**
 * State holding the exception raised while reading.
 */
final class ReadExceptionState extends State {

    private final Throwable readException;

    public ReadExceptionState(Throwable readException) {
        super(null);
        l_2.e(readException, "readException");
        this.readException = readException;
    }

    public final Throwable getReadException() {
        return this.readException;
    }

}
