/*
 * Exercises the editor's text tool under Robolectric, on a real 2 s clip that ffmpeg generates for
 * each test and that the editor opens from an intent as it would from the gallery. Setup leaves
 * the text tool open with one empty caption. Helpers find the sticker canvas fragment, the caption
 * view and the style dialog, and they build touch events for taps, drags and two-finger turns.
 * After each interaction the main looper is idled so that queued fragment transactions and view
 * updates run before anything is asserted. Tests check the caption model in editModel.text and the
 * preview views. The export tests read the model that the save button passes on, run ExportRun on
 * it, and inspect the ffmpeg command or the frames of the output file.
 */
package com.briderio.videoandimageeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.R;
import com.briderio.videoandimageeditor.TestMedia;
import com.briderio.videoandimageeditor.components.RangeSeekbar;
import com.briderio.videoandimageeditor.components.sticker.TextSticker;
import com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;

import app.constants.EditorConstants;
import app.constants.MediaUnitsEdit;
import app.edit.fragments.ClipListFragment;
import app.ffmpeg.FfmpegCommand;
import app.dialog.TextStyleDialog;
import app.editor.fragments.ColorPickerFragment;
import app.editor.fragments.FontPickerFragment;
import app.editor.fragments.OpacityFragment;
import app.editor.fragments.StickerOverlayFragment;
import app.editor.fragments.TextOptionFragment;
import app.helpers.ColorRepository;
import app.constants.IntSize;
import app.overlay.OverlayItem;
import app.util.AppUtils;
import fonts.FontLoader;
import media.MediaInfo;
import res.ViewIds;

/**
 * The text jobs, from the editor opened on a 2 s clip as MainActivity opens it after the gallery
 * pick: add a caption, style it, time it in the list, move / resize / rotate / delete it on the
 * preview, add a font from the device. Each reads the text model the export gets (editModel.text).
 */
@RunWith(RobolectricTestRunner.class)
public class TextOverlayTest {
    /**
     * Holds the generated clip, and JUnit deletes it after each test, so no test sees another
     * test's media.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new editor is built in the setup for every test, so no caption state carries over between
     * tests.
     */
    private EditMediaActivity editor;

    /**
     * Runs every task that is due on the main looper; without this, clicks that post work or
     * commit fragments would not yet show in the model or the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The order matters here: the multitouch feature must be set before the activity is built, and
     * the clip must be registered with the media player shadow before the editor prepares it.
     */
    @Before
    public void openTextTool() throws Exception {
        // two fingers, so the sticker gets its rotation detector
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        File clip = TestMedia.ffmpeg(new File(folder.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", "2", "-c:v", "mpeg4", "-c:a", "aac");
        // Robolectric's media player only prepares data sources it has been given info for; this
        // gives a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaInfo media = new MediaInfo("clip", clip.getAbsolutePath(), 1, 87);
        // These fields are filled in by hand to match the generated clip, which is 2000 ms long,
        // 160x120, with video and audio streams.
        media.duration = 2000;
        media.updateResolution("160x120");
        media.hasVideoStream = true;
        media.hasAudio = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMediaActivity.class)
                .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, 87).putExtra("IntentData_Video_salon", media);
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments exist before the text button is clicked.
        editor = Robolectric.buildActivity(EditMediaActivity.class, intent).setup().get();
        idle();
        editor.findViewById(ViewIds.textButton).performClick();
        idle();
    }

    /**
     * Returns null if the canvas fragment has not been added under its class-name tag.
     */
    private StickerOverlayFragment canvas() {
        return (StickerOverlayFragment) editor.getSupportFragmentManager().findFragmentByTag(StickerOverlayFragment.class.getName());
    }

    /**
     * Each test works on the first caption; setup leaves exactly one in the list.
     */
    private OverlayItem item() {
        return editor.editModel.text.textFilters.get(0);
    }

    /**
     * Scans only the direct children of the sticker container and returns null when none is a
     * TextSticker; the delete test relies on that null.
     */
    private TextSticker sticker() {
        ViewGroup container = canvas().requireView().findViewById(ViewIds.sticker_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextSticker) {
                return (TextSticker) container.getChildAt(i);
            }
        }
        return null;
    }

    private TextView stickerText() {
        return sticker().findViewById(ViewIds.stickerText);
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, with no meta
     * state.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A finger put down on the view at (x, y) of the screen, moved to (x + dx, y + dy), lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // The drag adds a half-way move so that move handlers see a step before the end point; for
        // example, (100, 100) dragged by (40, 30) passes (120, 115) and ends at (140, 130).
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + dx, y + dy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + dx, y + dy));
        idle();
    }

    /** Taps the caption on the preview, which opens its style dialog. */
    private View openStyleDialog() {
        View text = stickerText();
        // A down and an up at the same point with no time between them count as a tap, not a drag.
        text.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        text.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        // the dialog opens the keyboard panel 200 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The dialog sits in the canvas's child fragment manager, under the same class-name tag
        // that the canvas itself uses in the activity.
        TextStyleDialog dialog = (TextStyleDialog) canvas().getChildFragmentManager()
                .findFragmentByTag(StickerOverlayFragment.class.getName());
        assertNotNull("the style dialog opens", dialog);
        return dialog.requireView();
    }

    private static void type(View dialog, String text) {
        ((EditText) dialog.findViewById(ViewIds.textInput)).setText(text);
        idle();
    }

    private static void done(View dialog) {
        dialog.findViewById(ViewIds.btnDone).performClick();
        idle();
    }

    /** The row at position of the list (laid out first, as a screen would). */
    private static View row(View root, int listId, int position) {
        // The list is measured at 320x2000 and laid out so that it binds rows; a position that is
        // not bound gives a null holder and this throws.
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The panel the dialog shows under a tool button (colour, font, opacity, animation). */
    private View panel(View dialog, int buttonId, Class<? extends Fragment> type) {
        // Clicks the tool button, then returns the view of the first child fragment of the dialog
        // that has the requested type and a view.
        dialog.findViewById(buttonId).performClick();
        idle();
        TextStyleDialog style = (TextStyleDialog) canvas().getChildFragmentManager()
                .findFragmentByTag(StickerOverlayFragment.class.getName());
        for (Fragment fragment : style.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void addsATextCaption() {
        // The single caption here is the empty one that opening the text tool created.
        assertEquals("the list starts with one new text", 1, editor.editModel.text.textFilters.size());
        View dialog = openStyleDialog();
        type(dialog, "Hello");
        done(dialog);

        assertEquals("Hello", item().getText());
        assertEquals("Hello", stickerText().getText().toString());
        // the list's add button adds a second one
        editor.findViewById(ViewIds.btnAddText).performClick();
        idle();
        assertEquals(2, editor.editModel.text.textFilters.size());
    }

    @Test
    public void stylesTheCaption() throws Exception {
        // a second font, as a download leaves it in the fonts folder
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(),
                new File(AppUtils.getFontsDirectory(), "Elegant.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        View dialog = openStyleDialog();
        type(dialog, "Styled");

        View fonts = panel(dialog, ViewIds.btnTextFont, FontPickerFragment.class);
        // The test assumes the picker rows are in the same order as FontLoader's names, so a
        // name's index is its row position.
        int elegant = FontLoader.getFontNames().indexOf("Elegant.ttf");
        row(fonts, ViewIds.fontList, elegant).performClick();
        assertEquals("Elegant.ttf", item().getStyle().getFontName());
        assertEquals(FontLoader.getTypeface("Elegant.ttf"), stickerText().getTypeface());

        View colours = panel(dialog, ViewIds.btnTextColor, ColorPickerFragment.class);
        row(colours, ViewIds.color_list, 3).performClick();
        // The expected colour is read from the repository entry at the same position as the
        // clicked row, so the test does not depend on the palette's values.
        int red = Color.parseColor(ColorRepository.getColors().get(3).color);
        assertEquals(red, item().getStyle().getTextColor());
        assertEquals(red, stickerText().getCurrentTextColor());

        View opacity = panel(dialog, ViewIds.btnOpacity, OpacityFragment.class);
        SeekBar slider = opacity.findViewById(ViewIds.opacitySeekBar);
        slider.setProgress(128);
        ((ShadowSeekBar) shadowOf(slider)).getOnSeekBarChangeListener().onProgressChanged(slider, 128, true);
        assertEquals(128, item().getStyle().getAlpha());
        assertEquals(128 / 255f, stickerText().getAlpha(), 0.01f);

        View animations = panel(dialog, ViewIds.btnShadow, TextOptionFragment.class);
        // Picks the last entry of the option list, which the test expects to set the bottom-to-top
        // scroll mode.
        int last = ((RecyclerView) animations.findViewById(ViewIds.optionList)).getAdapter().getItemCount() - 1;
        row(animations, ViewIds.optionList, last).performClick();
        assertEquals(EditorConstants.ScrollModes.BOTTOM_TO_TOP, item().animation.mode);
        done(dialog);
    }

    @Test
    public void scrollingCaptionCrossesThePreviewOverItsDuration() {
        View dialog = openStyleDialog();
        type(dialog, "Run");
        View animations = panel(dialog, ViewIds.btnShadow, TextOptionFragment.class);
        // the list: None, then Slide in (left to right) when the locale draws no text itself
        int slideIn = -1;
        RecyclerView list = animations.findViewById(ViewIds.optionList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (EditorConstants.ScrollModes.LEFT_TO_RIGHT.equals(((TextView) row(animations, ViewIds.optionList, i)).getText().toString())) {
                slideIn = i;
            }
        }
        row(animations, ViewIds.optionList, slideIn).performClick();
        done(dialog);

        // The preview's width is the parent's width; a left-to-right slide should put x at about
        // half that width at half the duration and at the full width at the end, within 1 px.
        int width = ((View) sticker().getParent()).getWidth();
        long duration = item().animation.getDuration();
        editor.onPlaybackProgress(duration / 2);
        assertEquals("half way: half the preview's width", width / 2f, stickerText().getX(), 1f);
        editor.onPlaybackProgress(duration);
        assertEquals(width, stickerText().getX(), 1f);
    }

    @Test
    public void timesTheCaptionInTheList() {
        // The range bar is measured at 300x40 so that thumb positions map simply onto the 2000 ms
        // clip: 75 px is a quarter, or about 500 ms.
        RangeSeekbar range = row(editor.findViewById(ViewIds.tool_holder), ViewIds.recyclerTexts, 0).findViewById(R.id.rsb_text);
        range.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        range.layout(0, 0, 300, 40);
        // left thumb a quarter in, right thumb back to three quarters
        drag(range, 0, 20, 75, 0);
        drag(range, 300, 20, -75, 0);

        long start = item().timeRange.start, end = item().timeRange.end;
        assertTrue("start " + start, start > 300 && start < 700);
        assertTrue("end " + end, end > 1300 && end < 1700);
        // outside its time the caption is hidden on the preview, inside it shows
        editor.onPlaybackProgress(100);
        assertEquals(0f, stickerText().getAlpha(), 0f);
        editor.onPlaybackProgress(1000);
        assertEquals(1f, stickerText().getAlpha(), 0f);
    }

    @Test
    public void movesResizesRotatesAndDeletesOnThePreview() {
        View dialog = openStyleDialog();
        type(dialog, "Move me");
        done(dialog);
        TextView text = stickerText();
        float x = text.getX(), y = text.getY();
        // getStickerModels(0) writes the views' state into the caption models; it runs before the
        // position is read, and again after each gesture.
        canvas().getStickerModels(0);
        IntSize before = item().position;

        drag(text, 100, 100, 40, 30);
        assertEquals(x + 40, text.getX(), 1f);
        assertEquals(y + 30, text.getY(), 1f);
        // what the export reads
        canvas().getStickerModels(0);
        // The asserts show that position.width and position.height hold the caption's x and y
        // offsets: a drag of 40 px right and 30 px down adds 40 and 30.
        assertEquals(before.width + 40, item().position.width);
        assertEquals(before.height + 30, item().position.height);

        // the handle at its top right corner widens it: its right edge follows the finger, once
        // the box is wider than its least width (8 handles, 384 px: more than the 160 px frame)
        View resize = sticker().findViewById(R.id.imgIconMove);
        // The expected result is that the right edge of the text follows the handle by the full
        // 300 px drag.
        float right = resize.getX() + resize.getWidth();
        drag(resize, 200, 200, 300, 0);
        assertEquals(right + 300, text.getX() + text.getLayoutParams().width, 1f);

        // two fingers turn it by 90 degrees
        long now = SystemClock.uptimeMillis();
        // Two pointers, with ids 0 and 1: the first stays at (100, 100) while the second moves
        // from (200, 100) to (100, 200), so the line between them turns from pointing right to
        // pointing down, which is 90 degrees.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords(), c = new MotionEvent.PointerCoords();
        a.x = 100; a.y = 100; b.x = 200; b.y = 100; c.x = 100; c.y = 200;
        // The action carries the index of the new pointer, 1, in its pointer-index bits, as a real
        // second finger going down would.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                2, fingers, new MotionEvent.PointerCoords[]{a, c}, 0, 0, 1, 1, 0, 0, 0, 0));
        // The sticker is drawn once on an off-screen 320x480 bitmap before its rotation is read.
        sticker().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888)));
        // Only the size of the angle is checked, because its sign depends on which way the
        // rotation detector counts.
        assertEquals(90f, Math.abs(text.getRotation()), 0.5f);

        canvas().getStickerModels(0);
        assertEquals(90f, Math.abs(item().rotation), 0.5f);

        // the remove button of the selected caption deletes it from the preview and the list
        sticker().findViewById(R.id.imgIconRemove).performClick();
        idle();
        assertEquals(null, sticker());
        assertTrue(editor.editModel.text.textFilters.isEmpty());
    }

    @Test
    public void exportsACaptionAddedInTheEditor() throws Exception {
        View dialog = openStyleDialog();
        type(dialog, "Hello");
        done(dialog);
        // The clip list's done button is clicked before saving; the save button then starts an
        // activity whose intent carries the edit model under the same extra key the editor was
        // opened with.
        editor.getSupportFragmentManager().findFragmentByTag(ClipListFragment.class.getName()).requireView()
                .findViewById(ViewIds.btnDone).performClick();
        idle();
        editor.findViewById(ViewIds.saveButton).performClick();
        idle();
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        // Runs the export on the model and checks that the output is still about 2 s long, within
        // 0.3 s.
        ExportRun run = new ExportRun().start(model).finish();
        assertEquals(2.0, ExportRun.duration(run.output()), 0.3);
        // Reflection reaches the export service's encoder to get the ffmpeg command it built,
        // which must contain a drawtext filter for the caption.
        Object encoder = ReflectionHelpers.getField(ReflectionHelpers.getField(run, "service"), "encoder");
        String command = String.join(" ", ((FfmpegCommand.Builder) encoder).buildCommand());
        assertTrue(command, command.contains("drawtext="));
        // scaled from the canvas, which lies over the frame, to a place in the 160x120 video
        IntSize at = model.text.textFilters.get(0).position;
        assertTrue(command, at.width < 160 && at.height < 120);
    }

    /** The host's text measures 0.6 em a character, as a real font would, instead of 0 px. */
    @Implements(Paint.class)
    public static class MeasuringPaint extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            // The cast applies to the negated size before the integer arithmetic: for a 42 px
            // size, the top is -42*3/4 = -31 and five characters are 0.6*42*5 = 126 px wide.
            bounds.set(0, (int) -getTextSize() * 3 / 4, (int) (0.6f * getTextSize() * (end - start)), 0);
        }
    }

    /** The same for TextView's TextPaint, whose shadow a sandbox that ran other tests keeps otherwise. */
    @Implements(TextPaint.class)
    public static class MeasuringTextPaint extends MeasuringPaint {
    }

    /** A caption moved to the canvas's top-left and timed in the list, then timed less than a second (EditorJobsTest places them on an aspect ratio's frame). */
    @Test
    @Config(shadows = {MeasuringPaint.class, MeasuringTextPaint.class})
    public void exportsACaptionInTheTopLeftOnlyInItsTime() throws Exception {
        View dialog = openStyleDialog();
        type(dialog, "Hello");
        done(dialog);
        TextView text = stickerText();
        // Dragging by minus the current x and y moves the caption to the canvas's top-left corner.
        drag(text, 100, 100, -text.getX(), -text.getY());
        // left is where the glyphs start on the canvas, after the padding; the export should put
        // them at left*160/canvas, so 20 px on a 320 px canvas gives 10 px.
        int left = (int) text.getX() + text.getPaddingLeft(), canvas = ((View) sticker().getParent()).getWidth();
        RangeSeekbar range = row(editor.findViewById(ViewIds.tool_holder), ViewIds.recyclerTexts, 0).findViewById(R.id.rsb_text);
        range.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        range.layout(0, 0, 300, 40);
        drag(range, 0, 20, 75, 0);
        drag(range, 300, 20, -75, 0);
        editor.findViewById(ViewIds.saveButton).performClick();
        idle();
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        File out = new ExportRun().start(model).finish().output();
        // at 1 s its first letter starts where it does on the canvas (160 px wide output); at 0.2 s and 1.8 s it is not there
        int[] box = ExportRun.changes(out, 1, 1.8);
        assertEquals(left * 160 / canvas, box[0], 3);
        assertTrue(box[1] < 40);
        // A null result means the frames at 0.2 s and 1.8 s do not differ, so the caption shows at
        // neither time.
        assertNull(ExportRun.changes(out, 0.2, 1.8));

        // timed again to 0..0.5 s, less than a second: shown at 0.2 s, gone at 1 s and 1.5 s
        drag(range, 75, 20, -75, 0);
        drag(range, 225, 20, -150, 0);
        editor.findViewById(ViewIds.saveButton).performClick();
        idle();
        model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        out = new ExportRun().start(model).finish().output();
        int[] shown = ExportRun.changes(out, 0.2, 1.5);
        assertNotNull("the caption differs between 0.2 s and 1.5 s", shown);
        // Retiming must not move the caption: its left edge stays within 3 px of where the first
        // export put it.
        assertEquals(box[0], shown[0], 3);
        assertNull(ExportRun.changes(out, 1, 1.5));
    }

    @Test
    public void plainTextIsDrawnAndTextWithEmojiIsRenderedAsAPicture() {
        View dialog = openStyleDialog();
        type(dialog, "Plain");
        // The dialog stays open; the models are refreshed after each text change so that
        // renderType matches the current text.
        canvas().getStickerModels(0);
        assertEquals(EditorConstants.RENDER_TYPE_DRAW_TEXT, item().renderType);
        type(dialog, "Smile \uD83D\uDE00");
        canvas().getStickerModels(0);
        // Text with an emoji makes the caption use the image render type, while plain text uses
        // draw-text.
        assertEquals(EditorConstants.RENDER_TYPE_IMAGE, item().renderType);
    }

    @Test
    public void addsAFontFromTheDevice() throws Exception {
        View dialog = openStyleDialog();
        View fonts = panel(dialog, ViewIds.btnTextFont, FontPickerFragment.class);
        fonts.findViewById(ViewIds.addFontButton).performClick();
        idle();
        // The add-font button must start a document picker for a result, which the test then
        // answers.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        // the user picks a font file from the device's storage
        File onDevice = new File(Environment.getExternalStorageDirectory(), "Download/Handwriting.ttf");
        onDevice.getParentFile().mkdirs();
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif-Italic.ttf").toPath(), onDevice.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The authority must match the app's declared provider, so the picked file arrives as a
        // content Uri, as it would from a real picker.
        Uri uri = FileProvider.getUriForFile(editor, "com.briderio.videoandimageeditor.provider", onDevice);
        // The result is delivered to the activity, which must copy the file into the fonts folder;
        // equal lengths show the whole file was copied.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        File copied = new File(AppUtils.getFontsDirectory(), "Handwriting.ttf");
        assertTrue("copied into the fonts folder", copied.exists());
        assertEquals(onDevice.length(), copied.length());
        assertTrue(FontLoader.getFontNames().contains("Handwriting.ttf"));
        // and it is selectable: its row sets the caption's font
        RecyclerView list = fonts.findViewById(ViewIds.fontList);
        // The new font's row is found by its label; if no label matches, added stays -1 and row()
        // fails.
        int added = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if ("Handwriting.ttf".equals(((TextView) row(fonts, ViewIds.fontList, i)).getText().toString())) {
                added = i;
            }
        }
        row(fonts, ViewIds.fontList, added).performClick();
        assertEquals("Handwriting.ttf", item().getStyle().getFontName());
    }
}
