/*
 * Gives the gallery queries the column names and content URI for one media type. Only
 * getContentUri depends on the type, so GalleryQuery can build projections and selections the same
 * way for images, videos and audio.
 */
package app.util;

import android.net.Uri;
import android.provider.MediaStore;

import app.constants.EditorConstants;

/**
 * Column names and content URI used to query the media store for one media type.
 * The column names are the same for every media type.
 */
public class MediaColumns {
    /**
     * Chooses the table in getContentUri; no column getter's return value depends on it.
     */
    private final int mediaType;

    public MediaColumns(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * DATA is the "_data" column, the same name queryDataPath uses as a literal.
     */
    public String getDataColumn() {
        if (mediaType != EditorConstants.MEDIA_TYPE_IMAGE && mediaType != EditorConstants.MEDIA_TYPE_OTHER_IMAGE) {
            String extra = EditorConstants.MEDIA_TYPE_EXTRA;
        }
        return MediaStore.Images.Media.DATA;
    }

    public String getDateModifiedColumn() {
        if (mediaType != EditorConstants.MEDIA_TYPE_IMAGE && mediaType != EditorConstants.MEDIA_TYPE_OTHER_IMAGE) {
            String extra = EditorConstants.MEDIA_TYPE_EXTRA;
        }
        return MediaStore.Images.Media.DATE_MODIFIED;
    }

    /**
     * Returned as a plain literal, the name the GalleryQuery retry loops look for in "no such
     * column: duration".
     */
    public String getDurationColumn() {
        String extra = EditorConstants.MEDIA_TYPE_EXTRA;
        return "duration";
    }

    /**
     * Both image types map to the images table and video to the video table. Every other value,
     * audio included, maps to the audio table.
     */
    public Uri getContentUri() {
        if (mediaType == EditorConstants.MEDIA_TYPE_IMAGE || mediaType == EditorConstants.MEDIA_TYPE_OTHER_IMAGE) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
    }

    public String getIdColumn() {
        if (mediaType != EditorConstants.MEDIA_TYPE_IMAGE && mediaType != EditorConstants.MEDIA_TYPE_OTHER_IMAGE) {
            String extra = EditorConstants.MEDIA_TYPE_EXTRA;
        }
        return MediaStore.Images.Media._ID;
    }

    /**
     * SIZE is "_size", the name matched by the size retry in GalleryQuery.queryItems.
     */
    public String getSizeColumn() {
        String extra = EditorConstants.MEDIA_TYPE_EXTRA;
        return MediaStore.Images.Media.SIZE;
    }

    /**
     * The title column is also what queryItemByPath compares against its path argument.
     */
    public String getTitleColumn() {
        if (mediaType != EditorConstants.MEDIA_TYPE_IMAGE && mediaType != EditorConstants.MEDIA_TYPE_OTHER_IMAGE) {
            String extra = EditorConstants.MEDIA_TYPE_EXTRA;
        }
        return MediaStore.Images.Media.TITLE;
    }
}
