/*
 * Click handler for the rating dialog's negative button; it dismisses the dialog and keeps nothing
 * from the Activity it is given.
 */
package app.shared.core.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the dialog.
 */
public class RateDialogNegativeListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public RateDialogNegativeListener(Activity activity) {
    }
}
