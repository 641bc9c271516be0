/*
 * Shows search results in a SearchPaging fragment configured from the launching intent:
 * "searchResultsSize" becomes totalCount and "keywordsSql" becomes whereClause. onCreate sets up
 * the toolbar, then builds and places the fragment. onNewIntent reapplies both extras to the
 * instance from SearchPaging.getInstance but runs no fragment transaction. The menu's search
 * action reopens the search dialog through MyCustomTool, and the up button closes the page.
 */
package gamma.anime.wallpaper.show.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import gamma.anime.wallpaper.MyCustomTool;
import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.show.paging.SearchPaging;

/**
 * Activity Wallpaper para mostrar resultados de una busqueda en particular
 */
public class SearchPage extends AppCompatActivity {

    public SearchPaging searchPaging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inicia vista de la actividad
        setContentView(R.layout.page_search);

        initToolbar();
        initFragments();
    }

    private void initToolbar(){
        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Search Results");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            int searchResultsSize = intent.getIntExtra("searchResultsSize", 0);
            // getStringExtra returns null when the extra is absent, and that null is stored as
            // whereClause unchanged.
            String keywordsSql = intent.getStringExtra("keywordsSql");

            searchPaging = SearchPaging.getInstance("id", 4);
            searchPaging.totalCount = searchResultsSize;
            searchPaging.whereClause = keywordsSql;
        }
    }

    private void initFragments(){
        final Intent intent = getIntent();
        if (intent != null) {
            // A missing size extra defaults to 0.
            int searchResultsSize = intent.getIntExtra("searchResultsSize", 0);
            String keywordsSql = intent.getStringExtra("keywordsSql");

            searchPaging = SearchPaging.getInstance("id", 4);
            searchPaging.totalCount = searchResultsSize;
            // The where clause is set before the fragment is committed, so the paging has it when
            // the transaction runs.
            searchPaging.whereClause = keywordsSql;

            // replace removes any fragment already in fragment_search before adding this one.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_search, searchPaging)
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same R.menu.menu resource as TabsPage, which supplies the menu_search item
        // handled below.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_search:
                // Opens the search dialog with this activity as its context.
                MyCustomTool.getInstance().showSearchDialog(SearchPage.this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
