package events;

import java.util.concurrent.Executor;

/**
 * Delivers published events of a type to handlers, each on the executor given with it.
 */
public interface EventSubscriber {

    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    /** Handles one event. */
    interface EventHandler<T> {
        void handle(T event);
    }
}
