// Stand-in for mobile-ffmpeg's FFmpeg class under the letter name the app calls (the library is not served):
// c(args) runs Debian's ffmpeg synchronously (see Config), b() cancels the running command.
package com.arthenica.mobileffmpeg;

public abstract class a_2 {

    /** FFmpeg.execute: runs ffmpeg with the given arguments; returns and records its return code. */
    public static int c(final String[] arguments) {
        final int rc = Config.runFFmpeg(arguments);
        Config.j(rc);
        return rc;
    }

    /** FFmpeg.cancel: ends the running command, which then returns Config.RETURN_CODE_CANCEL. */
    public static void b() {
        Config.cancel();
    }
}
