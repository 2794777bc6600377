/*
 * Creates and reads the SQLite catalogue: onCreate builds three tables of TEXT columns on first
 * open, and search returns matching rows as column-keyed maps. Callers open an instance per use
 * and close it when done.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's catalogue of live channels, movies and series. The sync that fills it is not part of
 * this project.
 */
public class PlayerDatabase extends SQLiteOpenHelper
{
    public PlayerDatabase(Context context)
    {
        // This is version 1 and onUpgrade is empty, so raising the version number would leave the
        // existing tables unchanged.
        super(context, "player.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE live_streams (stream_id TEXT, name TEXT, stream_icon TEXT,"
                + " epg_channel_id TEXT, direct_source TEXT)");
        db.execSQL("CREATE TABLE vod_streams (stream_id TEXT, name TEXT, stream_icon TEXT,"
                + " container_extension TEXT, direct_source TEXT)");
        db.execSQL("CREATE TABLE series (series_id TEXT, name TEXT, cover TEXT, plot TEXT,"
                + " cast TEXT, director TEXT, genre TEXT, releaseDate TEXT, rating TEXT,"
                + " backdrop_path TEXT, episode_run_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * The rows of a table (live_streams, vod_streams or series) whose name contains the query in
     * any case, each keyed by column, NULL as "". An empty query gives every named row.
     */
    public ArrayList<HashMap<String, String>> search(String table, String query)
    {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // The table name is concatenated into the SQL, so only the fixed table names may be
        // passed, while the query is bound. instr with an empty needle returns 1, so an empty
        // query matches every non-NULL name, and lower(NULL) leaves unnamed rows out. For example,
        // "news" matches "Sports News HD".
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + table
                + " WHERE instr(lower(name), lower(?)) > 0", new String[]{query}))
        {
            while(cursor.moveToNext())
            {
                HashMap<String, String> row = new HashMap<>();
                for(int i = 0; i < cursor.getColumnCount(); i++)
                {
                    // Keys follow the SELECT * column names; NULL becomes "", so callers can use
                    // values without null checks.
                    row.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
