/*
 * Drives the media info screen end to end without a device. showInfo starts MediaInfoActivity with
 * the item and runs MetadataRetrievalService's work on the test thread. It then catches the
 * service's reply and delivers it as the activity's result, in the order Android uses. Tests then
 * read the text fields and row visibility for a real clip, an MPEG-2 clip with WMA audio, and a
 * file that is not media.
 */
package com.briderio.videoandimageeditor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briderio.videoandimageeditor.TestMedia;
import com.briderio.videoandimageeditor.activities.MediaInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import app.constants.EditorConstants;
import media.MediaInfo;
import res.ViewIds;

/**
 * Media info, as the gallery's long-press "Info" starts it: MediaInfoActivity hands the item to
 * MetadataRetrievalService, whose ffprobe report comes back as the activity's result.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaInfoActivity showInfo(File file) {
        // The file name serves as the title and the absolute path as the location, the same shape
        // the activity receives through the "IntentData_Video_salon" extra.
        MediaInfo item = new MediaInfo(file.getName(), file.getAbsolutePath(), -2L, EditorConstants.MEDIA_TYPE_VIDEO);
        ActivityController<MediaInfoActivity> controller = Robolectric.buildActivity(MediaInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaInfoActivity.class).putExtra("IntentData_Video_salon", item));
        MediaInfoActivity activity = controller.setup().get();

        // the work MediaInfoActivity enqueued, run as JobIntentService runs it; the host gives no
        // activity-result PendingIntent, so the reply is caught as a started intent and handed to
        // onActivityResult between pause and resume, as Android delivers it
        Application app = RuntimeEnvironment.getApplication();
        // The PendingIntent is mutable so the service can fill in its reply extras when it sends.
        // Because it targets MediaInfoActivity, the reply shows up as a started activity that can
        // be caught.
        Intent work = new Intent().putExtra("IntentData_Video_salon", item).putExtra("pending_result",
                PendingIntent.getActivity(app, 0, new Intent(app, MediaInfoActivity.class), PendingIntent.FLAG_MUTABLE));
        // Calling onHandleWork directly runs the probe synchronously, so the reply already exists
        // when it is read on the next line.
        Robolectric.buildService(MetadataRetrievalService.class).create().get().onHandleWork(work);
        Intent reply = shadowOf(app).getNextStartedActivity();
        controller.pause();
        // The result code depends only on whether the reply carries the item back: 1 when it does,
        // 6 otherwise. A reply that drops the item therefore takes the activity's other branch.
        shadowOf(activity).callOnActivityResult(MetadataRetrievalService.defaultJobId,
                reply.hasExtra("IntentData_Video_salon") ? 1 : 6, reply);
        controller.resume();
        // Lets the UI updates posted by onActivityResult and onResume run before the caller reads
        // any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MediaInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStreamsThatFfprobeReads() throws Exception {
        File clip = TestMedia.clip(folder.newFile("clip.mp4"));
        MediaInfoActivity activity = showInfo(clip);

        assertEquals("160x120", text(activity, ViewIds.resolutionText));
        // The frame rate appears with two decimals, so TestMedia's 10 fps clip reads "10.00".
        assertEquals("10.00", text(activity, ViewIds.frameRateText));
        assertEquals("MPEG AAC Audio (mp4a)", text(activity, ViewIds.audioCodecText));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.videoCodecRow).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.audioSampleRateRow).getVisibility());

        // a 4:2:2 MPEG-2 clip with Windows Media audio: ffprobe names them "mpeg2video (4:2:2) (...)", "yuv422p(tv)", "wmav2 (...)"
        File wmv = TestMedia.ffmpeg(folder.newFile("clip.wmv"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "1", "-c:v", "mpeg2video", "-pix_fmt", "yuv422p", "-c:a", "wmav2");
        // Each showInfo call builds a new activity, so these checks see only the second file's
        // report.
        activity = showInfo(wmv);
        assertEquals("MPEG-1/2 Video (mpgv)", text(activity, ViewIds.videoCodecText));
        assertEquals("Planar 4:2:2 YUV", text(activity, ViewIds.pixelFormatText));
        assertEquals("Windows Media Audio 2 (WMA2)", text(activity, ViewIds.audioCodecText));
    }

    @Test
    public void aFileThatIsNoMediaShowsNoDetails() throws Exception {
        File text = folder.newFile("notes.mp4");
        Files.writeString(text.toPath(), "not a video");
        MediaInfoActivity activity = showInfo(text);

        // File.toString gives the path, so the log line must name the exact file that failed.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Get meta data failed on " + text)));
        // The detail rows are hidden, not left blank, when no stream could be read.
        assertEquals(View.GONE, activity.findViewById(ViewIds.resolutionRow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.audioCodecRow).getVisibility());
        activity.findViewById(ViewIds.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
