/*
 * Reads and writes the wallpp table of gamma.db through one writable SQLiteDatabase held by a
 * double-checked singleton. Every query and update runs inside a lock on WallpaperDao.class, so
 * calls from different threads run one at a time. Every method catches exceptions, prints them and
 * falls back to a default result: no change for writes, an empty or partial list, false, or -1.
 * Favorites are a text column in which any non-empty value counts as marked.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gamma.anime.wallpaper.element.EleWallPP;

import java.util.ArrayList;

public class WallpaperDao {
    public static volatile WallpaperDao instance;
    public WallpaperDbHelper dbHelper;
    public SQLiteDatabase database;

    public static WallpaperDao getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperDao.class) {
                if (instance == null) {
                    instance = new WallpaperDao(context);
                }
            }
        }
        return instance;
    }

    public WallpaperDao(Context context) {
        this.dbHelper = new WallpaperDbHelper(context, "gamma.db", null, 1);
        // Opening the writable database here runs the helper's onCreate or onUpgrade when the file
        // is new or its version has changed.
        database = dbHelper.getWritableDatabase();
    }

    public void insertWallpaper(EleWallPP eleWallPP) {
        try {
            synchronized (WallpaperDao.class) {
                ContentValues contentValues = new ContentValues();
                // id is written explicitly; because it is the primary key, inserting an existing
                // id makes insert return -1 without throwing, so the row is skipped silently.
                contentValues.put("id", eleWallPP.id);
                contentValues.put("file", eleWallPP.file);
                contentValues.put("tags", eleWallPP.tags);
                contentValues.put("category", eleWallPP.category);
                contentValues.put("downloads", eleWallPP.downloads);
                contentValues.put("favorite", eleWallPP.favorite);
                contentValues.put("limits", eleWallPP.limits);
                database.insert("wallpp", null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * columns and order are joined into the SQL text as written, and position is the row offset.
     * For example (0, 1, "downloads", "DESC", 20, 10) builds "... WHERE limits BETWEEN 0 AND 1
     * ORDER BY downloads DESC,file DESC LIMIT 20,10;", which returns rows 21 to 30.
     */
    public ArrayList<EleWallPP> queryWallpapers(int limitsOne, int limitsTwo, String columns, String order, int position, int count) {
        ArrayList<EleWallPP> arrayList = new ArrayList<>();
        try {
            String orderBy;
            // Sorting by downloads adds file as a second key, so rows with equal counts keep one
            // fixed order from page to page.
            if (columns.equals("downloads")) {
                orderBy = " ORDER BY " + columns + " " + order + "," + "file" + " DESC";
            } else {
                orderBy = " ORDER BY " + columns + " " + order;
            }
            // DISTINCT over file and favorite merges rows that repeat both values, and only those
            // two fields are filled in each result.
            String sql = "SELECT DISTINCT file,favorite FROM wallpp WHERE limits BETWEEN "
                    + limitsOne + " AND "
                    + limitsTwo
                    + orderBy
                    + " LIMIT " + position + "," + count + ";";
            synchronized (WallpaperDao.class) {
                Cursor cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    EleWallPP eleWallPP = new EleWallPP();
                    eleWallPP.file = cursor.getString(0);
                    eleWallPP.favorite = cursor.getString(1);
                    arrayList.add(eleWallPP);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public void updateDownloads(EleWallPP wallPP) {
        try {
            synchronized (WallpaperDao.class) {
                String sql = "UPDATE wallpp SET downloads =? WHERE file =?;";
                // The count is bound as a string, and SQLite stores it as an integer because of
                // the column's affinity; every row with this file is updated.
                database.execSQL(sql, new Object[]{String.valueOf(wallPP.downloads), wallPP.file});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores favorite on every row with this file; an empty favorite unmarks it.
     */
    public void updateFavorite(String file, String favorite) {
        try {
            synchronized (WallpaperDao.class) {
                database.execSQL("UPDATE wallpp SET favorite=? WHERE file=?;", new Object[]{favorite, file});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFavorite(String file) {
        boolean favorite = false;
        try {
            synchronized (WallpaperDao.class) {
                String sql = "SELECT favorite FROM wallpp WHERE file=? AND LENGTH(favorite) >0;";
                Cursor cursor = database.rawQuery(sql, new String[]{file});
                // True as soon as one row for the file has a non-empty favorite.
                favorite = cursor.moveToNext();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favorite;
    }

    public int maxId() {
        int r = -1;
        try {
            synchronized (WallpaperDao.class) {
                // An aggregate query always returns one row, with NULL on an empty table, so r
                // stays -1 only if the query throws.
                Cursor cursor = database.rawQuery("SELECT MAX(id) FROM wallpp", null);
                if (cursor.moveToNext()) {
                    r = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

}
