/*
 * Stores locally recorded videos in one SQLite table and exposes them through a ContentProvider.
 * Every operation ignores its Uri and applies the caller's projection, selection and arguments
 * straight to the video table. The private DBHelper opens the database and creates the table on
 * first use. insert answers with URI_CONTENT plus the new row id.
 */
package com.welreren.prison.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The short videos recorded on this phone, one row each: name, filepath, duration (ms), read (0/1),
 * send_time ("yyyy-MM-dd HH:mm:ss", null until sent) and webid (the server id once sent).
 */
public class LocalVideoProvider extends ContentProvider {

    public static final Uri URI_CONTENT = Uri.parse("content://com.welreren.prison.provider.LocalVideoProvider/video");

    private static final String TABLE = "video";

    private DBHelper helper;

    @Override
    public boolean onCreate() {
        // The database is opened lazily; the first get...Database call creates localvideo.db and
        // runs DBHelper.onCreate.
        helper = new DBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.welreren.prison.video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a Uri ending in
        // /-1 rather than null.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return Uri.withAppendedPath(URI_CONTENT, "" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the result is the number of rows removed.
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection updates every row.
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            // Schema version 1. Because onUpgrade does nothing, raising this number would leave
            // the existing table unchanged.
            super(context, "localvideo.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // read defaults to 0, so a new row counts as unread unless the insert sets it;
            // send_time and webid stay null until an update sets them.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, filepath TEXT,"
                    + " duration INTEGER, read INTEGER DEFAULT 0, send_time TEXT, webid TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
