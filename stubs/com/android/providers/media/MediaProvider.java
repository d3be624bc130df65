// Stand-in for the device's media store provider (authority "media"): keeps external video, audio
// and image rows in SQLite and opens their files.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    private static final String AUTHORITY = "media";
    private static final String[] KINDS = {"video", "audio", "images"};
    private static final String[] DIR_TYPES = {
            "vnd.android.cursor.dir/video", "vnd.android.cursor.dir/audio", "vnd.android.cursor.dir/image"};
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, mime_type TEXT, album TEXT, album_id INTEGER, artist TEXT,"
            + " artist_id INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, description TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
            + " _size INTEGER, width INTEGER, height INTEGER, resolution TEXT, orientation INTEGER,"
            + " is_music INTEGER, track INTEGER, year INTEGER, composer TEXT";

    /**
     * Only the external video, audio and images media tables and their numbered rows match here;
     * any other media uri, such as one on the internal volume or for audio albums, makes match
     * throw IllegalArgumentException, while the platform's provider serves those.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes: kind index * 2 for the table, kind index * 2 + 1 for one row.
        for (int i = 0; i < KINDS.length; i++) {
            MATCHER.addURI(AUTHORITY, "external/" + KINDS[i] + "/media", i * 2);
            MATCHER.addURI(AUTHORITY, "external/" + KINDS[i] + "/media/#", i * 2 + 1);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String kind : KINDS) {
                    db.execSQL("CREATE TABLE " + kind + " (" + COLUMNS + ")");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(KINDS[code / 2], projection,
                where(uri, code, selection), args(uri, code, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        if (code % 2 == 0) {
            return DIR_TYPES[code / 2];
        }
        Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code % 2 != 0) {
            throw new IllegalArgumentException("Insert into a table uri, not " + uri);
        }
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        String data = row.getAsString("_data");
        if (data != null) {
            String name = new File(data).getName();
            if (row.get("_display_name") == null) {
                row.put("_display_name", name);
            }
            if (row.get("title") == null) {
                int dot = name.lastIndexOf('.');
                row.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
        }
        long id = helper.getWritableDatabase().insert(KINDS[code / 2], null, row);
        if (id < 0) {
            return null;
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        notifyChange(uri);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().update(KINDS[code / 2], values,
                where(uri, code, selection), args(uri, code, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().delete(KINDS[code / 2],
                where(uri, code, selection), args(uri, code, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Opens the file named by the row's _data column. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int code = MATCHER.match(uri);
        if (code < 0 || code % 2 == 0) {
            throw new FileNotFoundException("No media file for " + uri);
        }
        String path = null;
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No media file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown media uri " + uri);
        }
        return code;
    }

    /** For a row uri, adds "_id = ?" to the caller's selection. */
    private static String where(Uri uri, int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, int code, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        int extra = selectionArgs != null ? selectionArgs.length : 0;
        String[] all = new String[extra + 1];
        all[0] = uri.getLastPathSegment();
        for (int i = 0; i < extra; i++) {
            all[i + 1] = selectionArgs[i];
        }
        return all;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
