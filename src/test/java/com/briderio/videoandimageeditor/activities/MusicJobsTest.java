package com.briderio.videoandimageeditor.activities;

import static com.briderio.videoandimageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.FakeMediaStore;
import com.briderio.videoandimageeditor.services.mediaprocessing.ExportRun;

import org.junit.Before;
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
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.constants.MediaUnitsEdit;
import app.dialog.PagerDialog;
import app.edit.fragments.SalonVideoFragment;
import app.dialog.SalonPickerDialogFragment;
import app.dialog.VolumeDialog;
import app.project.model.MusicFilter;
import app.project.model.MusicFilterList;
import app.util.PrefsStore;
import media.MediaInfo;
import res.ViewIds;

/**
 * The music jobs, from the editor opened on a 3 s clip (8 s for a fade) as MainActivity opens it:
 * add device music or a bundled effect (with its preview), at the playhead; edit a track's range;
 * remove a track; the recent list; the volume dialog's fade and Cancel. Audio files are made here with ffmpeg; the device's MediaStore is FakeMediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EditMediaActivity editor;
    private File clip;
    private final ArrayList<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        openEditor(3);
    }

    /** The editor on a clip of that many seconds with a 440 Hz tone. */
    private void openEditor(int seconds) throws Exception {
        // Every player of the test gets a source of the clip's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");

        clip = ffmpeg(new File(folder.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-c:v", "mpeg4", "-c:a", "aac");
        MediaInfo media = new MediaInfo("clip", clip.getAbsolutePath(), 1, 87);
        media.duration = seconds * 1000;
        media.width = 160;
        media.height = 120;
        editor = Robolectric.buildActivity(EditMediaActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditMediaActivity.class)
                .putExtra("IntentDataMediaType", 87).putExtra("IntentData_Video_salon", media)).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tone of the given seconds, listed in the device's MediaStore. */
    private File addSong(String title, int frequency, int seconds) throws Exception {
        File song = ffmpeg(new File(folder.getRoot(), title + ".mp3"), "-f", "lavfi", "-i",
                "sine=frequency=" + frequency + ":duration=" + seconds, "-b:a", "32k");
        ContentValues row = new ContentValues();
        row.put("_data", song.getAbsolutePath());
        row.put("title", title);
        row.put("duration", seconds * 1000);
        row.put("_size", song.length());
        editor.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return song;
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The music tool of the tool bar. */
    private SalonVideoFragment openMusic() {
        editor.findViewById(ViewIds.musicButton).performClick();
        idle();
        return (SalonVideoFragment) editor.getSupportFragmentManager().findFragmentByTag(SalonVideoFragment.class.getName());
    }

    /** The list of a page of the picker (0 device music, 1 sound effects). */
    private static RecyclerView page(SalonVideoFragment music, int index) {
        PagerDialog pager = (PagerDialog) music.getChildFragmentManager().findFragmentByTag(PagerDialog.class.getName());
        Fragment page = pager.getChildFragmentManager().getFragments().get(index);
        RecyclerView list = page.getView().findViewById(ViewIds.sound_list);
        layout(list, 480, 4000);
        return list;
    }

    private static View row(RecyclerView list, String title) {
        layout(list, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(ViewIds.txt_audioName);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    private static void use(RecyclerView list, String title) {
        row(list, title).findViewById(ViewIds.txt_use_audio).performClick();
        idle();
    }

    private MusicFilterList tracks() {
        return editor.editModel.musicFilter;
    }

    private MusicFilter track(int index) {
        return tracks().musicFilters.get(index);
    }

    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** Drags a seek bar, laid out 300 px wide, to the given progress. */
    private static void seek(SeekBar bar, int progress) {
        layout(bar, 300 + bar.getPaddingLeft() + bar.getPaddingRight(), 40);
        float x = bar.getPaddingLeft() + 300f * progress / bar.getMax();
        drag(bar, x, x);
    }

    /** The user moves the playhead on the preview's seek bar. */
    private void seekTo(int position) {
        seek(editor.findViewById(ViewIds.seekBar), position);
    }

    private RecyclerView trackList(SalonVideoFragment music) {
        RecyclerView list = music.getView().findViewById(ViewIds.salonRecycler);
        layout(list, 480, 1000);
        return list;
    }

    @Test
    public void addsMusicFromTheDeviceWithPreview() throws Exception {
        File song = addSong("Song", 500, 2);
        SalonVideoFragment music = openMusic();
        RecyclerView list = page(music, 0);
        // A click on the row plays the song.
        row(list, "Song").performClick();
        idle();
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        use(list, "Song");

        assertEquals(1, tracks().musicFilters.size());
        assertEquals(song.getAbsolutePath(), track(0).contentPath);
        assertEquals(0, track(0).startPosition);
        assertEquals(2000, track(0).endPosition);
        assertNull(music.getChildFragmentManager().findFragmentByTag(PagerDialog.class.getName()));

        // A 3 s song added with the playhead at 300 ms starts at 0, so it plays whole and ends with the clip.
        addSong("Long", 700, 3);
        seekTo(300);
        music.getView().findViewById(ViewIds.secondaryButton).performClick();
        idle();
        use(page(music, 0), "Long");
        assertEquals(0, track(1).startPosition);
        assertEquals(3000, track(1).endPosition);
        assertEquals(3000, track(1).musicEndPosition);
    }

    @Test
    public void addsSoundEffectsAtThePlayhead() {
        seekTo(1500);
        SalonVideoFragment music = openMusic();
        RecyclerView effects = page(music, 1);
        row(effects, "Gong").performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        use(effects, "Gong");
        music.getView().findViewById(ViewIds.secondaryButton).performClick();
        idle();
        use(page(music, 1), "Cartoon 2");

        assertEquals(2, tracks().musicFilters.size());
        assertEquals("Gong", track(0).title);
        assertTrue(track(0).isResource);
        assertEquals(1500, track(0).startPosition);
        assertEquals("Cartoon 2", track(1).title);
        assertEquals(1500, track(1).startPosition);
        // The 2594 ms effect would run past the 3 s clip: it ends with the clip.
        assertEquals(3000, track(0).endPosition);
        assertEquals(1500, track(0).musicEndPosition);
    }

    @Test
    public void editsATrackRange() throws Exception {
        addSong("Song", 500, 2);
        SalonVideoFragment music = openMusic();
        use(page(music, 0), "Song");
        trackList(music).getChildAt(0).findViewById(ViewIds.btn_edit_music).performClick();
        idle();
        SalonPickerDialogFragment dialog = (SalonPickerDialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(SalonPickerDialogFragment.class.getName());
        // The bar spans the clip, 0 to 3000 ms over 300 px between its 10 px thumbs: the end
        // thumb moves from 2000 to 1000 ms.
        View bar = dialog.getView().findViewById(ViewIds.rsb_music_range);
        layout(bar, 320, 40);
        drag(bar, 210, 110);
        dialog.getView().findViewById(ViewIds.btn_ok).performClick();
        idle();

        assertEquals(0, track(0).startPosition);
        assertEquals(1000, track(0).endPosition);
        assertEquals(1000, track(0).musicEndPosition);
    }

    @Test
    public void removesATrack() throws Exception {
        addSong("Song", 500, 2);
        SalonVideoFragment music = openMusic();
        use(page(music, 0), "Song");
        music.getView().findViewById(ViewIds.secondaryButton).performClick();
        idle();
        use(page(music, 1), "Gong");
        trackList(music).getChildAt(0).findViewById(ViewIds.btn_remove_music).performClick();
        idle();

        assertEquals(1, tracks().musicFilters.size());
        assertEquals("Gong", track(0).title);
    }

    @Test
    public void listsRecentMusicFirst() throws Exception {
        for (int i = 1; i <= 6; i++) {
            addSong("Song " + i, 400 + 100 * i, 2);
        }
        SalonVideoFragment music = openMusic();
        use(page(music, 0), "Song 3");
        assertEquals("Song 3", ((media.MediaItem) PrefsStore.getList("PreferenceRecentMusic").get(0)).title);

        music.getView().findViewById(ViewIds.secondaryButton).performClick();
        idle();
        RecyclerView list = page(music, 0);
        assertEquals("Recent", ((TextView) list.getChildAt(0).findViewById(ViewIds.txt_section_header)).getText().toString());
        assertEquals("Song 3", ((TextView) list.getChildAt(1).findViewById(ViewIds.txt_audioName)).getText().toString());
        assertEquals("Music", ((TextView) list.getChildAt(2).findViewById(ViewIds.txt_section_header)).getText().toString());
    }

    /** The last player made for a file. */
    private ShadowMediaPlayer player(File file) {
        ShadowMediaPlayer found = null;
        for (ShadowMediaPlayer player : players) {
            if (DataSource.toDataSource(file.getAbsolutePath()).equals(player.getDataSource())) {
                found = player;
            }
        }
        return found;
    }

    /** Play on the preview; the music starts on its own thread, a moment after the preview. */
    private void playUntil(BooleanSupplier done) throws Exception {
        editor.findViewById(ViewIds.playButton).performClick();
        waitUntil(done, 40);
    }

    /** Waits for the music's thread, up to that many steps of 50 ms. */
    private static void waitUntil(BooleanSupplier done, int steps) throws Exception {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * An added track plays along with the preview: its play button starts it, pause pauses it. A 1 s song, then a
     * song from 0.5 s: the first is paused at its end while the second plays.
     */
    @Test
    public void aTrackPlaysWithThePreview() throws Exception {
        File song = addSong("Song", 500, 1);
        File later = addSong("Later", 700, 3);
        SalonVideoFragment music = openMusic();
        use(page(music, 0), "Song");
        ShadowMediaPlayer track = player(song);
        playUntil(() -> track.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, track.getState());
        editor.findViewById(ViewIds.playButton).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, track.getState());

        seekTo(500);
        music.getView().findViewById(ViewIds.secondaryButton).performClick();
        idle();
        use(page(music, 0), "Later");
        ShadowMediaPlayer second = player(later);
        seekTo(0);
        playUntil(() -> track.getState() == ShadowMediaPlayer.State.STARTED);
        // the preview at 0.6 s, then at 1.1 s, past the first song's end
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        waitUntil(() -> second.getState() == ShadowMediaPlayer.State.STARTED, 40);
        assertEquals(ShadowMediaPlayer.State.STARTED, track.getState());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        waitUntil(() -> track.getState() == ShadowMediaPlayer.State.PAUSED, 30);
        assertEquals(ShadowMediaPlayer.State.PAUSED, track.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());
    }

    /** After the music tool is left and opened again, Play plays the listed song. */
    @Test
    public void aListedTrackPlaysAfterTheToolIsOpenedAgain() throws Exception {
        File song = addSong("Song", 500, 2);
        use(page(openMusic(), 0), "Song");
        editor.findViewById(ViewIds.primaryButton).performClick();
        idle();
        openMusic();
        ShadowMediaPlayer track = player(song);
        playUntil(() -> track.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, track.getState());
    }

    /** While an effect plays with the preview, the clip's own sound is muted, as in the export. */
    @Test
    public void anEffectMutesTheClipInThePreview() throws Exception {
        use(page(openMusic(), 1), "Gong");
        ShadowMediaPlayer video = player(clip);
        assertNotEquals(0f, video.getLeftVolume(), 0f);
        playUntil(() -> video.getLeftVolume() == 0f);
        assertEquals(0f, video.getLeftVolume(), 0f);
    }

    /**
     * An effect at 0 (it mutes the clip to 2.594 s), set to fit the clip, then a song at 2 s: the export has both, the
     * song in its own place (the effect's copy from 2.594 s, too short to keep, takes no input).
     */
    @Test
    public void exportsAnEffectFollowedByASong() throws Exception {
        addSong("Song", 1000, 2);
        SalonVideoFragment music = openMusic();
        use(page(music, 1), "Gong");
        trackList(music).getChildAt(0).findViewById(ViewIds.btn_edit_music).performClick();
        idle();
        View dialog = ((Fragment) editor.getSupportFragmentManager().findFragmentByTag(SalonPickerDialogFragment.class.getName())).getView();
        dialog.findViewById(ViewIds.cb_fit_video).performClick();
        dialog.findViewById(ViewIds.btn_ok).performClick();
        idle();
        seekTo(2000);
        music.getView().findViewById(ViewIds.secondaryButton).performClick();
        idle();
        use(page(music, 0), "Song");
        music.getView().findViewById(ViewIds.primaryButton).performClick();
        idle();
        editor.findViewById(ViewIds.saveButton).performClick();
        idle();
        MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
        File out = new ExportRun().start(model).finish().output();
        // the effect over the muted clip, then the song (the clip still muted, the 1 s effect over)
        assertTrue(ExportRun.volume(out, 0.2, 0.5, "anull") > -46);
        assertTrue(ExportRun.volume(out, 2.1, 0.4, "anull") > -46);
        // the song's 1 kHz, apart from the gong and the clip's 440 Hz
        assertTrue(ExportRun.volume(out, 2.1, 0.4, "bandpass=f=1000:width_type=h:w=200") > -40);
    }

    /** Moving a track on its row keeps it inside the clip: it ends with the clip. */
    @Test
    public void aMovedTrackEndsWithTheClip() throws Exception {
        addSong("Song", 500, 2);
        SalonVideoFragment music = openMusic();
        use(page(music, 0), "Song");
        seek(trackList(music).getChildAt(0).findViewById(ViewIds.rsb_music), 1500);

        assertEquals(1500, track(0).startPosition);
        assertEquals(3000, track(0).endPosition);
        assertEquals(1500, track(0).musicEndPosition);
    }

    /**
     * A 3 s song cut to 0..2 s in its edit dialog is heard in the export for those 2 s only; so is one
     * set to 0.5..2 s, which the export mixes with ffmpeg first.
     */
    @Test
    public void exportsATrackCutInItsDialog() throws Exception {
        for (int start : new int[]{10, 60}) {
            if (start > 10) {
                setUp();
            }
            addSong("Song", 3000, 3);
            SalonVideoFragment music = openMusic();
            use(page(music, 0), "Song");
            trackList(music).getChildAt(0).findViewById(ViewIds.btn_edit_music).performClick();
            idle();
            View dialog = ((Fragment) editor.getSupportFragmentManager().findFragmentByTag(SalonPickerDialogFragment.class.getName())).getView();
            View bar = dialog.findViewById(ViewIds.rsb_music_range);
            layout(bar, 320, 40);
            // the bar spans the 3 s clip over 300 px: the end thumb from 3000 to 2000 ms, the start one to 0 or 500 ms
            drag(bar, 310, 210);
            drag(bar, 10, start);
            dialog.findViewById(ViewIds.btn_ok).performClick();
            idle();
            editor.findViewById(ViewIds.saveButton).performClick();
            idle();
            MediaUnitsEdit model = (MediaUnitsEdit) shadowOf(editor).getNextStartedActivity().getSerializableExtra("IntentData_Video_salon");
            File out = new ExportRun().start(model).finish().output();
            // the song's 3 kHz, apart from the clip's own 440 Hz tone
            assertTrue(ExportRun.volume(out, 1, 0.8, "highpass=f=2000") > -40);
            assertTrue(ExportRun.volume(out, 2.2, 0.7, "highpass=f=2000") < -45);
        }
    }

    /** A song placed at 1 s on the clip sped up 2x is heard from 0.5 s, where the saved picture reaches it, and ends with the 1.5 s picture. */
    @Test
    public void exportsASongOnASpedUpClipWhereThePictureReachesIt() throws Exception {
        addSong("Song", 3000, 3);
        editor.findViewById(ViewIds.toolbar_holder).findViewById(ViewIds.speedButton).performClick();
        idle();
        editor.findViewById(ViewIds.tool_holder).findViewById(ViewIds.btnSpeed200).performClick();
        idle();
        seekTo(1000);
        SalonVideoFragment music = openMusic();
        use(page(music, 0), "Song");
        music.getView().findViewById(ViewIds.primaryButton).performClick();
        idle();
        File out = EditorJobsTest.export(editor);
        // the song's 3 kHz, apart from the clip's own 440 Hz tone
        assertTrue(ExportRun.volume(out, 0.1, 0.3, "highpass=f=2000") < -45);
        assertTrue(ExportRun.volume(out, 0.55, 0.4, "highpass=f=2000") > -40);
        assertEquals(1.5, ExportRun.duration(out), 0.2);
    }

    /** The volume dialog of the open music tool (its button shows while the phone's media volume is at 5 or above). */
    private View volumeDialog(SalonVideoFragment music) {
        music.getView().findViewById(ViewIds.volumeButton).performClick();
        idle();
        return ((Fragment) music.getChildFragmentManager().findFragmentByTag(VolumeDialog.class.getName())).getView();
    }

    /** With Fade music, a 4 s song placed at 2 s on an 8 s clip fades in from its own start: hardly heard at 2 s, then rising. */
    @Test
    public void fadesASongPlacedLaterInFromItsOwnStart() throws Exception {
        openEditor(8);
        // the phone's media volume at 10 of 15
        ((AudioManager) editor.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        addSong("Song", 3000, 4);
        seekTo(2000);
        SalonVideoFragment music = openMusic();
        use(page(music, 0), "Song");
        View dialog = volumeDialog(music);
        dialog.findViewById(ViewIds.cb_fade_music).performClick();
        dialog.findViewById(ViewIds.btn_ok).performClick();
        music.getView().findViewById(ViewIds.primaryButton).performClick();
        idle();
        File out = EditorJobsTest.export(editor);
        double start = ExportRun.volume(out, 2, 0.3, "highpass=f=2000"), risen = ExportRun.volume(out, 3.2, 0.5, "highpass=f=2000");
        assertTrue(start + " then " + risen, start < -45 && risen > -45);
    }

    /** The volume dialog shows the save's volumes, full while none is set, and left with Cancel leaves the save as loud as before. */
    @Test
    public void theVolumeDialogLeftWithCancelKeepsTheSavesVolumes() throws Exception {
        // the phone's media volume at 10 of 15
        ((AudioManager) editor.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        addSong("Song", 3000, 3);
        SalonVideoFragment music = openMusic();
        use(page(music, 0), "Song");
        music.getView().findViewById(ViewIds.primaryButton).performClick();
        idle();
        File before = EditorJobsTest.export(editor);

        music = openMusic();
        View dialog = volumeDialog(music);
        for (int slider : new int[]{ViewIds.sb_music_volume, ViewIds.sb_video_volume}) {
            assertEquals(15, ((SeekBar) dialog.findViewById(slider)).getProgress());
        }
        dialog.findViewById(ViewIds.btn_cancel).performClick();
        music.getView().findViewById(ViewIds.primaryButton).performClick();
        idle();
        File after = EditorJobsTest.export(editor);
        // the song's 3 kHz and the clip's 440 Hz
        for (String tone : new String[]{"highpass=f=2000", "lowpass=f=1000"}) {
            assertEquals(ExportRun.volume(before, 0.5, 2, tone), ExportRun.volume(after, 0.5, 2, tone), 1);
        }
    }
}
