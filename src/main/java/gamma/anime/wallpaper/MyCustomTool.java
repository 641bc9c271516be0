/*
 * Gathers app helpers behind one lazily created shared instance, with streamToString kept static.
 * copyDatabase installs the bundled database file once, tracked by a preference flag. The search
 * dialog turns typed words into a tags LIKE clause, counts matches in the wallpp table inside the
 * configured limits range, and opens SearchPage only when the count is positive. syncWallpapers
 * and addStar call the server through MyNetTool.readRemotePath, which reads the body via
 * streamToString. The sync writes the returned counts into the local database on a background
 * thread and then flags the hottest list for reload.
 */
package gamma.anime.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import config.AppConfig;
import config.AppPrefs;
import database.WallpaperDao;

import gamma.anime.wallpaper.element.EleWallPP;
import gamma.anime.wallpaper.show.page.SearchPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCustomTool {

    /**
     * volatile makes the fully constructed object visible to threads that read a non-null value in
     * the unsynchronized first check of getInstance.
     */
    public static volatile MyCustomTool instance = null;

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static MyCustomTool getInstance() {
        if (instance == null) {
            synchronized (MyCustomTool.class) {
                if (instance == null) {
                    instance = new MyCustomTool();
                }
            }
        }
        return instance;
    }

    /**
     * Copies assets/gamma.db into the app's database path. AppPrefs.getInstance must run first
     * because the flag is read from AppPrefs.preferences. With retryOnFailure true, a failed copy
     * is tried once more; the retry passes false, so there is at most one retry.
     */
    public void copyDatabase(final Context context, boolean retryOnFailure, boolean isEraseCache) {

        // initializes AppPrefs.preferences
        AppPrefs.getInstance(context);

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // the bundled database is copied once, or again when the cache is erased
            if (AppPrefs.preferences.getBoolean("DATABASE_COPY_FINISHED", false) && !isEraseCache) {
                return;
            }

            inputStream = context.getAssets().open("gamma.db");
            File dbFile = context.getDatabasePath("gamma.db");

            if (!dbFile.getParentFile().exists()) {
                dbFile.getParentFile().mkdirs();
            }

            // createNewFile does nothing if the file exists; the FileOutputStream then truncates
            // it, so an erase-cache copy replaces the old file completely.
            dbFile.createNewFile();
            outputStream = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // The flag is set only after the loop has written every byte, so an interrupted copy
            // is redone on the next call.
            AppPrefs.preferences.edit().putBoolean("DATABASE_COPY_FINISHED", true).apply();

            inputStream.close();
            outputStream.close();

        } catch (Exception ex) {

            // both streams are closed before a retry opens them again
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception closeEx) {
                closeEx.printStackTrace();
            }
            // Clearing the flag makes the next call copy again, even if an earlier run had
            // succeeded.
            AppPrefs.preferences.edit().putBoolean("DATABASE_COPY_FINISHED", false).apply();
            if (retryOnFailure) { copyDatabase(context, false, isEraseCache); }

            ex.printStackTrace();
        }
    }

    /**
     * Reads the whole stream as UTF-8 text. readLine drops line terminators, so "a\nb" comes back
     * as "ab". Any read error yields null, and closing the stream is left to the caller.
     */
    public static String streamToString(InputStream inputStream) {

        try {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sbResult = new StringBuilder();
            String tmpStr;

            while ((tmpStr = bufferedReader.readLine()) != null) {
                sbResult.append(tmpStr);
            }

            return sbResult.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Sends a request to the server path for the given file name and ignores the reply.
     * readRemotePath does blocking network I/O, so this blocks the calling thread.
     */
    public void addStar(final Context context, final String fileName) {

        String path = "settings/add_star.php?name=" + fileName;

        try {
            MyNetTool.getInstance().readRemotePath(context, path, AppConfig.serverIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a dialog whose Search button builds an SQL condition from the typed text and opens the
     * results page; the No button just dismisses it.
     */
    public void showSearchDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View customView = LayoutInflater.from(context).inflate(R.layout.custom_search_view, null);

        final TextInputEditText searchInput = customView.findViewById(R.id.search_text);

        builder.setView(customView)
                .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If the field's text is null, the click does nothing, not even a toast.
                        if (searchInput.getText() != null) {

                            // Single quotes become spaces, so a typed quote cannot end the string
                            // literal inside LIKE '%...%'.
                            String searchString = searchInput.getText().toString().trim().replaceAll("'", " ");
                            Toast toast;

                            if (searchString.length() > 0) {

                                // Splits on each single space or comma, so adjacent separators
                                // leave empty tokens.
                                String[] searchKeywords = searchString.split(" |,");

                                String keywordsSql = "";

                                for (int i = 0; i < searchKeywords.length; i++) {

                                    // Tokens of zero or one character are skipped and add no
                                    // condition.
                                    if (searchKeywords[i].length() > 1) {

                                        // Example: "cat girl, a" splits into cat, girl, an empty
                                        // token and a. Only cat and girl pass, giving (tags LIKE
                                        // '%cat%' OR tags LIKE '%girl%' before the closing bracket
                                        // is added below.
                                        keywordsSql = keywordsSql +(keywordsSql.length() == 0 ? "(" : " OR ") + "tags LIKE '%"+ searchKeywords[i] + "%'";
                                    }
                                }

                                // An empty clause means every token was too short, which is
                                // reported as wrong input.
                                if (keywordsSql.length() > 1) {

                                    keywordsSql = keywordsSql + ")";

                                    WallpaperDao wallpaperDao = WallpaperDao.getInstance(context);
                                    int searchResultsSize = 0;

                                    try {
                                        // Holding the WallpaperDao class lock keeps this query
                                        // from overlapping any other block that locks the same
                                        // class.
                                        synchronized (WallpaperDao.class) {
                                            // BETWEEN is inclusive, so rows with limits equal to
                                            // either setting count. DISTINCT file counts a file
                                            // once even if several rows share it.
                                            String countSql = "SELECT COUNT(DISTINCT file) FROM wallpp WHERE " + keywordsSql
                                                    + " AND limits BETWEEN " + AppConfig.settings.limitsSketchy + " AND "
                                                    + AppConfig.settings.limitsSfw + ";";
                                            Cursor cursor = wallpaperDao.database.rawQuery(countSql, null);
                                            // An empty cursor gives zero. If the query throws, the
                                            // count stays zero and the no-results toast is shown.
                                            searchResultsSize = cursor.moveToNext() ? cursor.getInt(0) : 0;
                                            cursor.close();
                                        }
                                    } catch (Exception ex) {ex.printStackTrace();}

                                    if (searchResultsSize > 0) {

                                        Intent intentSearch = new Intent(context, SearchPage.class);
                                        // SearchPage receives the finished clause and the count as
                                        // extras, not the raw typed text.
                                        intentSearch.putExtra("keywordsSql", keywordsSql);
                                        intentSearch.putExtra("searchResultsSize", searchResultsSize);

                                        ContextCompat.startActivity(context, intentSearch, null);

                                        // Returning here skips the toast that every other outcome
                                        // shows.
                                        return;
                                    }

                                    toast = Toast.makeText(context, R.string.toast_search_no_found, Toast.LENGTH_SHORT);
                                } else {

                                    toast = Toast.makeText(context, R.string.toast_input_wrong, Toast.LENGTH_SHORT);
                                }
                            } else {

                                toast = Toast.makeText(context, R.string.toast_input_wrong, Toast.LENGTH_SHORT);
                            }

                            toast.show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Runs on a new single-thread executor. It requests the server path with the sort, category,
     * start index, limits range, getSize 108 and the highest local id. It then stores each
     * returned entry's ratings as the downloads of the wallpaper whose file matches the entry's
     * name.
     */
    public void syncWallpapers(final Context context, final String sortBy, final String category,
                               final int beginIndex, final String beginIndexString) {

        ExecutorService executorMain = Executors.newSingleThreadExecutor();
        executorMain.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    WallpaperDao wallpaperDao = WallpaperDao.getInstance(context);
                    // maxId is read on the worker thread, so the request reflects the database as
                    // it is when the task runs.
                    int newestId = wallpaperDao.maxId();
                    int levelSketchy = AppConfig.settings.limitsSketchy;
                    int levelSfw = AppConfig.settings.limitsSfw;
                    int getSize = 108;

                    String path = "settings/synchro_star.php?sortBy="+ sortBy +"&category="+ category
                            +"&beginIndex="+ beginIndex
                            +"&levelSketchy="+ levelSketchy + "&levelSfw="+ levelSfw
                            +"&getSize="+ getSize
                            + "&newestID="+ newestId;

                    String response = null;

                    try {
                        response = MyNetTool.getInstance().readRemotePath(context, path, AppConfig.serverIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {

                        // Only a reply whose ok field reads "1" is applied; a null reply or
                        // unparsable body leaves the database unchanged.
                        if (response != null && (new JSONObject(response)).getString("ok").equals("1")) {

                            JSONArray jsonArray = (new JSONObject(response)).getJSONArray("eleWallPP");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // A missing name or ratings key throws mid-loop: entries already
                                // written stay updated, the rest are skipped and the reload flag
                                // is not set.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                EleWallPP eleWallPP = new EleWallPP();
                                eleWallPP.file = jsonObject.getString("name");
                                eleWallPP.downloads = jsonObject.getInt("ratings");

                                wallpaperDao.updateDownloads(eleWallPP);
                            }
                            // Hottest reloads on its next resume
                            AppConfig.hottestReloadPending = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // shutdown refuses new tasks but lets the queued task run to completion, after which the
        // executor's thread can end.
        executorMain.shutdown();
    }
}
