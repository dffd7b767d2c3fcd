package datastore;

import t2.p_2;

import G2.b_2;

import l2.d_2;

/**
 * The interface which all data stores implement.
 */
public interface DataStore {

    b_2 getData();

    /**
     * Takes the transform the caller wants applied to the stored data.
     */
    public abstract Object updateData(p_2 transform, d_2 continuation);
}
