/*
 * Holds a segment's start and end in milliseconds and turns them into ffmpeg -ss and -t arguments.
 */
package app.ffmpeg;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TimeRange {
    long endMs;
    private long startMs;

    TimeRange(long start, long end) {
        this.startMs = start;
        this.endMs = end;
    }

    /**
     * The start and duration become seconds with six fractional digits. Start 65250 and end 70000
     * give -ss 65.250000 -t 4.750000.
     */
    public ArrayList toFfmpegArgs() {
        ArrayList timeArgs = new ArrayList();
        long startSec = TimeUnit.MILLISECONDS.toSeconds(this.startMs);
        long startUsec = TimeUnit.MILLISECONDS.toMicros(this.startMs - TimeUnit.SECONDS.toMillis(startSec));
        long durSec = TimeUnit.MILLISECONDS.toSeconds(getDuration());
        long durUsec = TimeUnit.MILLISECONDS.toMicros(getDuration() - TimeUnit.SECONDS.toMillis(durSec));
        timeArgs.add("-ss");
        timeArgs.add(String.format(AppUtils.getUsLocale(), "%d.%06d", startSec, startUsec));
        timeArgs.add("-t");
        timeArgs.add(String.format(AppUtils.getUsLocale(), "%d.%06d", durSec, durUsec));
        return timeArgs;
    }

    public long getEnd() {
        return this.endMs;
    }

    public long getDuration() {
        return this.endMs - this.startMs;
    }
}
