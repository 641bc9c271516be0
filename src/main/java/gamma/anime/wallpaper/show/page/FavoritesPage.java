/*
 * Shows the user's favorite wallpapers by hosting a FavoritesPaging fragment under a toolbar with
 * an up button. onCreate sets the layout and the toolbar, then builds the fragment from the
 * launching intent's "favoritesSize" extra, which becomes the paging's totalCount. A new intent
 * refreshes that count, activity results with code 11 are passed to the paging, and the home
 * button closes the page.
 */
package gamma.anime.wallpaper.show.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.show.paging.FavoritesPaging;

/**
 * Activity Wallpaper que contiene los wallpapers favoritos del usuario
 */
public class FavoritesPage extends AppCompatActivity {

    /**
     * Assigned from FavoritesPaging.getInstance in both initFragments and onNewIntent; it stays
     * null if the intent is null.
     */
    public FavoritesPaging favoritesPaging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inicia vista de la actividad
        setContentView(R.layout.page_favorites);

        initToolbar();
        initFragments();
    }

    private void initToolbar(){
        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("My Favorites");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            // A missing extra yields 0.
            int favoritesSize = intent.getIntExtra("favoritesSize", 0);
            // Only the field and its count are updated here; no fragment transaction runs.
            favoritesPaging = FavoritesPaging.getInstance("favorite", 3);
            favoritesPaging.totalCount = favoritesSize;
        }
    }

    private void initFragments(){
        Intent intent = getIntent();
        if (intent != null) {
            int favoritesSize = intent.getIntExtra("favoritesSize", 0);
            favoritesPaging = FavoritesPaging.getInstance("favorite", 3);
            favoritesPaging.totalCount = favoritesSize;

            // replace removes whatever the favorFragment container already holds before adding the
            // paging.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.favorFragment, favoritesPaging)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 11 reaches the paging; any other result stops at the default handling.
        if (resultCode == 11){
            favoritesPaging.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Define las funciones del menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // The up arrow closes the page, and the call still falls through to super, whose
                // value is returned.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
