/*
 * Creates the wallpp table on first open. On a version increase it calls MyCustomTool.copyDatabase
 * and then runs the create statement again. Because the statement uses CREATE TABLE IF NOT EXISTS,
 * running it again does nothing to an existing table.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gamma.anime.wallpaper.MyCustomTool;

public class WallpaperDbHelper extends SQLiteOpenHelper {

    private static final String CREATE_TABLES = "CREATE TABLE IF NOT EXISTS "
            + "wallpp(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "file TEXT,"
            + "tags TEXT,"
            + "downloads INTEGER,"
            + "category TEXT,"
            + "favorite TEXT,"
            + "limits INTEGER);";
    public Context context;

    public WallpaperDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is not passed on; the superclass always receives null.
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without a context the copy is skipped, and only the create statement runs.
        if (newVersion > oldVersion && context != null) {
            MyCustomTool.getInstance().copyDatabase(context, true, true);
        }
        db.execSQL(CREATE_TABLES);
    }
}
