package app.processing;

import java.util.ArrayList;

/**
 * The clips of a multi-clip export, in order, and the output they are joined into.
 */
public class MediaQueue {
    public String label;
    public ArrayList<OutputTarget> items;
}
