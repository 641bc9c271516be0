/*
 * Opens one wallpaper in a large view held by a static XPaging fragment. onCreate reads "file",
 * "position" and "requestCode" from the intent, creates the XPaging instance on first use, writes
 * these values into it, clears its loading, loaded, result and pending-action flags, and places it
 * in bigFragment. Permission results are passed on to that fragment.
 */
package gamma.anime.wallpaper.show.page;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.show.paging.XPaging;

/**
 * Pagina Grande
 */
public class XPage extends AppCompatActivity {

    public XPaging xPaging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_x);

        final Intent intent = getIntent();
        if (intent != null) {
            final String file = intent.getStringExtra("file");
            // A missing position defaults to -1, and a missing requestCode defaults to 0.
            final int position = intent.getIntExtra("position", -1);
            final int requestCode = intent.getIntExtra("requestCode", 0);

            if (XPaging.instance == null) {
                synchronized (XPaging.class) {
                    // The second check inside the lock stops two threads that both saw null from
                    // creating two instances.
                    if (XPaging.instance == null) {
                        XPaging.instance = new XPaging();
                    }
                }
            }
            final XPaging paging = XPaging.instance;
            paging.file = file;
            paging.position = position;
            paging.requestCode = requestCode;
            //Reinicia los estados de la pagina
            paging.loading = false;
            paging.loaded = false;
            XPaging.actionPending = false;
            paging.resultReady = false;
            xPaging = XPaging.instance;

            // commitAllowingStateLoss does not throw if the activity state was already saved, but
            // the transaction can then be lost on restore.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.bigFragment, xPaging)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // xPaging is null when onCreate had no intent.
        if (xPaging != null){
            xPaging.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
