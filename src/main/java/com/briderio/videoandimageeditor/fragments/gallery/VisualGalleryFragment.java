/*
 * Lists device media of the type named in the host activity's intent, newest first, leaving out
 * files under the app's own directory. A tap hands the item to the tablet editor activity. A long
 * press builds matching lists of labels and Runnables for a list dialog: info, processing (for the
 * default type only), delete, share and rename, or just delete when the file is gone. The adapter
 * is shared state: delete and rename update it after changing the file, then rescan the paths
 * involved so the media index follows. The context field is set on attach and cleared on detach,
 * and dialog callbacks read it when they run.
 */
package com.briderio.videoandimageeditor.fragments.gallery;

import app.brarovio.PendingRunnableFragment;

import app.constants.EditFile;
import app.constants.EditorConstants;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;
import app.constants.Task2;

import app.editor.adapters.GalleryAdapter;
import app.editor.adapters.MediaListAdapter;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.GalleryQuery;
import app.util.MediaColumns;

import media.MediaInfo;
import media.MediaItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.activities.EditMediaActivityTablets;
import com.briderio.videoandimageeditor.activities.MediaInfoActivity;
import com.briderio.videoandimageeditor.activities.MediaProcessingActivity;

import java.io.File;
import java.util.ArrayList;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

public class VisualGalleryFragment extends PendingRunnableFragment {

    private Context context;
    private MediaListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the context is taken here as well; from 23 on, only onAttach(Context)
        // stores it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.context = activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentVisualGallery, container, false);
        setupList(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later callbacks cannot reach a detached host; any code that runs after
        // this gets null.
        context = null;
    }

    private void setupList(View v) {
        // Without storage access, only a message dialog appears, and its action finishes the
        // activity; the list is never built.
        if (!AppUtils.isStorageAvailable()) {
            DialogUtils.showMessageDialogWithAction(v.getContext(), getString(StringIds.permissionTitle), getString(StringIds.permissionMessage), getString(StringIds.buttonOk), new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
            return;
        }
        // The media type defaults to AD_TYPE_BANNER_ALT, and that same type decides whether the
        // Process action is offered.
        final int mediaType = getActivity().getIntent().getIntExtra(EditorConstants.MEDIA_TYPE_EXTRA, EditorConstants.AD_TYPE_BANNER_ALT);
        ArrayList<MediaItem> shots = queryMedia(v.getContext(), mediaType);

        // The empty view is shown, but the adapter is still attached below, so the list appears if
        // items are added later.
        if (shots.size() == 0) {
            View emptyView = v.findViewById(ViewIds.emptyView);
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter = new GalleryAdapter(
                context,
                shots,
                new GalleryAdapter.GalleryEventListener() {

                    @Override
                    public void onItemClick(MediaItem item) {
                        openEditor(item);
                    }

                    @Override
                    public void onItemLongClick(final MediaItem item) {
                        // options and tasks are built in the same order so each label lines up
                        // with its Runnable; a new action must be added to both lists at the same
                        // position.
                        ArrayList<Runnable> tasks = new ArrayList<>();
                        final File file = new File(item.path);
                        Runnable delete = new Runnable() {
                            @Override
                            public void run() {
                                deleteMedia(item);
                            }
                        };
                        String[] options;
                        if (file.exists()) {
                            if (mediaType == EditorConstants.AD_TYPE_BANNER_ALT) {
                                options = new String[]{
                                        getString(StringIds.labelInfo),
                                        getString(StringIds.labelProcess),
                                        getString(StringIds.labelDelete),
                                        getString(StringIds.labelShare),
                                        getString(StringIds.labelRename)
                                };
                            } else {
                                options = new String[]{
                                        getString(StringIds.labelInfo),
                                        getString(StringIds.labelDelete),
                                        getString(StringIds.labelShare),
                                        getString(StringIds.labelRename)
                                };
                            }

                            Runnable videoInfo = new Runnable() {
                                @Override
                                public void run() {
                                    openMediaInfo(item);
                                }
                            };
                            Runnable processMedia = new Runnable() {
                                @Override
                                public void run() {
                                    openProcessing(item);
                                }
                            };
                            Runnable shareMedia = new Runnable() {
                                @Override
                                public void run() {
                                    shareFile(file);
                                }
                            };
                            Runnable renameMedia = new Runnable() {
                                @Override
                                public void run() {
                                    renameMedia(item);
                                }
                            };
                            tasks.add(videoInfo);
                            if (mediaType == EditorConstants.AD_TYPE_BANNER_ALT) {
                                tasks.add(processMedia);
                            }
                            tasks.add(delete);
                            tasks.add(shareMedia);
                            tasks.add(renameMedia);
                        } else {
                            // A file that is no longer on disk offers only Delete.
                            options = new String[]{getString(StringIds.labelDelete)};
                            tasks.add(delete);
                        }
                        DialogUtils.showListDialog(context, "", true, options, tasks);
                    }
                },
                mediaType
        );

        RecyclerView rvList = v.findViewById(ViewIds.galleryList);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
    }

    private void openProcessing(MediaItem item) {
        Intent intent = new Intent(getActivity(), MediaProcessingActivity.class);
        // Builds a job with a single unit that copies audio. Its label is the output path: the
        // source's prefixed file name inside the REQUEST_CODE_I directory.
        MediaUnitsEdit process = new MediaUnitsEdit();
        process.copyAudio = true;
        process.units = new ArrayList<>();
        MediaUnit tempUnit = new MediaUnit();
        // The cast requires gallery items to be MediaInfo instances.
        tempUnit.media = (MediaInfo) item;
        process.units.add(tempUnit);

        EditFile editFile = new EditFile(item.path);
        editFile.ensurePrefixedName();
        String finalString = new File(AppUtils.getDirectoryForType(EditorConstants.REQUEST_CODE_I), editFile.getFileName()).getAbsolutePath();
        process.label = finalString;
        intent.putExtra("IntentData_Video_salon", process);
        startActivity(intent);
    }

    private ArrayList<MediaItem> queryMedia(Context context, int type) {
        if (context != null) {
            MediaColumns mediaColumns = new MediaColumns(type);
            // NOT LIKE with the pattern %/<app directory name>/% drops any file inside a folder
            // with that name, so the app's own output is not listed.
            String selection = mediaColumns.getDataColumn() + " not like ?";
            String[] selectionArgs = new String[]{"%" + File.separator + new File(AppUtils.getAppDirectory()).getName() + File.separator + "%"};
            String sortOrder = mediaColumns.getDateModifiedColumn() + " DESC";
            return GalleryQuery.queryItems(context, mediaColumns.getContentUri(), type, selection, selectionArgs, sortOrder, false);
        } else {
            return new ArrayList<>();
        }
    }

    private void openEditor(final MediaItem item) {
        Context context = VisualGalleryFragment.this.context;
        // Only the tablet editor activity loads the item; in any other host a tap does nothing.
        if (context instanceof EditMediaActivityTablets) {
            ((EditMediaActivityTablets) context).loadMediaItem(item);
        }
    }

    private void deleteMedia(final MediaItem item) {
        File file = new File(item.path);
        // The confirmation dialog appears only while the file still exists.
        if (file.exists()) {
            final String title = getString(StringIds.labelDelete);
            String message = String.format(getString(StringIds.deleteConfirmFormat), item.title);
            final String path = item.path;
            DialogUtils.showThreeButtonDialog(
                    context,
                    title,
                    message,
                    getString(StringIds.buttonDelete),
                    getString(StringIds.buttonCancel),
                    "",
                    new Task2() {
                        @Override
                        public void run() {
                            // Deletes the file first, then looks up its row by _data path in the
                            // external video table and removes it. An exception during the lookup
                            // is ignored, and the adapter is updated anyway.
                            final File file = new File(path);
                            if (file.delete()) {
                                try {
                                    final String[] imageProjection = {"_id"};
                                    final String imageSelection = "_data = ?";
                                    final String[] selectionArgs = {file.getAbsolutePath()};

                                    final Uri imageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    Cursor cursor = context.getContentResolver().query(imageUri,
                                            imageProjection, imageSelection, selectionArgs, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                        Uri deleteUri = ContentUris.withAppendedId(imageUri, id);
                                        context.getContentResolver().delete(deleteUri, null, null);
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                } catch (Exception exp) {

                                }
                                // Removes the item from the list and rescans the old path so the
                                // media index drops it.
                                adapter.removeContent(item);
                                AppUtils.scanMediaFiles(context, new String[]{item.path});
                            } else {
                                AppUtils.showToast(getString(StringIds.errorFailed), Toast.LENGTH_LONG);
                            }
                        }
                    },
                    null,
                    null,
                    false
            );
        }
    }

    private void renameMedia(MediaItem item) {
        final MediaItem mediaItem = item;
        DialogUtils.showInputDialog(
                context,
                getString(StringIds.labelRename),
                getString(StringIds.renameMessage),
                getString(StringIds.renameHint),
                getString(StringIds.buttonOk),
                null,
                new Task2() {
                    @Override
                    public void run() {
                        // result and input are Task2 fields filled by the dialog; the casts
                        // require them to be the EditText and the AlertDialog.
                        EditText editText = (EditText) result;
                        File oldFile = new File(mediaItem.path);
                        // The new name goes in the same folder and is trimmed, with no extension
                        // added. A blank name resolves to the folder itself, which exists, so the
                        // existing-name error is shown.
                        File newFile = new File(oldFile.getParent() + File.separator + editText.getText().toString().trim());
                        // Check if file already exists
                        if (newFile.exists()) {
                            editText.setError(getString(StringIds.renameErrorExists));
                        } else {
                            // The dialog is dismissed only after a successful rename; an existing
                            // name keeps it open with an error on the field.
                            if (oldFile.renameTo(newFile)) {
                                String newFilePath = newFile.getAbsolutePath();
                                editText.setError(null);
                                adapter.updateRenamedFile(mediaItem, newFilePath);
                                // Both the old path and the new path are rescanned so the media
                                // index drops one entry and adds the other.
                                AppUtils.scanMediaFiles(context, new String[]{oldFile.getAbsolutePath(), newFile.getAbsolutePath()});

                                AlertDialog dialog = (AlertDialog) input;
                                dialog.dismiss();
                            } else {
                                AppUtils.showToast(getString(StringIds.errorFailed), Toast.LENGTH_LONG);
                            }
                        }
                    }
                }
        );
    }

    private void shareFile(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(context, "com.briderio.videoandimageeditor.provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, getString(StringIds.shareTitle)), 122);
    }

    private void openMediaInfo(MediaItem item) {
        Intent infoIntent = new Intent(context, MediaInfoActivity.class);
        // Uses the same extra key as openProcessing to pass the item.
        infoIntent.putExtra("IntentData_Video_salon", item);
        startActivity(infoIntent);
    }
}
