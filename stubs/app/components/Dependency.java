// Stand-in: a component's declared dependency (shape of Firebase's components.Dependency); called members only.
package app.components;

/**
 * Has no equals or hashCode, so two identical declarations are distinct here, unlike Firebase's
 * Dependency, which compares its fields.
 */
public final class Dependency {

    /** The dependency's key: a Class, or a Qualified. */
    private final Object key;
    private final boolean set;
    private final boolean provider;

    private Dependency(Object key, boolean set, boolean provider) {
        this.key = key;
        this.set = set;
        this.provider = provider;
    }

    public static Dependency required(Class<?> type) {
        return new Dependency(type, false, false);
    }

    public static Dependency requiredQualified(Qualified<?> type) {
        return new Dependency(type, false, false);
    }

    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, true, false);
    }

    public static Dependency requiredProvider(Class<?> type) {
        return new Dependency(type, false, true);
    }

    public Object getKey() {
        return key;
    }

    public boolean isSet() {
        return set;
    }

    public boolean isProvider() {
        return provider;
    }
}
