/*
 * Turns media-store rows into item objects for images, videos and audio, starting from a file, a
 * title, an Intent, a content or file URI, or a storage-access document URI. getItemFromUri sorts
 * the URI by provider authority or scheme and turns it into a media-store URI or selection, using
 * getOrInsertMediaUri for file paths. It then hands that to queryFirstItem, which picks
 * queryAudioItems or queryItems by media type. Both list queries take their column names from
 * MediaColumns, query again after dropping columns the provider rejects, and keep only rows with a
 * positive file size.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.constants.EditorConstants;
import app.model.ContentInfo;
import media.MediaInfo;
import media.MediaItem;

import com.briderio.videoandimageeditor.VideoEditorApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds only static helpers; being abstract, it is not instantiated directly.
 */
public abstract class GalleryQuery {

    /**
     * Returns the "_data" value of the first row matching the selection, or null when the provider
     * gives no cursor or no rows. The finally block closes the cursor even if the query throws.
     * getItemFromUri calls it with a file URI and no selection.
     */
    public static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String dataPath = null;
        String[] proj = {"_data"};

        try {
            cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex("_data");
                dataPath = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataPath;
    }

    /**
     * Lists audio rows as ContentInfo objects. A missing id, title or path column leaves the
     * defaults 0, "N/A" and "". Rows whose file size is not positive are dropped. With
     * firstVideoOnly true only the first row is examined, so if that row is dropped the result is
     * empty even when later rows qualify. For example, sizes 0, 500 and 900 give an empty list
     * with true and two items with false.
     */
    public static ArrayList queryAudioItems(Context context, Uri sourceUri, String selection, String[] selectionArgs, String sortOrder, boolean firstVideoOnly) {
        Cursor cursor = null;
        ArrayList result = new ArrayList();
        MediaColumns videoColumns = new MediaColumns(EditorConstants.MEDIA_TYPE_AUDIO);

        try {
            ArrayList tempColumns = new ArrayList();
            tempColumns.add(videoColumns.getIdColumn());
            tempColumns.add(videoColumns.getTitleColumn());
            tempColumns.add(videoColumns.getDataColumn());
            tempColumns.add(videoColumns.getDurationColumn());
            tempColumns.add(videoColumns.getSizeColumn());
            tempColumns.add(MediaStore.Audio.Media.ARTIST);
            tempColumns.add(MediaStore.Audio.Media.ALBUM_ID);

            // Only this array form is used from here on; each dropped column replaces it with the
            // array AppUtils.removeElement returns.
            String[] projection = (String[]) tempColumns.toArray(new String[tempColumns.size()]);
            boolean success = false;

            // Retry the query without each column the provider reports as missing
            do {
                try {
                    cursor = context.getContentResolver().query(sourceUri, projection, selection, selectionArgs, sortOrder);
                    success = true;
                } catch (RuntimeException exception) {
                    AppUtils2.logException(exception);
                    // Only duration, artist and album id can be dropped here. Each recognised
                    // message removes one column and the loop queries again, so a provider lacking
                    // both artist and album_id needs three attempts.
                    if (exception.getMessage().contains("no such column: duration")) {
                        projection = (String[]) AppUtils.removeElement(projection, videoColumns.getDurationColumn());
                    } else if (exception.getMessage().contains("no such column: artist")) {
                        projection = (String[]) AppUtils.removeElement(projection, MediaStore.Audio.Media.ARTIST);
                    } else if (exception.getMessage().contains("no such column: album_id")) {
                        projection = (String[]) AppUtils.removeElement(projection, MediaStore.Audio.Media.ALBUM_ID);
                    } else {
                        // Any other failure ends the loop with cursor still null, so the method
                        // returns an empty list instead of passing the exception on.
                        AppUtils2.logException(exception);
                        break;
                    }
                }
            } while (!success);

            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    String debugMessage = "";
                    long id = 0L;
                    String title = "N/A";
                    String dataPath = "";
                    StringBuilder debugInfo = new StringBuilder();

                    // The indexes are looked up again on every row. -1 means the column was
                    // dropped by the retry loop or not returned by the provider.
                    int idColumnIndex = cursor.getColumnIndex(videoColumns.getIdColumn());
                    int titleColumnIndex = cursor.getColumnIndex(videoColumns.getTitleColumn());
                    int pathColumnIndex = cursor.getColumnIndex(videoColumns.getDataColumn());
                    int sizeColumnIndex = cursor.getColumnIndex(videoColumns.getSizeColumn());
                    int durationColumnIndex = cursor.getColumnIndex(videoColumns.getDurationColumn());
                    int artistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int albumColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

                    if (idColumnIndex != -1) {
                        id = cursor.getLong(idColumnIndex);
                    } else {
                        debugInfo.append("galleryIdColumnIndex=-1");
                    }

                    if (titleColumnIndex != -1) {
                        title = cursor.getString(titleColumnIndex);
                    } else {
                        debugInfo.append("galleryTitleColumnIndex=-1");
                    }

                    if (pathColumnIndex != -1) {
                        dataPath = cursor.getString(pathColumnIndex);
                    } else {
                        debugInfo.append("galleryPathColumnIndex=-1");
                    }

                    // Created before the optional columns are read, so duration, size, artist and
                    // album id can be set on it one at a time.
                    ContentInfo contentInfo = new ContentInfo(title, dataPath, id);

                    if (durationColumnIndex != -1) {
                        contentInfo.setDuration(cursor.getLong(durationColumnIndex));
                    } else {
                        debugInfo.append("galleryDurationColumnIndex=-1");
                    }

                    if (sizeColumnIndex != -1) {
                        contentInfo.setFileSize(cursor.getLong(sizeColumnIndex));
                    } else {
                        debugInfo.append("gallerySizeColumnIndex=-1");
                    }

                    if (artistColumnIndex != -1) {
                        contentInfo.artist = cursor.getString(artistColumnIndex);
                    } else {
                        debugInfo.append("audioArtistColumnIndex=-1");
                    }

                    if (albumColumnIndex != -1) {
                        contentInfo.albumId = cursor.getLong(albumColumnIndex);
                    } else {
                        debugInfo.append("audioAlbumIdColumnIndex=-1");
                    }

                    // All missing-column markers for a row are joined into one log line. For
                    // example, a provider without artist and album id logs "
                    // :audioArtistColumnIndex=-1audioAlbumIdColumnIndex=-1" for every row.
                    if (debugInfo.length() > 0) {
                        debugMessage = " :" + debugInfo.toString();
                        AppUtils2.logMessage(debugMessage);
                    }

                    // When the size column is missing, setFileSize is never called, so whether the
                    // row is kept depends on the fileSize ContentInfo starts with.
                    if (contentInfo.fileSize > 0L) {
                        result.add(contentInfo);
                    }

                    // moveToNext is evaluated only when firstVideoOnly is false, so first-row
                    // lookups never advance the cursor.
                    if (firstVideoOnly || !cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } finally {
            // Closing in finally covers the early break as well as exceptions thrown while reading
            // rows.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The argument is matched against the title column, not the data path, by queryItemByPath.
     */
    public static MediaItem findItemByPath(Context context, String path, int mediaType) {
        return queryItemByPath(context, path, mediaType);
    }

    /**
     * Finds the media-store row whose data column equals the file's absolute path and returns its
     * content URI; id 42 gives the type's content URI with "/42" appended. When no row matches and
     * the file exists, it inserts a row holding only the path and returns the insert's URI. A
     * missing file, or an IllegalArgumentException from insert, yields null. Callers in
     * getItemFromUri can therefore add rows to the media store as a side effect.
     */
    public static Uri getOrInsertMediaUri(Context context, File file, int mediaType) {
        MediaColumns videoColumns = new MediaColumns(mediaType);
        String filePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(videoColumns.getContentUri(),
                new String[]{videoColumns.getIdColumn()},
                videoColumns.getDataColumn() + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The id is read as an int, and the cursor is closed before returning.
            int id = cursor.getInt(cursor.getColumnIndex(videoColumns.getIdColumn()));
            cursor.close();
            return Uri.withAppendedPath(videoColumns.getContentUri(), "" + id);
        }
        // Reached when the cursor is null or empty; it is closed before the insert path.
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            try {
                ContentValues values = new ContentValues();
                values.put(videoColumns.getDataColumn(), filePath);
                return context.getContentResolver().insert(videoColumns.getContentUri(), values);
            } catch (IllegalArgumentException illegalArgumentException) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Audio goes to queryAudioItems and every other type to queryItems, both in first-row-only
     * mode with no sort order. Returns null when there is no first row or it was dropped for a
     * non-positive size.
     */
    private static MediaItem queryFirstItem(Context context, Uri sourceUri, int mediaType, String selection, String[] selectionArgs) {
        if (mediaType == EditorConstants.MEDIA_TYPE_AUDIO) {
            ArrayList audioItems = queryAudioItems(context, sourceUri, selection, selectionArgs, null, true);
            if (audioItems.size() > 0) {
                return (MediaItem) audioItems.get(0);
            }
        } else {
            ArrayList mediaItems = queryItems(context, sourceUri, mediaType, selection, selectionArgs, null, true);
            if (mediaItems.size() > 0) {
                return (MediaItem) mediaItems.get(0);
            }
        }
        return null;
    }

    /**
     * Matches rows whose title column equals the given string and whose data path does not contain
     * a folder with the same name as the app directory's last segment. If that segment were Out,
     * the pattern would be %/Out/%, excluding files under any such folder. Reading all matches
     * rather than the first lets the method return null when the title is ambiguous; zero matches
     * or two or more both give null.
     */
    private static MediaItem queryItemByPath(Context context, String path, int mediaType) {
        MediaColumns videoColumns = new MediaColumns(mediaType);
        String selection = videoColumns.getTitleColumn() + "=? and " + videoColumns.getDataColumn() + " not like ? ";
        String[] selectionArgs = new String[]{path, "%" + File.separator + new File(AppUtils.getAppDirectory()).getName() + File.separator + "%"};

        if (mediaType == EditorConstants.MEDIA_TYPE_AUDIO) {
            ArrayList audioItems = queryAudioItems(context, videoColumns.getContentUri(), selection, selectionArgs, null, false);
            return audioItems.size() == 1 ? (MediaItem) audioItems.get(0) : null;
        } else {
            ArrayList mediaItems = queryItems(context, videoColumns.getContentUri(), mediaType, selection, selectionArgs, null, false);
            return mediaItems.size() == 1 ? (MediaItem) mediaItems.get(0) : null;
        }
    }

    /**
     * A null Intent is logged with the application title and yields null. Otherwise the Intent's
     * data URI goes to getItemFromUri.
     */
    public static MediaItem getItemFromIntent(Context context, Intent intent, int mediaType) {
        if (intent == null) {
            AppUtils2.logException(new Exception("Data is null:" + VideoEditorApplication.getInstance().title));
            return null;
        } else {
            return getItemFromUri(context, intent.getData(), mediaType);
        }
    }

    /**
     * Resolves an incoming URI to a single item. Document URIs are handled by provider authority
     * and plain URIs by scheme: content URIs are queried as given, and file URIs are mapped into
     * the media store first. Unrecognised providers, non-primary volumes and other schemes fall
     * through with a null item. The final checks only log: a null item, an id of 0 or a
     * non-positive video duration is reported, but the item is returned unchanged.
     */
    public static MediaItem getItemFromUri(Context context, Uri uri, int mediaType) {
        MediaItem mediaItem = null;
        String details = "";

        if (DocumentsContract.isDocumentUri(context, uri)) {
            Uri contentUri;

            if (isExternalStorageDocument(uri)) {
                // The document id is split at ":" into a volume and a relative path. For example,
                // primary:DCIM/clip.mp4 gives storageType primary and the file DCIM/clip.mp4 under
                // the external storage directory.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String storageType = split[0];

                // Only the primary volume is handled; other volume ids leave mediaItem null.
                if ("primary".equalsIgnoreCase(storageType)) {
                    // The file is resolved to its media-store content URI, which may insert a row.
                    contentUri = getOrInsertMediaUri(context, new File(Environment.getExternalStorageDirectory(), split[1]), mediaType);
                    Uri uriParse = contentUri;
                    if (uriParse != null) {
                        // The URI already names one row, so no selection is passed.
                        mediaItem = queryFirstItem(context, uriParse, mediaType, null, null);
                    }
                }
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);

                // An empty id leaves mediaItem null.
                if (!TextUtils.isEmpty(id)) {
                    if (id.startsWith("raw:")) {
                        id = id.replaceFirst("raw:", "");
                        // A raw path to a missing file leaves contentUri null, so no query is
                        // made.
                        contentUri = new File(id).exists() ? getOrInsertMediaUri(context, new File(id), mediaType) : null;
                    } else {
                        if (id.startsWith("msf:")) {
                            return null;
                        }
                        contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    }

                    if (contentUri != null) {
                        mediaItem = queryFirstItem(context, contentUri, mediaType, null, null);
                    }
                }
            } else if (isMediaDocument(uri)) {
                // The id is split at ":" into a type and a row id; video:123 selects the video
                // table and row 123 through the _id=? selection. The table comes from the id's
                // prefix, while the columns queryFirstItem requests come from mediaType, so the
                // two are chosen independently.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }

                if (mediaType != EditorConstants.MEDIA_TYPE_IMAGE) {
                    String extra = EditorConstants.MEDIA_TYPE_EXTRA;
                }

                Uri mediaUri = contentUri;
                String selection = "_id=?";
                String[] selectionArgs = new String[]{split[1]};

                mediaItem = queryFirstItem(context, mediaUri, mediaType, selection, selectionArgs);
            }
        } else if (uri == null) {
            AppUtils2.logMessage("Error uri is null :" + VideoEditorApplication.getInstance().title);
        } else if (uri.getScheme() == null) {
            AppUtils2.logMessage("Error getScheme is null :" + VideoEditorApplication.getInstance().title + uri.toString());
            AppUtils2.logException(new RuntimeException("getScheme is null:" + uri.toString()));
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            mediaItem = queryFirstItem(context, uri, mediaType, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI is first matched by path, or inserted, in the media store. A null result
            // means the file is absent or the insert was rejected.
            Uri mediaUri = getOrInsertMediaUri(context, new File(uri.getPath()), mediaType);

            if (mediaUri != null) {
                mediaItem = queryFirstItem(context, mediaUri, mediaType, null, null);
            } else if (queryDataPath(context, uri, null, null) == null) {
                File file = new File(uri.getPath());

                if (file.exists()) {
                    mediaItem = queryFirstItem(context, Uri.fromFile(file), mediaType, null, null);

                    // Not in the media store: build the item from the file itself
                    if (mediaItem == null) {
                        // Built with an empty title and id 0. The item becomes whatever
                        // AppUtils.readImageDimensions or readVideoMetadata returns for it, and
                        // the early return skips the final logging.
                        MediaInfo mediaInfo = new MediaInfo("", file.getAbsolutePath(), 0L, mediaType);
                        mediaInfo.path = file.getAbsolutePath();

                        if (mediaType == EditorConstants.MEDIA_TYPE_IMAGE) {
                            mediaItem = AppUtils.readImageDimensions(mediaInfo);
                        } else {
                            mediaItem = AppUtils.readVideoMetadata(mediaInfo);
                        }
                    }
                    return mediaItem;
                }
            }
        }

        // The checks below only log; mediaItem is returned as it is.
        if (mediaItem == null) {
            if (uri != null) {
                details = uri.toString();
            }
            AppUtils2.logException(new RuntimeException("getGalleryContentModel returned null :" + VideoEditorApplication.getInstance().title + details));
        } else {
            if (mediaItem.id == 0L) {
                AppUtils2.logException(new RuntimeException("output.GalleryItemId == 0 :" + uri.toString()));
            }

            if (mediaItem.duration <= 0L && mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                AppUtils2.logException(new RuntimeException("output.DurationInMillis <= 0 :" + mediaItem.duration + uri.toString()));
            }
        }

        return mediaItem;
    }

    /**
     * Lists image, video or other rows as MediaInfo objects. Every type asks for id, title, data,
     * size and date modified. Videos add duration and resolution, both image types add width,
     * height and orientation, and any other type gets only the five base columns. Rows with a
     * non-positive size are dropped, and firstVideoOnly stops after the first row, as in
     * queryAudioItems.
     */
    public static ArrayList queryItems(Context context, Uri sourceUri, int mediaType, String selection, String[] selectionArgs, String sortOrder, boolean firstVideoOnly) {
        Cursor cursor = null;
        ArrayList result = new ArrayList();
        MediaColumns videoColumns = new MediaColumns(mediaType);

        try {
            ArrayList tempColumns = new ArrayList();
            tempColumns.add(videoColumns.getIdColumn());
            tempColumns.add(videoColumns.getTitleColumn());
            tempColumns.add(videoColumns.getDataColumn());
            tempColumns.add(videoColumns.getSizeColumn());
            tempColumns.add(videoColumns.getDateModifiedColumn());

            if (mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                tempColumns.add(videoColumns.getDurationColumn());
                tempColumns.add(MediaStore.Video.VideoColumns.RESOLUTION);
            } else if (mediaType == EditorConstants.MEDIA_TYPE_IMAGE || mediaType == EditorConstants.MEDIA_TYPE_OTHER_IMAGE) {
                tempColumns.add(MediaStore.Images.ImageColumns.WIDTH);
                tempColumns.add(MediaStore.Images.ImageColumns.HEIGHT);
                tempColumns.add(MediaStore.Images.ImageColumns.ORIENTATION);
            }

            String[] projection = (String[]) tempColumns.toArray(new String[tempColumns.size()]);
            boolean success = false;

            // Retry the query without each column the provider reports as missing
            do {
                try {
                    cursor = context.getContentResolver().query(sourceUri, projection, selection, selectionArgs, sortOrder);
                    success = true;
                } catch (RuntimeException exception) {
                    AppUtils2.logException(exception);
                    // Five columns can be dropped here: resolution, orientation, date modified,
                    // duration and size. Width and height are not among them, so a rejection
                    // naming either ends the loop through the else branch and the method returns
                    // an empty list.
                    if (exception.getMessage().contains("no such column: resolution")) {
                        projection = (String[]) AppUtils.removeElement(projection, MediaStore.Video.VideoColumns.RESOLUTION);
                    } else if (exception.getMessage().contains("no such column: orientation")) {
                        projection = (String[]) AppUtils.removeElement(projection, MediaStore.Images.ImageColumns.ORIENTATION);
                    } else if (exception.getMessage().contains("no such column: date_modified")) {
                        projection = (String[]) AppUtils.removeElement(projection, videoColumns.getDateModifiedColumn());
                    } else if (exception.getMessage().contains("no such column: duration")) {
                        projection = (String[]) AppUtils.removeElement(projection, videoColumns.getDurationColumn());
                    } else if (exception.getMessage().contains("no such column: _size")) {
                        projection = (String[]) AppUtils.removeElement(projection, videoColumns.getSizeColumn());
                    } else {
                        AppUtils2.logException(exception);
                        break;
                    }
                }
            } while (!success);

            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    long id = 0L;
                    String title = "N/A";
                    String dataPath = "";
                    StringBuilder debugInfo = new StringBuilder();
                    MediaItem mediaItem;

                    int idColumnIndex = cursor.getColumnIndex(videoColumns.getIdColumn());
                    int titleColumnIndex = cursor.getColumnIndex(videoColumns.getTitleColumn());
                    int pathColumnIndex = cursor.getColumnIndex(videoColumns.getDataColumn());
                    int sizeColumnIndex = cursor.getColumnIndex(videoColumns.getSizeColumn());
                    int dateModifiedColumnIndex = cursor.getColumnIndex(videoColumns.getDateModifiedColumn());
                    // -2 marks a column not requested for this media type, distinct from the -1
                    // that getColumnIndex returns for an absent column. These indexes are only
                    // read inside the matching type branch below.
                    int durationColumnIndex = -2;
                    int widthColumnIndex = -2;
                    int heightColumnIndex = -2;
                    int orientationColumnIndex = -2;
                    int resolutionColumnIndex = -2;

                    if (mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                        resolutionColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
                        durationColumnIndex = cursor.getColumnIndex(videoColumns.getDurationColumn());
                    } else if (mediaType == EditorConstants.MEDIA_TYPE_IMAGE || mediaType == EditorConstants.MEDIA_TYPE_OTHER_IMAGE) {
                        widthColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                        heightColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                        orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    }

                    if (idColumnIndex != -1) {
                        id = cursor.getLong(idColumnIndex);
                    } else {
                        debugInfo.append("galleryIdColumnIndex=-1");
                    }

                    if (titleColumnIndex != -1) {
                        title = cursor.getString(titleColumnIndex);
                    } else {
                        debugInfo.append("galleryTitleColumnIndex=-1");
                    }

                    if (pathColumnIndex != -1) {
                        dataPath = cursor.getString(pathColumnIndex);
                    } else {
                        debugInfo.append("galleryPathColumnIndex=-1");
                    }

                    // Takes the row's id, title and path, or their defaults when columns are
                    // missing. The remaining fields are set through the MediaInfo casts that
                    // follow.
                    mediaItem = new MediaInfo(title, dataPath, id, mediaType);

                    if (sizeColumnIndex != -1) {
                        ((MediaInfo) mediaItem).setFileSize(cursor.getLong(sizeColumnIndex));
                    } else {
                        debugInfo.append("gallerySizeColumnIndex=-1");
                    }

                    if (dateModifiedColumnIndex != -1) {
                        ((MediaInfo) mediaItem).dateModified = cursor.getLong(dateModifiedColumnIndex);
                    } else {
                        debugInfo.append("galleryModifiedColumnIndex=-1");
                    }

                    if (mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                        if (durationColumnIndex != -1) {
                            ((MediaInfo) mediaItem).setDuration(cursor.getLong(durationColumnIndex));
                        } else {
                            debugInfo.append("galleryDurationColumnIndex=-1");
                        }

                        if (resolutionColumnIndex != -1) {
                            // A present but null resolution stores the text n/a and does not call
                            // updateResolution. Otherwise the provider's string is kept as text
                            // and also passed to updateResolution.
                            if (!cursor.isNull(resolutionColumnIndex)) {
                                ((MediaInfo) mediaItem).resolutionText = cursor.getString(resolutionColumnIndex);
                                ((MediaInfo) mediaItem).updateResolution(cursor.getString(resolutionColumnIndex));
                            } else {
                                ((MediaInfo) mediaItem).resolutionText = "n/a";
                            }
                        } else {
                            debugInfo.append("videoResolutionColumnIndex=-1");
                        }
                    } else if (mediaType == EditorConstants.MEDIA_TYPE_IMAGE || mediaType == EditorConstants.MEDIA_TYPE_OTHER_IMAGE) {
                        // Width and height are formatted as WIDTHxHEIGHT with Locale.US so the
                        // digits stay ASCII; 1920 and 1080 give 1920x1080.
                        if (widthColumnIndex != -1) {
                            ((MediaInfo) mediaItem).resolutionText = String.format(Locale.US, "%dx%d", cursor.getInt(widthColumnIndex), cursor.getInt(heightColumnIndex));
                            ((MediaInfo) mediaItem).updateResolution(String.format(Locale.US, "%dx%d", cursor.getInt(widthColumnIndex), cursor.getInt(heightColumnIndex)));
                        } else {
                            debugInfo.append("imageWidthColumnIndex=-1");
                        }

                        // The provider's orientation in degrees is stored unchanged in rotation.
                        if (orientationColumnIndex != -1) {
                            ((MediaInfo) mediaItem).rotation = cursor.getInt(orientationColumnIndex);
                        } else {
                            debugInfo.append("imageOrientationColumnIndex=-1");
                        }
                    }

                    if (debugInfo.length() > 0) {
                        AppUtils2.logMessage(" :" + debugInfo.toString());
                    }

                    // Same positive-size filter as for audio. A row without a size column keeps
                    // MediaInfo's initial fileSize.
                    if (((MediaItem) mediaItem).fileSize > 0L) {
                        result.add(mediaItem);
                    }

                    if (firstVideoOnly || !cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Each check compares the authority with the literal on the left, so a URI without an
     * authority gives false rather than throwing.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches external storage document URIs, whose ids getItemFromUri splits into a volume and a
     * path.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Matches media document URIs, whose ids carry a type prefix and a row id.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
