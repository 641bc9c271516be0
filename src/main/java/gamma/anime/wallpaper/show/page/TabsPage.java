/*
 * Runs the main screen: a side drawer, a toolbar with a search action, and three swipeable
 * wallpaper tabs backed by static paging instances. onCreate binds the views and drawer listeners,
 * then runs initToolbar, initTab, initToolObject and initInterstitial in that order. It then
 * compares the installed version code with AppConfig.settings.updateMinVersion to decide whether
 * to show an update notice. The drawer listener opens the favorites page only when the database
 * holds a favorite, and otherwise leads to the promote page, a rating dialog or an email chooser.
 * Back must be pressed twice within two seconds to exit.
 */
package gamma.anime.wallpaper.show.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.shared.core.ToolStartTask;
import ads.InterstitialManager;
import config.AppConfig;
import database.WallpaperDao;
import adapters.PagerTabAdapter;
import app.shared.core.ui.dialogs.RateDialogNegativeListener;
import app.shared.core.ui.dialogs.RateDialogPositiveListener;

import gamma.anime.wallpaper.MyCustomTool;
import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.show.paging.TabHottestPaging;
import gamma.anime.wallpaper.show.paging.TabNewestPaging;
import gamma.anime.wallpaper.show.paging.TabShufflePaging;
import gamma.anime.wallpaper.show.paging.TabSuperPaging;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//Activity
public class TabsPage extends AppCompatActivity {

    //Paginas
    public Fragment currentFragment;

    //Views Principales
    public Toolbar toolbar;
    /**
     * viewPager and tabLayout are linked in initTab, where the tabs are created from the pager's
     * adapter.
     */
    public ViewPager viewPager;
    public TabLayout tabLayout;

    //Tabs
    public final int[] tabIcons = {
            R.drawable.custom_tab_icon_newest,
            R.drawable.custom_tab_icon_hottest,
            R.drawable.custom_tab_icon_shuffle
    };

    //Paging
    public TabSuperPaging newestPaging;
    /**
     * The three tab fragments are static instances reused across activity creations; initTab
     * overwrites their sortColumn and mode every time.
     */
    public TabSuperPaging hottestPaging;
    public TabSuperPaging shufflePaging;

    //Menu lateral
    public DrawerLayout drawerLayout;
    public ActionBar actionBar;

    /**
     * Clicking the drawer's content area only closes the drawer.
     */
    public ConstraintLayout contentLayout;
    public LinearLayout
            favoriteLayout,
            moreAppLayout,
            rateLayout,
            emailLayout;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    public long lastBackPressTime = 0L;

    /**
     * Inicia la vista, el menu lateral, las tabs y comprueba si se requiere una actualizacion
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inicia vista de la actividad
        setContentView(R.layout.page_tabs);

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.view_pager);

        //Menu lateral
        favoriteLayout = findViewById(R.id.drawerFavoriteLayout);
        // All five drawer views share drawerClickListener, which dispatches on the view id.
        favoriteLayout.setOnClickListener(drawerClickListener);
        moreAppLayout = findViewById(R.id.drawerMoreAppLayout);
        moreAppLayout.setOnClickListener(drawerClickListener);
        rateLayout = findViewById(R.id.drawerRateLayout);
        rateLayout.setOnClickListener(drawerClickListener);
        emailLayout = findViewById(R.id.drawerEmailLayout);
        emailLayout.setOnClickListener(drawerClickListener);
        contentLayout = findViewById(R.id.drawerContentLayout);
        contentLayout.setOnClickListener(drawerClickListener);

        //Inicia componentes
        initToolbar();
        // initToolbar must follow the findViewById calls above, since it uses toolbar and
        // drawerLayout.
        initTab();
        initToolObject();
        initInterstitial();

        //Check update required
        try {
            // Any failure here, such as the package lookup throwing, is caught below and skips the
            // notice entirely.
            final int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // The notice appears when the installed version code is at or below the configured
            // minimum: with updateMinVersion 12, version 12 sees it and version 13 does not.
            if(AppConfig.settings.updateMinVersion >= currentVersion) {
                new AlertDialog.Builder(this)
                        .setTitle("Notice")
                        .setMessage(AppConfig.settings.updateMessage)
                        .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String pkgNameSelected = AppConfig.settings.updatePackage;
                                // Only spaces are stripped, so a null, empty or all-space package
                                // falls back to this app's own package.
                                if(pkgNameSelected == null || pkgNameSelected.replaceAll(" ", "").equals("")){
                                    //Usa el paquete actualmente instalado
                                    pkgNameSelected = TabsPage.this.getPackageName();
                                }
                                try {
                                    // If no app handles the market URI, startActivity throws and
                                    // the exception is only printed.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgNameSelected)));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Nothing
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inicia configuracione y listener de la toolbar
     */
    private void initToolbar(){
        //Toolbar
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.app_name);
            // The toggle ties the toolbar's navigation icon to the drawer, and it is created only
            // when the action bar exists.
            final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    R.string.drawer_open,
                    R.string.drawer_close) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            // syncState sets the icon to match the drawer's current open or closed state, and
            // registering the toggle as a listener keeps the icon updated as the drawer moves.
            actionBarDrawerToggle.syncState();
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
        }
    }

    /**
     * Click listener para los items del menu lateral
     */
    public View.OnClickListener drawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Intent intent;
            switch (view.getId()) {
                case R.id.drawerFavoriteLayout:
                case R.id.drawerMoreAppLayout:
                    //Cierra menu
                    drawerLayout.closeDrawers();

                    // Favorites and promoted apps share the drawer-closing step above, then branch
                    // here on the id.
                    if (view.getId() == R.id.drawerFavoriteLayout) {
                        //Calcula el total de favoritos
                        final WallpaperDao wallpaperDao = WallpaperDao.getInstance(getApplicationContext());
                        int favoritesCount = 0;
                        try {
                            // The count query holds the WallpaperDao class lock, so it cannot run
                            // at the same time as other code that locks the same class.
                            synchronized (WallpaperDao.class) {
                                // Counts distinct file values among rows whose favorite column is
                                // non-empty, so several rows for one file count once.
                                final Cursor cursor = wallpaperDao.database.rawQuery(
                                        "SELECT COUNT(DISTINCT file) FROM wallpp WHERE LENGTH(favorite) > 0;", null);
                                // An empty result leaves the count at 0.
                                if (cursor.moveToNext()) {
                                    favoritesCount = cursor.getInt(0);
                                } else {
                                    favoritesCount = 0;
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            // On a query failure the count stays 0, which leads to the
                            // no-favorites toast.
                            e.printStackTrace();
                        }

                        // With no favorites a toast is shown and the return skips the
                        // startActivity call below, so no page opens.
                        if (favoritesCount <= 0) {
                            Toast.makeText(TabsPage.this, R.string.toast_favorites_no_found, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            intent = new Intent(TabsPage.this, FavoritesPage.class);
                            // FavoritesPage reads this extra and uses it as the paging's total
                            // count.
                            intent.putExtra("favoritesSize", favoritesCount);
                        }
                    } else {
                        intent = new Intent(TabsPage.this, PromoteAppsPage.class);
                    }
                    ContextCompat.startActivity(TabsPage.this, intent, null);
                    break;
                // The rating dialog's button behavior lives in the two listeners, which both
                // receive this activity.
                case R.id.drawerRateLayout:
                    //Cierra menu
                    drawerLayout.closeDrawers();
                    //Mensaje para calificar App
                    new AlertDialog.Builder(TabsPage.this)
                            .setTitle("Rate us")
                            .setMessage("Give us a review on the google play store")
                            .setPositiveButton("Rate Us", new RateDialogPositiveListener(TabsPage.this))
                            .setNegativeButton("Cancel", new RateDialogNegativeListener(TabsPage.this))
                            .show();
                    break;
                case R.id.drawerEmailLayout:
                    drawerLayout.closeDrawers();
                    //Abre una app de correo con la direccion de contacto
                    final String email = AppConfig.settings.email;
                    // The configured address goes into both the mailto URI and the CC list;
                    // subject and body are left empty.
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                    emailIntent.putExtra(Intent.EXTRA_CC, new String[]{email});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    // The chooser lets the user pick among the apps that handle mailto.
                    TabsPage.this.startActivity(Intent.createChooser(emailIntent, "Choose an email app"));
                    break;
                case R.id.drawerContentLayout:
                    drawerLayout.closeDrawers();
                    break;
            }
        }
    };

    /**
     * Tab Layout
     */
    private void initTab(){
        //init fragments
        final ArrayList<Fragment> fragmentList = new ArrayList<>();

        // Online, the newest tab sorts by id; with appOnline at or below 0 it sorts by RANDOM()
        // instead, and the hottest tab follows the same rule with downloads.
        String newestSortBy = "id";   //Se fija por defecto en application online
        if (AppConfig.settings.appOnline <= 0) {
            //Application Offline
            newestSortBy = "RANDOM()";
        }
        // The instance is created once and reused on later creations of this activity, while its
        // fields are reassigned every time.
        if (TabNewestPaging.instance == null) {
            synchronized (TabNewestPaging.class) {
                TabNewestPaging.instance = new TabNewestPaging();
            }
        }
        newestPaging = TabNewestPaging.instance;
        newestPaging.sortColumn = newestSortBy;
        // Each tab gets a distinct mode from 0 to 2, matching its position in fragmentList.
        newestPaging.mode = 0;
        // The order of fragmentList fixes both the tab order and the tabIcons index for each tab.
        fragmentList.add(newestPaging);

        String hottestSortBy = "downloads";   //Se fija por defecto en application online
        if (AppConfig.settings.appOnline <= 0) {
            //Application Offline
            hottestSortBy = "RANDOM()";
        }
        if (TabHottestPaging.instance == null) {
            synchronized (TabHottestPaging.class) {
                TabHottestPaging.instance = new TabHottestPaging();
            }
        }
        hottestPaging = TabHottestPaging.instance;
        hottestPaging.sortColumn = hottestSortBy;
        hottestPaging.mode = 1;
        fragmentList.add(hottestPaging);

        if (TabShufflePaging.instance == null) {
            synchronized (TabShufflePaging.class) {
                TabShufflePaging.instance = new TabShufflePaging();
            }
        }
        shufflePaging = TabShufflePaging.instance;
        // The shuffle tab always sorts randomly, online or not.
        shufflePaging.sortColumn = "RANDOM()";
        shufflePaging.mode = 2;
        fragmentList.add(shufflePaging);

        //Titulos
        final PagerTabAdapter viewPagerAdapter =
                new PagerTabAdapter(this, fragmentList, getSupportFragmentManager(),
                        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach the resumed state,
        // while the others stay started.
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 2 with three pages keeps all three tab fragments attached wherever the user
        // is.
        viewPager.setOffscreenPageLimit(2);

        // This creates the tabs from the adapter, so it must run before the loop that gives them
        // custom views.
        tabLayout.setupWithViewPager(viewPager);

        //Tabs
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets its own inflated view whose icon comes from tabIcons at the same
            // index, so tabIcons needs an entry for every tab.
            final View customTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_view, null);
            ((ImageView) customTabView.findViewById(R.id.tab_icon)).setImageResource(tabIcons[i]);
            tab.setCustomView(customTabView);
        }

        // The listener is registered after setupWithViewPager has already selected the first tab,
        // so that first selection is not delivered here and currentFragment stays null until the
        // user changes tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //Obtiene el tab seleccionado
                final int position = tab.getPosition();
                //Selecciona el icono del tab
                final View tabView = tab.getCustomView();
                if (tabView != null) {
                    final ImageView imageView = tabView.findViewById(R.id.tab_icon);
                    // Marks the icon selected; deselectTab clears the flag when the tab loses
                    // selection.
                    imageView.setSelected(true);
                }
                //Mantiene el fragment seleccionado como el correcto
                currentFragment = fragmentList.get(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                deselectTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //Nothing to do
            }

            //Remueve estado seleccionado del tab del parametro
            private void deselectTab(TabLayout.Tab tab) {
                final View tabView = tab.getCustomView();
                if (tabView != null) {
                    final ImageView imageView = tabView.findViewById(R.id.tab_icon);
                    imageView.setSelected(false);
                }
            }
        });
    }

    /**
     * Inicia el Tool
     */
    private void initToolObject(){

        //Concurrencia
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // ToolStartTask runs on a separate single thread, and shutdown lets it finish while
        // accepting no further tasks.
        executor.execute(new ToolStartTask(MyCustomTool.getInstance(), this));
        // syncWallpapers below is called right away on the calling thread, without waiting for the
        // task.
        executor.shutdown();

        //Categorias
        MyCustomTool.getInstance().syncWallpapers(
                TabsPage.this,
                "downloads",
                "All",
                0,
                "tag3"
        );
    }

    /**
     * Inicia interstitial
     */
    private void initInterstitial(){
        //Inicia Interstitial
        if(AppConfig.settings.profitInterstitialAdmobOn > 0 || AppConfig.settings.profitInterstitialFbOn > 0) {
            // Runs only when at least one network flag is positive, and loads each enabled
            // network.
            final InterstitialManager interstitialManager = InterstitialManager.getInstance(TabsPage.this);
            if(AppConfig.settings.profitInterstitialAdmobOn > 0) {
                interstitialManager.loadAdmob();
            }
            if(AppConfig.settings.profitInterstitialFbOn > 0){
                interstitialManager.loadFacebook();
            }
            // Resets the delay flag and reschedules message 2 after reloadDelay; removing pending
            // copies first keeps a single one queued even when onCreate runs again.
            InterstitialManager.delayPassed = false;
            final Handler handler = interstitialManager.handler;
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, InterstitialManager.reloadDelay);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same menu resource as SearchPage, which provides menu_search.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maneja la accion de retroceder de la actividad
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at t=10000 shows the toast and records 10000; a press at 11500 (1500
        // elapsed) exits, while a press at 12500 (2500 elapsed) shows the toast again and restarts
        // the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), R.string.toast_exit_app, Toast.LENGTH_SHORT).show();
            } else {
                finish();
                // System.exit(0) ends the whole process, not just this activity.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handling does not also close
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id){
            // Search opens MyCustomTool's dialog, and any other item falls through to super.
            case R.id.menu_search:
                MyCustomTool.getInstance().showSearchDialog(TabsPage.this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
