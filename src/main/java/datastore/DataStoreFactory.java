package datastore;

import D2.H_2;

import t2.a_2;

import u2.l_2;

import java.util.List;

/**
 * Creates a {@link DataStore} instance.
 */
public final class DataStoreFactory {

    public static final DataStoreFactory instance = new DataStoreFactory();

    /**
     * Creates a DataStore.
     *
     * @param serializer  The serializer used to read and write the data.
     * @param corruptionHandler The corruption handler; when {@code null} a default handler is used.
     * @param migrations The migrations, wrapped into a single list entry.
     * @param scope The scope handed to the data store.
     * @param produceFile Producer handed to the data store.
     */
    public final DataStore create(

            Serializer serializer,
            F.b_2 corruptionHandler,
            List migrations,
            H_2 scope,
            a_2 produceFile) {

        l_2.e(serializer, "serializer");
        l_2.e(migrations, "migrations");
        l_2.e(scope, "scope");
        l_2.e(produceFile, "produceFile");

        CorruptionHandler replaceFileCorruptionHandler = corruptionHandler;


        // A null handler is swapped for a default one, so the store never receives null.
        if (corruptionHandler == null) {
            replaceFileCorruptionHandler = new F.a_2();
        }

        // Arguments go to Watermark in its own order, which differs from this method's parameter
        // order.
        return new Watermark(
                produceFile,
                serializer,
                j2.l_2.b(MigrationsHolder.instance.toMigrationList(migrations)),
                replaceFileCorruptionHandler,
                scope);
    }

    /**
     * Private so callers share the single instance.
     */
    private DataStoreFactory() {
    }
}
