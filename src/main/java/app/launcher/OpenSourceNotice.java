/*
 * Builds and shows the alert from the constructor, using the DALERTTHEME preference (5 when unset)
 * as the dialog theme; its OK button only dismisses it.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the licences of the open-source code in the app as soon as it is constructed.
 */
class OpenSourceNotice {
    OpenSourceNotice(Context context) {
        new AlertDialog.Builder(context, HomeActivity.prefs.getInt("DALERTTHEME", 5))
                .setTitle(R.string.open_source_notice_title)
                .setMessage(R.string.open_source_notice_text)
                .setPositiveButton(R.string.alert_dia_name_ok, null)
                .show();
    }
}
