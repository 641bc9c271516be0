package gamma.anime.wallpaper.show.page;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.show.paging.LaunchPaging;

/**
 * Pagina inicial de la App.
 */
public class LaunchPage extends AppCompatActivity {

    public LaunchPaging launchPaging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Inicia vista
        setContentView(R.layout.page_launch);

        // a recreated page keeps the paging that it restores
        if (savedInstanceState == null) initFragments();
        else launchPaging = (LaunchPaging) getSupportFragmentManager().findFragmentById(R.id.launchPaging);
    }

    /**
     * Inicia fragments de la activity
     */
    private void initFragments(){
        launchPaging = new LaunchPaging();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.launchPaging, launchPaging)
                .commit();
    }
}
