/*
 * Drives MediaGalleryActivity through its jobs: picking by type extra or MIME type, the chooser
 * shown when neither is given, the app's own folders, and the delete, share and open actions on a
 * row. Each test writes its files, lists some of them through addToMediaStore, launches the
 * activity with start, then lays the list out with list or row so that view holders exist to
 * click. The outcome is read back from the shadow activity's result or next started intent, or
 * from the file system.
 */
package com.briderio.videoandimageeditor.activities;

import static com.briderio.videoandimageeditor.TestMedia.clip;
import static com.briderio.videoandimageeditor.TestMedia.ffmpeg;
import static com.briderio.videoandimageeditor.TestMedia.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.FakeMediaStore;

import org.junit.Before;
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
import java.lang.reflect.Field;
import java.util.Map;

import app.constants.EditorConstants;
import app.util.AppUtils;
import media.MediaItem;
import res.ViewIds;

/**
 * The gallery jobs, each started from the intent MainActivity builds: pick media (type extra, MIME
 * type, the chooser), My videos / My images, and delete, share and open from the list. The host's
 * MediaStore is FakeMediaStore; the files are made here with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    /**
     * Runs before every test, so each one starts with the read permissions granted, a
     * FakeMediaStore registered and FileProvider's root cache empty.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // FileProvider keeps its roots in a static cache, and each test has its own files folder
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails setup outright rather than letting a test run
            // against roots left by an earlier one.
            throw new AssertionError(e);
        }
    }

    /**
     * Inserts one row for the file and returns the new row's Uri, which the tests ignore; only
     * path, title, size and date_modified vary, while duration, resolution and dimensions are the
     * same for every row.
     */
    private Uri addToMediaStore(Uri collection, File file, long modified) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        // Drops only the last extension: holiday.mp4 gives holiday, p.3.png gives p.3, and a name
        // without a dot stays as it is.
        row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put("_size", file.length());
        row.put("date_modified", modified);
        row.put("duration", 1000);
        row.put("resolution", "160x120");
        row.put("width", 32);
        row.put("height", 24);
        return app.getContentResolver().insert(collection, row);
    }

    /**
     * setup takes the activity through create, start and resume; idling afterwards lets work
     * posted during that finish before the test looks at the views.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out, so the list gets an exact
     * 480 by 1600 px size on every call, which also rebinds it after a change such as a delete.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(ViewIds.media_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static View row(Activity activity, int position) {
        // Only rows inside the 1600 px layout have a holder; for any other position the lookup
        // returns null and this throws NullPointerException.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent gallery(int type) {
        return new Intent(app, MediaGalleryActivity.class).putExtra(EditorConstants.MEDIA_TYPE_EXTRA, type);
    }

    private Intent myFiles(int type) {
        // The directory extra limits the listing to the folder AppUtils gives for the type, which
        // is where the My videos and My images tests write.
        return gallery(type).putExtra("IntentDataSelectMediaInDirectoryOnly", new String[]{AppUtils.getDirectoryForType(type)});
    }

    @Test
    public void pickingAVideoReturnsItToTheCaller() throws Exception {
        File video = clip(folder.newFile("holiday.mp4"));
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 100);

        MediaGalleryActivity activity = start(MediaGalleryActivity.class, gallery(EditorConstants.MEDIA_TYPE_VIDEO));
        row(activity, 0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaItem picked = (MediaItem) shadowOf(activity).getResultIntent().getSerializableExtra("IntentData_Video_salon");
        assertEquals(video.getAbsolutePath(), picked.path);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGifPickerListsOnlyGifsAndTheImagePickerNoGifs() throws Exception {
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture(folder.newFile("still.png")), 100);
        File gif = picture(folder.newFile("moving.gif"));
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gif, 200);

        MediaGalleryActivity gifs = start(MediaGalleryActivity.class, gallery(EditorConstants.MEDIA_TYPE_GIF));
        // Of the two image rows only the GIF is counted, so the GIF type filters the image
        // collection instead of listing all of it.
        assertEquals(1, list(gifs).getAdapter().getItemCount());
        row(gifs, 0).performClick();
        assertEquals(gif.getAbsolutePath(),
                ((MediaItem) shadowOf(gifs).getResultIntent().getSerializableExtra("IntentData_Video_salon")).path);

        MediaGalleryActivity images = start(MediaGalleryActivity.class, gallery(EditorConstants.MEDIA_TYPE_IMAGE));
        // Row 0 of the image picker is the PNG; the GIF is left out even though its date_modified
        // is later.
        row(images, 0).performClick();
        assertTrue(((MediaItem) shadowOf(images).getResultIntent().getSerializableExtra("IntentData_Video_salon")).path.endsWith("still.png"));
    }

    @Test
    public void aMimeTypePickReturnsTheMediaStoreUriAndKeepsTheItemOnTopAsRecent() throws Exception {
        // Six PNGs p0 to p5 with date_modified 100 to 105, so newest first puts p5 at position 0
        // and p2 at position 3.
        for (int i = 0; i < 6; i++) {
            addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture(folder.newFile("p" + i + ".png")), 100 + i);
        }
        Intent pick = new Intent(app, MediaGalleryActivity.class).setType("image/*");
        MediaGalleryActivity first = start(MediaGalleryActivity.class, pick);
        row(first, 3).performClick(); // newest first: p2

        Uri picked = shadowOf(first).getResultIntent().getData();
        // With a MIME type instead of the type extra, the result is a MediaStore content Uri in
        // getData rather than a MediaItem extra.
        assertTrue(picked.toString().startsWith("content://media/external/images/media/"));

        MediaGalleryActivity second = start(MediaGalleryActivity.class, pick);
        // Recent header, p2, All header, p5 ... p0
        assertEquals(9, list(second).getAdapter().getItemCount());
        row(second, 1).performClick();
        // Picking the recent entry returns the same Uri as the first pick, so the recent list
        // carries over to a new activity instance.
        assertEquals(picked, shadowOf(second).getResultIntent().getData());
    }

    @Test
    public void pickingAnAudioFileReturnsIt() throws Exception {
        File song = ffmpeg(folder.newFile("song.m4a"), "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1");
        addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 100);

        MediaGalleryActivity activity = start(MediaGalleryActivity.class, gallery(EditorConstants.MEDIA_TYPE_AUDIO));
        row(activity, 0).performClick();

        MediaItem picked = (MediaItem) shadowOf(activity).getResultIntent().getSerializableExtra("IntentData_Video_salon");
        assertEquals(song.getAbsolutePath(), picked.path);
    }

    @Test
    public void theAudioPickerListsNoRecentVideos() throws Exception {
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip(folder.newFile("a.mp4")), 100);
        row(start(MediaGalleryActivity.class, new Intent(app, MediaGalleryActivity.class).setType("video/*")), 0).performClick();
        File song = ffmpeg(folder.newFile("song.m4a"), "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1");
        for (int i = 0; i < 6; i++) {
            // The same song file is listed six times, differing only in date_modified.
            addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 100 + i);
        }

        MediaGalleryActivity activity = start(MediaGalleryActivity.class, new Intent(app, MediaGalleryActivity.class).setType("audio/*"));
        // Six is the songs alone, with no header and no recent row, so the recent video stays out
        // of the audio list.
        assertEquals(6, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void withoutATypeTheChooserLeadsToTheVideosAndBack() throws Exception {
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip(folder.newFile("a.mp4")), 100);
        MediaGalleryActivity activity = start(MediaGalleryActivity.class, new Intent(app, MediaGalleryActivity.class));
        // With neither a type extra nor a MIME type, the activity shows its type chooser first.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.media_type_chooser).getVisibility());

        activity.findViewById(ViewIds.videos_button).performClick();
        assertEquals(View.GONE, activity.findViewById(ViewIds.media_type_chooser).getVisibility());
        assertEquals(1, list(activity).getAdapter().getItemCount());

        activity.findViewById(ViewIds.back_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.media_type_chooser).getVisibility());
        // Back from a list returns to the chooser instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void myImagesListsTheAppFolderAndOpensAnImageInThePreview() throws Exception {
        // The PNG is written straight into the app's images folder with no addToMediaStore call,
        // and it is still the one row listed.
        File png = picture(new File(AppUtils.getDirectoryForType(EditorConstants.MEDIA_TYPE_IMAGE), "edited.png"));

        // Android's PackageManager resolves a content Uri's type through its provider; the host's
        // does not, so it is told what the manifest's image viewer answers for this Uri
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                        FileProvider.getUriForFile(app, "com.briderio.videoandimageeditor.provider", png)),
                pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW).setType("image/*"), 0).get(0));

        MediaGalleryActivity activity = start(MediaGalleryActivity.class, myFiles(EditorConstants.MEDIA_TYPE_IMAGE));
        assertEquals(1, list(activity).getAdapter().getItemCount());
        row(activity, 0).performClick();
        // the app itself is offered as the viewer
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent view = shadowOf(activity).getNextStartedActivity();
        // The chosen viewer is ImagePreviewActivity, and the intent sent to it is enough to start
        // it and show the image.
        assertEquals(ImagePreviewActivity.class.getName(), view.getComponent().getClassName());
        ImagePreviewActivity preview = start(ImagePreviewActivity.class, view);
        assertNotNull(((ImageView) preview.findViewById(ViewIds.full_image_view)).getDrawable());
    }

    @Test
    public void myVideosDeletesAFileAfterTheConfirmation() throws Exception {
        // Written into the app's videos folder, so the My videos listing shows it as row 0.
        File video = clip(new File(AppUtils.getDirectoryForType(EditorConstants.MEDIA_TYPE_VIDEO), "cut.mp4"));
        MediaGalleryActivity activity = start(MediaGalleryActivity.class, myFiles(EditorConstants.MEDIA_TYPE_VIDEO));

        row(activity, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Info, Edit, Delete, Share
        // Choosing Delete alone leaves the file in place; only the confirmation removes it.
        assertTrue(video.exists());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ViewIds.twoButtonsFirst).performClick(); // Yes

        assertFalse(video.exists());
        assertEquals(1, list(activity).getAdapter().getItemCount()); // the empty row
    }

    @Test
    public void myVideosSharesAFileThroughTheFileProvider() throws Exception {
        clip(new File(AppUtils.getDirectoryForType(EditorConstants.MEDIA_TYPE_VIDEO), "cut.mp4"));
        MediaGalleryActivity activity = start(MediaGalleryActivity.class, myFiles(EditorConstants.MEDIA_TYPE_VIDEO));

        row(activity, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser whose EXTRA_INTENT carries the actual ACTION_SEND.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the app's FileProvider authority, not a file path, and
        // its path ends with the Videos folder and the file name.
        assertEquals("com.briderio.videoandimageeditor.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Videos/cut.mp4"));
    }
}
