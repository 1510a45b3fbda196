/*
 * Shows a titled confirm dialog. The positive button runs onConfirm; the negative button has no
 * listener, so it only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.torrerix.education.R;

public class DialogHelper {
    public static void show(Activity activity, String title, String message, Runnable onConfirm) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.search_confirm, (dialog, which) -> onConfirm.run())
                .setNegativeButton(R.string.search_cancel, null)
                .show();
    }
}
