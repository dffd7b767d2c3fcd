// Stand-in for mobile-ffmpeg's FFmpeg class (the library is not served):
// execute(args) runs Debian's ffmpeg synchronously (see Config), cancel() cancels the running command.
package com.arthenica.mobileffmpeg;

public abstract class FFmpeg {

    /** FFmpeg.execute: runs ffmpeg with the given arguments; returns and records its return code. */
    public static int execute(final String[] arguments) {
        final int rc = Config.runFFmpeg(arguments);
        Config.setLastReturnCode(rc);
        return rc;
    }

    /** FFmpeg.cancel: ends the running command, which then returns Config.RETURN_CODE_CANCEL. */
    public static void cancel() {
        Config.cancel();
    }
}
