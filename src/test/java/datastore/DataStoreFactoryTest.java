/*
 * Tests DataStoreFactory with a four-byte int serializer and a scope whose coroutine context is
 * empty. An update is written to the file and read back by a second store, migrations run in list
 * order before the first read, and a too-short file is replaced by the corruption handler's value.
 * Every store is made by create, which fixes the serializer and scope and supplies the file
 * through a producer. first blocks until the data flow emits its first value.
 */
package datastore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.datastore.core.CorruptionException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import D2.H_2;
import l2.d_2;
import t2.p_2;

public class DataStoreFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Stores one int as 4 bytes; fewer bytes are corrupt. */
    private static final Serializer INT = new Serializer() {
        // A missing file reads as this value, so the first ADD_ONE gives 1.
        @Override
        public Object getDefaultValue() {
            return 0;
        }

        @Override
        public Object readFrom(InputStream input, d_2 continuation) throws CorruptionException {
            // readInt reads four bytes big-endian. A short read's EOFException becomes
            // CorruptionException so the store's handler can act, while other read failures are
            // wrapped unchecked.
            try {
                return new DataInputStream(input).readInt();
            } catch (EOFException e) {
                throw new CorruptionException("short file", e);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Object writeTo(Object t, OutputStream output, d_2 continuation) {
            try {
                new DataOutputStream(output).writeInt((Integer) t);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return null;
        }
    };

    /**
     * A scope with no job or dispatcher in its context.
     */
    private static final H_2 SCOPE = () -> EmptyCoroutineContext.INSTANCE;

    private static final p_2 ADD_ONE = (t, c) -> (Integer) t + 1;

    private DataStore create(File file, F.b_2 handler, List migrations) {
        return DataStoreFactory.instance.create(INT, handler, migrations, SCOPE, () -> file);
    }

    /**
     * Blocks the test thread until the store emits its first value: the file's contents or the
     * default.
     */
    private static Object first(DataStore store) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> FlowKt.first(store.getData(), c));
    }

    @Test
    public void updateIsWrittenToFileAndReadByNewStore() throws Exception {
        // The folder dir does not exist yet; the update creates it along with the file.
        File file = new File(folder.getRoot(), "dir/counter.pb");

        // The missing file gives 0, plus one is 1; the test expects updateData to return the plain
        // result even with a null continuation.
        assertEquals(1, create(file, null, Collections.emptyList()).updateData(ADD_ONE, null));
        // 1 written as a big-endian int.
        assertArrayEquals(new byte[]{0, 0, 0, 1}, Files.readAllBytes(file.toPath()));

        DataStore again = create(file, null, Collections.emptyList());
        assertEquals(1, first(again));
        assertEquals(2, again.updateData(ADD_ONE, null));
        assertEquals(2, first(again));
    }

    @Test
    public void migrationsRunBeforeFirstRead() throws Exception {
        File file = new File(folder.getRoot(), "migrated.pb");
        // Migrations apply in list order: 0 + 1 = 1, then 1 * 10 = 10; the reverse order would
        // give 0 * 10 + 1 = 1.
        p_2 times10 = (t, c) -> (Integer) t * 10;

        DataStore store = create(file, null, List.of(ADD_ONE, times10));

        assertEquals(10, first(store));
        // The migrated value is in the file, not only in memory.
        assertEquals(10, new DataInputStream(Files.newInputStream(file.toPath())).readInt());
    }

    @Test
    public void corruptFileIsReplacedByHandler() throws Exception {
        File file = folder.newFile("corrupt.pb");
        // One byte is too short for readInt, so the first read raises CorruptionException.
        Files.write(file.toPath(), new byte[]{7});

        // The handler's 41 replaces the corrupt data, and the update then adds one to make 42.
        DataStore store = create(file, new F.b_2(e -> 41), Collections.emptyList());

        assertEquals(42, store.updateData(ADD_ONE, null));
        // A fresh store reads 42 from the file, so the replacement and update were written.
        assertEquals(42, first(create(file, null, Collections.emptyList())));
    }
}
