/*
 * Checks that FlowAborts.checkAbort returns quietly for an AbortFlowException that belongs to the
 * given collector. For any other collector it rethrows the same exception object. The two lambdas
 * are separate objects, so the exception belongs to one collector only.
 */
package app.flow;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

import org.junit.Test;

public class FlowAbortsTest {

    @Test
    public void abortPassesOnlyForItsOwnCollector() {
        FlowCollector<Object> own = (value, c) -> null;
        FlowCollector<Object> other = (value, c) -> null;
        AbortFlowException abort = new AbortFlowException(own);

        FlowAborts.checkAbort(abort, own);
        try {
            FlowAborts.checkAbort(abort, other);
            fail("an abort of another collector must be rethrown");
        } catch (AbortFlowException e) {
            assertSame(abort, e);
        }
    }
}
