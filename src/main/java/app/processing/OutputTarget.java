package app.processing;

import app.constants.MediaInfo;
import app.constants.MediaUnit;

/**
 * One clip of a multi-clip export: its unit, the file it is rendered to, and that file's probe.
 */
public class OutputTarget {
    public String path;
    public MediaInfo mediaInfo;
    public MediaUnit unit;
}
