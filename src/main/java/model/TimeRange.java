package model;

import java.io.Serializable;

/**
 * The part of the output timeline where a sticker or text shows, in milliseconds.
 */
public class TimeRange implements Serializable {
    public long start;
    public long end;
}
