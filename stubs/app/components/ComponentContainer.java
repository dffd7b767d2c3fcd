// Stand-in: what a component factory reads its dependencies from (shape of Firebase's ComponentContainer).
package app.components;

import java.util.Set;

import app.inject.Provider;

public interface ComponentContainer {

    <T> T get(Class<T> type);

    <T> T getQualified(Qualified<T> type);

    <T> Set<T> setOf(Class<T> type);

    <T> Provider<T> getProvider(Class<T> type);
}
