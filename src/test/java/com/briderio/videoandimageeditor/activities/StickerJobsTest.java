/*
 * Robolectric tests that drive the video editor the way a user does and check the results. Each
 * test opens EditMediaActivity on a real 3 s clip generated with ffmpeg. It then clicks tool
 * buttons, picks emojis, feeds gallery results back, dispatches touch events and fills dialog
 * fields. It checks the edit model, the views on the sticker canvas, or a file rendered by
 * ExportRun from the model that Save passes on. Every helper that acts on the UI idles the main
 * looper afterwards, so posted work such as fragment transactions and listeners has run before the
 * next lookup or assert.
 */
package com.briderio.videoandimageeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.FakeMediaStore;
import com.briderio.videoandimageeditor.R;
import com.briderio.videoandimageeditor.TestMedia;
import com.briderio.videoandimageeditor.components.sticker.AbstractStickerView;
import com.briderio.videoandimageeditor.components.sticker.ImageSticker;
import com.briderio.videoandimageeditor.components.sticker.VideoSticker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import app.constants.EditorConstants;
import app.dialog.EditTimeDialog;
import app.dialog.EmojiPickerDialogFragment;
import app.dialog.VideoTrimDialog;
import app.edit.fragments.PlaylistFragment;
import app.edit.fragments.VideoListFragment;
import app.editor.fragments.StickerOverlayFragment;
import app.constants.MediaUnitsEdit;
import app.sticker.StickerModel;
import com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun;
import media.MediaInfo;
import model.ResumableRequest;
import pl.droidsonroids.gif.GifDrawable;
import res.ViewIds;

/**
 * Stickers and media overlays, from the editor opened on a 3 s clip as MainActivity opens it after
 * the gallery pick.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerJobsTest {
    /**
     * Gives each test a fresh directory, which is deleted afterwards; all generated clips,
     * pictures and GIFs are written there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs every task queued on the paused main looper; without it, work the editor posts would
     * still be pending when the test looks for views or fragments.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks, then drains the looper, so a tool or dialog opened by the click can be found by tag
     * straight after.
     */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /** A 160x120 video with sound, as the device's player and metadata reader see it. */
    private static File media(File out, long durationMs) {
        // The fake player and metadata entries are keyed by the absolute path, so the path later
        // given to the editor must be this exact string; durationMs is cast to int for the
        // player's info.
        DataSource source = DataSource.toDataSource(out.getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return out;
    }

    private EditMediaActivity openEditor() throws Exception {
        // Renders a real 3 s mpeg4 video with a test pattern and a 440 Hz AAC tone, then registers
        // 3000 ms for it, so the fake readers and the file agree.
        File clip = media(TestMedia.ffmpeg(new File(folder.getRoot(), "clip.mp4"), "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "3",
                "-c:v", "mpeg4", "-c:a", "aac"), 3000);
        // Duration and size are set on the item by hand to match the file, because the editor is
        // given them in the extra.
        MediaInfo item = new MediaInfo("clip", clip.getAbsolutePath(), 1L, EditorConstants.MEDIA_TYPE_VIDEO);
        item.duration = 3000;
        item.width = 160;
        item.height = 120;
        // setup() takes the activity through create, start and resume; the same extra key also
        // carries gallery results and the saved model further down.
        EditMediaActivity editor = Robolectric.buildActivity(EditMediaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditMediaActivity.class)
                        .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, EditorConstants.MEDIA_TYPE_VIDEO)
                        .putExtra("IntentData_Video_salon", item)).setup().get();
        idle();
        return editor;
    }

    /**
     * Tool fragments are tagged with their class name; if the tool is not shown, the lookup gives
     * null and the cast passes null through.
     */
    private static <T extends Fragment> T tool(EditMediaActivity editor, Class<T> type) {
        return type.cast(editor.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** The cell at a position of a grid or list, laid out at a phone's size. */
    private static View cell(View recycler, int position) {
        // The list is measured exactly at 320x480 and laid out so that it binds view holders;
        // without layout, findViewHolderForAdapterPosition gives null. The position must fall
        // inside the first 480 px.
        RecyclerView list = (RecyclerView) recycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The emoji picker is a child fragment of the sticker list, looked up by its class name as the
     * tag.
     */
    private static View picker(VideoListFragment list) {
        return ((Fragment) list.getChildFragmentManager()
                .findFragmentByTag(EmojiPickerDialogFragment.class.getName())).getView();
    }

    @Test
    public void addsAnEmojiFromACategoryAndFromTheRecentList() throws Exception {
        EditMediaActivity editor = openEditor();
        click(editor.findViewById(ViewIds.stickerButton));
        VideoListFragment list = tool(editor, VideoListFragment.class);

        // First pick: cell 2 of the colour faces category, confirmed with Done. The second pick
        // goes through the list's add button and takes cell 0 of the time category.
        View picker = picker(list);
        click(picker.findViewById(ViewIds.emojiCategoryFaceColor));
        click(cell(picker.findViewById(ViewIds.stickerRecyclerView), 2));
        click(picker.findViewById(ViewIds.emojiDoneBtn));

        click(list.getView().findViewById(ViewIds.btnAddSticker));
        picker = picker(list);
        click(picker.findViewById(ViewIds.emojiCategoryTime));
        click(cell(picker.findViewById(ViewIds.stickerRecyclerView), 0));

        // Both models carry the same path, so cell 0 of the second category is the emoji picked
        // first; the second pick adds a sticker without Done being pressed.
        assertEquals(2, editor.editModel.sticker.visualFilters.size());
        assertEquals("2/fe_3.png", editor.editModel.sticker.visualFilters.get(0).media.path);
        assertEquals("2/fe_3.png", editor.editModel.sticker.visualFilters.get(1).media.path);
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        assertEquals(2, canvas.getChildCount());
        ImageView emoji = canvas.getChildAt(1).findViewById(ViewIds.stickerImage);
        assertTrue(canvas.getChildAt(1) instanceof ImageSticker);
        // The emoji's bitmap is checked at 16 px wide.
        assertEquals(16, ((BitmapDrawable) emoji.getDrawable()).getBitmap().getWidth());
    }

    /** The sticker tool, and a brown emoji picked in its picker. */
    static void addEmoji(EditMediaActivity editor) {
        // Only the cell is clicked, without Done; the test above shows that the click alone adds
        // the sticker.
        click(editor.findViewById(ViewIds.stickerButton));
        View picker = picker(tool(editor, VideoListFragment.class));
        click(picker.findViewById(ViewIds.emojiCategoryFaceColor));
        click(cell(picker.findViewById(ViewIds.stickerRecyclerView), 2));
    }

    /** Adds an overlay as the user does: "add" in the overlay list, then the item picked in the gallery. */
    static void addOverlay(EditMediaActivity editor, File file, int type, int width, int height, long duration) {
        // Clicking add must start MediaGalleryActivity for a result; the reply is built here
        // rather than produced by the gallery.
        click(tool(editor, PlaylistFragment.class).getView().findViewById(ViewIds.addButton));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaGalleryActivity.class.getName(), pick.getComponent().getClassName());
        // Id 2L keeps the overlay apart from the main clip, whose id is 1L.
        MediaInfo item = new MediaInfo(file.getName(), file.getAbsolutePath(), 2L, type);
        item.width = width;
        item.height = height;
        item.duration = duration;
        // Delivers the result to the editor's onActivityResult, then idles so the new overlay
        // reaches the canvas.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("IntentData_Video_salon", item));
        idle();
    }

    @Test
    public void addsAPictureAVideoAndAGifAsOverlays() throws Exception {
        EditMediaActivity editor = openEditor();
        click(editor.findViewById(ViewIds.overlayButton));
        // The three adds are kept in order in the model and on the canvas, so index 1 is the video
        // in both.
        addOverlay(editor, TestMedia.picture(folder.newFile("picture.png")), EditorConstants.MEDIA_TYPE_IMAGE, 32, 24, 0);
        addOverlay(editor, media(TestMedia.clip(folder.newFile("overlay.mp4")), 1000), EditorConstants.MEDIA_TYPE_VIDEO, 160, 120, 1000);
        addOverlay(editor, TestMedia.picture(folder.newFile("moving.gif")), EditorConstants.MEDIA_TYPE_GIF, 32, 24, 0);

        assertEquals(3, editor.editModel.overlay.visualFilters.size());
        assertEquals(EditorConstants.MEDIA_TYPE_VIDEO, editor.editModel.overlay.visualFilters.get(1).type);
        assertEquals(1000, editor.editModel.overlay.visualFilters.get(1).duration);
        ViewGroup canvas = editor.findViewById(ViewIds.sticker_container);
        assertEquals(3, canvas.getChildCount());
        // The kind of view tells the types apart: a still gets a BitmapDrawable, a video gets a
        // VideoSticker, a GIF gets a GifDrawable.
        assertTrue(((ImageView) canvas.getChildAt(0).findViewById(ViewIds.stickerImage)).getDrawable() instanceof BitmapDrawable);
        assertTrue(canvas.getChildAt(1) instanceof VideoSticker);
        assertTrue(((ImageView) canvas.getChildAt(2).findViewById(ViewIds.stickerImage)).getDrawable() instanceof GifDrawable);
    }

    private EditMediaActivity editorWithOverlays() throws Exception {
        // Multitouch support is declared on the shadow package manager before the editor is built,
        // so any check made during setup already sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        EditMediaActivity editor = openEditor();
        click(editor.findViewById(ViewIds.overlayButton));
        addOverlay(editor, TestMedia.picture(folder.newFile("picture.png")), EditorConstants.MEDIA_TYPE_IMAGE, 32, 24, 0);
        // The overlay's 3000 Hz tone is far from the clip's 440 Hz, so the export test can tell
        // the two apart with filters.
        File clip = media(TestMedia.ffmpeg(folder.newFile("overlay.mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=3000", "-t", "2", "-c:v", "mpeg4", "-c:a", "aac"), 2000);
        addOverlay(editor, clip, EditorConstants.MEDIA_TYPE_VIDEO, 160, 120, 2000);
        // The device hands the video overlay its surface once it is on screen.
        TextureView texture = sticker(editor, 1).findViewById(ViewIds.previewTexture);
        // No real surface exists under Robolectric, so the listener is called by hand with a
        // SurfaceTexture named 1 and the overlay's 160x120 size.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 160, 120);
        idle();
        return editor;
    }

    /**
     * Canvas children are in the order they were added: 0 is the picture and 1 is the video.
     */
    private static ViewGroup sticker(EditMediaActivity editor, int index) {
        return (ViewGroup) ((ViewGroup) editor.findViewById(ViewIds.sticker_container)).getChildAt(index);
    }

    /** The sticker models as the canvas hands them to the export. */
    private static ArrayList<StickerModel> models(EditMediaActivity editor) {
        return tool(editor, StickerOverlayFragment.class).getStickerModels(0);
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event at view-local coordinates, recycled back to the pool after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static View dialog(EditMediaActivity editor, Class<?> type) {
        // Same tag lookup as tool(), but it returns the dialog's view; it throws if the dialog is
        // not showing.
        return ((Fragment) editor.getSupportFragmentManager().findFragmentByTag(type.getName())).getView();
    }

    /**
     * Only sets the text; the dialog reads the field when Done or OK is clicked.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void setsAnOverlaysTimingVolumeMuteFitAndScrollMode() throws Exception {
        EditMediaActivity editor = editorWithOverlays();
        ViewGroup picture = sticker(editor, 0), video = sticker(editor, 1);
        // The video's dialog shows volume and mute, and only one time row: its end follows from
        // its 2000 ms length.
        click(video.findViewById(R.id.imgIconAdjust));
        View timing = dialog(editor, EditTimeDialog.class);
        assertEquals(View.VISIBLE, timing.findViewById(ViewIds.layout_volume).getVisibility());
        assertTrue(timing.findViewById(ViewIds.checkbox_mute).isShown());
        // a video's end is its start plus its trim: the dialog shows no end row
        assertTrue(timing.findViewById(ViewIds.edit_seconds).isShown() && !timing.findViewById(ViewIds.edit_start_seconds).isShown());
        // Start 0.5 s becomes 500 ms; the end is 500 + 2000 = 2500, as the asserts expect.
        type(timing, ViewIds.edit_seconds, "0.5");
        click(timing.findViewById(ViewIds.checkbox_mute));
        click(timing.findViewById(ViewIds.checkbox_fit_to_screen));
        ((SeekBar) timing.findViewById(ViewIds.seek_volume)).setProgress(10);
        click(timing.findViewById(ViewIds.button_done));

        // A touch on the picture comes before its adjust click. For a still, edit_seconds gives
        // the start (1 → 1000 ms) and edit_start_seconds the end (2.5 → 2500 ms).
        touch(picture.findViewById(ViewIds.stickerImage), MotionEvent.ACTION_DOWN, 10, 10);
        click(picture.findViewById(R.id.imgIconAdjust));
        timing = dialog(editor, EditTimeDialog.class);
        type(timing, ViewIds.edit_seconds, "1");
        type(timing, ViewIds.edit_start_seconds, "2.5");
        click(timing.findViewById(ViewIds.option_left_to_right));
        click(timing.findViewById(ViewIds.button_done));

        // The values are read from the view's own updateModel and from the edit model, so Done
        // must have updated both.
        ResumableRequest overlay = (ResumableRequest) ((AbstractStickerView) video).updateModel(0);
        assertEquals(500, overlay.timeRange.start);
        assertEquals(2500, overlay.timeRange.end);
        assertTrue(overlay.muted);
        assertTrue(overlay.fitToScreenDisabled);
        assertEquals(10, overlay.volume);
        assertEquals(500, editor.editModel.overlay.visualFilters.get(1).timeRange.start);
        StickerModel still = editor.editModel.overlay.visualFilters.get(0);
        assertEquals(1000, still.timeRange.start);
        assertEquals(2500, still.timeRange.end);
        assertEquals(EditorConstants.ScrollModes.LEFT_TO_RIGHT, still.animation.mode);
    }

    /** The clip's 440 Hz under a 2 s overlay's 3 kHz: both are heard, the overlay's only in its 0 to 2 s. */
    @Test
    public void exportsAVideoOverlaysSoundInItsTime() throws Exception {
        EditMediaActivity editor = editorWithOverlays();
        // Switching to the sticker tool closes the overlay tool, which writes the canvas places
        // into the model before Save.
        click(editor.findViewById(ViewIds.stickerButton));
        click(editor.findViewById(ViewIds.saveButton));
        // Save starts the next activity with the edited model, and ExportRun renders it to a file.
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        File out = new ExportRun().start(model).finish().output();
        // A 1000 Hz low-pass keeps the clip's 440 Hz and a 2000 Hz high-pass keeps the overlay's 3
        // kHz; both must be above -40 dB early on. After 2.3 s the overlay's 2 s have ended, so
        // the high-passed level must fall below -45 dB.
        assertTrue(ExportRun.volume(out, 0.2, 1.6, "lowpass=f=1000") > -40);
        assertTrue(ExportRun.volume(out, 0.2, 1.6, "highpass=f=2000") > -40);
        assertTrue(ExportRun.volume(out, 2.3, 0.6, "highpass=f=2000") < -45);
    }

    @Test
    public void trimsAnOverlayVideo() throws Exception {
        EditMediaActivity editor = editorWithOverlays();
        // The settings icon opens the trim dialog, whose end field starts at the overlay's 2000 ms
        // shown as "2.0".
        click(sticker(editor, 1).findViewById(R.id.imgIconSetting));
        View trim = dialog(editor, VideoTrimDialog.class);
        assertEquals("2.0", ((EditText) trim.findViewById(ViewIds.et_end_seconds)).getText().toString());
        // Trim 0.25 to 1 s gives 250 and 1000 ms, and the overlay then lasts 1000 - 250 = 750 ms
        // on the timeline.
        type(trim, ViewIds.et_start_seconds, "0.25");
        type(trim, ViewIds.et_end_seconds, "1");
        click(trim.findViewById(ViewIds.btn_ok));

        ResumableRequest overlay = (ResumableRequest) models(editor).get(1);
        assertEquals(250, overlay.trimStart);
        assertEquals(1000, overlay.trimEnd);
        assertEquals(750, overlay.timeRange.end - overlay.timeRange.start);
        assertEquals(250, ((ResumableRequest) editor.editModel.overlay.visualFilters.get(1)).trimStart);
    }

    /** Two fingers on the item, the second moved from its right to below the first. */
    static void turnAQuarter(View item) {
        // Pointer 0 stays at (100,100). Pointer 1 starts at (200,100), which is the vector
        // (100,0), and moves to (100,200), which is (0,100): a turn from 0° to 90°.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = 100; a.y = 100; b.x = 200; b.y = 100;
        // The arguments after the coordinates are meta state, button state, x and y precision 1,
        // device id, edge flags, source and flags.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index 1 is shifted into the action, so this POINTER_DOWN belongs to the
        // second finger.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        // obtain copied the earlier coordinates, so changing b affects only the MOVE event.
        b.x = 100; b.y = 200;
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    @Test
    public void movesResizesRotatesAndDeletesAnOverlay() throws Exception {
        EditMediaActivity editor = editorWithOverlays();
        ViewGroup overlay = sticker(editor, 1);
        View video = overlay.findViewById(ViewIds.previewTexture);
        StickerModel before = models(editor).get(1);
        // The model keeps x in position.width and y in position.height, as the asserts below
        // compare them.
        int x = before.position.width, y = before.position.height, width = before.size.width;

        // A drag by (30,20) on the video must move its model by +30 in x and +20 in y.
        touch(video, MotionEvent.ACTION_DOWN, 100, 100);
        touch(video, MotionEvent.ACTION_MOVE, 130, 120);
        touch(video, MotionEvent.ACTION_UP, 130, 120);
        StickerModel moved = models(editor).get(1);
        assertEquals(x + 30, moved.position.width);
        assertEquals(y + 20, moved.position.height);

        View handle = overlay.findViewById(R.id.imgIconMove);
        // Dragging the move handle 40 px to the right must widen the overlay by about 40 px,
        // within 2 px.
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_MOVE, 40, 0);
        touch(handle, MotionEvent.ACTION_UP, 40, 0);
        assertEquals(width + 40, models(editor).get(1).size.width, 2);

        // The quarter turn must give a rotation of 90° within 0.01.
        turnAQuarter(video);
        assertEquals(90f, models(editor).get(1).rotation, 0.01f);

        // Remove must take the overlay out of both the canvas models and the edit model, leaving
        // only the picture.
        click(overlay.findViewById(R.id.imgIconRemove));
        assertEquals(1, models(editor).size());
        assertEquals(1, editor.editModel.overlay.visualFilters.size());
    }

    @Test
    public void exportsAnEmojiAndAPictureOverlayAddedInTheEditor() throws Exception {
        EditMediaActivity editor = openEditor();
        addEmoji(editor);
        // the emoji moves on the sticker tool's canvas
        View emoji = sticker(editor, 0).findViewById(ViewIds.stickerImage);
        // A 20 px drag to the right must add 20 to the emoji's x.
        int x = models(editor).get(0).position.width;
        touch(emoji, MotionEvent.ACTION_DOWN, 5, 5);
        touch(emoji, MotionEvent.ACTION_MOVE, 25, 5);
        touch(emoji, MotionEvent.ACTION_UP, 25, 5);
        assertEquals(x + 20, models(editor).get(0).position.width);

        click(editor.findViewById(ViewIds.overlayButton));
        addOverlay(editor, TestMedia.picture(folder.newFile("picture.png")), EditorConstants.MEDIA_TYPE_IMAGE, 32, 24, 0);
        // Going back to the sticker tool shows one canvas holding both items; that is why the
        // model's sticker list has two entries.
        click(editor.findViewById(ViewIds.stickerButton));
        // one canvas holds the emoji and the overlay
        assertEquals(2, ((ViewGroup) editor.findViewById(ViewIds.sticker_container)).getChildCount());
        click(editor.findViewById(ViewIds.saveButton));
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        ExportRun run = new ExportRun().start(model).finish();
        // The export keeps the clip's 3 s, within 0.3 s, with the items drawn on top.
        assertEquals(3.0, ExportRun.duration(run.output()), 0.3);
        // both are drawn: the emoji and the overlay, scaled from the canvas to the video's pixels
        assertEquals(2, model.sticker.visualFilters.size());
        // The 32 px picture, scaled from canvas pixels into the 160 px video, must come out
        // narrower than the frame.
        assertTrue(model.sticker.visualFilters.get(1).size.width < 160);
    }

    /** The overlay list's Delete removes the overlay selected in the list from the canvas, the list and the export. */
    @Test
    public void theOverlayListsDeleteRemovesTheSelectedOverlay() throws Exception {
        EditMediaActivity editor = openEditor();
        click(editor.findViewById(ViewIds.overlayButton));
        addOverlay(editor, TestMedia.picture(folder.newFile("first.png")), EditorConstants.MEDIA_TYPE_IMAGE, 32, 24, 0);
        addOverlay(editor, TestMedia.picture(folder.newFile("second.png")), EditorConstants.MEDIA_TYPE_IMAGE, 32, 24, 0);
        View list = tool(editor, PlaylistFragment.class).getView();
        // Cell 0 is first.png; once it is selected, Delete must leave only second.png on the
        // canvas, in the list and in the saved model.
        click(cell(list.findViewById(ViewIds.playlistRecycler), 0));
        click(list.findViewById(ViewIds.deleteButton));

        assertEquals(1, ((ViewGroup) editor.findViewById(ViewIds.sticker_container)).getChildCount());
        assertEquals(1, ((RecyclerView) list.findViewById(ViewIds.playlistRecycler)).getAdapter().getItemCount());
        click(editor.findViewById(ViewIds.saveButton));
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        assertEquals(1, model.overlay.visualFilters.size());
        assertTrue(model.overlay.visualFilters.get(0).media.path.endsWith("second.png"));
    }

    /** A GIF (red, then blue) picked through the overlay's add and the gallery's chooser animates in the export where it was placed. */
    @Test
    public void aGifPickedThroughTheOverlaysAddAnimatesInTheExport() throws Exception {
        // The gallery needs read permissions granted, and the fake store is registered under the
        // "media" authority so that the insert below lands in it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Red for 0.5 s, then blue for 0.5 s, at 4 fps, joined into one 1 s GIF.
        File gif = TestMedia.ffmpeg(folder.newFile("moving.gif"), "-f", "lavfi", "-i", "color=red:size=32x24:rate=4:duration=0.5",
                "-f", "lavfi", "-i", "color=blue:size=32x24:rate=4:duration=0.5", "-filter_complex", "concat");
        // The row fills the columns the gallery reads: file path, size, width and height.
        ContentValues row = new ContentValues();
        row.put("_data", gif.getAbsolutePath());
        row.put("_size", gif.length());
        row.put("width", 32);
        row.put("height", 24);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        EditMediaActivity editor = openEditor();
        click(editor.findViewById(ViewIds.overlayButton));
        click(tool(editor, PlaylistFragment.class).getView().findViewById(ViewIds.addButton));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The real gallery is built from the captured pick intent; its GIF tab and first cell
        // produce the result that is forwarded to the editor.
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class, pick).setup().get();
        click(gallery.findViewById(ViewIds.gifs_button));
        click(cell(gallery.findViewById(ViewIds.media_list), 0));
        shadowOf(editor).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
        // another tool closes the overlay tool: the canvas's places go into the model
        click(editor.findViewById(ViewIds.stickerButton));
        click(editor.findViewById(ViewIds.saveButton));
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        File out = new ExportRun().start(model).finish().output();
        // the overlay's centre, in the video's pixels
        StickerModel overlay = model.overlay.visualFilters.get(0);
        // Integer halves of the size give the overlay's centre, where colour is sampled.
        int x = overlay.position.width + overlay.size.width / 2, y = overlay.position.height + overlay.size.height / 2;
        // At 0.25 s the red half is showing and at 0.75 s the blue half, so index 0 (red) and
        // index 2 (blue) swap above 150 and below 100.
        int[] early = ExportRun.rgb(out, 0.25, x, y), late = ExportRun.rgb(out, 0.75, x, y);
        assertTrue(early[0] > 150 && early[2] < 100);
        assertTrue(late[2] > 150 && late[0] < 100);
    }

    /** An emoji moved to the canvas's top-left and shown from 0.5 to 1.5 s (EditorJobsTest places one on an aspect ratio's frame). */
    @Test
    public void exportsAStickerInTheTopLeftOnlyInItsTime() throws Exception {
        EditMediaActivity editor = openEditor();
        addEmoji(editor);
        ViewGroup sticker = sticker(editor, 0);
        View emoji = sticker.findViewById(ViewIds.stickerImage), handle = sticker.findViewById(R.id.imgIconMove);
        StickerModel placed = models(editor).get(0);
        // Moving from (50,50) to (50 - x, 50 - y) shifts the emoji by (-x, -y), which brings its
        // position to 0,0.
        touch(emoji, MotionEvent.ACTION_DOWN, 50, 50);
        touch(emoji, MotionEvent.ACTION_MOVE, 50 - placed.position.width, 50 - placed.position.height);
        touch(emoji, MotionEvent.ACTION_UP, 50 - placed.position.width, 50 - placed.position.height);
        // A -22 px drag on the handle shrinks the emoji; its final width and the canvas width are
        // read for the scale check.
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_MOVE, -22, 0);
        touch(handle, MotionEvent.ACTION_UP, -22, 0);
        int size = models(editor).get(0).size.width, canvas = editor.findViewById(ViewIds.sticker_container).getWidth();
        click(sticker.findViewById(R.id.imgIconAdjust));
        View timing = dialog(editor, EditTimeDialog.class);
        // Start 0.5 s and end 1.5 s, read as in the overlay timing test.
        type(timing, ViewIds.edit_seconds, "0.5");
        type(timing, ViewIds.edit_start_seconds, "1.5");
        click(timing.findViewById(ViewIds.button_done));
        click(editor.findViewById(ViewIds.saveButton));
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        File out = new ExportRun().start(model).finish().output();
        // at 1 s it is drawn in the top-left as wide as on the canvas (160 px wide output); before and after, not
        int[] box = ExportRun.changes(out, 1, 1.8);
        // With the left edge at 0, box[2] + 1 is the drawn width: the canvas width scaled to 160
        // px, so a 60 px emoji on a 320 px canvas gives 30 px, within 2.
        assertEquals(0, box[0]);
        assertEquals(size * 160 / canvas, box[2] + 1, 2);
        assertTrue(box[1] < 50);
        // No change between 0.2 s and 1.8 s, both outside the 0.5 to 1.5 s window, shows the emoji
        // is not drawn at those times.
        assertNull(ExportRun.changes(out, 0.2, 1.8));
    }
}
