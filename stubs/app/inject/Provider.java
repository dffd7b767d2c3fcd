// Stand-in: the provider type the support code imports (shape of Firebase's inject.Provider): hands out a value.
package app.inject;

public interface Provider<T> {

    T get();
}
