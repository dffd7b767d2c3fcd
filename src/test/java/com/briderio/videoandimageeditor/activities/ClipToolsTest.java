/*
 * Drives the editor's trim, speed, resolution and volume tools on a clip made with the machine's
 * ffmpeg. Each test opens EditMediaActivity with that clip, clicks buttons found under the toolbar
 * or tool holder views, and idles the main looper after every click. It then reads the results
 * from the first clip's edit settings or the activity's edit model. The clip's length is also
 * registered with ShadowMediaPlayer, so the player reports the same duration as the file.
 */
package com.briderio.videoandimageeditor.activities;

import static com.briderio.videoandimageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.constants.EditorConstants;
import app.constants.MediaUnit;
import app.dialog.ResolutionDialog;
import app.dialog.VolumeDialog;
import app.edit.fragments.SalonVideoFragment;
import app.project.model.MusicFilterList;
import app.project.model.TrimSettings;
import media.MediaInfo;
import res.ViewIds;

/** The clip tools, used from the editor opened on a clip as after a gallery pick. */
@RunWith(RobolectricTestRunner.class)
public class ClipToolsTest {

    /**
     * Each test gets a fresh directory, so the fixed name clip.mp4 never collides between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by openEditor, which every test must call before any click or lookup.
     */
    private EditMediaActivity editor;

    /** The editor as MainActivity opens it after the gallery pick, on a clip of the given length. */
    private void openEditor(int seconds) throws Exception {
        // The clip is 320x240 at 5 fps with a sine tone, lasting the given whole seconds; no
        // codecs are named, so ffmpeg picks its defaults for .mp4.
        File clip = ffmpeg(new File(folder.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=320x240:rate=5",
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds));
        // The duration is in milliseconds, 20 s giving 20000, and matches the file's -t value so
        // player and editor agree.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        // The type value 87 is used as it stands, the same value as the intent's media type extra.
        MediaInfo media = new MediaInfo(clip.getName(), clip.getPath(), 1, 87);
        media.duration = seconds * 1000L;
        media.width = 320;
        media.height = 240;
        media.hasAudio = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMediaActivity.class)
                .putExtra("IntentDataMediaType", 87)
                .putExtra("IntentData_Video_salon", media);
        editor = Robolectric.buildActivity(EditMediaActivity.class, intent).setup().get();
        // Runs the work the activity posted during setup, so its clip list is filled before the
        // check below.
        idle();
        assertEquals(1, editor.getClips().size());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Lookups are scoped to a root because the same id can exist in more than one place:
        // volumeButton appears in the toolbar and in the music fragment's view.
        click(editor.findViewById(ViewIds.tool_holder), id);
    }

    private void click(View root, int id) {
        // performClick runs the listener at once; the idle afterwards delivers posted work such as
        // fragment transactions.
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Toolbar buttons are searched under the toolbar holder, not the tool holder, since the
     * toolbar opens the tool shown there.
     */
    private void openTool(int toolbarButton) {
        click(editor.findViewById(ViewIds.toolbar_holder), toolbarButton);
    }

    private MediaUnit clip() {
        return editor.getClips().get(0);
    }

    @Test
    public void trimWithPresetThenZoomedStep() throws Exception {
        openEditor(20);
        openTool(ViewIds.trimButton);

        // The 15 s preset on a 20 s clip sets start 0 and end 15000, and the clip's duration
        // follows the trim range.
        click(ViewIds.duration15);
        TrimSettings trim = clip().editInfo.trim;
        assertEquals(0, trim.startPosition);
        assertEquals(15_000, trim.endPosition);
        assertEquals(15_000, clip().getDuration());

        // A free selection of the same range, zoomed into; a step forward at the window's end
        // moves the start in.
        click(ViewIds.durationNone);
        click(ViewIds.zoomIn);
        // One step moves the start 500 ms, so the duration becomes 15000 − 500 = 14500.
        click(ViewIds.stepForward);
        assertEquals(500, clip().editInfo.trim.startPosition);
        assertEquals(15_000, clip().editInfo.trim.endPosition);
        assertEquals(14_500, clip().getDuration());

        // Clear while zoomed leaves the zoom: no zoom out, and only the presets that fit the 20 s clip.
        click(ViewIds.clearTrim);
        assertEquals(20_000, clip().getDuration());
        assertEquals(View.GONE, editor.findViewById(ViewIds.zoomOut).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.duration15).getVisibility());
        // The 25 s preset is hidden because it is longer than the 20 s clip, while 15 s fits.
        assertEquals(View.GONE, editor.findViewById(ViewIds.duration25).getVisibility());

        // 15 s, Clear and None leave the whole clip.
        click(ViewIds.duration15);
        click(ViewIds.clearTrim);
        click(ViewIds.durationNone);
        assertEquals(20_000, clip().getDuration());
    }

    @Test
    public void cutRemovesTheMiddlePart() throws Exception {
        openEditor(3);
        openTool(ViewIds.trimButton);

        // On a 3 s clip the cut removes the middle half, from 750 to 2250 ms, leaving 3000 − 1500
        // = 1500 ms.
        click(ViewIds.trimCutToggle);
        TrimSettings trim = clip().editInfo.trim;
        assertEquals(EditorConstants.PermissionCodes.SPLIT, trim.mode);
        assertEquals(750, trim.splitEnd);
        assertEquals(2250, trim.splitResume);
        assertEquals(1500, clip().getDuration());

        // The cut part gets smaller from its left end.
        click(ViewIds.stepForward);
        // One step makes the removed part 500 ms shorter, the same step size as in trim, so the
        // kept duration rises from 1500 to 2000.
        assertEquals(2000, clip().getDuration());
    }

    @Test
    public void speedIsSetOnTheClip() throws Exception {
        openEditor(2);
        openTool(ViewIds.speedButton);

        click(ViewIds.btnSpeed300);
        // A zero tolerance: the preset must store exactly 3.
        assertEquals(3f, clip().editInfo.speed, 0f);
    }

    @Test
    public void resolutionKeepsTheAspectRatio() throws Exception {
        openEditor(2);
        openTool(ViewIds.rotateButton);
        click(ViewIds.resize_clip);

        click(ViewIds.chkKeepRatio);
        click(ViewIds.layoutWidth);
        Fragment tool = editor.getSupportFragmentManager().findFragmentById(ViewIds.tool_holder);
        DialogFragment dialog = (DialogFragment) tool.getChildFragmentManager()
                .findFragmentByTag(ResolutionDialog.class.getName());
        View dialogView = dialog.getView();
        ((EditText) dialogView.findViewById(ViewIds.et_resolution_width)).setText("160");
        click(dialogView, ViewIds.btn_ok);

        assertEquals(160, editor.editModel.resize.width);
        assertEquals(120, editor.editModel.resize.height);

        // 160 x 160 entered with the ratio free, then the ratio ticked again: 160 x 120 is shown and kept.
        click(ViewIds.chkKeepRatio);
        click(ViewIds.layoutWidth);
        dialogView = ((DialogFragment) tool.getChildFragmentManager()
                .findFragmentByTag(ResolutionDialog.class.getName())).getView();
        ((EditText) dialogView.findViewById(ViewIds.et_resolution_width)).setText("160");
        ((EditText) dialogView.findViewById(ViewIds.et_resolution_height)).setText("160");
        click(dialogView, ViewIds.btn_ok);
        assertEquals(160, editor.editModel.resize.height);
        // Ticking the ratio again recomputes the height from the width, giving 120 again, and both
        // the label and the model are updated.
        click(ViewIds.chkKeepRatio);
        assertEquals("120", ((TextView) tool.getView().findViewById(ViewIds.txtHeight)).getText().toString());
        assertEquals(160, editor.editModel.resize.width);
        assertEquals(120, editor.editModel.resize.height);
    }

    @Test
    public void videoAndMusicVolumesAndFadeReachTheMusicList() throws Exception {
        openEditor(2);
        // The music list offers its volume button only while the music stream is at 5 or above.
        ((AudioManager) editor.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        openTool(ViewIds.volumeButton);

        Fragment music = editor.getSupportFragmentManager().findFragmentById(ViewIds.tool_holder);
        assertTrue(music instanceof SalonVideoFragment);
        click(music.getView(), ViewIds.volumeButton);
        DialogFragment dialog = (DialogFragment) music.getChildFragmentManager()
                .findFragmentByTag(VolumeDialog.class.getName());
        View dialogView = dialog.getView();
        SeekBar videoVolume = dialogView.findViewById(ViewIds.sb_video_volume);
        SeekBar musicVolume = dialogView.findViewById(ViewIds.sb_music_volume);
        videoVolume.setProgress(videoVolume.getMax());
        // Video at the bar's maximum is expected as 1; music at a fifth of the maximum is expected
        // as 0.2, within 0.001 to allow for integer division of the maximum and float rounding.
        musicVolume.setProgress(musicVolume.getMax() / 5);
        // One click toggles the fade box; the check below expects it to end ticked.
        click(dialogView, ViewIds.cb_fade_music);
        click(dialogView, ViewIds.btn_ok);

        // OK writes the dialog's values into the edit model's music filter list, read after the
        // dialog closes.
        MusicFilterList list = editor.editModel.musicFilter;
        assertEquals(1f, list.videoVolume, 0f);
        assertEquals(0.2f, list.audioVolume, 0.001f);
        assertTrue(list.fadeMusic);
    }
}
