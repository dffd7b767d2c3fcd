// Stand-in: a component declaration, its provided types, dependencies and factory (shape of Firebase's
// components.Component); called members only.
package app.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Component<T> {

    private final List<Class<? super T>> providedInterfaces;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;

    private Component(List<Class<? super T>> providedInterfaces, List<Dependency> dependencies,
            ComponentFactory<T> factory) {
        this.providedInterfaces = Collections.unmodifiableList(providedInterfaces);
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.factory = factory;
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> type, Class<? super T>... additionalInterfaces) {
        return new Builder<>(type, additionalInterfaces);
    }

    public List<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public static final class Builder<T> {

        private final List<Class<? super T>> providedInterfaces = new ArrayList<>();
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        @SafeVarargs
        private Builder(Class<T> type, Class<? super T>... additionalInterfaces) {
            providedInterfaces.add(type);
            providedInterfaces.addAll(Arrays.asList(additionalInterfaces));
        }

        /**
         * Adds the dependency with no checks, unlike Firebase's builder, which rejects a null
         * dependency and a dependency on a type the component itself provides.
         */
        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(providedInterfaces, dependencies, factory);
        }
    }
}
