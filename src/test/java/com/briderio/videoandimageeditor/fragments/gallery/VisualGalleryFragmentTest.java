/*
 * Checks renaming from the gallery list under Robolectric. A video row is put into a fake media
 * provider, and the fragment is shown in a host activity that asks for video. The list is laid out
 * so its first row exists, and a long-press on that row followed by the rename item opens an input
 * dialog. Confirming a new name must move the file within its folder and close the dialog.
 */
package com.briderio.videoandimageeditor.fragments.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.FakeMediaStore;
import com.briderio.videoandimageeditor.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.constants.EditorConstants;
import res.ViewIds;

/**
 * Rename from the tablet editor's media list (the phone gallery offers rename only before scoped
 * storage): the file is renamed in its folder and the row follows.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualGalleryFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renamesAFileFromTheList() throws Exception {
        // Granted up front, so the fragment can read video media without a runtime permission
        // request getting in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // Registered under the "media" authority that MediaStore URIs use, so both the insert
        // below and the fragment's query reach the fake provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File video = TestMedia.clip(folder.newFile("take1.mp4"));
        ContentValues row = new ContentValues();
        // The "_data" column carries the real path in the temporary folder, which ties the listed
        // row to the file that gets renamed.
        row.put("_data", video.getAbsolutePath());
        row.put("title", "take1");
        row.put("_size", video.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        // The host is started with the video media type in its intent, which matches the video row
        // inserted above.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra(EditorConstants.MEDIA_TYPE_EXTRA, EditorConstants.MEDIA_TYPE_VIDEO)).setup().get();
        VisualGalleryFragment fragment = new VisualGalleryFragment();
        // commitNow adds the fragment synchronously, so its view exists for the lookup on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(ViewIds.galleryList);
        // RecyclerView creates view holders only when it is laid out, so without this explicit
        // measure and layout position 0 would have no holder and the long-press below would hit
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // Info, Process, Delete, Share, Rename
        // Runs the queued main-thread work that follows the item click, so the rename dialog is
        // showing before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(ViewIds.dialogInput)).setText("take2.mp4");
        input.findViewById(ViewIds.positiveButton).performClick();

        // The new name is resolved in the same folder as the original, so the rename is expected
        // to keep the file's directory.
        File renamed = new File(folder.getRoot(), "take2.mp4");
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        assertFalse(input.isShowing());
    }
}
