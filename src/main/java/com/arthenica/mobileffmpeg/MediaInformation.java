package com.arthenica.mobileffmpeg;

import java.util.List;

import org.json.JSONObject;

/**
 * <p>Media information class.
 */
public class MediaInformation {
    private String rawOutput;
    private final JSONObject a;
    private final List b;

    /**
     * Only the raw output is kept; a and b are always null after this constructor.
     */
    public MediaInformation(final String rawOutput) {
        this.rawOutput = rawOutput;
        this.a = null;
        this.b = null;
    }

    /**
     * <p>Returns the original text output.
     *
     * @return text output
     */
    public String getRawOutput() {
        return rawOutput;
    }

}
