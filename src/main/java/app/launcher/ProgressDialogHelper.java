/*
 * Shows a progress dialog that the user cannot cancel as soon as the helper is constructed, and
 * keeps it on screen until dismissProgress is called.
 */
package app.launcher;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

class ProgressDialogHelper {
    private Dialog progressDialog;

    ProgressDialogHelper(Context context) {
        showProgress(context);
    }

    private void showProgress(Context context) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = null;
        progressDialog = new Dialog(context, R.style.CustomProgress);
        View v = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null, false);
        // If inflation gives no view, the dialog is created but never shown.
        if (v == null) {
            return;
        }
        progressDialog.setContentView(v);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Clearing the field makes any later call skip the cancel.
        progressDialog = null;
    }
}
