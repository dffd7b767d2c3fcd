/*
 * Checks three parts of the export without running ffmpeg. The first is the argument list
 * FfmpegCommand.Builder makes for a rotated, sped-up clip. The second is the percentages the
 * service's log listener sends from ffmpeg's time= lines. The third is the bitrates and pass
 * arguments of a two-pass encode aimed at a file size. The builder tests call it in a fixed order:
 * source info, edits, finalizeFilters, a pass mode, then buildCommand. The progress test fills the
 * service's fields by hand and collects results through a broadcast PendingIntent, so the main
 * looper must be idled before they are read.
 */
package com.briderio.videoandimageeditor.services.mediaprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.arthenica.mobileffmpeg.Level;
import com.arthenica.mobileffmpeg.LogMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.constants.EditorConstants;
import app.constants.MediaInfo;
import app.constants.MediaUnitsEdit;
import app.ffmpeg.AudioLevelCalculator;
import app.ffmpeg.FfmpegCommand;

/** The rules the export rests on: the filter graph, progress from ffmpeg's log, two-pass bitrates. */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {

    /**
     * Only the two codecs are set and the rest keeps MediaInfo's defaults; each call returns a new
     * object, so a test may change it freely.
     */
    private static MediaInfo source() {
        MediaInfo info = new MediaInfo();
        info.videoCodec = "h264";
        info.audioCodec = "aac";
        return info;
    }

    /**
     * Returns the argument right after the first occurrence of flag; an absent flag gives indexOf
     * -1 and so returns element 0.
     */
    private static String after(List<?> cmd, String flag) {
        return (String) cmd.get(cmd.indexOf(flag) + 1);
    }

    @Test
    public void rotationAndSpeedMakeOneFilterGraph() {
        FfmpegCommand.Builder encoder = new FfmpegCommand.Builder("in.mp4", "out.mp4", EditorConstants.MEDIA_TYPE_VIDEO).withSource(source());
        encoder.reset();
        encoder.rotate(0, 90);
        encoder.setSpeed(2f, false);
        encoder.finalizeFilters();
        encoder.setSinglePass();
        List<?> cmd = encoder.buildCommand();
        // Rotation by 90 becomes transpose=1. Speed 2 scales video timestamps by 1/2 = 0.5 and
        // audio tempo by 2.0, all in one -filter_complex with outputs labelled [v] and [a].
        assertEquals("[0:v]transpose=1,setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", after(cmd, "-filter_complex"));
        // The first -map picks the labelled video output and the last one picks the audio, so both
        // streams come from the graph's labels.
        assertEquals("[v]", after(cmd, "-map"));
        assertEquals("[a]", cmd.get(cmd.lastIndexOf("-map") + 1));
        assertEquals("out.mp4", cmd.get(cmd.size() - 1));
    }

    @Test
    public void progressComesFromTimeLines() throws Exception {
        SingleMediaProcessingService service = Robolectric.buildService(SingleMediaProcessingService.class).create().get();
        List<Double> progress = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only result code 2 carries a progress value; other codes sent to this
                // PendingIntent are ignored here.
                if (getResultCode() == 2)
                    progress.add(intent.getDoubleExtra("RESULT", -1));
            }
        }, new IntentFilter("test.progress"), Context.RECEIVER_NOT_EXPORTED);
        // FLAG_MUTABLE lets the sender fill in the RESULT extra, which an immutable PendingIntent
        // would drop.
        service.pendingResult = PendingIntent.getBroadcast(app, 987, new Intent("test.progress").setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE);
        service.mediaModel = new MediaUnitsEdit();
        service.mediaModel.index = EditorConstants.MEDIA_TYPE_VIDEO;
        service.mediaInfo = source();
        service.mediaInfo.durationSeconds = 8;
        service.mediaInfo.durationMillis = 8000;
        service.notifier = new app.util.AppNotifier(service);
        service.logBuffer = new StringBuilder();
        service.computeTotalDuration(false, 2);   // 8 s at speed 2 gives 4 s of output
        BaseVideoProcessor.FfmpegLogListener listener = service.new FfmpegLogListener();
        // time=1.00 out of 4 s of output is 25 %.
        listener.apply(new LogMessage(1, Level.AV_LOG_INFO, "frame=   50 fps=0.0 q=28.0 size=  256kB time=00:00:01.00 bitrate= 2097.2kbits/s speed=2x\n"));
        // time=3.00 out of 4 s is 75 %.
        listener.apply(new LogMessage(1, Level.AV_LOG_INFO, "frame=   75 fps=0.0 q=28.0 size=  256kB time=00:00:03.00 bitrate= 2097.2kbits/s speed=2x\n"));
        // A line without time= adds no value, as the two-element expectation shows.
        listener.apply(new LogMessage(1, Level.AV_LOG_INFO, "Stream #0:0: Video: h264\n"));
        // The broadcasts are delivered on the main looper, so progress stays empty until it is
        // idled.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(25.0, 75.0), progress);
    }

    @Test
    public void targetSizeGivesTwoPassBitrates() {
        // 2 MB (15625 kbit) over a 10 s clip with 128 kbit/s audio: 1562.5 kbit/s in all
        FfmpegCommand.Builder encoder = new FfmpegCommand.Builder("in.mp4", "out.mp4", EditorConstants.MEDIA_TYPE_VIDEO).withSource(source());
        encoder.setOutputFile(new AudioLevelCalculator(1_000_000, 15625f, false, "mp4"));
        MediaInfo bitrates = source();
        bitrates.audioBitrate = 128;
        bitrates.videoBitrate = 3000;
        bitrates.durationSeconds = 10;
        encoder.computeBitrate(bitrates, 0);
        encoder.useX264Defaults();
        encoder.finalizeFilters();
        // The same call made twice gives pass 1 and then pass 2, so the builder keeps pass state
        // between builds and the order of these two lines matters.
        List<?> first = encoder.setTwoPass(true).buildCommand();
        List<?> second = encoder.setTwoPass(true).buildCommand();
        // video gets the rest less a 0.5 % margin: (1562.5 - 128) * 0.995
        assertEquals("1427.33k", after(first, "-b:v"));
        assertEquals("128.00k", after(first, "-b:a"));
        assertEquals("1", after(first, "-pass"));
        // Pass 1 only gathers statistics, so its output goes to /dev/null.
        assertEquals("/dev/null", first.get(first.size() - 1));
        assertEquals("2", after(second, "-pass"));
        // Both passes name the same statistics log, so pass 2 reads what pass 1 wrote.
        assertEquals(after(first, "-passlogfile"), after(second, "-passlogfile"));
        assertEquals("out.mp4", second.get(second.size() - 1));
        assertTrue(second.contains("libx264"));
    }
}
