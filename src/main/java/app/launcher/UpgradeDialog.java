/*
 * Builds and immediately shows a two-button upgrade prompt from the yes_no_alert_dialog layout,
 * with colors and dialog theme read from HomeActivity.prefs. Constructing the object is enough to
 * show it. The first button cancels the dialog and opens the store listing; the other only
 * cancels.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpgradeDialog {

    private Context context;
    private AlertDialog dialog;

    public UpgradeDialog(Context context) {
        this.context = context;
        LayoutInflater li = LayoutInflater.from(this.context);
        View dialogView = li.inflate(R.layout.yes_no_alert_dialog,
                null, false);
        // Each color falls back to a fixed default when its preference key is absent.
        int txtColor = HomeActivity.prefs.getInt("DALERTTXTCLR", Color.BLACK);
        int btnTxtColor = HomeActivity.prefs.getInt("DALERTBTNCLR", -15623962);
        int titleColor = HomeActivity.prefs.getInt("DALERTTITLECLR", -32768);
        dialogView.setBackgroundColor(HomeActivity.prefs.getInt("DALERTBKCLR", Color.WHITE));
        ((TextView) dialogView.findViewById(R.id.yes_no_alert_msg)).setTextColor(txtColor);
        ((TextView) dialogView.findViewById(R.id.yes_no_alert_msg)).setText(R.string.augl_pro);
        ((TextView) dialogView.findViewById(R.id.yes_no_alert_msg))
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ((TextView) dialogView.findViewById(R.id.yes_no_alert_title)).setText(R.string.aug_l_pro);
        ((TextView) dialogView.findViewById(R.id.yes_no_alert_title)).setTextColor(titleColor);
        ((Button) dialogView.findViewById(R.id.yes_no_alert_ok)).setTextColor(btnTxtColor);
        ((Button) dialogView.findViewById(R.id.yes_no_alert_ok)).setText(R.string.upgrade);
        ((Button) dialogView.findViewById(R.id.yes_no_alert_cancel))
                .setText(R.string.alert_dia_name_cancel);
        ((Button) dialogView.findViewById(R.id.yes_no_alert_cancel)).setTextColor(btnTxtColor);
        dialogView.findViewById(R.id.yes_no_alert_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog is read when the click happens, by which point the constructor
                        // has already assigned it below.
                        dialog.cancel();
                        openProStore();
                    }
                });
        dialogView.findViewById(R.id.yes_no_alert_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

        // The theme preference is passed to the Builder as a theme resource id.
        dialog = new AlertDialog.Builder(this.context,  HomeActivity.prefs.getInt("DALERTTHEME", 5))
                .setView(dialogView)
                .create();
        // Shown from inside the constructor, so the context passed in must be able to host a
        // dialog window, such as an Activity.
        dialog.show();
    }
    /**
     * Tries the market: URI first and, if no app handles it, opens the web listing. The fallback
     * intent carries none of the flags above, and its own start is not guarded.
     */
    private void openProStore() {
        Uri uri = Uri.parse("market://details?id=g.app.augl.auglpro");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=g.app.augl.auglpro")));
        }
    }
}
