/*
 * Shows a list promoting other apps inside a PromoteAppsPaging fragment, under a toolbar titled
 * "More apps" with an up button. onCreate builds the toolbar before the fragment. On a first start
 * it adds a new paging to the fragment_more container, while a recreated activity looks up the
 * fragment the framework restored there.
 */
package gamma.anime.wallpaper.show.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.show.paging.PromoteAppsPaging;

/**
 * Activity Wallpaper que muestra y promociona otras apps
 */
public class PromoteAppsPage extends AppCompatActivity {

    //Paging
    public PromoteAppsPaging promoteAppsPaging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inicia vista de la actividad
        setContentView(R.layout.page_promote);

        initToolbar();
        // a recreated page keeps the paging that it restores
        if (savedInstanceState == null) initFragments();
        else promoteAppsPaging = (PromoteAppsPaging) getSupportFragmentManager().findFragmentById(R.id.fragment_more);
    }


    private void initToolbar(){
        //Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("More apps");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
    }

    /**
     * Inicia fragment
     */
    private void initFragments(){
        final Intent intent = getIntent();

        // With no intent nothing is added and promoteAppsPaging stays null.
        if (intent != null) {
            // Added only when savedInstanceState is null, because adding again after recreation
            // would put a second paging on top of the restored one.
            promoteAppsPaging = new PromoteAppsPaging();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_more, promoteAppsPaging)
                    .commit();
        }
    }

    /**
     * Define las funciones del menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow finishes the page; super still runs and its result is returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
