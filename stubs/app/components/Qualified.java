// Stand-in: a type key with a qualifier annotation (shape of Firebase's components.Qualified); called members only.
package app.components;

import java.lang.annotation.Annotation;

public final class Qualified<T> {

    private final Class<? extends Annotation> qualifier;
    private final Class<T> type;

    private Qualified(Class<? extends Annotation> qualifier, Class<T> type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static <T> Qualified<T> of(Class<? extends Annotation> qualifier, Class<T> type) {
        return new Qualified<>(qualifier, type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Qualified && ((Qualified<?>) o).qualifier == qualifier && ((Qualified<?>) o).type == type;
    }

    @Override
    public int hashCode() {
        return 31 * qualifier.hashCode() + type.hashCode();
    }

    @Override
    public String toString() {
        return "@" + qualifier.getName() + " " + type.getName();
    }
}
