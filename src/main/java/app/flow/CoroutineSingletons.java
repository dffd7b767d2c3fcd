/*
 * Three shared Symbol instances, each a distinct object to compare by identity.
 */
package app.flow;

import kotlinx.coroutines.internal.Symbol;

public abstract class CoroutineSingletons {

    public static final Symbol NULL_MARKER = new Symbol("NULL");
    public static final Symbol UNINITIALIZED_MARKER = new Symbol("UNINITIALIZED");
    public static final Symbol DONE_MARKER = new Symbol("DONE");

}
