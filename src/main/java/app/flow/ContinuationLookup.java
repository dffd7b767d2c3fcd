/*
 * Abstract pair: accepts tests a key, and resolve maps a key to continuations.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class ContinuationLookup {

    public abstract Continuation<Object>[] resolve(Object k);
    public abstract  boolean accepts( Object k);

}
