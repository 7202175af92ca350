/*
 * Wraps one SQLite file that holds a single tracks table at schema version 1. The constructor only
 * names the file. open fetches the writable database into the db field, which add and find use, so
 * open must run before either of them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** A database file of tracks (id, title, url, path): the base of DownloadDatabase and HistoryDatabase. */
abstract class TrackDatabase extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    TrackDatabase(Context ctx, String name) {
        super(ctx, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tracks (id INTEGER, title TEXT, url TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public void add(Track track) {
        ContentValues values = new ContentValues();
        values.put("id", track.getId());
        values.put("title", track.getTitle());
        values.put("url", track.getUrl());
        values.put("path", track.getPath());
        db.insert("tracks", null, values);
    }

    /** The first track whose column holds the value, or null. */
    Track find(String column, String value) {
        // Only the column name is spliced into the SQL, and callers pass only the literals id or
        // url; the value is bound as a parameter. An id bound as the text "7" still matches 7,
        // because SQLite applies the column's INTEGER affinity.
        try (Cursor cursor = db.query("tracks", null, column + " = ?", new String[]{value},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Passing null for the columns returns all four in table order, so indexes 0 to 3 are
            // id, title, url and path.
            Track track = new Track(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
            track.setPath(cursor.getString(3));
            return track;
        }
    }
}
