package com.arthenica.mobileffmpeg;

import java.util.List;

import org.json.JSONObject;

/**
 * <p>Media information class.
 */
public class MediaInformation {
    private String rawOutput;
    private final JSONObject jsonObject;
    private final List streams;

    /**
     * Only the raw output is kept; jsonObject and streams are always null after this constructor.
     */
    public MediaInformation(final String rawOutput) {
        this.rawOutput = rawOutput;
        this.jsonObject = null;
        this.streams = null;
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
