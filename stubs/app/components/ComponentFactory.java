// Stand-in: builds a component's instance from its container (shape of Firebase's ComponentFactory).
package app.components;

public interface ComponentFactory<T> {

    T create(ComponentContainer container);
}
