package com.briderio.videoandimageeditor.activities;

import static com.briderio.videoandimageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.FakeMediaStore;
import com.briderio.videoandimageeditor.components.BlurOverlayView;
import com.briderio.videoandimageeditor.components.CropOverlayView;
import com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.constants.EditorConstants;
import app.constants.FloatRect;
import app.constants.MediaUnitsEdit;
import app.project.model.AspectRatioSettings;
import app.project.model.BlurSettings;
import app.project.model.ClipEditSettings;
import app.project.model.CropSettings;
import app.project.model.EnhanceSettings;
import media.MediaInfo;
import res.ViewIds;

/**
 * The clip tools that draw over the preview, from the editor opened on a clip (or an image) made
 * here: crop, colour adjust, blur a region and the canvas aspect ratio. Each reads the clip's edit
 * settings after the user's moves.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private EditMediaActivity editor;

    /** The editor as MainActivity opens it after the gallery pick; the clip is 640x480, 2 s. */
    private void open(int type) throws Exception {
        open(type, type == 87
                ? ffmpeg(new File(tmp.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=640x480:rate=10",
                        "-f", "lavfi", "-i", "sine", "-t", "2", "-c:v", "mpeg4", "-c:a", "aac")
                : ffmpeg(new File(tmp.getRoot(), "picture.png"), "-f", "lavfi", "-i", "testsrc=size=640x480", "-frames:v", "1"), 640, 480);
    }

    private void open(int type, File file, int width, int height) throws Exception {
        MediaInfo media = new MediaInfo(file.getName(), file.getAbsolutePath(), 1, type);
        media.width = width;
        media.height = height;
        media.duration = type == 87 ? 2000 : 0;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        editor = Robolectric.buildActivity(EditMediaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditMediaActivity.class)
                        .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, type)
                        .putExtra("IntentData_Video_salon", media))
                .setup().get();
        waitFor(() -> !editor.getClips().isEmpty());
    }

    private ClipEditSettings edits() {
        return editor.getClips().get(0).editInfo;
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's drag of the bar to progress. */
    private void slide(int id, int progress) {
        SeekBar bar = editor.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work (ffmpeg, blur) has delivered. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void cropsToAFixedRatioOrFree() throws Exception {
        open(87);
        click(ViewIds.cropButton);
        click(ViewIds.ratioButton293);

        CropSettings crop = edits().crop;
        assertTrue(crop.cropEnabled);
        assertEquals(293, crop.cropRect.ratioId);
        // 1:1 on a 640x480 clip: the full height, centred, in the clip's pixels
        assertEquals(new FloatRect(80, 0, 560, 480), round(crop.cropRect.boundingRect));

        click(ViewIds.ratioButton292);
        CropOverlayView window = editor.findViewById(ViewIds.cropOverlay);
        RectF full = window.getBoundingRect();
        // the free window's left edge is dragged half way in
        drag(window, full.left, full.centerY(), full.centerX(), full.centerY());
        assertEquals(292, edits().crop.cropRect.ratioId);
        assertEquals(new FloatRect(320, 0, 640, 480), round(edits().crop.cropRect.boundingRect));
    }

    /** From the home screen, a 320x240 clip: the filtered half lies over the clip's right half, and goes away on Disable; saved, an option pressed again after Disable applies the adjust, and Disable alone gives a plain copy. */
    @Test
    public void adjustsColourWithABeforeAfterPreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File clip = ffmpeg(new File(tmp.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "2", "-c:v", "mpeg4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        EditorJobsTest.addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, 2000, 320, 240);
        editor = EditorJobsTest.openEditor(ViewIds.editVideo);
        // the device hands the player its surface once it is on screen
        TextureView screen = (TextureView) ((VideoView) editor.getPlayerView()).getChildAt(0);
        screen.setSurfaceTexture(new SurfaceTexture(1));
        click(ViewIds.filterButton);
        click(ViewIds.lightnessOption);
        slide(ViewIds.adjustSeekBar, 80);
        ImageView after = editor.findViewById(ViewIds.previewImage);
        waitFor(() -> overTheClipsRightHalf(after));
        click(ViewIds.disableButton);
        assertFalse(after.isShown());
        click(ViewIds.lightnessOption);
        assertTrue(after.isShown());
        // saved as the preview shows: Lightness pressed again after Disable applies it as the bar at 80 does, Disable alone gives a plain copy
        int again = EditorJobsTest.luma(EditorJobsTest.export(editor), 1);
        click(ViewIds.filterButton);
        click(ViewIds.disableButton);
        int plain = EditorJobsTest.luma(EditorJobsTest.export(editor), 1);
        click(ViewIds.filterButton);
        click(ViewIds.lightnessOption);
        slide(ViewIds.adjustSeekBar, 80);
        int lightened = EditorJobsTest.luma(EditorJobsTest.export(editor), 1);
        assertEquals(EditorJobsTest.luma(clip, 1), plain, 1);
        assertTrue(lightened > plain + 20);
        assertEquals(lightened, again, 1);

        click(ViewIds.filterButton);
        click(ViewIds.warmthOption);
        slide(ViewIds.adjustSeekBar, 150);
        click(ViewIds.saturationOption);
        slide(ViewIds.adjustSeekBar, 25);
        click(ViewIds.vignetteOption);
        slide(ViewIds.adjustSeekBar, 120);

        EnhanceSettings enhance = edits().enhance;
        assertTrue(enhance.applied);
        assertEquals(1.5f, enhance.redGain, 0.001f);
        assertEquals(1.5f, enhance.greenGain, 0.001f);
        assertEquals(0.5f, enhance.blueGain, 0.001f);
        assertEquals(1.6f, enhance.alphaGain, 0.001f);
        // the half frame, filtered by ffmpeg
        ImageView shown = editor.findViewById(ViewIds.previewImage);
        waitFor(() -> overTheClipsRightHalf(shown));
        assertEquals(screen.getWidth() / 2, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    /** Whether the image has a picture, drawn over the right half of the clip's view (an option's press renders before the player's layout settles, the bar after). */
    private boolean overTheClipsRightHalf(ImageView image) {
        if (!(image.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) image.getDrawable()).getBitmap() == null) {
            return false;
        }
        RectF clipView = EditorJobsTest.onScreen(editor.getPlayerView()), drawn = new RectF(image.getDrawable().getBounds()), at = EditorJobsTest.onScreen(image);
        image.getImageMatrix().mapRect(drawn);
        drawn.offset(at.left, at.top);
        return new RectF(clipView.centerX(), clipView.top, clipView.right, clipView.bottom).toShortString().equals(drawn.toShortString());
    }

    @Test
    public void blursARegionInATimeRange() throws Exception {
        open(87);
        click(ViewIds.effectButton);
        click(ViewIds.blurTypeButton);
        slide(ViewIds.blurIntensitySeekBar, 5);
        click(ViewIds.blurRangeText);
        View timeline = editor.findViewById(ViewIds.videoTimeline);
        float span = timeline.getWidth() - 32 * density();
        drag(timeline, 16 * density(), timeline.getHeight() / 2f, 16 * density() + span / 2, timeline.getHeight() / 2f);
        drag(timeline, 16 * density() + span, timeline.getHeight() / 2f, 16 * density() + span * 0.8f, timeline.getHeight() / 2f);
        BlurOverlayView area = editor.findViewById(ViewIds.blurOverlay);
        RectF mask = area.getBoundingRect();
        drag(area, mask.left, mask.top, 0, 0);

        BlurSettings blur = edits().blur;
        assertTrue(blur.enabled);
        assertTrue(blur.blurSolid);
        assertEquals(112, blur.blurType);
        assertEquals(40, blur.blurIntensity);
        assertEquals(1000, blur.startTime, 50);
        assertEquals(1600, blur.endTime, 50);
        // the area the export blurs, in the clip's pixels: the laid-out area (a tenth in from each
        // side) with its top-left corner dragged to the origin
        assertEquals(new FloatRect(0, 0, 576, 432), round(blur.blurRectangle));

        // saved: at 1.3 s the window is pixelated and the outside as it was, at 0.5 s and 1.8 s the whole frame is the clip's;
        // the solid button then pixelates the outside instead, in the same range
        for (boolean inside : new boolean[]{true, false}) {
            File out = EditorJobsTest.export(editor);
            assertTrue(changed(out, 1.3, inside) > 1000);
            assertTrue(changed(out, 1.3, !inside) < 50);
            for (double t : new double[]{0.5, 1.8}) assertTrue(changed(out, t, false) + changed(out, t, true) < 50);
            click(ViewIds.effectButton);
            click(ViewIds.blurSolidButton);
        }
    }

    /** How many pixels inside (or outside) the window 0,0 to 576,432 of the save differ from the clip's at t seconds. */
    private int changed(File out, double t, boolean inside) throws Exception {
        byte[] saved = ExportRun.frame(out, t, 0, 0, 640, 480), source = ExportRun.frame(new File(tmp.getRoot(), "clip.mp4"), t, 0, 0, 640, 480);
        int count = 0;
        for (int i = 0; i < 640 * 480; i++) {
            int d = 0;
            for (int c = 3 * i; c < 3 * i + 3; c++) d += Math.abs((saved[c] & 255) - (source[c] & 255));
            if (d > 90 && (i % 640 < 576 && i / 640 < 432) == inside) count++;
        }
        return count;
    }

    @Test
    public void setsTheCanvasRatioWithABlurredCopyOrAColourBehind() throws Exception {
        open(87);
        click(ViewIds.editorButton);
        click(ViewIds.ratio16x9);
        AspectRatioSettings background = edits().getBackground();
        assertEquals("16:9", background.getAspectRatio());
        assertEquals(125, background.backgroundType);

        click(ViewIds.backgroundTab);
        RecyclerView colours = editor.findViewById(ViewIds.colorList);
        colours.measure(0, 0);
        colours.layout(0, 0, 1000, 100);
        colours.getChildAt(1).performClick();
        assertEquals(124, edits().getBackground().backgroundType);
        assertNotNull(edits().getBackground().label);

        click(ViewIds.ratioTab);
        click(ViewIds.customRatio);
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        View sizes = dialog.requireView();
        ((EditText) sizes.findViewById(ViewIds.et_width)).setText("21");
        ((EditText) sizes.findViewById(ViewIds.et_height)).setText("9");
        sizes.findViewById(ViewIds.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21:9", edits().getBackground().getAspectRatio());
    }

    /** A picture with red, green, blue and white quarters, opened in the editor. */
    private void openQuarters(int width, int height) throws Exception {
        open(86, ffmpeg(new File(tmp.getRoot(), "quarters.png"), "-f", "lavfi", "-i", "color=red:s=" + width + "x" + height, "-vf",
                "drawbox=x=iw/2:w=iw/2:h=ih/2:c=lime:t=fill,drawbox=y=ih/2:w=iw/2:h=ih/2:c=blue:t=fill,drawbox=x=iw/2:y=ih/2:w=iw/2:h=ih/2:c=white:t=fill",
                "-frames:v", "1"), width, height);
    }

    /** Save, then the export of the model the editor hands to the export screen. */
    private File export() throws Exception {
        click(ViewIds.saveButton);
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        return new ExportRun().start(model).finish().output();
    }

    /** The mean colour of a box (ffmpeg crop's w:h:x:y) of a picture, read with ffmpeg, is rgb, give or take 4. */
    private void assertColour(int rgb, File picture, String box) throws Exception {
        byte[] mean = Files.readAllBytes(ffmpeg(new File(tmp.getRoot(), "colour.rgb"), "-i", picture.getPath(),
                "-vf", "crop=" + box + ",scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24").toPath());
        for (int i = 0; i < 3; i++)
            assertEquals(rgb >> (16 - 8 * i) & 255, mean[i] & 255, 4);
    }

    @Test
    public void cropsAPictureToItsTopLeftQuarter() throws Exception {
        openQuarters(240, 120);
        click(ViewIds.cropButton);
        click(ViewIds.ratioButton292);
        CropOverlayView window = editor.findViewById(ViewIds.cropOverlay);
        RectF full = window.getBoundingRect();
        // the window lies over the picture as it is shown, 2:1
        assertEquals(full.width(), 2 * full.height(), 2);
        drag(window, full.right, full.bottom, full.centerX(), full.centerY());

        File out = export();
        assertEquals("120,60", ExportRun.probe(out, "v", "stream=width,height"));
        assertColour(0xFF0000, out, "iw:ih:0:0");
    }

    @Test
    public void cropsASquarePictureOneToOneAndToItsBottomRightQuarter() throws Exception {
        openQuarters(180, 180);
        click(ViewIds.cropButton);
        click(ViewIds.ratioButton293);
        assertEquals("180,180", ExportRun.probe(export(), "v", "stream=width,height"));

        click(ViewIds.cropButton);
        click(ViewIds.ratioButton292);
        CropOverlayView window = editor.findViewById(ViewIds.cropOverlay);
        RectF full = window.getBoundingRect();
        drag(window, full.left, full.top, full.centerX(), full.centerY());
        File out = export();
        assertEquals("90,90", ExportRun.probe(out, "v", "stream=width,height"));
        assertColour(0xFFFFFF, out, "iw:ih:0:0");
    }

    @Test
    public void padsAPictureToFourByFiveInAColour() throws Exception {
        openQuarters(240, 120);
        click(ViewIds.editorButton);
        click(ViewIds.ratio4x5);
        click(ViewIds.backgroundTab);
        RecyclerView colours = editor.findViewById(ViewIds.colorList);
        colours.measure(0, 0);
        colours.layout(0, 0, 1000, 100);
        colours.getChildAt(4).performClick();
        assertEquals("#E91E63", edits().getBackground().label);

        File out = export();
        assertEquals("240,300", ExportRun.probe(out, "v", "stream=width,height"));
        assertColour(0xE91E63, out, "iw:90:0:0");
        assertColour(0xFF0000, out, "120:60:0:90");
        assertColour(0xE91E63, out, "iw:90:0:210");
    }

    private float density() {
        return editor.getResources().getDisplayMetrics().density;
    }

    private static FloatRect round(FloatRect rect) {
        return new FloatRect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /** From the home screen, Edit video, a 2 s 320x240 clip with a tone picked in the gallery. */
    private File openFromHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File clip = ffmpeg(new File(tmp.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine", "-t", "2", "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        EditorJobsTest.addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, 2000, 320, 240);
        editor = EditorJobsTest.openEditor(ViewIds.editVideo);
        return clip;
    }

    /** Lightness 80 is saved with speed 2x on the sped clip as bright as with Lightness alone; with the speed reset and the blur window, the save is Lightness alone's but blurred inside the window (a tenth in from each side); with a crop to the top-left quarter as well, that quarter of it; with Speed 2x, an emoji and 1:1 as well, that quarter at twice the pace, the last in the square. */
    @Test
    public void aColourAdjustIsSavedWithSpeedAndWithABlurWindowAndACrop() throws Exception {
        openFromHome();
        click(ViewIds.filterButton);
        click(ViewIds.lightnessOption);
        slide(ViewIds.adjustSeekBar, 80);
        File lightened = EditorJobsTest.export(editor);
        click(ViewIds.speedButton);
        click(ViewIds.btnSpeed200);
        File sped = EditorJobsTest.export(editor);
        assertEquals(1.0, ExportRun.duration(sped), 0.1);
        assertEquals(EditorJobsTest.luma(lightened, 1), EditorJobsTest.luma(sped, 0.5), 3);

        click(ViewIds.speedButton);
        click(ViewIds.btnReset);
        click(ViewIds.effectButton);
        byte[] blurred = ExportRun.frame(EditorJobsTest.export(editor), 1, 0, 0, 320, 240), alone = ExportRun.frame(lightened, 1, 0, 0, 320, 240);
        int[] changed = new int[2];
        for (int i = 0; i < 320 * 240; i++) {
            int d = 0;
            for (int c = 3 * i; c < 3 * i + 3; c++) d += Math.abs((blurred[c] & 255) - (alone[c] & 255));
            if (d > 90) changed[i % 320 >= 32 && i % 320 < 288 && i / 320 >= 24 && i / 320 < 216 ? 0 : 1]++;
        }
        assertTrue(changed[0] > 1000);
        assertTrue(changed[1] < 50);

        // a crop to the top-left quarter as well: that quarter of the blurred save
        click(ViewIds.cropButton);
        click(ViewIds.ratioButton292);
        EditorJobsTest.dragCorner(editor.findViewById(ViewIds.cropOverlay), false, -0.5f, -0.5f);
        File cropped = EditorJobsTest.export(editor);
        assertEquals("160,120", ExportRun.probe(cropped, "v", "stream=width,height"));
        byte[] kept = ExportRun.frame(cropped, 1, 0, 0, 160, 120);
        long difference = 0;
        for (int i = 0; i < 160 * 120 * 3; i++) difference += Math.abs((kept[i] & 255) - (blurred[i / 480 * 960 + i % 480] & 255));
        assertTrue(difference / (160 * 120 * 3) < 5);

        // then Speed 2x, an emoji (laid right of the quarter's left 32 px) and 1:1 on a blurred copy, each saved: that quarter at twice the pace, the last twice as large between 40 px bars
        click(ViewIds.speedButton);
        click(ViewIds.btnSpeed200);
        File[] saves = {EditorJobsTest.export(editor), null, null};
        StickerJobsTest.addEmoji(editor);
        saves[1] = EditorJobsTest.export(editor);
        click(ViewIds.editorButton);
        click(ViewIds.ratio1x1);
        saves[2] = EditorJobsTest.export(editor);
        for (int s = 0; s < 3; s++) {
            int scale = 1 + s / 2;
            assertEquals(s < 2 ? "160,120" : "320,320", ExportRun.probe(saves[s], "v", "stream=width,height"));
            byte[] left = ExportRun.frame(saves[s], 0.5, 0, 40 * (scale - 1), 32 * scale, 120 * scale);
            difference = 0;
            for (int i = 0; i < 32 * 120 * 3; i++) difference += Math.abs((left[3 * (i / 96 * scale * 32 * scale + i % 96 / 3 * scale) + i % 3] & 255) - (kept[i / 96 * 480 + i % 96] & 255));
            assertTrue(difference / (32 * 120 * 3) < 5);
        }
    }

    /** An output size 160 wide with the ratio kept, then 1:1 in a blurred copy: the resolution tool offers the square frame's size, and the save is 160x160, the clip halved in the middle as the preview shows it. */
    @Test
    public void anOutputResolutionKeepsTheShapeOfTheRatiosFrame() throws Exception {
        File clip = openFromHome();
        click(ViewIds.rotateButton);
        click(ViewIds.resize_clip);
        click(ViewIds.chkKeepRatio);
        click(ViewIds.layoutWidth);
        View sizes = ((DialogFragment) editor.getSupportFragmentManager().findFragmentById(ViewIds.tool_holder).getChildFragmentManager()
                .findFragmentByTag(app.dialog.ResolutionDialog.class.getName())).requireView();
        ((EditText) sizes.findViewById(ViewIds.et_resolution_width)).setText("160");
        sizes.findViewById(ViewIds.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ViewIds.editorButton);
        click(ViewIds.ratio1x1);
        click(ViewIds.rotateButton);
        click(ViewIds.resize_clip);
        assertEquals("320", ((android.widget.TextView) editor.findViewById(ViewIds.txtHeight)).getText().toString());

        File out = EditorJobsTest.export(editor);
        assertEquals("160,160", ExportRun.probe(out, "v", "stream=width,height"));
        byte[] picture = ExportRun.frame(out, 1, 0, 20, 160, 120), source = ExportRun.frame(clip, 1, 0, 0, 320, 240);
        long difference = 0;
        for (int i = 0; i < 160 * 120; i++) {
            for (int c = 0; c < 3; c++) difference += Math.abs((picture[3 * i + c] & 255) - (source[3 * (i / 160 * 2 * 320 + i % 160 * 2) + c] & 255));
        }
        assertTrue(difference / (160 * 120 * 3) < 20);
    }
}
