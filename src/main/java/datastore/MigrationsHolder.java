package datastore;

import java.util.List;

import kotlin.Unit;

import t2.p_2;

/**
 * Turns the migrations into one initializer that the store runs before its first read.
 */
final class MigrationsHolder {

    public static final MigrationsHolder instance = new MigrationsHolder();

    private MigrationsHolder() {
    }

    /**
     * @param migrations transforms ({@link p_2}) applied in order to the stored data
     * @return an initializer called with the store's {@link Transformer} and a continuation
     */
    public p_2 toMigrationList(final List migrations) {
        return (api, continuation) -> {
            for (Object migration : migrations) {
                ((Transformer) api).transform((p_2) migration, (l2.d_2) continuation);
            }
            return Unit.INSTANCE;
        };
    }
}
