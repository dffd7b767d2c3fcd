/*
 * Holds the Throwable that ended the store, fixed at construction and read back through
 * getFinalException; it keeps no other data.
 */
package datastore;

import u2.l_2;

/**
 * State holding the exception that ended the store.
 */
final class FinalState extends State {

    private final Throwable finalException;

    public FinalState(Throwable finalException) {

        super(null);
        l_2.e(finalException, "finalException");

        this.finalException = finalException;
    }

    public final Throwable getFinalException() {
        return this.finalException;
    }

}
