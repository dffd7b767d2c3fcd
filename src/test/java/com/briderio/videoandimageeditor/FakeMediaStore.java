/*
 * Serves the app's media queries, inserts, updates and deletes from one in-memory SQLite table
 * shared by all collections. The media column tells collections apart: insert fills it from the
 * Uri, and where() puts it first in every other call's clause. Caller selection args are copied
 * into a list, so the collection and row-id args can go in front, in the same order as their
 * placeholders.
 */
package com.briderio.videoandimageeditor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: the host's MediaStore ("media" authority) as one in-memory SQLite table, so the
 * app's own selections, sort orders, inserts and deletes run for real. The collection is the
 * second path segment of the Uri (video, images, audio); a trailing number selects one row.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes a memory-only database, so each provider instance starts with an empty
        // table.
        db = SQLiteDatabase.create(null);
        // _id is an integer primary key, so SQLite's row id is the value insert appends to the
        // Uri.
        db.execSQL("create table files (_id integer primary key, media text, title text, _data text, _size integer,"
                + " date_modified integer, duration integer, resolution text, width integer, height integer,"
                + " orientation integer, artist text, album_id integer)");
        return true;
    }

    private String where(Uri uri, String selection, List<String> args) {
        List<String> segments = uri.getPathSegments();
        String where = "media = ?";
        args.add(0, segments.get(1));
        // Only a fourth segment counts as a row id; a three-segment Uri matches the whole
        // collection.
        if (segments.size() > 3) {
            where += " and _id = ?";
            args.add(1, segments.get(3));
        }
        // The caller's selection is put in parentheses so an "or" inside it cannot widen the match
        // past the collection filter; a null or empty selection adds nothing.
        return selection == null || selection.isEmpty() ? where : where + " and (" + selection + ")";
    }

    private static List<String> list(String[] args) {
        // A new ArrayList is needed because where() inserts into the list, which the fixed-size
        // Arrays.asList view would reject.
        return args == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(args));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = list(selectionArgs);
        String where = where(uri, selection, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied so that adding the media column leaves the caller's ContentValues
        // unchanged.
        ContentValues row = new ContentValues(values);
        row.put("media", uri.getPathSegments().get(1));
        // db.insert returns the new row id, or -1 on failure, which is appended as given. The
        // first video row comes back as .../video/media/1, and that four-segment Uri then takes
        // the row-id branch in where().
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        return db.delete("files", where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        return db.update("files", values, where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }
}
