package app.shared.core.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store page.
 */
public class RateDialogPositiveListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RateDialogPositiveListener(Activity activity) {
        this.activity = activity;
    }
}
