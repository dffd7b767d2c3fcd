/*
 * Holds one value backed by a file, kept in memory as a state field and a MutableStateFlow.
 * getData and updateData both go through current. On first use, current reads the file, runs each
 * initializer with a Transformer that writes changes at once, and caches the result. current,
 * updateData and file lock on the instance, so reads, initializers and updates never interleave.
 * Once the scope's Job is inactive, every access throws.
 */
package datastore;

import androidx.datastore.core.CorruptionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import D2.H_2;
import G2.b_2;
import l2.d_2;
import t2.a_2;
import t2.p_2;

/**
 * The store engine behind {@link DataStoreFactory}: keeps one value in a file, read and written
 * through the {@link Serializer}. The first access runs the initializers (the migrations), then
 * reads the file (the serializer's default value when there is none; a corrupt file goes to the
 * corruption handler). Updates run one at a time; a changed value is written to a temporary file
 * that then replaces the store's file.
 */
final class Watermark implements DataStore {

    private final a_2 produceFile;
    private final Serializer serializer;
    /**
     * Each element is cast to p_2 and invoked in list order with the Transformer built in current.
     */
    private final List initTasks;
    private final CorruptionHandler corruptionHandler;
    private final H_2 scope;

    private File file;
    /**
     * Null until the first read, then a Value, a ReadExceptionState after a failed read, or a
     * FinalState after cancellation.
     */
    private State state;
    /**
     * Created by the first hold and null until then, so any collection must first pass through
     * current.
     */
    private MutableStateFlow dataFlow;

    Watermark(a_2 produceFile, Serializer serializer, List initTasks,
              CorruptionHandler corruptionHandler, H_2 scope) {
        this.produceFile = produceFile;
        this.serializer = serializer;
        this.initTasks = initTasks;
        this.corruptionHandler = corruptionHandler;
        this.scope = scope;
    }

    /** The stored value, then each later change (a {@link kotlinx.coroutines.flow.StateFlow}). */
    @Override
    public b_2 getData() {
        return new b_2() {
            @Override
            public Object collect(FlowCollector collector, Continuation continuation) {
                // Forces the first read so that dataFlow exists before the collect below; a failed
                // read surfaces here as an exception.
                current(wrap(continuation));
                return dataFlow.collect(collector, continuation);
            }
        };
    }

    @Override
    public Object updateData(p_2 transform, d_2 continuation) {
        // Holding the lock across read, transform and write stops two updates from both starting
        // from the same old value; the lock is reentrant for current.
        synchronized (this) {
            Object data = current(continuation);
            Object newData = transform.invoke(data, continuation);
            // An equal result skips the write, so the file is untouched and the flow gets no new
            // value.
            if (!Objects.equals(data, newData)) {
                write(newData, continuation);
            }
            return newData;
        }
    }

    /** The value held, reading the file first when none is held yet. */
    private synchronized Object current(d_2 continuation) {
        Job job = (Job) scope.getCoroutineContext().get(Job.Key);
        if (job != null && !job.isActive() && !(state instanceof FinalState)) {
            state = new FinalState(job.getCancellationException());
        }
        if (state instanceof FinalState) {
            throw new IllegalStateException("DataStore scope was cancelled", ((FinalState) state).getFinalException());
        }
        if (state instanceof Value) {
            return ((Value) state).value;
        }
        // Reached when state is null or a ReadExceptionState, so a read that failed is tried again
        // on the next call.
        try {
            hold(read(continuation));
            // The initializers see the value read and may change it through the Transformer.
            Transformer api = (transform, c) -> {
                Object data = ((Value) state).value;
                Object newData = transform.invoke(data, c);
                if (!Objects.equals(data, newData)) {
                    write(newData, c);
                }
                return newData;
            };
            // Runs on every fresh read after hold, so the flow already carries the file's value
            // while the initializers run.
            for (Object task : initTasks) {
                ((p_2) task).invoke(api, continuation);
            }
        } catch (RuntimeException e) {
            state = new ReadExceptionState(e);
            throw e;
        }
        return ((Value) state).value;
    }

    private Object read(d_2 continuation) {
        File f = file();
        if (!f.exists()) {
            return serializer.getDefaultValue();
        }
        try (FileInputStream input = new FileInputStream(f)) {
            return serializer.readFrom(input, continuation);
        } catch (CorruptionException e) {
            // The handler's replacement is written back at once, so the next read finds a valid
            // file.
            Object data = corruptionHandler.handle(e, continuation);
            write(data, continuation);
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(Object newData, d_2 continuation) {
        File f = file();
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The value is serialized into a sibling file and then renamed over the real one, so a
        // failed write leaves the old file whole; e.g. store.pb is first written as store.pb.tmp.
        File scratch = new File(f.getPath() + ".tmp");
        try {
            try (FileOutputStream output = new FileOutputStream(scratch)) {
                serializer.writeTo(newData, output, continuation);
                output.getFD().sync();
            }
            if (!scratch.renameTo(f)) {
                throw new IOException("Unable to rename " + scratch + " to " + f);
            }
        } catch (IOException e) {
            // Removes the partial scratch file; state and flow keep the old value because the hold
            // below is never reached.
            scratch.delete();
            throw new UncheckedIOException(e);
        }
        hold(newData);
    }

    private void hold(Object data) {
        state = new Value(data);
        if (dataFlow == null) {
            dataFlow = StateFlowKt.MutableStateFlow(data);
        } else {
            dataFlow.setValue(data);
        }
    }

    private synchronized File file() {
        if (file == null) {
            file = (File) produceFile.invoke();
        }
        return file;
    }

    /**
     * Adapts a plain Continuation to d_2 by delegating its context and its resumption, so getData
     * can call current.
     */
    private static d_2 wrap(final Continuation continuation) {
        if (continuation instanceof d_2) {
            return (d_2) continuation;
        }
        return new d_2() {
            @Override
            public CoroutineContext getContext() {
                return continuation.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                continuation.resumeWith(result);
            }
        };
    }

    /** State holding the value read or last written. */
    private static final class Value extends State {
        /**
         * Checked with instanceof in current, which tells a loaded value, even a null one, apart
         * from no value at all.
         */
        final Object value;

        Value(Object value) {
            super(null);
            this.value = value;
        }
    }
}
