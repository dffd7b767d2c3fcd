package datastore;

import u2.g_2;

/**
 * The parent class of the states of this store.
 */
abstract class State {

    // Constructor taking the Kotlin default-constructor marker
    public State(g_2 marker) {
        // Delegates to the private constructor; the marker is never stored or read.
        this();
    }

    private State() {
    }
}
