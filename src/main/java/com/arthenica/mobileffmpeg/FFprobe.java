package com.arthenica.mobileffmpeg;

import android.util.Log;

public abstract class FFprobe {

    /**
     * <p>Probes the given path and wraps the FFprobe output; returns null when probing fails.
     */
    public static MediaInformation getMediaInformation(final String path) {
        // Only a zero return code builds a MediaInformation; any other code logs Config.getLastCommandOutput() at
        // info level and returns null.
        final int rc = execute(new String[]{"-v", "info", "-hide_banner", "-i", path});
        if (rc == 0) {
            return MediaInformationParser.fromRawOutput(Config.getLastCommandOutput());
        }
        Log.i("mobile-ffmpeg", Config.getLastCommandOutput());
        return null;
    }

    public static int execute(final String[] arguments) {
        final int rc = Config.nativeFFprobeExecute(arguments);
        Config.setLastReturnCode(rc);
        return rc;
    }
}
