package datastore;

import t2.p_2;

import l2.d_2;

/**
 * Runs the given suspending transform.
 */
public interface Transformer {

    /**
     * Both the transform and the continuation come from the caller.
     */
    public Object transform(p_2 transform, d_2 continuation);
}
