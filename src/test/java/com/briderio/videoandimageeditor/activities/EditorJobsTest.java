package com.briderio.videoandimageeditor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.FakeMediaStore;
import com.briderio.videoandimageeditor.R;
import com.briderio.videoandimageeditor.StartTest;
import com.briderio.videoandimageeditor.TestMedia;
import com.briderio.videoandimageeditor.components.BlurOverlayView;
import com.briderio.videoandimageeditor.components.CropOverlayView;
import com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.IntStream;

import app.constants.EditorConstants;
import app.constants.MediaUnitsEdit;
import app.dialog.EditTimeDialog;
import app.dialog.TextStyleDialog;
import app.editor.fragments.StickerOverlayFragment;
import app.editor.preview.ImagePreviewFragment;
import app.editor.preview.VideoPreviewFragment;
import res.ViewIds;

/**
 * The editor's own jobs, each from the home screen: a clip or a picture picked in the gallery (on a
 * tablet, in the editor's drawer) opens in the editor; play, scrub and step between clips; add and
 * manage clips; rotate, mirror, mute; discard and leave; the tablet's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File clip;
    private File picture;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A tool bar button (the preview's info bar has views of the same ids). */
    private static void tool(EditMediaActivity editor, int id) {
        editor.findViewById(ViewIds.toolbar_holder).findViewById(id).performClick();
        idle();
    }

    static void addToMediaStore(Uri collection, File file, long duration, int width, int height) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("title", file.getName());
        row.put("_size", file.length());
        row.put("date_modified", 100 + duration / 1000);
        row.put("duration", duration);
        row.put("resolution", width + "x" + height);
        row.put("width", width);
        row.put("height", height);
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, row);
    }

    /** A 2 s clip with a tone and a small picture, both listed by the device's media store. */
    @Before
    public void makeMedia() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        clip = TestMedia.ffmpeg(folder.newFile("clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine", "-t", "2", "-c:v", "mpeg4", "-c:a", "aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, 2000, 160, 120);
        picture = folder.newFile("picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture, 0, 40, 30);
    }

    /** The activity that the system starts for an intent, as the manifest declares it. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The first row of the gallery that the activity started is picked and handed back to it. */
    private static void pickInGallery(Activity caller) {
        Intent pick = shadowOf(caller).getNextStartedActivity();
        MediaGalleryActivity gallery = start(MediaGalleryActivity.class, pick);
        row(gallery.findViewById(ViewIds.media_list), 0).performClick();
        shadowOf(caller).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Home, Edit video or Edit image, the pick in the gallery, then the editor on it. */
    static EditMediaActivity openEditor(int button) throws Exception {
        Activity home = StartTest.launch();
        click(home, button);
        pickInGallery(home);
        return start(EditMediaActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static VideoPreviewFragment preview(EditMediaActivity editor) {
        return (VideoPreviewFragment) editor.timelineFragment;
    }

    /** Toolbar "add" (65): a second clip picked in the gallery, as the first. */
    private static void addClip(EditMediaActivity editor) {
        tool(editor, ViewIds.addButton);
        pickInGallery(editor);
    }

    @Test
    public void opensAPickedClipAndPlaysAndPausesIt() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        assertEquals(1, editor.getClips().size());
        assertEquals(clip.getPath(), editor.getClips().get(0).media.path);
        assertEquals(2000, editor.getClips().get(0).getDuration());
        VideoView video = preview(editor).getVideoView();

        click(editor, ViewIds.playButton);
        assertTrue(video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(editor.getTimelinePosition() > 0);
        click(editor, ViewIds.playButton);
        assertFalse(video.isPlaying());
    }

    /** Home, Edit video, the newest clip picked: a 160x120 clip of the length whose brightness grows with time. */
    private EditMediaActivity openEditorOnRamp(int seconds) throws Exception {
        File ramp = TestMedia.ffmpeg(folder.newFile("ramp.mp4"), "-f", "lavfi", "-i",
                "color=black:size=160x120:rate=20,geq=lum='30*T':cb=128:cr=128", "-f", "lavfi", "-i", "sine",
                "-t", String.valueOf(seconds), "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ramp.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ramp, seconds * 1000, 160, 120);
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        assertEquals(ramp.getPath(), editor.getClips().get(0).media.path);
        tool(editor, ViewIds.trimButton);
        return editor;
    }

    /** Drags a handle of the trim tool's timeline, laid out 600 px wide between its 16 px insets. */
    private static void drag(EditMediaActivity editor, int from, int to) {
        View timeline = editor.findViewById(ViewIds.timelineView);
        timeline.measure(View.MeasureSpec.makeMeasureSpec(632, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 632, 60);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] xs = {16 + from, 16 + to, 16 + to};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], xs[i], 30, 0);
            timeline.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Save, then the export the editor hands its model to, a copy as the system delivers it. */
    static File export(EditMediaActivity editor) throws Exception {
        tool(editor, ViewIds.saveButton);
        Parcel parcel = Parcel.obtain();
        shadowOf(editor).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MediaUnitsEdit model = (MediaUnitsEdit) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("IntentData_Video_salon");
        return new ExportRun().start(model).finish().output();
    }

    /** The brightness of the frame at a time, as ffmpeg reads it. */
    static int luma(File video, double seconds) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", video.getPath(),
                "-frames:v", "1", "-vf", "scale=1:1", "-pix_fmt", "gray", "-f", "rawvideo", "-").start();
        int value = p.getInputStream().read();
        p.waitFor();
        return value;
    }

    @Test
    public void exportsATrimWhoseTimesHaveFewMilliseconds() throws Exception {
        EditMediaActivity editor = openEditorOnRamp(6);
        drag(editor, 0, 105);
        drag(editor, 600, 355);
        assertEquals(1050, editor.getClips().get(0).editInfo.trim.startPosition);
        assertEquals(3550, editor.getClips().get(0).editInfo.trim.endPosition);

        File out = export(editor);
        assertEquals(2.5, ExportRun.duration(out), 0.1);
        assertEquals(2.5, Double.parseDouble(ExportRun.probe(out, "a", "stream=duration")), 0.1);
        File source = new File(editor.getClips().get(0).media.path);
        assertEquals(luma(source, 1.05), luma(out, 0), 3);
    }

    /** A second clip sped up 2x, with an emoji timed 4 to 5 s on the timeline, over its source 1 to 2 s: saved over those frames, 3.5 to 4 s of the file; given Left to right, which the preview scrolls over the range's first half second, its scroll ends where the preview's does, at 3.75 s of the file. */
    @Test
    public void exportsAnItemInASpedUpLaterClipOverTheFramesItWasShownOn() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        addClip(editor);
        assertEquals(1, editor.getSelectedIndex());
        tool(editor, ViewIds.speedButton);
        click(editor, ViewIds.btnSpeed200);
        StickerJobsTest.addEmoji(editor);
        time(editor, place(editor.findViewById(ViewIds.sticker_container), -1, -1, 0), "4", "5", ViewIds.option_left_to_right);

        File out = export(editor);
        java.util.function.Predicate<int[]> orange = c -> Math.abs(c[0] - 146) < 30 && Math.abs(c[1] - 113) < 30 && c[2] < 60;
        assertNull(box(out, 3.3, orange));
        // moving until 3.7 s, at rest from 3.8 s on
        assertTrue(box(out, 3.6, orange)[2] < box(out, 3.7, orange)[2]);
        int[] atRest = box(out, 3.95, orange);
        assertNotNull(atRest);
        assertArrayEquals(atRest, box(out, 3.8, orange));
        assertNull(box(out, 4.25, orange));
    }

    @Test
    public void exportsACutWithoutItsPart() throws Exception {
        EditMediaActivity editor = openEditorOnRamp(8);
        click(editor, ViewIds.trimCutToggle);
        drag(editor, 150, 225);
        drag(editor, 450, 300);
        assertEquals(7000, editor.getClips().get(0).getDuration());

        File out = export(editor);
        assertEquals(7.0, ExportRun.duration(out), 0.15);
        assertEquals(7.0, Double.parseDouble(ExportRun.probe(out, "a", "stream=duration")), 0.1);
        File source = new File(editor.getClips().get(0).media.path);
        assertEquals(luma(source, 2.5), luma(out, 2.5), 3);
        assertEquals(luma(source, 4.5), luma(out, 3.5), 3);
    }

    @Test
    public void opensAPickedPicture() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editImage);
        assertTrue(editor.timelineFragment instanceof ImagePreviewFragment);
        assertEquals(1, editor.getClips().size());
        assertEquals(picture.getPath(), editor.getClips().get(0).media.path);
        assertNotNull(((ImageView) editor.findViewById(ViewIds.preview_image)).getDrawable());
    }

    @Test
    public void addsAClipAndScrubsAndStepsAcrossClips() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        addClip(editor);
        assertEquals(2, editor.getClips().size());
        assertEquals(1, editor.getSelectedIndex());
        SeekBar seekBar = editor.findViewById(ViewIds.seekBar);
        assertEquals(4000, seekBar.getMax());
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.toolbar_holder).findViewById(ViewIds.menuButton).getVisibility());

        click(editor, ViewIds.prevButton);
        assertEquals(0, editor.getSelectedIndex());
        assertEquals(0, seekBar.getProgress());
        click(editor, ViewIds.prevButton);
        assertFalse(editor.findViewById(ViewIds.prevButton).isEnabled());
        click(editor, ViewIds.nextButton);
        assertEquals(1, editor.getSelectedIndex());
        assertEquals(2000, seekBar.getProgress());

        // a scrub into the first clip loads it at that place
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        idle();
        assertEquals(0, editor.getSelectedIndex());
        assertEquals(500, preview(editor).getVideoView().getCurrentPosition());
        assertEquals("00:00", ((TextView) editor.findViewById(ViewIds.positionText)).getText().toString().substring(0, 5));

        // the first clip trimmed to start at 1 s: a scrub back into it from the second loads it 0.5 s into what is kept
        tool(editor, ViewIds.trimButton);
        drag(editor, 0, 300);
        click(editor, ViewIds.nextButton);
        assertEquals(3000, seekBar.getMax());
        // the mark between the clips, at 1 s of the 3 s, a third along the bar
        float[] mark = {-1};
        seekBar.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == editor.getColor(R.color.seekBarDot)) {
                    mark[0] = left;
                }
            }
        });
        assertEquals(seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 3f, mark[0], 2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        idle();
        assertEquals(0, editor.getSelectedIndex());
        assertEquals(1500, preview(editor).getVideoView().getCurrentPosition());
    }

    /** Two clips of 8 px black and white checks, Blur open on the second: Prev closes it and one press opens it on the first, whose window is dragged smaller; a touch on the timeline at the second clip's time chooses that clip and closes the tool, which opens again on the second clip's own window; the save blurs each clip (checks turned grey) in its own window. */
    @Test
    public void aTouchOnTheTimelineChoosesTheClipThereAndItsToolsShowItsOwnSettings() throws Exception {
        File checks = TestMedia.ffmpeg(folder.newFile("checks.mp4"), "-f", "lavfi", "-i", "color=size=160x120:rate=10,geq=lum='255*mod(floor(X/8)+floor(Y/8),2)':cb=128:cr=128",
                "-f", "lavfi", "-i", "sine", "-t", "3", "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(checks.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, checks, 3000, 160, 120);
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        addClip(editor);
        tool(editor, ViewIds.effectButton);
        float[] second = blurWindow(editor);
        click(editor, ViewIds.prevButton);
        tool(editor, ViewIds.effectButton);
        dragCorner(editor.findViewById(ViewIds.blurOverlay), false, -0.5f, -0.5f);
        float[] first = blurWindow(editor);

        SeekBar seekBar = editor.findViewById(ViewIds.seekBar);
        assertTrue(seekBar.getWidth() > editor.findViewById(ViewIds.modeButton).getWidth());
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.75f;
        StickerJobsTest.touch(seekBar, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f);
        StickerJobsTest.touch(seekBar, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f);
        assertEquals(1, editor.getSelectedIndex());
        assertNull(editor.findViewById(ViewIds.blurOverlay));
        tool(editor, ViewIds.effectButton);
        assertArrayEquals(second, blurWindow(editor), 1);

        File out = export(editor);
        java.util.function.Predicate<int[]> grey = c -> IntStream.range(0, 3).allMatch(i -> Math.abs(c[i] - 128) < 70);
        int[] a = box(out, 1, grey), b = box(out, 4, grey);
        assertArrayEquals(new float[]{first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]},
                new float[]{a[0], a[1], a[2] + 1, a[3] + 1, b[0], b[1], b[2] + 1, b[3] + 1}, 3);
    }

    /** The open blur tool's window as it lies on the picture, in the 160x120 clip's pixels {left, top, right, bottom}. */
    private static float[] blurWindow(EditMediaActivity editor) {
        float[] shown = onShownPicture(editor, editor.findViewById(ViewIds.blurOverlay));
        float scale = 160 / onScreen(editor.getPlayerView()).width();
        for (int i = 0; i < 4; i++) shown[i] *= scale;
        return shown;
    }

    /** A 160x120 clip, then a 120x160 one: each shows in its own shape, after the add and after Prev and Next; the second cropped to its top left quarter, the join is 160x120 with square pixels, the quarter filling its part. */
    @Test
    public void eachClipShowsInItsShapeAndAJoinOfShapesHasSquarePixels() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        addGrey(120, 160);
        addClip(editor);
        RectF second = onScreen(editor.getPlayerView());
        click(editor, ViewIds.prevButton);
        RectF first = onScreen(editor.getPlayerView());
        click(editor, ViewIds.nextButton);
        RectF again = onScreen(editor.getPlayerView());
        assertArrayEquals(new float[]{3 / 4f, 4 / 3f, 3 / 4f}, new float[]{second.width() / second.height(),
                first.width() / first.height(), again.width() / again.height()}, 0.0075f);

        tool(editor, ViewIds.cropButton);
        click(editor, ViewIds.ratioButton292);
        dragCorner(editor.findViewById(ViewIds.cropOverlay), false, -0.5f, -0.5f);
        File out = export(editor);
        assertEquals("160,120,1:1", ExportRun.probe(out, "v", "stream=width,height,sample_aspect_ratio"));
        assertArrayEquals(new int[]{0, 0, 159, 119}, box(out, 3, c -> Math.abs(c[0] - 128) + Math.abs(c[1] - 128) + Math.abs(c[2] - 128) < 30));
    }

    @Test
    public void selectsAndRemovesClipsFromTheClipList() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        addClip(editor);

        tool(editor, ViewIds.menuButton);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(0, editor.getSelectedIndex());

        click(editor, ViewIds.modeButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, editor.getClips().size());
        assertEquals(2000, ((SeekBar) editor.findViewById(ViewIds.seekBar)).getMax());
        assertEquals(View.GONE, editor.findViewById(ViewIds.toolbar_holder).findViewById(ViewIds.menuButton).getVisibility());
    }

    @Test
    public void rotatesMirrorsResizesAndMutesTheClip() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        tool(editor, ViewIds.rotateButton);
        click(editor, ViewIds.rotate_clip);
        click(editor, ViewIds.mirror_clip);
        assertEquals(90, editor.getClips().get(0).editInfo.rotation);
        assertTrue(editor.getClips().get(0).editInfo.reversed);
        VideoView video = preview(editor).getVideoView();
        assertEquals(90f, video.getRotation(), 0f);
        assertEquals(-1f, video.getScaleX(), 0f);
        assertEquals("90\u00B0", ((TextView) editor.findViewById(ViewIds.rotateLabel)).getText().toString());

        // the output size set beside them, in the turned shape, shows in the preview's info bar, is saved so and turns with the clip
        click(editor, ViewIds.resize_clip);
        click(editor, ViewIds.chkKeepRatio);
        TextView size = editor.findViewById(ViewIds.size_text);
        assertEquals("120x160", size.getText().toString());
        assertTrue(size.isShown());
        assertEquals("120,160", ExportRun.probe(export(editor), "v", "stream=width,height"));
        click(editor, ViewIds.rotate_clip);
        assertEquals("160x120", size.getText().toString());

        tool(editor, ViewIds.muteButton);
        assertTrue(editor.editModel.muted);
        assertNotNull(((ImageView) editor.findViewById(ViewIds.preview_holder).findViewById(ViewIds.muteButton)).getDrawable());
        tool(editor, ViewIds.muteButton);
        assertFalse(editor.editModel.muted);
    }

    /** Home, Edit video, the newest clip picked: 3 s of 320x240 in red, lime, blue and white quarters (top-left, top-right, bottom-left, bottom-right); then the Rotate tool. */
    private EditMediaActivity openEditorOnQuarters() throws Exception {
        File quarters = TestMedia.ffmpeg(folder.newFile("quarters.mp4"), "-f", "lavfi", "-i", "color=red:size=320x240:rate=10", "-vf",
                "drawbox=x=160:w=160:h=120:c=lime:t=fill,drawbox=y=120:w=160:h=120:c=blue:t=fill,drawbox=x=160:y=120:w=160:h=120:c=white:t=fill",
                "-t", "3", "-c:v", "mpeg4", "-q:v", "2");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(quarters.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, quarters, 3000, 320, 240);
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        tool(editor, ViewIds.rotateButton);
        return editor;
    }

    /** Rotate pressed three times turns the clip counter-clockwise, and saved it is turned so: the red top-left quarter lies bottom-left; with 1:1 on a blurred copy, the turned clip lies between side bars, the right one blurred from its right edge; sped up 2x in 4:3, its own unturned shape, between wider ones. */
    @Test
    public void aClipTurnedThreeQuartersIsSavedTurnedAloneOnASquareAndSpedUpIn4x3() throws Exception {
        EditMediaActivity editor = openEditorOnQuarters();
        for (int i = 0; i < 3; i++) click(editor, ViewIds.rotate_clip);
        assertEquals(270f, preview(editor).getVideoView().getRotation(), 0f);
        File out = export(editor);
        assertEquals("240,320", ExportRun.probe(out, "v", "stream=width,height"));
        assertArrayEquals(new int[]{0, 160, 119, 319}, box(out, 1, c -> c[0] > 200 && c[1] < 60 && c[2] < 60));

        tool(editor, ViewIds.editorButton);
        click(editor, ViewIds.ratio1x1);
        out = export(editor);
        assertEquals("320,320", ExportRun.probe(out, "v", "stream=width,height"));
        // the turned clip's quarters: lime top-left, white top-right, red bottom-left, blue bottom-right, 40 px in from the left
        assertColour(0x00FF00, ExportRun.rgb(out, 1, 100, 80));
        assertColour(0xFFFFFF, ExportRun.rgb(out, 1, 220, 80));
        assertColour(0xFF0000, ExportRun.rgb(out, 1, 100, 240));
        assertColour(0x0000FF, ExportRun.rgb(out, 1, 220, 240));
        // the right bar is the blurred copy's right edge: white above, blue below
        assertColour(0xFFFFFF, ExportRun.rgb(out, 1, 300, 80));
        assertColour(0x0000FF, ExportRun.rgb(out, 1, 300, 240));

        tool(editor, ViewIds.speedButton);
        click(editor, ViewIds.btnSpeed200);
        tool(editor, ViewIds.editorButton);
        click(editor, ViewIds.ratio4x3);
        out = export(editor);
        assertEquals("424,320", ExportRun.probe(out, "v", "stream=width,height"));
        assertColour(0x00FF00, ExportRun.rgb(out, 0.5, 152, 80));
        assertColour(0xFF0000, ExportRun.rgb(out, 0.5, 152, 240));
    }

    private static void assertColour(int rgb, int[] seen) {
        for (int i = 0; i < 3; i++) assertEquals(java.util.Arrays.toString(seen), rgb >> (16 - 8 * i) & 255, seen[i], 40);
    }

    private static boolean blue(int[] c) {
        return c[2] > 200 && c[0] < 60 && c[1] < 60;
    }

    /** Drags the window's top-left or bottom-right corner by those parts of its width and height. */
    static void dragCorner(View window, boolean topLeft, float width, float height) {
        RectF area = bounds(window);
        float x = topLeft ? area.left : area.right, y = topLeft ? area.top : area.bottom, toX = x + area.width() * width, toY = y + area.height() * height;
        StickerJobsTest.touch(window, MotionEvent.ACTION_DOWN, x, y);
        StickerJobsTest.touch(window, MotionEvent.ACTION_MOVE, toX, toY);
        StickerJobsTest.touch(window, MotionEvent.ACTION_UP, toX, toY);
    }

    private static RectF bounds(View window) {
        return window instanceof BlurOverlayView ? ((BlurOverlayView) window).getBoundingRect() : ((CropOverlayView) window).getBoundingRect();
    }

    /** The crop or blur window as it lies on the picture shown, {left, top, right, bottom} in screen px from the picture's top-left corner. */
    private static float[] onShownPicture(EditMediaActivity editor, View window) {
        RectF area = bounds(window), at = onScreen(window), picture = onScreen(editor.getPlayerView());
        return new float[]{area.left + at.left - picture.left, area.top + at.top - picture.top, area.right + at.left - picture.left, area.bottom + at.top - picture.top};
    }

    /** On a clip turned a quarter, the blur tool's first window saved untouched blurs where it lies; opened again, it is shown there, its corners reach every edge of the picture and a blur there covers the whole frame; opened again, the window is where it was left, and pixelated outside it on the top-left quarter shown, the save keeps the turned picture's parts where they lie, over the whole frame; the crop window on the top-left quarter shown saves that quarter, turned. */
    @Test
    public void cropAndBlurWindowsLieOnAClipTurnedAQuarter() throws Exception {
        EditMediaActivity editor = openEditorOnQuarters();
        click(editor, ViewIds.rotate_clip);
        byte[] source = ExportRun.frame(new File(editor.getClips().get(0).media.path), 1, 0, 0, 320, 240);
        java.util.function.Predicate<int[]> blurred = c -> IntStream.range(0, 3).map(i -> Math.abs(c[i] - (source[3 * ((239 - c[3]) * 320 + c[4]) + i] & 255))).sum() > 90;
        tool(editor, ViewIds.effectButton);
        int[] first = box(export(editor), 1, blurred);
        // the quarters' edges inside the window laid out a tenth in from each side
        assertArrayEquals(new float[]{24, 32, 215, 287}, new float[]{first[0], first[1], first[2], first[3]}, 3);

        tool(editor, ViewIds.effectButton);
        View window = editor.findViewById(ViewIds.blurOverlay);
        RectF picture = onScreen(editor.getPlayerView());
        float[] whole = {0, 0, picture.width(), picture.height()};
        assertArrayEquals(new float[]{whole[2] / 10, whole[3] / 10, whole[2] * 0.9f, whole[3] * 0.9f}, onShownPicture(editor, window), 0.5f);
        dragCorner(window, true, -1, -1);
        dragCorner(window, false, 1, 1);
        assertArrayEquals(whole, onShownPicture(editor, window), 0.5f);
        int[] all = box(export(editor), 1, blurred);
        assertArrayEquals(new float[]{0, 0, 239, 319}, new float[]{all[0], all[1], all[2], all[3]}, 3);

        tool(editor, ViewIds.effectButton);
        window = editor.findViewById(ViewIds.blurOverlay);
        assertArrayEquals(whole, onShownPicture(editor, window), 0.5f);
        click(editor, ViewIds.blurTypeButton);
        click(editor, ViewIds.blurSolidButton);
        dragCorner(window, false, -0.5f, -0.5f);
        assertArrayEquals(new int[]{0, 0, 119, 159}, box(export(editor), 1, EditorJobsTest::blue));

        tool(editor, ViewIds.effectButton);
        click(editor, ViewIds.removeBlur);
        tool(editor, ViewIds.cropButton);
        click(editor, ViewIds.ratioButton292);
        dragCorner(editor.findViewById(ViewIds.cropOverlay), false, -0.5f, -0.5f);
        File out = export(editor);
        assertEquals("120,160", ExportRun.probe(out, "v", "stream=width,height"));
        assertArrayEquals(new int[]{0, 0, 119, 159}, box(out, 1, EditorJobsTest::blue));
    }

    /** A blur window on the left half's red and blue edge, then the mirror: the edge is blurred where it went, on the right, and nothing else; a crop window on the top-left quarter shown is saved in 1:1, sped up 2x and not; then the mirror and a quarter turn: Crop opened again shows that part where it went, and it is saved, mirrored and turned. */
    @Test
    public void cropAndBlurWindowsMoveWithTheMirrorAndTheTurn() throws Exception {
        EditMediaActivity editor = openEditorOnQuarters();
        tool(editor, ViewIds.effectButton);
        dragCorner(editor.findViewById(ViewIds.blurOverlay), false, -0.5f, 0);
        tool(editor, ViewIds.rotateButton);
        click(editor, ViewIds.mirror_clip);
        File out = export(editor);
        byte[] source = ExportRun.frame(new File(editor.getClips().get(0).media.path), 1, 0, 0, 320, 240);
        int[] blurred = box(out, 1, c -> IntStream.range(0, 3).map(i -> Math.abs(c[i] - (source[3 * (c[4] * 320 + 319 - c[3]) + i] & 255))).sum() > 90);
        assertTrue(java.util.Arrays.toString(blurred), blurred[0] >= 155 && blurred[2] <= 292 && blurred[1] > 90 && blurred[3] < 150);

        tool(editor, ViewIds.effectButton);
        click(editor, ViewIds.removeBlur);
        tool(editor, ViewIds.cropButton);
        click(editor, ViewIds.ratioButton292);
        dragCorner(editor.findViewById(ViewIds.cropOverlay), false, -0.5f, -0.5f);
        // the top-left quarter shown is the mirrored lime one; in 1:1 on a blurred copy, sped up 2x and not, the square holds it between bars
        tool(editor, ViewIds.editorButton);
        click(editor, ViewIds.ratio1x1);
        tool(editor, ViewIds.speedButton);
        click(editor, ViewIds.btnSpeed200);
        java.util.function.Predicate<int[]> notLimeInTheSquare = c -> c[4] >= 44 && c[4] < 276 && (c[1] < 200 || c[0] > 60);
        assertNull(box(export(editor), 0.5, notLimeInTheSquare));
        tool(editor, ViewIds.speedButton);
        click(editor, ViewIds.btnReset);
        assertNull(box(export(editor), 1, notLimeInTheSquare));
        tool(editor, ViewIds.editorButton);
        click(editor, ViewIds.resetButton);
        tool(editor, ViewIds.rotateButton);
        click(editor, ViewIds.mirror_clip);
        assertNull(box(out = export(editor), 1, c -> c[1] < 200 || c[0] > 60));
        assertEquals("160,120", ExportRun.probe(out, "v", "stream=width,height"));
        tool(editor, ViewIds.rotateButton);
        click(editor, ViewIds.rotate_clip);
        // Crop opened again shows that part where it went: the turned picture's bottom-right quarter
        tool(editor, ViewIds.cropButton);
        RectF picture = onScreen(editor.getPlayerView());
        assertArrayEquals(new float[]{picture.width() / 2, picture.height() / 2, picture.width(), picture.height()}, onShownPicture(editor, editor.findViewById(ViewIds.cropOverlay)), 2);
        assertNull(box(out = export(editor), 1, c -> c[1] < 200 || c[0] > 60));
        assertEquals("120,160", ExportRun.probe(out, "v", "stream=width,height"));
    }

    /** On a phone, an emoji and a caption on a 320x240 clip turned a quarter are saved where they lie on the turned picture, the emoji square; in 4:5 of a colour too, the picture 8 px in from the frame's side (the caption as in the save without it, 8 px to the right). */
    @Test
    @Config(qualifiers = "w360dp-h740dp", shadows = {TextOverlayTest.MeasuringPaint.class, TextOverlayTest.MeasuringTextPaint.class})
    public void itemsLieWhereShownOnAClipTurnedAQuarter() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        tool(editor, ViewIds.rotateButton);
        click(editor, ViewIds.rotate_clip);
        StickerJobsTest.addEmoji(editor);
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        View emoji = place(canvas, -1, -1, 0);
        tool(editor, ViewIds.textButton);
        typeCaption(editor, "Hi");
        View text = place(canvas, 0, 0, 0);
        File out = export(editor);
        assertEquals("240,320", ExportRun.probe(out, "v", "stream=width,height"));
        assertEmojiAt(out, onPicture(editor, emoji, 0, 240));
        java.util.function.Predicate<int[]> black = c -> c[0] < 60 && c[1] < 60 && c[2] < 60;
        int[] ink = box(out, 1, black);
        assertInside(onPicture(editor, text, 0, 240), ink);

        fourByFiveInAColour(editor);
        out = export(editor);
        assertEquals("256,320", ExportRun.probe(out, "v", "stream=width,height"));
        float[] emojiAt = onPicture(editor, emoji, 0, 240);
        emojiAt[0] += 8;
        assertEmojiAt(out, emojiAt);
        int[] inFrame = box(out, 1, black);
        assertArrayEquals(new float[]{ink[0] + 8, ink[1], ink[2] + 8, ink[3]}, new float[]{inFrame[0], inFrame[1], inFrame[2], inFrame[3]}, 2);
    }


    /** Save with the overlay tool still open: the red picture is drawn where it lies on the canvas. */
    @Test
    public void savesWithTheOverlayToolOpen() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        tool(editor, ViewIds.overlayButton);
        StickerJobsTest.addOverlay(editor, picture, EditorConstants.MEDIA_TYPE_IMAGE, 40, 30, 0);
        View canvas = editor.findViewById(ViewIds.sticker_container);
        View overlay = ((ViewGroup) canvas).getChildAt(0).findViewById(ViewIds.stickerImage);
        int[] at = new int[2], origin = new int[2];
        overlay.getLocationInWindow(at);
        canvas.getLocationInWindow(origin);
        float scale = 160f / canvas.getWidth(), left = (at[0] - origin[0]) * scale, top = (at[1] - origin[1]) * scale;
        tool(editor, ViewIds.saveButton);
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        File out = new ExportRun().start(model).finish().output();
        int x = (int) (left + overlay.getWidth() * scale / 2), y = (int) (top + overlay.getHeight() * scale / 2);
        assertRed(true, ExportRun.rgb(out, 1, x, y));
        assertRed(false, ExportRun.rgb(out, 1, (int) left - 6, y));
    }

    /** The blur tool's window, its corners dragged and saved with no button pressed, comes out blurred where it lay and the rest as it was; after Remove, a plain copy. The preview shows the blur while it is on: not after Remove, also with the window moved, and again after the type button. */
    @Test
    public void blursTheWindowWhereItLiesWithNoButtonPressed() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        tool(editor, ViewIds.effectButton);
        View window = editor.findViewById(ViewIds.blurOverlay);
        RectF area = ((BlurOverlayView) window).getBoundingRect();
        for (float[] corner : new float[][]{{area.left, area.top, 12, 9}, {area.right, area.bottom, -20, -15}}) {
            StickerJobsTest.touch(window, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
            StickerJobsTest.touch(window, MotionEvent.ACTION_MOVE, corner[0] + corner[2], corner[1] + corner[3]);
            StickerJobsTest.touch(window, MotionEvent.ACTION_UP, corner[0] + corner[2], corner[1] + corner[3]);
        }
        RectF shown = ((BlurOverlayView) window).getBoundingRect(), picture = onScreen(editor.getPlayerView());
        shown.offset(onScreen(window).left - picture.left, onScreen(window).top - picture.top);
        float scale = 160 / picture.width();
        assertTrue(drawsABlur(window));
        int[] blurred = changed(export(editor));
        assertArrayEquals(new float[]{shown.left * scale, shown.top * scale, shown.right * scale, shown.bottom * scale},
                new float[]{blurred[0], blurred[1], blurred[2] + 1, blurred[3] + 1}, 3);
        // Remove: the preview shows no blur, also after the window is moved; the type button shows it again
        tool(editor, ViewIds.effectButton);
        click(editor, ViewIds.removeBlur);
        window = editor.findViewById(ViewIds.blurOverlay);
        assertFalse(drawsABlur(window));
        dragBy(window, 10, 10);
        assertFalse(drawsABlur(window));
        click(editor, ViewIds.blurTypeButton);
        assertTrue(drawsABlur(window));
        click(editor, ViewIds.removeBlur);
        assertNull(changed(export(editor)));
    }

    /** With the blur's range set to 0.5..1.5 s with the timeline's handles, the open tool's preview shows the blur while the clip plays inside the range, and none before or after it. */
    @Test
    public void theBlurPreviewFollowsItsRangeWhileTheClipPlays() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editVideo);
        tool(editor, ViewIds.effectButton);
        click(editor, ViewIds.blurRangeText);
        View timeline = editor.findViewById(ViewIds.videoTimeline);
        float inset = 16 * timeline.getResources().getDisplayMetrics().density, span = timeline.getWidth() - 2 * inset, y = timeline.getHeight() / 2f;
        for (float[] handle : new float[][]{{inset, inset + span / 4}, {inset + span, inset + span * 3 / 4}}) {
            StickerJobsTest.touch(timeline, MotionEvent.ACTION_DOWN, handle[0], y);
            StickerJobsTest.touch(timeline, MotionEvent.ACTION_MOVE, handle[1], y);
            StickerJobsTest.touch(timeline, MotionEvent.ACTION_UP, handle[1], y);
        }
        View window = editor.findViewById(ViewIds.blurOverlay);
        VideoView player = (VideoView) editor.getPlayerView();
        SeekBar seekBar = editor.findViewById(ViewIds.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
        idle();
        click(editor, ViewIds.playButton);
        int shown = 0;
        for (int i = 0; i < 40 && player.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            long tick = player.getCurrentPosition();
            Thread.sleep(20);
            idle();
            long now = player.getCurrentPosition();
            // away from the range's ends, from the progress tick to the look
            if (Math.abs(tick - 500) > 100 && Math.abs(tick - 1500) > 100 && (tick > 500) == (now > 500) && (tick < 1500) == (now < 1500)) {
                assertEquals("at " + now + " ms", now > 500 && now < 1500, drawsABlur(window));
                shown += drawsABlur(window) ? 1 : 0;
            }
        }
        assertTrue(shown > 0);
    }

    /** Whether the blur window draws a blur (a picture, or a mask beside its outline) rather than its outline alone. */
    private static boolean drawsABlur(View window) {
        RectF outline = ((BlurOverlayView) window).getBoundingRect();
        boolean[] blur = {false};
        window.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                blur[0] = true;
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                blur[0] |= !new RectF(left, top, right, bottom).equals(outline);
            }
        });
        return blur[0];
    }

    /** The box {left, top, right, bottom} of the pixels that differ from the picked clip's at 1 s, or null. */
    private int[] changed(File out) throws Exception {
        byte[] source = ExportRun.frame(clip, 1, 0, 0, 160, 120);
        return box(out, 1, c -> IntStream.range(0, 3).map(i -> Math.abs(c[i] - (source[3 * (c[4] * 160 + c[3]) + i] & 255))).sum() > 90);
    }

    /** The box {left, top, right, bottom} of the pixels of a colour (red, green, blue, x, y) in the frame at t seconds, or null. */
    private static int[] box(File video, double t, java.util.function.Predicate<int[]> colour) throws Exception {
        String[] size = ExportRun.probe(video, "v", "stream=width,height").split(",");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        byte[] frame = ExportRun.frame(video, t, 0, 0, width, height);
        int[] box = null;
        for (int i = 0; i < width * height; i++) {
            int x = i % width, y = i / width;
            if (colour.test(new int[]{frame[3 * i] & 255, frame[3 * i + 1] & 255, frame[3 * i + 2] & 255, x, y})) {
                box = box == null ? new int[]{x, y, x, y} : new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
        }
        return box;
    }

    /** Where a placed item's picture or text lies on the canvas, {centre x, centre y, width, height}, in the pixels of an output that wide. */
    private static float[] placed(View item, int output) {
        View canvas = editorCanvas(item);
        float scale = (float) output / canvas.getWidth();
        return new float[]{(item.getX() + item.getWidth() / 2f) * scale, (item.getY() + item.getHeight() / 2f) * scale, item.getWidth() * scale, item.getHeight() * scale};
    }

    private static View editorCanvas(View item) {
        View view = item;
        while (view.getId() != ViewIds.sticker_container) view = (View) view.getParent();
        return view;
    }

    /** Home, Edit video, the newest clip picked: 3 s of grey of that size. */
    private EditMediaActivity openEditorOnGrey(int width, int height) throws Exception {
        addGrey(width, height);
        return openEditor(ViewIds.editVideo);
    }

    /** 3 s of grey of that size, the newest clip of the device's media store. */
    private void addGrey(int width, int height) throws Exception {
        File grey = TestMedia.ffmpeg(folder.newFile("grey.mp4"), "-f", "lavfi", "-i", "color=gray:size=" + width + "x" + height + ":rate=10",
                "-f", "lavfi", "-i", "sine", "-t", "3", "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(grey.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, grey, 3000, width, height);
    }

    /** Shows the item on the canvas from start to end (text as typed into its timing dialog), with the options pressed there. */
    private static void time(EditMediaActivity editor, View item, String start, String end, int... options) {
        StickerJobsTest.click(((View) item.getParent()).findViewById(R.id.imgIconAdjust));
        View timing = StickerJobsTest.dialog(editor, EditTimeDialog.class);
        ((EditText) timing.findViewById(ViewIds.edit_seconds)).setText(start);
        ((EditText) timing.findViewById(ViewIds.edit_start_seconds)).setText(end);
        for (int option : options) StickerJobsTest.click(timing.findViewById(option));
        StickerJobsTest.click(timing.findViewById(ViewIds.button_done));
    }

    /** A picture overlay turned a quarter, a GIF shown from 1 to 2 s, an emoji and two captions keep their places, sizes and times as tools close and open again. */
    @Test
    @Config(shadows = {TextOverlayTest.MeasuringPaint.class, TextOverlayTest.MeasuringTextPaint.class})
    public void itemsKeepTheirPlacesAndTimesAsToolsOpenAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        EditMediaActivity editor = openEditorOnGrey(160, 120);
        tool(editor, ViewIds.overlayButton);
        StickerJobsTest.addOverlay(editor, picture, EditorConstants.MEDIA_TYPE_IMAGE, 40, 30, 0);
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        View red = place(canvas, 10, 10, -30);
        float[] redAt = placed(red, 160);
        StickerJobsTest.turnAQuarter(red);

        File gif = TestMedia.ffmpeg(folder.newFile("blue.gif"), "-f", "lavfi", "-i", "color=blue:size=32x24:rate=4:duration=1");
        StickerJobsTest.addOverlay(editor, gif, EditorConstants.MEDIA_TYPE_GIF, 32, 24, 0);
        View blue = place(canvas, 0, -1, -30);
        float[] blueAt = placed(blue, 160);
        time(editor, blue, "1", "2");

        StickerJobsTest.addEmoji(editor);
        float[] emojiAt = placed(place(canvas, -1, 0, -22), 160);
        // two captions on the right, one at the bottom
        tool(editor, ViewIds.textButton);
        float[][] captions = {caption(editor, "Hi", -1, -1, 160), null};
        click(editor, ViewIds.btnAddText);
        captions[1] = caption(editor, "Yo", -1, 66, 160);

        for (int id : new int[]{ViewIds.trimButton, ViewIds.overlayButton, ViewIds.stickerButton, ViewIds.textButton}) {
            tool(editor, id);
        }
        File out = export(editor);
        // the picture turned a quarter: as tall as it was wide (and, as the export places turned items, 10 px lower)
        assertAt(new float[]{redAt[0], redAt[1] + 10, redAt[3], redAt[2]}, box(out, 2.5, c -> c[0] > 200 && c[1] < 60 && c[2] < 60));
        assertAt(blueAt, box(out, 1.5, c -> c[2] > 200 && c[0] < 60 && c[1] < 60));
        assertNull(box(out, 0.5, c -> c[2] > 200 && c[0] < 60 && c[1] < 60));
        assertNull(box(out, 2.5, c -> c[2] > 200 && c[0] < 60 && c[1] < 60));
        assertAt(emojiAt, box(out, 2.5, c -> Math.abs(c[0] - 146) < 30 && Math.abs(c[1] - 113) < 30 && c[2] < 60));
        for (float[] at : captions) {
            assertTrue(assertInside(at, box(out, 2.5, c -> c[0] < 60 && c[1] < 60 && c[2] < 60 && Math.abs(c[4] - at[1]) < at[3] / 2)) < 20);
        }
    }

    /** On a 320x240 clip padded to 4:5 in a colour, the canvas covers the output frame, bars included. */
    @Test
    @Config(shadows = {TextOverlayTest.MeasuringPaint.class, TextOverlayTest.MeasuringTextPaint.class})
    public void itemsLandWhereTheyLieOnTheFrameOfAnAspectRatio() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        fourByFiveInAColour(editor);
        // a caption in the top bar, and one and an emoji (shown from 0.5 to 1.5 s) on the picture's top-left corner
        tool(editor, ViewIds.textButton);
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        float[] inBar = caption(editor, "Hi", 0, 0, 320);
        click(editor, ViewIds.btnAddText);
        float[] onPicture = caption(editor, "Yo", 0, canvas.getHeight() / 5, 320);
        StickerJobsTest.addEmoji(editor);
        View emoji = place(canvas, 0, canvas.getHeight() / 5, -22);
        float[] emojiAt = placed(emoji, 320);
        time(editor, emoji, "0.5", "1.5");

        File out = export(editor);
        assertEquals("320,400", ExportRun.probe(out, "v", "stream=width,height"));
        assertTrue(box(out, 2, c -> c[0] < 60 && c[1] < 60 && c[2] < 60 && c[4] < 80)[3] < 80);
        assertInside(inBar, box(out, 2, c -> c[0] < 60 && c[1] < 60 && c[2] < 60 && c[4] < 80));
        int[] text = box(out, 2, c -> c[0] < 60 && c[1] < 60 && c[2] < 60 && c[4] >= 80);
        assertInside(onPicture, text);
        assertEquals(80, text[1], 8);
        int[] square = assertEmojiAt(out, emojiAt);
        assertEquals(0, square[0], 3);
        assertEquals(80, square[1], 3);
    }

    /** An emoji and a picture overlay placed on a 320x240 clip keep their places on its picture while Trim is open, and as 4:5 in a colour is set, changed to 16:9 on a blurred copy in the ratio tool opened again, which shows 4:5 chosen and then 16:9 alone, and reset in it opened once more, which then shows none; each save gives them where the preview shows them. */
    @Test
    public void itemsFollowThePictureAsToolsAndRatiosChangeIt() throws Exception {
        itemsFollowThePicture();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void itemsFollowThePictureOnAPhone() throws Exception {
        itemsFollowThePicture();
    }

    private void itemsFollowThePicture() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        tool(editor, ViewIds.overlayButton);
        StickerJobsTest.addOverlay(editor, picture, EditorConstants.MEDIA_TYPE_IMAGE, 40, 30, 0);
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        View red = place(canvas, 10, 10, 0);
        StickerJobsTest.addEmoji(editor);
        View emoji = place(canvas, -1, -1, 0);
        float[][] placed = {onPicture(editor, red, 0), onPicture(editor, emoji, 0)};
        tool(editor, ViewIds.trimButton);
        assertArrayEquals(placed[0], onPicture(editor, red, 0), 2);
        assertArrayEquals(placed[1], onPicture(editor, emoji, 0), 2);
        assertItemsAt(export(editor), placed);

        fourByFiveInAColour(editor);
        assertItemsAt(export(editor), new float[][]{onPicture(editor, red, 80), onPicture(editor, emoji, 80)});
        tool(editor, ViewIds.editorButton);
        assertEquals(editor.getColor(R.color.highlight), ((TextView) editor.findViewById(ViewIds.ratio4x5)).getCurrentTextColor());
        assertTrue(editor.findViewById(ViewIds.resetButton).isShown());
        // 16:9 on a blurred copy chosen there replaces 4:5 in the colour; the reset in the tool opened again leaves no ratio highlighted
        click(editor, ViewIds.ratio16x9);
        click(editor, ViewIds.backgroundTab);
        click(editor, ViewIds.backgroundImageButton);
        assertEquals(Color.BLACK, ((TextView) editor.findViewById(ViewIds.ratio4x5)).getCurrentTextColor());
        File out = export(editor);
        assertEquals("424,240", ExportRun.probe(out, "v", "stream=width,height"));
        assertColour(0x808080, ExportRun.rgb(out, 1, 10, 120));
        tool(editor, ViewIds.editorButton);
        click(editor, ViewIds.resetButton);
        assertEquals(Color.BLACK, ((TextView) editor.findViewById(ViewIds.ratio16x9)).getCurrentTextColor());
        assertItemsAt(export(editor), new float[][]{onPicture(editor, red, 0), onPicture(editor, emoji, 0)});
    }

    /** The aspect ratio tool: 4:5, padded in the fifth colour. */
    private static void fourByFiveInAColour(EditMediaActivity editor) {
        tool(editor, ViewIds.editorButton);
        click(editor, ViewIds.ratio4x5);
        click(editor, ViewIds.backgroundTab);
        RecyclerView colours = editor.findViewById(ViewIds.colorList);
        colours.measure(0, 0);
        colours.layout(0, 0, 1000, 100);
        colours.getChildAt(4).performClick();
        idle();
    }

    /** The Text tool left without typing (its style dialog closed with Back), then an emoji: the save has the emoji and no caption. */
    @Test
    public void leavingTheTextToolDropsACaptionLeftWithoutText() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        tool(editor, ViewIds.textButton);
        styleDialog(editor).requireDialog().onBackPressed();
        idle();
        StickerJobsTest.addEmoji(editor);
        View emoji = place(editor.findViewById(ViewIds.sticker_container), 0, 0, 0);
        float[] placed = onPicture(editor, emoji, 0);

        File out = export(editor);
        assertTrue(editor.editModel.text.textFilters.isEmpty());
        assertAt(placed, box(out, 1, c -> Math.abs(c[0] - 146) < 30 && Math.abs(c[1] - 113) < 30 && c[2] < 60));
    }

    /** An emoji given Left to right in its timing dialog is saved moving rightwards into the place where it lies. */
    @Test
    public void anEmojiScrollingLeftToRightIsSavedMovingIntoItsPlace() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        tool(editor, ViewIds.stickerButton);
        StickerJobsTest.addEmoji(editor);
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        View emoji = place(canvas, canvas.getWidth() / 3, 0, 0);
        float[] placed = onPicture(editor, emoji, 0);
        StickerJobsTest.click(((View) emoji.getParent()).findViewById(R.id.imgIconAdjust));
        View timing = StickerJobsTest.dialog(editor, EditTimeDialog.class);
        StickerJobsTest.click(timing.findViewById(ViewIds.option_left_to_right));
        StickerJobsTest.click(timing.findViewById(ViewIds.button_done));

        File out = export(editor);
        java.util.function.Predicate<int[]> orange = c -> Math.abs(c[0] - 146) < 30 && Math.abs(c[1] - 113) < 30 && c[2] < 60;
        int[] early = box(out, 0.5, orange), late = box(out, 2.5, orange);
        // on the row where it lies, its right edge moving from the frame's left towards where it lies
        assertEquals(placed[1], (late[1] + late[3]) / 2f, 4);
        assertTrue(early[2] + 100 < late[2] && late[2] < placed[0] + placed[2] / 2 + 3);
    }

    /** The Text tool opened first on a new project shows its first caption's style dialog, on a canvas shown unscaled, and its caption is exported as large as when the Sticker tool is opened first; also with 4:5 chosen first. */
    @Test
    @Config(shadows = {TextOverlayTest.MeasuringPaint.class, TextOverlayTest.MeasuringTextPaint.class})
    public void theTextToolOpenedFirstShowsItsDialogAndSizesCaptionsAsAfterStickers() throws Exception {
        Intent picked = openEditorOnGrey(320, 240).getIntent();
        for (boolean ratio : new boolean[]{false, true}) {
            int[] heights = new int[2];
            for (int stickersFirst = 0; stickersFirst < 2; stickersFirst++) {
                EditMediaActivity editor = start(EditMediaActivity.class, picked);
                if (ratio) {
                    fourByFiveInAColour(editor);
                }
                if (stickersFirst == 1) {
                    tool(editor, ViewIds.stickerButton);
                }
                tool(editor, ViewIds.textButton);
                StickerOverlayFragment canvas = (StickerOverlayFragment) editor.getSupportFragmentManager().findFragmentByTag(StickerOverlayFragment.class.getName());
                assertTrue(((TextStyleDialog) canvas.getChildFragmentManager().findFragmentByTag(StickerOverlayFragment.class.getName())).requireDialog().isShowing());
                assertEquals(1, canvas.requireView().getScaleX(), 0.01);
                caption(editor, "Hi", 0, 0, 320);
                int[] text = box(export(editor), 1, c -> c[0] < 60 && c[1] < 60 && c[2] < 60);
                heights[stickersFirst] = text[3] - text[1];
            }
            assertEquals(heights[1], heights[0], 2);
        }
    }

    /** An emoji placed at the bottom of a 320x240 clip, then 4:5 in a colour, then the Sticker tool again: a drag of +60,+40 screen px moves it as far on screen; dragged partly over the bottom bar it shows whole, and the save has it where it lies. */
    @Test
    public void aDragFollowsTheFingerOntoARatiosBar() throws Exception {
        dragOntoARatiosBar();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aDragFollowsTheFingerOntoARatiosBarOnAPhone() throws Exception {
        dragOntoARatiosBar();
    }

    private void dragOntoARatiosBar() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        StickerJobsTest.addEmoji(editor);
        View emoji = place(editor.findViewById(ViewIds.sticker_container), 0, -1, 0);
        fourByFiveInAColour(editor);
        tool(editor, ViewIds.stickerButton);
        StickerJobsTest.touch(emoji, MotionEvent.ACTION_DOWN, 50, 50);
        StickerJobsTest.touch(emoji, MotionEvent.ACTION_UP, 50, 50);
        RectF before = onScreen(emoji);
        dragBy(emoji, 60, 40);
        RectF after = onScreen(emoji);
        assertEquals(before.left + 60, after.left, 1);
        assertEquals(before.top + 40, after.top, 1);

        // back to the left edge, its bottom 2 px above the frame's
        dragBy(emoji, -60, onScreen(editor.findViewById(ViewIds.canvas_holder)).bottom - 2 - after.bottom);
        after = onScreen(emoji);
        assertTrue(after.bottom > onScreen(editor.getPlayerView()).bottom + 20);
        android.graphics.Rect shown = new android.graphics.Rect();
        emoji.getGlobalVisibleRect(shown);
        assertEquals(after.height(), shown.height(), 2);
        float[] placed = onPicture(editor, emoji, 80);
        assertEmojiAt(export(editor), placed);
    }

    /** On the default screen, 4:5 first: a new caption starts inside the canvas, narrower than a caption's least width, and dragged onto the picture it is saved where it lies. */
    @Test
    @Config(shadows = {TextOverlayTest.MeasuringPaint.class, TextOverlayTest.MeasuringTextPaint.class})
    public void aNewCaptionStartsInsideACanvasNarrowerThanItsLeastWidth() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        fourByFiveInAColour(editor);
        tool(editor, ViewIds.textButton);
        View text = typeCaption(editor, "Hello");
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        RectF frame = onScreen(canvas), shown = onScreen(text);
        assertTrue(shown + " in " + frame, shown.left >= frame.left && shown.right <= frame.right);

        float[] placed = placed(place(canvas, (int) text.getX(), canvas.getHeight() / 5, 0), 320);
        int[] ink = box(export(editor), 1, c -> c[0] < 60 && c[1] < 60 && c[2] < 60);
        assertEquals((text.getX() + text.getPaddingLeft()) * 320 / canvas.getWidth(), ink[0], 3);
        assertInside(placed, ink);
    }

    /** On an xxhdpi phone, a caption placed on a 320x240 clip is saved as large as it is shown, where it lies; three presses of size up make it and its save larger, and three of size down smaller again, as the style dialog's preview shows. */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xxhdpi", shadows = {TextOverlayTest.MeasuringPaint.class, TextOverlayTest.MeasuringTextPaint.class})
    public void aCaptionIsSavedAsLargeAsShownAndItsSizeButtonsResizeIt() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        tool(editor, ViewIds.textButton);
        TextView text = (TextView) typeCaption(editor, "Hello");
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        float[] placed = placed(place(canvas, 0, canvas.getHeight() / 4, 0), 320);
        float shown = text.getTextSize();
        int[] ink = savedAsShown(editor, text);
        assertInside(placed, ink);

        // Save closed the Text tool: opened again, a tap on the caption opens its style dialog
        tool(editor, ViewIds.textButton);
        pressThrice(styleDialog(editor), text, ViewIds.btnTextSizeUp);
        assertTrue(text.getTextSize() > shown);
        int[] larger = savedAsShown(editor, text);
        assertTrue(larger[3] - larger[1] > ink[3] - ink[1]);
        tool(editor, ViewIds.textButton);
        pressThrice(styleDialog(editor), text, ViewIds.btnTextSizeDown);
        assertEquals(shown, text.getTextSize(), 0.5);
        int[] smaller = savedAsShown(editor, text);
        assertTrue(smaller[3] - smaller[1] < larger[3] - larger[1]);
    }

    /** A caption typed as two lines is handed to the export as those two lines, one break between them, in a box as wide as its wider line. */
    @Test
    @Config(shadows = {TextOverlayTest.MeasuringPaint.class, TextOverlayTest.MeasuringTextPaint.class})
    public void aCaptionWithALineBreakIsSavedWithTheLinesItShows() throws Exception {
        EditMediaActivity editor = openEditorOnGrey(320, 240);
        tool(editor, ViewIds.textButton);
        TextView text = (TextView) typeCaption(editor, "Hello\nWorld");
        assertEquals(2, text.getLineCount());
        tool(editor, ViewIds.saveButton);
        app.overlay.OverlayItem saved = editor.editModel.text.textFilters.get(0);
        assertEquals("Hello\nWorld", saved.getText());
        android.graphics.Rect line = new android.graphics.Rect();
        text.getPaint().getTextBounds("World", 0, 5, line);
        assertEquals(line.width(), saved.size.width);
    }

    /** Three presses of the style dialog's button; its preview shows the caption's size; Done. */
    private static void pressThrice(TextStyleDialog dialog, TextView text, int button) {
        View view = dialog.requireView();
        for (int i = 0; i < 3; i++) StickerJobsTest.click(view.findViewById(button));
        assertEquals(text.getTextSize(), ((TextView) view.findViewById(ViewIds.textPreview)).getTextSize(), 0.5);
        StickerJobsTest.click(view.findViewById(ViewIds.btnDone));
    }

    /** The save's ink of the caption, 0.75 em high (the em as the picture shows it, mapped onto the 320 px output) give or take 15 %. */
    private static int[] savedAsShown(EditMediaActivity editor, TextView text) throws Exception {
        float em = text.getTextSize() * 320 / editorCanvas(text).getWidth();
        int[] ink = box(export(editor), 1, c -> c[0] < 60 && c[1] < 60 && c[2] < 60);
        assertEquals(java.util.Arrays.toString(ink) + " for em " + em, 0.75f * em, ink[3] - ink[1] + 1, 0.15f * 0.75f * em);
        return ink;
    }

    /** A finger's drag on the item by (dx, dy) screen px. */
    private static void dragBy(View item, float dx, float dy) {
        StickerJobsTest.touch(item, MotionEvent.ACTION_DOWN, 50, 50);
        StickerJobsTest.touch(item, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy);
        StickerJobsTest.touch(item, MotionEvent.ACTION_UP, 50 + dx, 50 + dy);
    }

    /** On a tablet, another clip picked in the drawer while the Sticker tool is open starts an empty project. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsDrawerStartsAnEmptyProjectWhileTheStickerToolIsOpen() throws Exception {
        addGrey(320, 240);
        Activity home = StartTest.launch();
        click(home, ViewIds.editVideo);
        EditMediaActivityTablets editor = start(EditMediaActivityTablets.class, shadowOf(home).getNextStartedActivity());
        row(editor.findViewById(ViewIds.galleryList), 1).performClick();
        idle();
        StickerJobsTest.addEmoji(editor);
        assertEquals(1, ((ViewGroup) editor.findViewById(ViewIds.sticker_container)).getChildCount());

        row(editor.findViewById(ViewIds.galleryList), 0).performClick();
        idle();
        assertEquals(1, editor.getClips().size());
        assertEquals(320, editor.getClips().get(0).media.width);
        assertNull(editor.findViewById(ViewIds.sticker_container));
        assertNull(box(export(editor), 1, c -> Math.abs(c[0] - 146) < 30 && Math.abs(c[1] - 113) < 30 && c[2] < 60));
    }

    /** On a tablet screen a 320x240 clip picked in the drawer shows in its own shape, and an emoji placed on it is saved square where it lay, also after another clip (4:3 too) has been picked. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land-mdpi")
    public void tabletShowsTheClipInItsShapeAndSavesItemsWhereTheyLie() throws Exception {
        addGrey(320, 240);
        Activity home = StartTest.launch();
        click(home, ViewIds.editVideo);
        EditMediaActivityTablets editor = start(EditMediaActivityTablets.class, shadowOf(home).getNextStartedActivity());
        for (int pick : new int[]{0, 1, 0}) {
            row(editor.findViewById(ViewIds.galleryList), pick).performClick();
            idle();
            RectF shown = onScreen(editor.getPlayerView());
            assertEquals(4 / 3f, shown.width() / shown.height(), 0.02);
            if (pick == 0) {
                StickerJobsTest.addEmoji(editor);
                float[] placed = onPicture(editor, place(editor.findViewById(ViewIds.sticker_container), -1, -1, 0), 0);
                assertEmojiAt(export(editor), placed);
            }
        }
    }

    /** The red picture and the emoji (square) lie in the output where they were placed. */
    private static void assertItemsAt(File out, float[][] placed) throws Exception {
        assertAt(placed[0], box(out, 1, c -> c[0] > 200 && c[1] < 60 && c[2] < 60));
        assertEmojiAt(out, placed[1]);
    }

    /** The emoji lies in the output at 1 s where it was placed, square; its box. */
    private static int[] assertEmojiAt(File out, float[] placed) throws Exception {
        int[] square = box(out, 1, c -> Math.abs(c[0] - 146) < 30 && Math.abs(c[1] - 113) < 30 && c[2] < 60);
        assertAt(placed, square);
        assertEquals(square[2] - square[0], square[3] - square[1], 2);
        return square;
    }

    /** Where an item lies on the output frame as the preview shows it on the clip's picture, which is 320 px wide there and lies top px down: {centre x, centre y, width, height}. */
    private static float[] onPicture(EditMediaActivity editor, View item, int top) {
        return onPicture(editor, item, top, 320);
    }

    /** The same on an output whose picture is that many px wide (a clip turned a quarter shows its picture turned). */
    private static float[] onPicture(EditMediaActivity editor, View item, int top, int width) {
        RectF picture = onScreen(editor.getPlayerView()), at = onScreen(item);
        float scale = width / picture.width();
        return new float[]{(at.centerX() - picture.left) * scale, (at.centerY() - picture.top) * scale + top, at.width() * scale, at.height() * scale};
    }

    static RectF onScreen(View view) {
        RectF rect = new RectF(0, 0, view.getWidth(), view.getHeight());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            v.getMatrix().mapRect(rect);
            rect.offset(v.getLeft(), v.getTop());
        }
        return rect;
    }

    /** The box lies inside where the item was placed, {centre x, centre y, width, height}, give or take 3 px; its height. */
    private static int assertInside(float[] placed, int[] box) {
        String seen = java.util.Arrays.toString(box) + " in " + java.util.Arrays.toString(placed);
        assertTrue(seen, box[0] >= placed[0] - placed[2] / 2 - 3 && box[2] <= placed[0] + placed[2] / 2 + 3
                && box[1] >= placed[1] - placed[3] / 2 - 3 && box[3] <= placed[1] + placed[3] / 2 + 3);
        return box[3] - box[1];
    }

    /** Types the text into the style dialog of the caption just added and puts it at (x, y), -1 for the far side; where it lies in an output that wide. */
    private static float[] caption(EditMediaActivity editor, String text, int x, int y, int output) {
        typeCaption(editor, text);
        return placed(place(editor.findViewById(ViewIds.sticker_container), x, y, 0), output);
    }

    /** The text typed into the newest caption's style dialog, then Done; the caption's text view. */
    private static View typeCaption(EditMediaActivity editor, String text) {
        View dialog = styleDialog(editor).requireView();
        ((EditText) dialog.findViewById(ViewIds.textInput)).setText(text);
        StickerJobsTest.click(dialog.findViewById(ViewIds.btnDone));
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        return canvas.getChildAt(canvas.getChildCount() - 1).findViewById(ViewIds.stickerText);
    }

    /** The style dialog of the caption just added: a tap on it opens it, if adding it has not. */
    private static TextStyleDialog styleDialog(EditMediaActivity editor) {
        ViewGroup container = editor.findViewById(ViewIds.sticker_container);
        View added = container.getChildAt(container.getChildCount() - 1).findViewById(ViewIds.stickerText);
        StickerJobsTest.touch(added, MotionEvent.ACTION_DOWN, 10, 10);
        StickerJobsTest.touch(added, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        StickerOverlayFragment canvas = (StickerOverlayFragment) editor.getSupportFragmentManager().findFragmentByTag(StickerOverlayFragment.class.getName());
        return (TextStyleDialog) canvas.getChildFragmentManager().findFragmentByTag(StickerOverlayFragment.class.getName());
    }

    /** The box lies where the item was placed, {centre x, centre y, width, height}, give or take 4 px. */
    private static void assertAt(float[] placed, int[] box) {
        String seen = java.util.Arrays.toString(box) + " for " + java.util.Arrays.toString(placed);
        assertNotNull(seen, box);
        assertEquals(seen, placed[0], (box[0] + box[2] + 1) / 2f, 4);
        assertEquals(seen, placed[1], (box[1] + box[3] + 1) / 2f, 4);
        assertEquals(seen, placed[2], box[2] - box[0] + 1, 4);
        assertEquals(seen, placed[3], box[3] - box[1] + 1, 4);
    }

    /** Drags the newest item on the canvas to (x, y), -1 for the far side, after its corner handle has widened it by grow. */
    private static View place(ViewGroup canvas, int x, int y, int grow) {
        View child = canvas.getChildAt(canvas.getChildCount() - 1);
        View item = child.findViewById(ViewIds.stickerImage) != null ? child.findViewById(ViewIds.stickerImage) : child.findViewById(ViewIds.stickerText);
        if (grow != 0) {
            View handle = ((View) item.getParent()).findViewById(R.id.imgIconMove);
            StickerJobsTest.touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
            StickerJobsTest.touch(handle, MotionEvent.ACTION_MOVE, grow, 0);
            StickerJobsTest.touch(handle, MotionEvent.ACTION_UP, grow, 0);
        }
        float toX = x < 0 ? canvas.getWidth() - item.getWidth() : x, toY = y < 0 ? canvas.getHeight() - item.getHeight() : y;
        dragBy(item, toX - item.getX(), toY - item.getY());
        return item;
    }

    private static void assertRed(boolean red, int[] rgb) {
        assertEquals(java.util.Arrays.toString(rgb), red, rgb[0] > 200 && rgb[1] < 60 && rgb[2] < 60);
    }

    @Test
    public void discardLeavesTheEditor() throws Exception {
        EditMediaActivity editor = openEditor(ViewIds.editImage);
        tool(editor, ViewIds.cancelButton);
        assertTrue(editor.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOpensFromTheDrawerAndHidesIt() throws Exception {
        Activity home = StartTest.launch();
        click(home, ViewIds.editVideo);
        EditMediaActivityTablets editor = start(EditMediaActivityTablets.class, shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.media_chooser).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(ViewIds.preview_wrap).getVisibility());

        row(editor.findViewById(ViewIds.galleryList), 0).performClick();
        idle();
        assertEquals(1, editor.getClips().size());
        assertEquals(clip.getPath(), editor.getClips().get(0).media.path);
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.preview_wrap).getVisibility());
        assertEquals(View.GONE, editor.findViewById(ViewIds.media_chooser).getVisibility());

        View drawer = editor.findViewById(ViewIds.drawer);
        click(editor, ViewIds.back_button);
        assertEquals(0, drawer.getLayoutParams().width);
        // the preview is laid out again for its new width
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        click(editor, ViewIds.back_button);
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, drawer.getLayoutParams().width);

        click(editor, ViewIds.button_info);
        assertTrue(editor.isFinishing());
    }
}
