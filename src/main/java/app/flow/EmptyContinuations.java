/*
 * One shared zero-length continuation array to return instead of allocating a new empty one.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class EmptyContinuations {
    public static final Continuation<Object>[] EMPTY_CONTINUATIONS = new Continuation[0];
}
