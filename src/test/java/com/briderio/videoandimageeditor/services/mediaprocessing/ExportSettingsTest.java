/*
 * Drives the home screen's settings dialog with clicks and checks that each OK stores the chosen
 * size in PrefsStore. It then runs a real export through ExportRun and reads the preset from the
 * service's built command. The dialog is found by its class-name tag after the main looper is
 * idled, and the lookup is repeated after reopening instead of reusing the old view.
 */
package com.briderio.videoandimageeditor.services.mediaprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.briderio.videoandimageeditor.StartTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.constants.EditorConstants;
import app.dialog.VideoSettingsDialog;
import app.util.PrefsStore;
import res.ViewIds;

/** Settings from the home screen: the dialog's choices are what the next export uses. */
@RunWith(RobolectricTestRunner.class)
public class ExportSettingsTest {
    /**
     * Holds the generated clip for the export run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void presetAndSizeQuestionReachTheNextExport() throws Exception {
        FragmentActivity host = (FragmentActivity) StartTest.launch();
        host.findViewById(ViewIds.settings).performClick();
        // Fragment transactions are applied on the main looper, so without this findFragmentByTag
        // would find no dialog.
        ShadowLooper.idleMainLooper();
        View dialog = host.getSupportFragmentManager().findFragmentByTag(VideoSettingsDialog.class.getName()).getView();
        ((CheckBox) dialog.findViewById(ViewIds.cb_confirm_video_size)).setChecked(true);
        dialog.findViewById(ViewIds.rb_video_size_624).performClick();
        // This speed choice is read back at the end as the ultrafast preset.
        dialog.findViewById(ViewIds.rb_speed_622).performClick();
        dialog.findViewById(ViewIds.btn_ok).performClick();
        // the editor's Save asks for a size while this is above 0
        assertEquals(624, PrefsStore.getValue("PreferenceConfirmVideoSize", 0));

        // Settings opened again: a tap on 623 replaces 624.
        ShadowLooper.idleMainLooper();
        host.findViewById(ViewIds.settings).performClick();
        ShadowLooper.idleMainLooper();
        dialog = host.getSupportFragmentManager().findFragmentByTag(VideoSettingsDialog.class.getName()).getView();
        dialog.findViewById(ViewIds.rb_video_size_623).performClick();
        dialog.findViewById(ViewIds.btn_ok).performClick();
        assertEquals(623, PrefsStore.getValue("PreferenceConfirmVideoSize", 0));

        // A 1 s, 25 fps, 320x240 clip goes through the whole export so the stored choices meet a
        // real encode; finish waits for the worker thread to end.
        ExportRun run = new ExportRun().start(ExportRun.model(EditorConstants.MEDIA_TYPE_VIDEO,
                ExportRun.unit(ExportRun.clip(tmp.getRoot(), "clip.mp4", 1, 25), EditorConstants.MEDIA_TYPE_VIDEO, 320, 240, 1000))).finish();
        List<?> cmd = run.service.encoder.buildCommand();
        assertEquals("ultrafast", cmd.get(cmd.indexOf("-preset") + 1));
        // A non-empty output shows the encode with these settings succeeded.
        assertTrue(run.output().length() > 0);
    }
}
