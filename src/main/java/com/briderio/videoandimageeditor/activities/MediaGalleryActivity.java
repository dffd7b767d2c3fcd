/*
 * Presents a media picker: onCreate derives mediaType from the intent's MIME type or an int extra
 * and checks permissions. setupGallery then either shows the image/video/GIF chooser (mediaType
 * 93) or fills a RecyclerView. That list holds MediaStore rows from queryMedia and, on
 * scoped-storage devices in directory-only mode, files from the app's own directory. The chooser
 * and back buttons change the mediaType field and call setupGallery again to rebuild the screen. A
 * tap returns the item to the caller through setResult, or in directory-only mode opens it in an
 * external viewer; a long press offers info, edit, delete, share and rename. Deletes that need
 * user consent go out through an IntentSender, and pendingDeleteItem holds the item until
 * onActivityResult removes it.
 */
package com.briderio.videoandimageeditor.activities;

import media.MediaInfo;
import media.MediaItem;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.AppUtils2;
import app.util.GalleryQuery;
import app.util.MediaColumns;
import app.util.PrefsStore;

import app.constants.Task2;
import app.constants.EditFile;
import app.constants.EditorConstants;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;

import app.ads.activity.AdBaseActivity;

import app.editor.adapters.GalleryAdapter;
import app.editor.adapters.MediaListAdapter;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick images, GIFs, videos or audio from MediaStore and the app's own directory. A
 * mediaType of 93 shows the chooser between images, videos and GIFs.
 */
public class MediaGalleryActivity extends AdBaseActivity {
    /**
     * Replaced each time setupGallery builds a list. Delete, rename and onActivityResult act on
     * it, so it is null until a list has been built at least once.
     */
    private MediaListAdapter adapter;
    /**
     * Either one of the EditorConstants media types or 93 for the chooser. It is set in onCreate
     * and by the chooser and back buttons, and it drives the query, the URIs built for items, and
     * the long-press menu.
     */
    private int mediaType;
    /**
     * Item whose MediaStore delete is waiting for user consent under request code 1446.
     * onActivityResult removes it from the adapter on RESULT_OK and then clears this field.
     */
    private MediaItem pendingDeleteItem = null;

    /**
     * Rebuilds the screen for the current mediaType and may run many times. It first hides the
     * header, list and chooser, so that only the views for the new mode become visible again.
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private void setupGallery() {
        // onBackPressed clicks this same button, so the system back key and the on-screen back
        // button both go through onToggleFolderClick.
        findViewById(ViewIds.back_button).setOnClickListener(v -> onToggleFolderClick(v));
        findViewById(ViewIds.list_header).setVisibility(View.GONE);
        findViewById(ViewIds.media_list).setVisibility(View.GONE);
        findViewById(ViewIds.media_type_chooser).setVisibility(View.GONE);

        // 93 shows the chooser between images, videos and GIFs instead of a media list
        if (mediaType == 93) {
            findViewById(ViewIds.media_type_chooser).setVisibility(View.VISIBLE);
            ((TextView)findViewById(ViewIds.title_text)).setText(getString(StringIds.select_media_type));
            findViewById(ViewIds.images_button).setOnClickListener(v -> onImagesClick(v));
            findViewById(ViewIds.videos_button).setOnClickListener(v -> onVideosClick(v));
            findViewById(ViewIds.gifs_button).setOnClickListener(v -> onGifsClick(v));
        }
        else {
            findViewById(ViewIds.list_header).setVisibility(View.VISIBLE);
            findViewById(ViewIds.media_list).setVisibility(View.VISIBLE);
            if(mediaType == EditorConstants.MEDIA_TYPE_IMAGE
                    || mediaType == EditorConstants.MEDIA_TYPE_GIF) {
                ((TextView)findViewById(ViewIds.title_text)).setText(getString(StringIds.images_title));
            }
            else {
                ((TextView)findViewById(ViewIds.title_text)).setText(getString(StringIds.videos_title));
            }

            // Rows come back newest first by date modified. Files from the app directory are
            // appended after them unsorted.
            ArrayList<MediaItem> contents = queryMedia(mediaType);

            // An empty result only hides the header; an adapter is still built over the empty
            // list.
            if(contents.size()==0) {
               findViewById(ViewIds.list_header).setVisibility(View.GONE);
            }
            else if(contents.size() > 5 && !getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly")) {
                // Recents are prepended only when the query found more than five items and the
                // caller did not restrict the list to a directory.
                int i;
                // Stays null for audio, so audio never gets a recent section.
                ArrayList<MediaInfo> recentUris = null;
                if(mediaType == EditorConstants.MEDIA_TYPE_IMAGE) {
                    recentUris =  PrefsStore.getList("PreferenceRecentImages");
                }
                else if(mediaType == EditorConstants.MEDIA_TYPE_GIF) {
                    recentUris =  PrefsStore.getList(EditorConstants.RECENT_GIFS_PREF);
                }
                else if(mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                    recentUris =  PrefsStore.getList("PreferenceRecentVideos");
                }


                // Example with recents [A, B]: the all-media header goes in at index 0, then B and
                // A are each inserted at 0, then the recent header, giving [recent header, A, B,
                // all-media header, query rows...]. The query rows are not deduplicated against
                // the recents.
                if(recentUris != null && recentUris.size() > 0) {
                    MediaInfo item = new MediaInfo(getString(StringIds.all_media_header), "", 0, 0);
                    item.isHeader = true;
                    contents.add(0, item);

                    // Walking backwards while inserting at index 0 keeps the stored order of the
                    // recent list.
                    for (i = recentUris.size()-1; i >= 0; i--) {
                        contents.add(0, recentUris.get(i));
                    }
                    item = new MediaInfo(getString(StringIds.recent_media_header), "", 0, 0);
                    item.isHeader = true;
                    contents.add(0, item);
                }
            }

            // Handles taps and long presses for both the header rows and the media rows the
            // adapter shows.
            GalleryAdapter.GalleryEventListener listener = new GalleryAdapter.GalleryEventListener() {
                @Override
                public void onItemClick(MediaItem item) {
                    // Directory-only mode views the tapped file in an external app instead of
                    // returning it, and the activity stays open.
                    if(getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly")) {
                        Uri uri;
                        // -2 marks files listed from the app's own directory instead of MediaStore
                        if(item.id==-2L) {
                            uri = FileProvider.getUriForFile(MediaGalleryActivity.this,
                                    "com.briderio.videoandimageeditor.provider", new File(item.path));
                        } else {
                            // MediaStore items are addressed as the type's content URI with the
                            // row id appended as a path segment.
                            MediaColumns cols = new MediaColumns(mediaType);
                            uri = Uri.withAppendedPath(cols.getContentUri(),
                                    String.valueOf(item.id));
                        }

                        // For GIF and audio no branch matches here, so a tap in this mode opens
                        // nothing.
                        if(mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                            try {
                                // Request code 123 makes onActivityResult offer an interstitial
                                // when the chooser returns.
                                AppUtils.showActivityChooser(MediaGalleryActivity.this, Intent.ACTION_VIEW,
                                        uri, "video/*", getString(StringIds.open_video_with),
                                        123, null,
                                        getString(StringIds.video_player_hint), null);
                            } catch (ActivityNotFoundException ex) {
                                DialogUtils.showMessageDialog(MediaGalleryActivity.this, "", getString(StringIds.no_video_player), null);
                            }
                        } else if (mediaType == EditorConstants.MEDIA_TYPE_IMAGE) {
                            try {
                                AppUtils.showActivityChooser(MediaGalleryActivity.this, Intent.ACTION_VIEW,
                                        uri, "image/*", getString(StringIds.open_image_with),
                                        123, null,
                                        getString(StringIds.image_viewer_hint), null);
                            } catch (ActivityNotFoundException ex) {
                                DialogUtils.showMessageDialog(MediaGalleryActivity.this, "", getString(StringIds.no_image_viewer), null);
                            }
                        }
                    }
                    else {
                        // Picker mode: the result goes back to the caller and the activity closes.
                        Intent returnIntent =  new Intent();
                        // The directory-only extra is absent in this branch, so the outcome
                        // depends on MEDIA_TYPE_EXTRA. If it is present, the item object itself
                        // goes back under the IntentData_Video_salon extra.
                        if(getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly")
                                || getIntent().hasExtra(EditorConstants.MEDIA_TYPE_EXTRA)) {
                            returnIntent.putExtra("IntentData_Video_salon", item);
                        }
                        else {
                            // Without a type extra, the item is recorded in the recent list and
                            // the caller gets a MediaStore URI resolved from the file path as the
                            // intent data.
                            AppUtils.addToRecentList(mediaType, item);
                            returnIntent.setData(AppUtils.getMediaStoreUri(MediaGalleryActivity.this, mediaType, new File(item.path)));
                        }
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }

                @Override
                public void onItemLongClick(MediaItem item) {
                    // Stays empty when the file exists but the type is neither video nor image,
                    // and the check at the end then skips the dialog.
                    String[] items = new String[0];

                    // Filled in step with items, so label i and runnable i name the same action.
                    // The extra runnables added for other types are unused, because no dialog is
                    // shown then.
                    ArrayList<Runnable> itemClicks = new ArrayList<>();

                    File file = new File(item.path);

                    Runnable deleteRunnable = () -> deleteMedia(item);

                    // Rename relies on File.renameTo, so it is offered only below the
                    // scoped-storage SDK level, both in the labels and in the runnables.
                    final boolean scopedStorage = Build.VERSION.SDK_INT >= EditorConstants.getMinSdkForScopedStorage();

                     // When the file is gone from disk, delete is the only action offered.
                     if(file.exists()) {
                        if(mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                            if(!scopedStorage) {
                                items = new String[]{getString(StringIds.menu_info), getString(StringIds.menu_edit), getString(StringIds.delete), getString(StringIds.share), getString(StringIds.rename)};
                            }
                            else {
                                items = new String[]{getString(StringIds.menu_info), getString(StringIds.menu_edit), getString(StringIds.delete), getString(StringIds.share)};
                            }
                        }
                        else if(mediaType == EditorConstants.MEDIA_TYPE_IMAGE) {
                            if(!scopedStorage) {
                                items = new String[]{getString(StringIds.menu_info), getString(StringIds.delete), getString(StringIds.share), getString(StringIds.rename)};
                            }
                            else {
                                items = new String[]{getString(StringIds.menu_info), getString(StringIds.delete), getString(StringIds.share)};
                            }
                        }

                        // Each runnable defers its action until the user picks it from the dialog.
                        Runnable infoRunnable = () -> showMediaInfo(item);

                        Runnable playRunnable = () -> openInEditor(item);

                         Runnable shareRunnable = () -> shareMedia(item);

                         Runnable renameRunnable = () -> renameMedia(item);

                        itemClicks.add(infoRunnable);

                        if(mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                            itemClicks.add(playRunnable);
                        }

                        itemClicks.add(deleteRunnable);

                        itemClicks.add(shareRunnable);

                        if(!scopedStorage) {
                            itemClicks.add(renameRunnable);
                        }
                    }
                    else {
                         items = new String[]{getString(StringIds.delete)};
                         itemClicks.add(deleteRunnable);
                     }

                    if(items.length > 0) {
                        DialogUtils.showListDialog(MediaGalleryActivity.this, "", true, items, itemClicks);
                    }
                }
            };

            // The field has the MediaListAdapter type but holds a GalleryAdapter, which is why
            // later code checks instanceof before calling removeContent.
            adapter = new GalleryAdapter(this, contents, listener, mediaType);
            RecyclerView gallery = findViewById(ViewIds.media_list);
            gallery.setLayoutManager(
                    new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            gallery.setAdapter(adapter);

            // Ads are requested only when the list has more than one entry, headers included.
            if(contents.size() > 1) {
                onAdsReady();
            }
        }
    }

    /**
     * Starts MediaProcessingActivity with a MediaUnitsEdit that holds the item as its only unit
     * and has copyAudio set. The cast needs the item to be a MediaInfo, which is the type the
     * directory scan and recent lists build.
     */
    private void openInEditor(MediaItem item) {
        Intent returnIntent =  new Intent(this, MediaProcessingActivity.class);
        MediaUnitsEdit mediaToCapture = new MediaUnitsEdit();
        mediaToCapture.copyAudio = true;
        mediaToCapture.units =  new ArrayList<>();

        MediaUnit mediaUnit  = new MediaUnit();
        mediaUnit .media = (MediaInfo) item;
        mediaToCapture.units.add(mediaUnit );

        EditFile mediaFile = new EditFile(item.path);
        // The label becomes an absolute path in the audio directory, using this file's name after
        // ensurePrefixedName.
        mediaFile.ensurePrefixedName();
        mediaToCapture.label =
                new File(AppUtils.getDirectoryForType(EditorConstants.MEDIA_TYPE_AUDIO),
                        mediaFile.getFileName()).getAbsolutePath();
        returnIntent.putExtra("IntentData_Video_salon", mediaToCapture);
        startActivity(returnIntent);
    }

    /**
     * Builds a LIKE selection on the type's data (path) column and queries the type's content URI.
     * Audio goes through queryAudioItems, every other type through queryItems.
     */
    private ArrayList<MediaItem> queryMedia(int mediaType) {
        String selection = "";
        String[] args = {};
        MediaColumns cols = new MediaColumns(mediaType);

        String mediaSelectionDirHint;

        if (getIntent().hasExtra(EditorConstants.INTENT_DATA_MEDIA_SELECTION_HINT)) {
            mediaSelectionDirHint = getIntent().getStringExtra(EditorConstants.INTENT_DATA_MEDIA_SELECTION_HINT);
        }

        // Directory-only mode keeps rows whose path contains /name/ for the first one or two given
        // directories; entries after index 1 are ignored. Only the last path segment is matched,
        // so /a/Out and /b/Out both give the pattern %/Out/%.
        if(getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly"))
        {

            String[] dirs = getIntent().getStringArrayExtra("IntentDataSelectMediaInDirectoryOnly");

            File include = new File(dirs[0]);
            if(dirs.length > 1) {
                File include2 = new File(dirs[1]);
                 selection = cols.getDataColumn() + " like ? or " + cols.getDataColumn() + " like ?";
                 args = new String[] {"%" + File.separator + include.getName() + File.separator +"%",
                                "%" + File.separator + include2.getName() + File.separator +"%"};
            }
            else {
                 selection = cols.getDataColumn() + " like ?";
                args = new String[] {"%" + File.separator + include.getName() + File.separator +"%"};
            }
        }
        else {
            // Outside directory-only mode, rows under a directory with the excluded name are
            // dropped. That is the caller's directory if one is given, otherwise the app
            // directory.
            File exclude = new File(getIntent().hasExtra("IntentDataDoNotSelectVideosInDirectory")
                    ? getIntent().getStringExtra("IntentDataDoNotSelectVideosInDirectory")
                    : AppUtils.getAppDirectory());

            // Images and GIFs share the content URI, so the .gif suffix is excluded for images and
            // required for GIFs.
            if (mediaType == EditorConstants.MEDIA_TYPE_IMAGE) {
                selection = cols.getDataColumn() + "  not like ? and " + cols.getDataColumn() + " not like ?";
                args = new String[]{"%" + File.separator + exclude.getName() + File.separator + "%", "%.gif"};
            } else if (mediaType == EditorConstants.MEDIA_TYPE_GIF) {
                selection = cols.getDataColumn() + "  not like ? and " + cols.getDataColumn() + " like ?";
                args = new String[]{"%" + File.separator + exclude.getName() + File.separator + "%", "%.gif"};
            } else {
                // Video and audio apply only the directory exclusion.
                selection = cols.getDataColumn() + " not like ? ";
                args = new String[]{"%" + File.separator + exclude.getName() + File.separator + "%"};
            }
        }
        String sortOrder = cols.getDateModifiedColumn() + " DESC";
        // Audio rows are ContentInfo items, the type the adapter's audio rows and the recent audio list read.
        ArrayList<MediaItem> contents = mediaType == EditorConstants.MEDIA_TYPE_AUDIO
                ? GalleryQuery.queryAudioItems(this, cols.getContentUri(), selection, args, sortOrder, false)
                : GalleryQuery.queryItems(this, cols.getContentUri(), mediaType, selection, args, sortOrder, false);

        // Also list the files kept in the app's own directory for this media type
        if(Build.VERSION.SDK_INT >= EditorConstants.getMinSdkForScopedStorage() && getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly"))
        {
            // Files here are not in the MediaStore results, so they are listed directly and given
            // id -2, which the tap, share and delete code use to address them by path.
            // lastModified is in milliseconds and dateModified in seconds, so 5000 ms becomes 5.
            File sourceDir = new File(AppUtils.getDirectoryForType(mediaType));
            if(sourceDir.exists() && sourceDir.isDirectory()) {
                File[] files = sourceDir.listFiles();
                if (files != null) {
                    for (File sourceFile : files) {
                        EditFile mediaFile = new EditFile(sourceFile.getAbsolutePath());
                        MediaInfo imageItem = new MediaInfo(mediaFile.getNameWithoutExtension(), mediaFile.getFile().getAbsolutePath(), -2L, mediaType);
                        imageItem.dateModified = sourceFile.lastModified() / 1000L;
                        imageItem.fileSize = sourceFile.length();
                        contents.add(imageItem);
                    }
                }
            }
        }
        return contents;
    }

    /**
     * Closes the activity when the chooser is already showing or when the caller fixed the type by
     * extra or MIME type. Otherwise it returns to the chooser by setting 93 and rebuilding.
     */
    private void onToggleFolderClick(View v) {
        if(mediaType== 93
                || getIntent().hasExtra(EditorConstants.MEDIA_TYPE_EXTRA)
                || getIntent().getType() != null)
        {
            finish();
        }
        else {
            mediaType = 93;
            setupGallery();
        }
    }

    /**
     * Each chooser button sets its type and rebuilds the screen as a list.
     */
    private void onImagesClick(View v) {
        mediaType = EditorConstants.MEDIA_TYPE_IMAGE;
        setupGallery();
    }

    private void onVideosClick(View v) {
        mediaType = EditorConstants.MEDIA_TYPE_VIDEO;
        setupGallery();
    }

    private void onGifsClick(View v) {
        mediaType = EditorConstants.MEDIA_TYPE_GIF;
        setupGallery();
    }

    /**
     * Asks for confirmation first. The deletion then takes one of three paths: direct file
     * deletion below the scoped-storage SDK, direct deletion of app-directory files (id -2), or
     * MediaStore deletion that may need user consent.
     */
    private void deleteMedia(MediaItem item) {
        EditFile file = new EditFile(item.path);

        // Missing files and directories return at once, so no dialog is shown.
        if (!file.exists() || file.getFile().isDirectory()) {
            return;
        }

        MediaColumns cols = new MediaColumns(item.mediaType);
        // The app's file-name prefix is stripped from the title so the confirmation shows the
        // plain name.
        String name = item.title.replace("com.briderio.videoandimageeditor_", "");
        Context context = this;

        Task2 onButton1Click = new Task2() {
            @Override
            public void run() {
                int sdkInt = Build.VERSION.SDK_INT;
                final ContentResolver contentResolver = getContentResolver();

                // Before scoped storage the file is removed from disk, then its MediaStore row is
                // looked up by exact path and deleted by id.
                if(sdkInt < EditorConstants.getMinSdkForScopedStorage()) {
                    File fileForMediaProvider = new File(item.path);

                    if(fileForMediaProvider.delete()) {
                        try {
                            String[] projection = {cols.getIdColumn()};
                            String selection = cols.getDataColumn() + " = ?";
                            String[] selectionArgs = {fileForMediaProvider.getAbsolutePath()};
                            Uri contentUri = cols.getContentUri();

                            // Perform the query to get the Cursor
                            Cursor cursor = contentResolver.query(contentUri,
                                    projection, selection, selectionArgs, null);

                            // Only the first matching row is deleted.
                            if (cursor != null && cursor.moveToFirst()) {
                                // Extract the column data
                                int idColumnIndex = cursor.getColumnIndexOrThrow(cols.getIdColumn());
                                long id = cursor.getLong(idColumnIndex);
                                Uri deleteUri = ContentUris.withAppendedId(cols.getContentUri(),
                                        id);
                                contentResolver.delete(deleteUri, null, null);
                            }

                            // Close the cursor to free up resources
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        catch (Exception ex) {

                        }

                        // The row leaves the list once the file is deleted, even if the MediaStore
                        // lookup or delete failed, and the scan then lets MediaStore drop the
                        // missing path.
                        if(adapter instanceof GalleryAdapter) {
                            ((GalleryAdapter)adapter).removeContent(item);
                        }
                        AppUtils.scanMediaFiles(MediaGalleryActivity.this, new String[]{item.path});
                    } else {
                        AppUtils.showToast(getString(StringIds.operation_failed), Toast.LENGTH_LONG);
                    }
                }
                else if(item.id == -2L) {
                    // App-directory files have no MediaStore row, so deleting the file is enough.
                    File fileToDelete = new File(item.path);
                    if(fileToDelete.delete()) {
                        if(adapter instanceof GalleryAdapter) {
                            ((GalleryAdapter)adapter).removeContent(item);
                        }
                    }
                    else {
                        AppUtils.showToast(getString(StringIds.operation_failed), Toast.LENGTH_LONG);
                        AppUtils2.logException(new Exception(" Internel file could not be deleted:" + fileToDelete.getPath()));
                    }
                }
                else {
                    try {
                        // MediaStore rows are addressed by content URI plus the item's id.
                        Uri urlToPerformOperation = ContentUris.withAppendedId(cols.getContentUri(),
                               item.id);

                        // With write permission on the URI the row is deleted directly, and the
                        // list updates only if at least one row was removed.
                        if(checkUriPermission(urlToPerformOperation, Binder.getCallingPid(), Binder.getCallingUid(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                            int cnt = contentResolver.delete(urlToPerformOperation, null, null);

                            if (cnt > 0) {
                                if (adapter instanceof GalleryAdapter) {
                                    ((GalleryAdapter) adapter).removeContent(item);
                                }
                            }
                        }
                        else  if (sdkInt >= 30) {
                                // On API 30 and up, createDeleteRequest returns an intent that
                                // asks the user. The outcome arrives in onActivityResult under
                                // request code 1446.
                                PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, Collections.singletonList(urlToPerformOperation));
                                try {
                                    if(pendingIntent.getIntentSender() != null)
                                    {
                                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                1446,
                                                null, 0,
                                                0, 0);
                                        // Set after launching the request; onActivityResult runs
                                        // only later, so the item is already stored when the
                                        // result is read.
                                        pendingDeleteItem = item;
                                    }
                                } catch (IntentSender.SendIntentException e) {


                                }
                        }
                        else {
                            try {
                                // On API 29 the delete is tried directly. Items the app does not
                                // own throw a RecoverableSecurityException, whose user action is
                                // launched for consent under the same request code 1446.
                                if (sdkInt == 29) {
                                    int cnt = contentResolver.delete(urlToPerformOperation, null, null);

                                    if (cnt > 0) {
                                        if (adapter instanceof GalleryAdapter) {
                                            ((GalleryAdapter) adapter).removeContent(item);
                                        }
                                    }
                                }
                            }
                            catch (SecurityException e) {
                                if (e instanceof RecoverableSecurityException) {
                                    try {
                                        IntentSender intentSender = ((RecoverableSecurityException)e).getUserAction().getActionIntent().getIntentSender();

                                        startIntentSenderForResult(intentSender, 1446,
                                                null, 0,
                                                0, 0, null);
                                        pendingDeleteItem = item;
                                    } catch (IntentSender.SendIntentException ex) {
                                        ex.printStackTrace();
                                        AppUtils.showToast(getString(StringIds.operation_failed), Toast.LENGTH_LONG);
                                    }
                                }
                                else {
                                    AppUtils.showToast(getString(StringIds.operation_failed), Toast.LENGTH_LONG);
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                            AppUtils.showToast(getString(StringIds.operation_failed), Toast.LENGTH_LONG);
                    }
                }
            }
        };
        // onButton1Click is wired to the yes button, so the deletion runs only after confirmation.
        DialogUtils.showThreeButtonDialog(context, getString(StringIds.delete),
                String.format(getString(StringIds.delete_confirmation), name),
                getString(StringIds.yes), getString(StringIds.no),
                "", onButton1Click, null, null, false);
    }

    /**
     * Renames the file on disk through an input dialog. The local mediaType shadows the field and
     * holds the word video or image for the prompt.
     */
    private void renameMedia(MediaItem sourceItem) {
        String title = getString(StringIds.rename);

        String mediaType = getString(this.mediaType==EditorConstants.MEDIA_TYPE_VIDEO ? StringIds.video : StringIds.image);
        String fileName = getString(StringIds.enter_new_name);
        fileName = String.format(fileName, mediaType);
        String positiveButtonText = getString(StringIds.ok);
        String negeativeButtonText = getString(StringIds.cancel);

        Task2 onOkRunnable = new Task2() {
            @Override
            public void run() {
                // As the casts show, the Task2 carries the dialog's text field in result and the
                // dialog itself in input.
                EditText editTextName = (EditText)result;
                File sourceFile = new File(sourceItem.path);
                // The new name is trimmed and kept in the source file's directory.
                File newFileName = new File(sourceFile.getParent(), editTextName.getText().toString().trim());

                // Existence is checked twice: once for the name as typed, then again after an
                // extension may have been added.
                if(!newFileName.exists()) {
                    EditFile sourceEditFile = new EditFile(sourceFile.getAbsolutePath());
                    EditFile targetFile1 = new EditFile(newFileName.getAbsolutePath());

                    // With no extension typed, the source's extension is appended, so renaming
                    // clip.mp4 to holiday gives holiday.mp4.
                    if(targetFile1.getExtension().trim().length()==0) {
                        newFileName = new File(sourceFile.getParent() ,
                                editTextName.getText().toString().trim() + "." + sourceEditFile.getExtension());
                    }

                    if(newFileName.exists()) {
                        editTextName.setError(getString(StringIds.file_already_exists));
                    } else if(sourceFile.renameTo(newFileName)) {
                        editTextName.setError(null);
                        // Both the old and new paths are scanned so MediaStore drops the old entry
                        // and indexes the new one.
                        adapter.updateRenamedFile(sourceItem, newFileName.getAbsolutePath());
                        AppUtils.scanMediaFiles(getApplicationContext(), new String[]{sourceFile.getAbsolutePath(), newFileName.getAbsolutePath()});
                        ((AlertDialog)input).dismiss();
                    } else {
                        AppUtils.showToast(getString(StringIds.operation_failed), Toast.LENGTH_LONG);
                    }
                }
                else {
                    editTextName.setError(getString(StringIds.file_already_exists));
                }
            }
        };

        DialogUtils.showInputDialog(this, title, fileName, positiveButtonText,
                negeativeButtonText, null,
                onOkRunnable);
    }

    /**
     * App-directory files (id -2) are shared through the FileProvider with a read grant;
     * MediaStore items use their content URI. The MIME type is set only for video and image.
     */
    private void shareMedia(MediaItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri videoUri;

        if(item.id==-2L) {
            videoUri = FileProvider.getUriForFile(this, "com.briderio.videoandimageeditor.provider", new File(item.path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            MediaColumns cols = new MediaColumns(mediaType);
            videoUri = Uri.withAppendedPath(cols.getContentUri(),
                    String.valueOf(item.id));
        }

        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        if(mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
            intent.setType("video/*");
        }
        else if(mediaType == EditorConstants.MEDIA_TYPE_IMAGE) {
            intent.setType("image/*");
        }
        // Request code 122 makes onActivityResult offer an interstitial after sharing.
        startActivityForResult(
                Intent.createChooser(intent, getString(StringIds.share_via)),
                122);
    }

    /**
     * Passes the whole item to MediaInfoActivity under the same extra key used for picker results.
     */
    private void showMediaInfo(MediaItem item) {
        Intent infoIntent = new Intent(this, MediaInfoActivity.class);
        infoIntent.putExtra("IntentData_Video_salon", item);
        startActivity(infoIntent);
    }

    /**
     * Codes 123 and 122 come back from the viewer and share choosers. Code 1446 confirms a
     * consented delete, and only RESULT_OK removes the pending item.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == 123 ||
                requestCode == 122) {
            maybeShowInterstitial();
        }
        else if (requestCode == 1446 &&
                    resultCode == RESULT_OK) {
            if(adapter instanceof GalleryAdapter && pendingDeleteItem!=null) {
                ((GalleryAdapter)adapter).removeContent((MediaItem)pendingDeleteItem);
            }
            // Cleared even when no adapter exists, so a later result cannot remove a stale item.
            pendingDeleteItem = null;
        }
    }

    /**
     * Routes the system back key through the on-screen back button's handler.
     */
    @Override
    public void onBackPressed() {
        findViewById(ViewIds.back_button).performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_media_gallery);
        loadNativeBannerAd();
        if(AppUtils.isStorageAvailable()) {
            if( getIntent().getType() != null) {
                String type = getIntent().getType();
                if (type.equals("video/*")) {
                    mediaType = EditorConstants.MEDIA_TYPE_VIDEO;
                } else if (type.equals("image/*")) {
                    mediaType = EditorConstants.MEDIA_TYPE_IMAGE;
                }
                else if (type.equals("gif/*") || type.equals("image/gif")) {
                    mediaType = EditorConstants.MEDIA_TYPE_GIF;
                }
                else if(type.equals("audio/*")) {
                    mediaType =  EditorConstants.MEDIA_TYPE_AUDIO;
                }
                else {
                    mediaType = 93;
                }
            }
            else {
                mediaType = getIntent().getIntExtra(EditorConstants.MEDIA_TYPE_EXTRA, 93);
            }
            // The permissions to check depend on the media type just chosen.
            String[] perms =  EditorConstants.getRequiredPermissions(mediaType);

            if (!AppUtils.hasAnyPermission(this, perms)) {
                // Request code 1445 is matched in onRequestPermissionsResult, which builds the
                // gallery afterwards.
                ActivityCompat.requestPermissions(this, perms, 1445);
            } else {
                setupGallery();
            }
        }
        else {
            // Without available storage the user only sees a dialog whose button closes the
            // activity.
            DialogUtils.showMessageDialogWithAction(this,
                    getString(StringIds.storage_unavailable_title),
                    getString(StringIds.storage_unavailable_message),
                    getString(StringIds.cancel),
                    (Runnable) () -> finish());
        }
    }

    /**
     * setupGallery runs once if at least one requested permission was granted. If none was granted
     * it never runs, and the layout stays as inflated.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1445) {
            for(int g : grantResults) {
                if(g== PackageManager.PERMISSION_GRANTED) {
                    setupGallery();
                    break;
                }
            }
        }
    }
}
