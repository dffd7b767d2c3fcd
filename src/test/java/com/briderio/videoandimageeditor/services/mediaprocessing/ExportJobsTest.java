/*
 * Runs each export job through ExportRun, which starts the job from a MediaUnitsEdit model and
 * drives it to the end. ExportRun exposes the output file, the result codes and intents, the
 * export activity and the encoder's last ffmpeg command. Input media are generated with ffmpeg in
 * a temporary folder. Each test then probes the output for frame size, duration and streams, and
 * some also search the command text for the filters they expect. Cases cover trim, rotation, crop,
 * speed, blur, aspect background, text, sticker and music overlays, images, joins, cancel,
 * target-size compression and audio extraction.
 */
package com.briderio.videoandimageeditor.services.mediaprocessing;

import static com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun.clip;
import static com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun.duration;
import static com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun.ffmpeg;
import static com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun.probe;
import static com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briderio.videoandimageeditor.activities.NotificationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.constants.EditorConstants;
import app.constants.FloatRect;
import app.constants.IntSize;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;
import app.overlay.OverlayItem;
import app.project.model.MusicFilter;
import app.sticker.ImageStickerModel;
import app.util.AppUtils;
import app.util.PrefsStore;
import fonts.FontLoader;
import media.MediaInfo;
import res.ViewIds;

/** The export jobs, each started as the editor or the gallery starts it, checked on the file. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final int VIDEO = EditorConstants.MEDIA_TYPE_VIDEO;

    /** The last ffmpeg command of the run, as one string. */
    private static String command(ExportRun run) {
        // Only the encoder's most recent command is seen. Joining it with spaces lets the tests
        // search it for filter names.
        return String.join(" ", run.service.encoder.buildCommand());
    }

    private String size(File file) throws Exception {
        // Gives "width,height" of the video stream, compared as strings such as "320,240".
        return probe(file, "v", "stream=width,height");
    }

    @Test
    public void exportsTrimmedRotatedCroppedVideo() throws Exception {
        // The unit describes a 320x240 video lasting 3000 ms.
        MediaUnit unit = unit(clip(tmp.getRoot(), "clip.mp4", 3, 25), VIDEO, 320, 240, 3000);
        // The trim keeps 500 to 2500 ms, so 2000 ms remain, which is why the duration check
        // expects 2.0 s within 0.2.
        unit.editInfo.trim.startPosition = 500;
        unit.editInfo.trim.endPosition = 2500;
        unit.editInfo.trim.active = true;
        unit.editInfo.rotation = 90;
        unit.editInfo.crop.cropEnabled = true;
        // A 200x160 crop box combined with a 90 degree turn still gives a 200x160 output, as the
        // size check below shows.
        unit.editInfo.crop.cropRect.boundingRect = new FloatRect(0, 0, 200, 160);
        ExportRun run = new ExportRun().start(ExportRun.model(VIDEO, unit)).finish();

        File out = run.output();
        // The result name is "!a@" followed by the saved item's content URI. Only the prefix up to
        // the video collection is checked.
        assertTrue(run.resultName(), run.resultName().startsWith("!a@content://media/external/video/"));
        assertEquals("200,160", size(out));
        assertEquals(2.0, duration(out), 0.2);
        assertEquals("audio", probe(out, "a", "stream=codec_type"));
        assertTrue(run.codes.contains(2));
        // the export screen offers the result, and the finished notification opens NotificationActivity
        assertEquals(View.VISIBLE, run.activity.findViewById(ViewIds.processing_open).getVisibility());
        assertTrue(((TextView) run.activity.findViewById(ViewIds.processing_status)).getText().toString().contains("clip.mp4"));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The finished notification is posted under the MEDIA_REQUEST_CODE id, and its content
        // intent is the one that gets opened.
        Notification done = shadowOf(manager).getNotification(EditorConstants.MEDIA_REQUEST_CODE);
        Intent opened = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        // NotificationActivity finishes at once after starting MainActivity.
        NotificationActivity trampoline = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        assertTrue(trampoline.isFinishing());
        assertEquals("com.briderio.videoandimageeditor.activities.MainActivity", shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportsSpeedAndBlur() throws Exception {
        MediaUnit unit = unit(clip(tmp.getRoot(), "clip.mp4", 4, 25), VIDEO, 320, 240, 4000);
        // Speed 2 halves the 4 s clip to 2 s, and the audio follows through atempo=2.0. The blur
        // rectangle turns into a boxblur filter.
        unit.editInfo.speed = 2;
        unit.editInfo.blur.enabled = true;
        unit.editInfo.blur.blurRectangle = new FloatRect(40, 60, 240, 180);
        unit.editInfo.blur.startTime = 0;
        unit.editInfo.blur.endTime = 4000;
        ExportRun run = new ExportRun().start(ExportRun.model(VIDEO, unit)).finish();
        assertTrue(command(run).contains("boxblur=") && command(run).contains("atempo=2.0"));
        File out = run.output();
        assertEquals("320,240", size(out));
        assertEquals(2.0, duration(out), 0.2);
        assertEquals("audio", probe(out, "a", "stream=codec_type"));
    }

    @Test
    public void exportsAspectRatioWithBlurredBackground() throws Exception {
        MediaUnit unit = unit(clip(tmp.getRoot(), "clip.mp4", 2, 25), VIDEO, 320, 240, 2000);
        // A 1:1 ratio on a 320x240 clip keeps the width and grows the height to 320, and the
        // command builds the frame with vstack.
        unit.editInfo.getBackground().setAspectRatio("1:1");
        unit.editInfo.getBackground().backgroundType = 124;
        ExportRun run = new ExportRun().start(ExportRun.model(VIDEO, unit)).finish();
        assertTrue(command(run).contains("vstack"));
        assertEquals("320,320", size(run.output()));
    }

    @Test
    public void exportsTextStickerAndMusic() throws Exception {
        MediaUnit unit = unit(clip(tmp.getRoot(), "clip.mp4", 3, 25), VIDEO, 320, 240, 3000);
        MediaUnitsEdit model = ExportRun.model(VIDEO, unit);
        // a font in the fonts folder, and a locale where ffmpeg draws the text (TextStyleDialog sets it)
        java.nio.file.Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(),
                new File(AppUtils.getFontsDirectory(), FontLoader.DEFAULT_FONT).toPath());
        PrefsStore.putValue("PrefrenceIsCurrentLocaleValidForDrawTextFilter", true);
        // the editor's canvas is the video's own size here
        model.text.displayWidth = model.sticker.displayWidth = 320;
        model.text.displayHeight = model.sticker.displayHeight = 240;
        OverlayItem text = model.text.createTextFilter();
        text.setText("Hello");
        text.position = new IntSize(20, 20);
        text.size = new IntSize(120, 40);
        text.padding = new IntSize(4, 4);   // TextSticker's offsets in drawtext mode
        model.text.textFilters.add(text);
        File png = ffmpeg(new File(tmp.getRoot(), "sticker.png"), "-f", "lavfi", "-i", "color=red:size=64x64", "-frames:v", "1");
        ImageStickerModel sticker = model.sticker.createFilter(EditorConstants.MEDIA_TYPE_IMAGE);
        sticker.type = EditorConstants.MEDIA_TYPE_IMAGE;
        sticker.media = new MediaInfo(png.getAbsolutePath(), EditorConstants.MEDIA_TYPE_IMAGE);
        sticker.position = new IntSize(200, 100);
        sticker.size = new IntSize(64, 64);
        // The sticker shows only between 1000 and 2000 ms of the clip.
        sticker.timeRange.start = 1000;
        sticker.timeRange.end = 2000;
        model.sticker.visualFilters.add(sticker);
        File tone = ffmpeg(new File(tmp.getRoot(), "tone.mp3"), "-f", "lavfi", "-i", "sine=frequency=880", "-t", "2");
        MusicFilter music = model.musicFilter.createMusicFilter();
        music.contentPath = tone.getAbsolutePath();
        // The 2000 ms tone is placed from 1000 to 3000 ms, in the last two seconds, and mixed with
        // the clip's audio through amix. The output keeps the clip's 3 s length.
        music.startPosition = 1000;
        music.sourceDuration = 2000;
        music.endPosition = 3000;
        model.musicFilter.musicFilters.add(music);

        ExportRun run = new ExportRun().start(model).finish();
        String command = command(run);
        // The command is the failure message, so a missing filter shows the whole command.
        assertTrue(command, command.contains("drawtext=") && command.contains("overlay=200:100") && command.contains("amix"));
        File out = run.output();
        assertEquals("320,240", size(out));
        assertEquals(3.0, duration(out), 0.3);
        assertEquals("audio", probe(out, "a", "stream=codec_type"));
    }

    @Test
    public void exportsEditedImage() throws Exception {
        File jpg = ffmpeg(new File(tmp.getRoot(), "photo.jpg"), "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1");
        MediaUnit unit = unit(jpg, EditorConstants.MEDIA_TYPE_IMAGE, 320, 240, 0);
        // A 90 degree turn swaps 320x240 into 240x320.
        unit.editInfo.rotation = 90;
        ExportRun run = new ExportRun().start(ExportRun.model(EditorConstants.MEDIA_TYPE_IMAGE, unit)).finish();
        assertTrue(run.resultName(), run.resultName().startsWith("!a@content://media/external/images/"));
        File out = run.output();
        assertEquals("240,320", size(out));

        // a photo taken sideways (the gallery lists it turned 270), its stored top-left corner red: saved upright, the red corner bottom-left
        File sideways = ffmpeg(new File(tmp.getRoot(), "sideways.jpg"), "-f", "lavfi", "-i", "color=blue:size=320x240", "-vf",
                "drawbox=w=80:h=60:c=red:t=fill", "-frames:v", "1");
        MediaUnit photo = unit(sideways, EditorConstants.MEDIA_TYPE_IMAGE, 320, 240, 0);
        // The stored rotation is 270, so the saved image is upright at 240x320. The sample near
        // (30,290), bottom-left, must be strongly red, and the sample near (30,40), top-left, must
        // not be.
        photo.media.rotation = 270;
        out = new ExportRun().start(ExportRun.model(EditorConstants.MEDIA_TYPE_IMAGE, photo)).finish().output();
        assertEquals("240,320", size(out));
        assertTrue(ExportRun.rgb(out, 0, 30, 290)[0] > 200 && ExportRun.rgb(out, 0, 30, 40)[0] < 60);
    }

    @Test
    public void joinsClipsOfDifferentFrameRates() throws Exception {
        MediaUnit first = unit(clip(tmp.getRoot(), "a.mp4", 2, 25), VIDEO, 320, 240, 2000);
        MediaUnit second = unit(clip(tmp.getRoot(), "b.mp4", 2, 30), VIDEO, 320, 240, 2000);
        // a clip with edits is rendered on its own first
        first.editInfo.trim.startPosition = 500;
        first.editInfo.trim.endPosition = 2000;
        first.editInfo.trim.active = true;
        ExportRun run = new ExportRun().start(ExportRun.model(VIDEO, first, second)).finish();
        // A model with two units is started on MultipleMediaProcessingService.
        assertEquals(MultipleMediaProcessingService.class.getName(), run.job.getService().getClassName());
        File out = run.output();
        assertEquals(3.5, duration(out), 0.3);
        assertEquals("320,240", size(out));
    }

    @Test
    public void cancelRemovesThePartialFile() throws Exception {
        // A 60 s, 640x480 source keeps the export running long enough to cancel it partway
        // through.
        File longClip = ffmpeg(new File(tmp.getRoot(), "long.mp4"), "-f", "lavfi", "-i", "testsrc2=size=640x480:rate=25",
                "-f", "lavfi", "-i", "sine", "-t", "60", "-shortest", "-c:v", "mpeg4", "-q:v", "2");
        MediaUnit unit = unit(longClip, VIDEO, 640, 480, 60000);
        unit.editInfo.rotation = 180;
        MediaUnitsEdit model = ExportRun.model(VIDEO, unit);
        // cancelled once the start is reported: a start reported later would end the list of results
        ExportRun run = new ExportRun().start(model);
        // Waits until the output file at model.label has bytes and code 3 has been reported, so
        // the cancel hits a run that is under way.
        run.runUntil(() -> new File(model.label).length() > 0 && run.codes.contains(3));
        run.activity.findViewById(ViewIds.processing_cancel).performClick();
        run.finish();

        // model.label is the output path, and the cancel deletes the partial file there.
        assertFalse(new File(model.label).exists());
        assertFalse(run.codes.contains(0));
        // codes and results are parallel lists, so the intent at the last code 3 is the stop
        // report.
        assertEquals("conversion_stopped", run.results.get(run.codes.lastIndexOf(3)).getStringExtra("RESULT"));
        assertTrue(run.activity.isFinishing());
    }

    @Test
    public void compressesToTargetSizeInTwoPasses() throws Exception {
        File big = ffmpeg(new File(tmp.getRoot(), "big.mp4"), "-f", "lavfi", "-i", "testsrc2=size=640x480:rate=25",
                "-f", "lavfi", "-i", "sine", "-t", "4", "-shortest", "-b:v", "3M");
        MediaUnit unit = unit(big, VIDEO, 640, 480, 4000);
        MediaUnitsEdit model = ExportRun.model(VIDEO, unit);
        // VideoSizeDialog: 0.25 MB, keep the resolution
        model.size = (float) (0.25 * 7812.5);
        model.keepSize = true;
        File out = new ExportRun().start(model).finish().output();
        // Allows 10% over 0.25 MB counted in decimal bytes, which means under 275000 bytes.
        assertTrue(out.length() + " bytes", out.length() < 0.25 * 1000 * 1000 * 1.1);
        // The output must also be under a third of the size of the 3M-bitrate source.
        assertTrue(out.length() < big.length() / 3);
        assertEquals("640,480", size(out));
        assertEquals(4.0, duration(out), 0.3);
    }

    @Test
    public void extractsAudioIntoTheAudioFolder() throws Exception {
        // the gallery's long-press Edit: one unit without edits, copyAudio
        File video = clip(tmp.getRoot(), "song.mp4", 2, 25);
        // A bare model is built instead of ExportRun.model: one unit with null editInfo, plus
        // copyAudio.
        MediaUnitsEdit model = new MediaUnitsEdit();
        model.copyAudio = true;
        MediaUnit unit = unit(video, VIDEO, 320, 240, 2000);
        unit.editInfo = null;
        model.units.add(unit);
        // The output keeps the .mp4 name but goes in the directory AppUtils gives for
        // REQUEST_CODE_I, and the result is filed under the audio collection.
        model.label = new File(AppUtils.getDirectoryForType(EditorConstants.REQUEST_CODE_I), "song.mp4").getAbsolutePath();
        ExportRun run = new ExportRun().start(model).finish();
        assertTrue(run.resultName(), run.resultName().startsWith("!a@content://media/external/audio/"));
        File out = run.output();
        // An empty probe for "v" means the output has no video stream.
        assertEquals("", probe(out, "v", "stream=codec_type"));
        assertEquals("audio", probe(out, "a", "stream=codec_type"));
        assertEquals(2.0, duration(out), 0.2);
    }
}
