/*
 * checkAbort rethrows the abort unless its owner is the very same collector object, compared by
 * identity; on a match it returns normally.
 */
package app.flow;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class FlowAborts {

    public static final void checkAbort(AbortFlowException exception, FlowCollector<?> target) {
        if (exception.owner != target){
            throw exception;
        }
    }

}
